/*
 * Configuration screen that shows preview images for one widget and, when configuration finishes,
 * stores the widget's settings and asks for a data refresh. Preview bitmaps come from
 * W7.WidgetBitmaps. When one of them is null, a packaged drawable is decoded instead, and an
 * out-of-memory error during that decode leaves the image null. Every preview view is capped at
 * 336 dp wide by 420 dp high after dp-to-pixel conversion.
 */
package app.Widget.Widgets.W7;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;

public class W7_Config extends ConfigActivity {
    public W7_Config() {
    }

    @Override
    public void loadPreview() {
        // The packaged drawable shown here is also the fallback used by captureBackground and
        // loadInfoImage, so all three refer to the same resource name.
        int igResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_5");
        ImageView previewView = (ImageView) this.findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
        previewView.setImageResource(igResId);
        previewView.setMaxHeight((int) DeviceUtils.dpToPx(this, 420.0F));
        previewView.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
    }

    @Override
    public void applyFon(ImageView widgetPreview) {
        widgetPreview.setImageBitmap(W7.WidgetBitmaps.createEmptyBitmap(this));
        widgetPreview.setMaxHeight((int) DeviceUtils.dpToPx(this, 420.0F));
        widgetPreview.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
    }

    @Override
    public Bitmap captureBackground() {
        Bitmap bitmap = W7.WidgetBitmaps.createWidgetBitmap(this);

        // A null rendered bitmap falls back to the packaged image. If decoding runs out of memory,
        // the empty catch leaves bitmap null, so callers must accept a null return.
        if (bitmap == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_5");
                bitmap = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    @Override
    public void loadInfoImage(ImageView appwidget_bg_preview, int index) {
        appwidget_bg_preview.setMaxHeight((int) DeviceUtils.dpToPx(this, 420.0F));
        appwidget_bg_preview.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
        Bitmap bp = W7.WidgetBitmaps.createWidgetBitmap(this);

        // Same fallback as captureBackground. A null bp clears whatever image the view showed
        // before.
        if (bp == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_5");
                bp = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }

        appwidget_bg_preview.setImageBitmap(bp);
    }

    @Override
    public void pushWidgetUpdate(Context con, AppWidgetManager appWidgetManager, int widgetId, String intent_forecast, int intent_days, CityData cl) {
        // Settings are written first. The update broadcast then names the chosen city, with the
        // second flag set when CityStore marks it as a location entry. The final argument 8 is
        // passed as given.
        WidgetStorage.saveSettings(con, widgetId, intent_forecast, intent_days, 8);
        DataUpdateService.sendUpdateBroadcast(con, cl.getCityId(), CityStore.isLocationFlagged(cl));
    }
}

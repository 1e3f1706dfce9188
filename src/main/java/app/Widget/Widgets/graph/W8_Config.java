/*
 * Configuration screen that shows preview images from W8.WidgetBitmaps and, when configuration
 * finishes, stores the widget's settings and requests a data update for its city. Every preview
 * view is capped at 294 dp square after dp-to-pixel conversion. A null rendered bitmap is replaced
 * by a decoded packaged drawable, and out-of-memory during that decode leaves the image null.
 */
package app.Widget.Widgets.graph;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.Widget.Widgets.W8.W8;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;

public class W8_Config extends ConfigActivity {
    public W8_Config() {
    }

    @Override
    public void loadPreview() {
        // The packaged drawable shown here is also the fallback in captureBackground and
        // loadInfoImage.
        int igResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
        ImageView previewView = (ImageView) this.findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
        previewView.setImageResource(igResId);
        previewView.setMaxHeight((int) DeviceUtils.dpToPx(this, 294.0F));
        previewView.setMaxWidth((int) DeviceUtils.dpToPx(this, 294.0F));
    }

    @Override
    public void applyFon(ImageView widgetPreview) {
        widgetPreview.setImageBitmap(W8.WidgetBitmaps.createBackgroundBitmap(this));
        widgetPreview.setMaxHeight((int) DeviceUtils.dpToPx(this, 294.0F));
        widgetPreview.setMaxWidth((int) DeviceUtils.dpToPx(this, 294.0F));
    }

    @Override
    public Bitmap captureBackground() {
        Bitmap bitmap = W8.WidgetBitmaps.createWidgetBitmap(this);

        // A null rendered bitmap falls back to the packaged image. If decoding runs out of memory,
        // the empty catch leaves bitmap null, so callers must accept a null return.
        if (bitmap == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
                bitmap = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    @Override
    public void loadInfoImage(ImageView appwidget_bg_preview, int index) {
        appwidget_bg_preview.setMaxHeight((int) DeviceUtils.dpToPx(this, 294.0F));
        appwidget_bg_preview.setMaxWidth((int) DeviceUtils.dpToPx(this, 294.0F));
        Bitmap bp = W8.WidgetBitmaps.createWidgetBitmap(this);

        // Same fallback as captureBackground. A null bp clears whatever image the view showed
        // before.
        if (bp == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
                bp = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }

        appwidget_bg_preview.setImageBitmap(bp);
    }

    @Override
    public void pushWidgetUpdate(Context con, AppWidgetManager appWidgetManager, int widgetId, String intent_forecast, int intent_days, CityData cl) {
        // Settings are written first, passing 9 as the final argument as given. The update
        // broadcast then names the chosen city, flagged when CityStore marks it as a location
        // entry.
        WidgetStorage.saveSettings(con, widgetId, intent_forecast, intent_days, 9);
        DataUpdateService.sendUpdateBroadcast(con, cl.getCityId(), CityStore.isLocationFlagged(cl));
    }
}

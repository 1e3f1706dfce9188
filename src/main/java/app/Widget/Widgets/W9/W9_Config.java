/*
 * Configuration screen for W9 that first shows a packaged placeholder, then a rounded background
 * from W9.WidgetBitmaps.createBackgroundBitmap and a live city preview from createCurrentBitmap.
 * When configuration finishes, it saves the widget's settings and requests a data update. Every
 * preview view is capped at 336 dp wide by 229 dp high, matching the 336 by 229 scaled bitmaps
 * that W9 draws. A null live preview is replaced by a decoded packaged drawable, and out-of-memory
 * during that decode leaves the image null.
 */
package app.Widget.Widgets.W9;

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

public class W9_Config extends ConfigActivity {
    public W9_Config() {
    }

    @Override
    public void loadPreview() {
        // The packaged drawable shown here is also the fallback in captureBackground and
        // loadInfoImage.
        int igResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_3");
        ImageView previewView = (ImageView) this.findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
        previewView.setImageResource(igResId);
        previewView.setMaxHeight((int) DeviceUtils.dpToPx(this, 229.0F));
        previewView.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
    }

    @Override
    public void applyFon(ImageView widgetPreview) {
        widgetPreview.setImageBitmap(W9.WidgetBitmaps.createBackgroundBitmap(this));
        widgetPreview.setMaxHeight((int) DeviceUtils.dpToPx(this, 229.0F));
        widgetPreview.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
    }

    @Override
    public Bitmap captureBackground() {
        // createCurrentBitmap returns null on out-of-memory. The packaged image is then decoded,
        // and a failed decode still returns null.
        Bitmap bitmap = W9.WidgetBitmaps.createCurrentBitmap(this);

        if (bitmap == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_3");
                bitmap = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }

        return bitmap;
    }

    @Override
    public void loadInfoImage(ImageView appwidget_bg_preview, int index) {
        appwidget_bg_preview.setMaxHeight((int) DeviceUtils.dpToPx(this, 229.0F));
        appwidget_bg_preview.setMaxWidth((int) DeviceUtils.dpToPx(this, 336.0F));
        // The preview city comes from ConfigActivity.widgetIndex inside createCurrentBitmap, and
        // the index argument here is not used. A null bp clears the view's image.
        Bitmap bp = W9.WidgetBitmaps.createCurrentBitmap(this);

        if (bp == null) {
            try {
                int id = ResourceLookup.getDrawableId(this, "widget_image_tr_4_3");
                bp = BitmapFactory.decodeResource(this.getResources(), id);
            } catch (OutOfMemoryError e) {
            }
        }

        appwidget_bg_preview.setImageBitmap(bp);
    }

    @Override
    public void pushWidgetUpdate(Context con, AppWidgetManager appWidgetManager, int widgetId, String intent_forecast, int intent_days, CityData cl) {
        // The final argument 10 is passed as given. The broadcast then names the chosen city,
        // flagged when CityStore marks it as a location entry.
        WidgetStorage.saveSettings(con, widgetId, intent_forecast, intent_days, 10);
        DataUpdateService.sendUpdateBroadcast(con, cl.getCityId(), CityStore.isLocationFlagged(cl));
    }
}

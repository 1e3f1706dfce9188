/*
 * Supplies the configuration screen with preview images for one widget layout and stores the
 * chosen settings when setup finishes. Every image view here is capped at 294 by 72 dp. Rendered
 * bitmaps come from W2.Previews, and the widget_image_tr_4_1 drawable is decoded as a fallback
 * when those return null. pushWidgetUpdate saves the settings first and then broadcasts a data
 * refresh for the chosen city.
 */
package app.Widget.Widgets.W2;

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

public class W2_Config extends ConfigActivity {
    @Override
    public void loadPreview() {
        // Shows the packaged drawable by resource id, so this preview skips the render-then-decode
        // fallback used by the other methods.
        int backgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_1");
        ImageView preview = (ImageView) findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
        preview.setImageResource(backgroundResId);
        preview.setMaxHeight((int) DeviceUtils.dpToPx(this, 72));
        preview.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));
    }

    @Override
    public void applyFon(ImageView imageView) {
        // No fallback here: a null from emptyPreview leaves the view without an image.
        Bitmap overlayDrawable = W2.Previews.emptyPreview(this);
        imageView.setImageBitmap(overlayDrawable);
        imageView.setMaxHeight((int) DeviceUtils.dpToPx(this, 72));
        imageView.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));
    }

    @Override
    public Bitmap captureBackground() {
        Bitmap backgroundBitmap = W2.Previews.loadPreview(this);
        if (backgroundBitmap == null) {
            try {
                int defaultBackgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_1");
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), defaultBackgroundResId);
            } catch (OutOfMemoryError oom) {
                backgroundBitmap = null;
            }
        }

        return backgroundBitmap;
    }

    @Override
    public void loadInfoImage(final ImageView imageView, final int widgetIndex) {
        imageView.setMaxHeight((int) DeviceUtils.dpToPx(this, 72));
        imageView.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));
        Bitmap backgroundBitmap = W2.Previews.loadPreview(this);
        if (backgroundBitmap == null) {
            try {
                int backgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_1");
                backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), backgroundResId);
            } catch (OutOfMemoryError oom) {
                backgroundBitmap = null;
            }
        }

        // Same lookup and fallback as captureBackground, but the result, null included, goes
        // straight into the view.
        imageView.setImageBitmap(backgroundBitmap);
    }

    @Override
    public void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager,
                                        int widgetId, String imageCachedName,
                                        int alpha, CityData cityData) {
        // Settings are written before the broadcast so they are in storage when the refresh
        // starts; the last argument is the fixed code 3 this class stores. cityData must be
        // non-null, since its id and location flag are read directly.
        WidgetStorage.saveSettings(context, widgetId, imageCachedName, alpha, 3);
        DataUpdateService.sendUpdateBroadcast(context, cityData.getCityId(),
                CityStore.isLocationFlagged(cityData));
    }
}

/*
 * Supplies the widget-specific pieces that the inherited configuration screen calls: preview and
 * background images for one widget layout, each capped at 336 dp square, and the final
 * save-and-refresh step. Background bitmaps come from W6ImageCache first. If the cache has none,
 * the bundled drawable is decoded instead, so callers can still get null when that decoding runs
 * out of memory.
 */
package app.Widget.Widgets.W6;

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

public class W6_Config extends ConfigActivity {

    @Override
    public void loadPreview() {
        // This is the same bundled drawable that captureBackground and loadInfoImage decode as
        // their fallback.
        int drawableId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
        ImageView previewImageView = findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
        previewImageView.setImageResource(drawableId);
        
        // Ограничение размеров ImageView значением 336 dp, переведённым в пиксели
        int targetDimension = (int) DeviceUtils.dpToPx(this, 336.0F);

        previewImageView.setMaxHeight(targetDimension);
        previewImageView.setMaxWidth(targetDimension);
    }

    @Override
    public void applyFon(ImageView backgroundView) {
        // This uses the cached preview with no drawable fallback; a null from the cache makes
        // setImageBitmap clear the view.
        backgroundView.setImageBitmap(W6ImageCache.getCachedPreview(this));
        
        // Установка размеров фона (аналогично превью)
        int targetDimension = (int) DeviceUtils.dpToPx(this, 336.0F);

        backgroundView.setMaxHeight(targetDimension);
        backgroundView.setMaxWidth(targetDimension);
    }

    @Override
    public Bitmap captureBackground() {
        Bitmap background = W6ImageCache.getCachedBitmap(this);
        // Decoding happens only on a cache miss. An OutOfMemoryError is swallowed, so the method
        // returns null instead of crashing.
        if (background == null) {
            try {
                int resourceId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
                background = BitmapFactory.decodeResource(getResources(), resourceId);
            } catch (OutOfMemoryError ignored) {}
        }
        return background;
    }

    @Override
    public void loadInfoImage(ImageView backgroundView, int textColor) {
        // Установка размеров фона (консистентно с другими методами)
        int targetDimension = (int) DeviceUtils.dpToPx(this, 336.0F);

        backgroundView.setMaxHeight(targetDimension);
        backgroundView.setMaxWidth(targetDimension);

        Bitmap background = W6ImageCache.getCachedBitmap(this);
        if (background == null) {
            try {
                int resourceId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_4");
                background = BitmapFactory.decodeResource(getResources(), resourceId);
            } catch (OutOfMemoryError ignored) {}
        }
        // This may receive null when both the cache and decoding fail, which leaves the view
        // empty.
        backgroundView.setImageBitmap(background);
    }

    @Override
    public void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager,
                                  int widgetId, String wallpaperName, int textColor, CityData location) {
        // Settings are persisted for this widget id before the update broadcast goes out, with the
        // constant 7 stored alongside the wallpaper name and text colour.
        WidgetStorage.saveSettings(context, widgetId, wallpaperName, textColor, 7);
        // location must be non-null, since its city id is read directly.
        DataUpdateService.sendUpdateBroadcast(context, location.getCityId(), CityStore.isLocationFlagged(location));
    }
}

/*
 * Configuration screen for this widget. Its preview and background images come from W1.Previews,
 * capped at 146 by 72 dp, and a static drawable stands in whenever no weather preview is built.
 * Confirming stores the widget's city and alpha, then requests fresh data for that city.
 */
package app.Widget.Widgets.W1;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;

public class W1_Config extends ConfigActivity {

    @Override
    public void loadPreview()
    {
        // Shows the fixed "widget_image_tr_2_1" drawable, capped to the widget's 146 by 72 dp
        // size.
        int appWidthRes =  app.ResourceLookup.getDrawableId(this, "widget_image_tr_2_1");
        ImageView widgetImage = (ImageView)findViewById(app.ResourceLookup.getIdId(this, "wdg_image_size"));
        widgetImage.setImageResource(appWidthRes);
        widgetImage.setMaxHeight((int)DeviceUtils.dpToPx(this, 72f));
        widgetImage.setMaxWidth((int)DeviceUtils.dpToPx(this, 146f));
    }

    @Override
    public void applyFon(ImageView imageView)
    {
        imageView.setImageBitmap(W1.Previews.createPlaceholderBitmap(this));
        imageView.setMaxHeight((int)DeviceUtils.dpToPx(this, 72f));
        imageView.setMaxWidth((int)DeviceUtils.dpToPx(this, 146f));
    }

    @Override
    public Bitmap captureBackground()
    {
        // When createWeatherBitmap yields null, the static drawable is decoded; if that also runs
        // out of memory, null is returned.
        Bitmap bfon = W1.Previews.createWeatherBitmap(this);
        if(bfon == null)
        {
            try {
                bfon = BitmapFactory.decodeResource(getResources(), app.ResourceLookup.getDrawableId(this, "widget_image_tr_2_1"));
            } catch (OutOfMemoryError ignored) {

            }
        }
        return bfon;
    }

    @Override
    public void loadInfoImage(ImageView imageView, int resId)
    {
        imageView.setMaxHeight((int)DeviceUtils.dpToPx(this, 72f));
        imageView.setMaxWidth((int)DeviceUtils.dpToPx(this, 146f));
        // Same fallback as captureBackground, with the size caps set before the image.
        Bitmap bfon = W1.Previews.createWeatherBitmap(this);
        if(bfon == null)
        {
            try {
                bfon = BitmapFactory.decodeResource(getResources(), app.ResourceLookup.getDrawableId(this, "widget_image_tr_2_1"));
            } catch (OutOfMemoryError ignored) {

            }
        }

        imageView.setImageBitmap(bfon);
    }

    @Override
    public void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int id, String cityId, int alpha, CityData data)
    {
        //Store settings and push fresh updates.
        WidgetStorage.saveSettings(context, id, cityId, alpha, 2);
        // Fresh data is requested with the CityData's own id and location flag, the same call
        // WidgetUpdater.updateWidgetData makes.
        app.DataUpdate.DataUpdateService.sendUpdateBroadcast(context, data.getCityId(), CityStore.isLocationFlagged(data));
    }


}

package app.Widget.Widgets.W6;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import app.Widget.Widgets.BaseWidget;
import app.Widget.config.ConfigActivity;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;

/**
 * The 336x336 images W6_Config shows: the empty card behind the alpha preview and the widget
 * drawn for the city picked in the config screen.
 */
public class W6ImageCache {

    /**
     * Opaque rounded card with no content. Null when out of memory.
     */
    public static Bitmap getCachedPreview(Context context) {
        try {
            float s = BaseWidget.getScaleFactor(context, 336);
            int size = (int) (336 * s);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, size, size, (int) (18 * s), 255);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The widget for the city at ConfigActivity.widgetIndex, drawn with id -1 and no background;
     * an index out of range or a city that does not load gives the message strip.
     */
    public static Bitmap getCachedBitmap(Context context) {
        try {
            int index = ConfigActivity.widgetIndex;
            CityData city = null;
            ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(context);
            if (savedCities != null && index >= 0 && savedCities.size() > index) {
                CityStore.CityEntry entry = savedCities.get(index);
                city = CityStore.getCity(entry.isLocation() ? "location" : entry.getCityId(), context);
            }
            if (city == null)
                return W6.createMessageBitmap(context, false, false, false, false);
            float s = BaseWidget.getScaleFactor(context, 336);
            Bitmap bitmap = Bitmap.createBitmap((int) (336 * s), (int) (336 * s), Bitmap.Config.ARGB_4444);
            W6.drawWidget(false, false, context, -1, bitmap, new Canvas(bitmap), s, city);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}

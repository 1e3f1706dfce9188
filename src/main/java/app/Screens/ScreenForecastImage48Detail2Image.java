/*
 * Draws one page of the 48-hour forecast detail. It fills the canvas with white and hands the
 * current city, the tagged hour and the screen scale to the shared info card renderer.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import app.log.Log2;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CityStore;

public class ScreenForecastImage48Detail2Image extends android.support.v7.widget.AppCompatImageView {

    public ScreenForecastImage48Detail2Image(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScreenForecastImage48Detail2Image(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail2Image(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ForecastPageAdapter sets this tag to the page position times the update period, so page
        // 4 with a 3-hour period draws hour 12.
        Integer hour = (Integer) getTag();

        Context themedContext = getRootView().getContext();
        float kfs = ScreenScaler.getScale();
        CityData city = CityStore.getCurrentCity(themedContext);
        canvas.drawColor(Color.WHITE);

        ForecastPopupView.InfoCardRenderer.drawDailyCard(canvas, themedContext, city, hour, kfs);

        Log2.log("onDraw:" + hour + ", kfc:" + kfs);
    }
}

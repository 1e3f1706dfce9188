/*
 * Draws one forecast card itself instead of showing a bitmap. onDraw fills the canvas with white,
 * then passes it to ForecastPopupView.InfoCardRenderer.drawHourlyCard together with the current
 * city, the page position held in the view's tag and the global screen scale.
 */
package app.Screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import app.util.ScreenScaler;
import app.weather.CityStore;
import app.weather.CityData;
import app.log.Log2;

public class ScreenForecastImage15Detail2Image extends android.support.v7.widget.AppCompatImageView {
  public ScreenForecastImage15Detail2Image(Context context) {
    super(context);
  }

  public ScreenForecastImage15Detail2Image(Context context, AttributeSet attribute) {
    super(context, attribute);
  }

  public ScreenForecastImage15Detail2Image(Context context, AttributeSet attribute, int defaultInt) {
    super(context, attribute, defaultInt);
  }

  @Override
  protected void onAttachedToWindow() {
  	super.onAttachedToWindow();
  }

  @Override
  protected void onDraw (Canvas canvas) {

		// The tag is set by the pager adapter; an untagged view passes a null position on to
		// drawHourlyCard.
		Integer position = (Integer) getTag();
		
		Context a = getRootView().getContext();
		
		float kfc = ScreenScaler.getScale();
	
		CityData cd = CityStore.getCurrentCity(a);

		
		canvas.drawColor(Color.WHITE);

    ForecastPopupView.InfoCardRenderer.drawHourlyCard(canvas, a, cd, position, kfc);
		
		Log2.log("onDraw:" + position + ", kfc:" + kfc);
  }

	
}

/*
 * Gives the configuration screen its preview images for a 294 by 146 dp widget layout and saves
 * the chosen settings at the end of setup. Bitmaps are rendered through W4.WidgetBitmaps, with the
 * widget_image_tr_4_2 drawable decoded as a fallback when rendering returns null. pushWidgetUpdate
 * writes the settings before it asks for fresh weather data.
 */
package app.Widget.Widgets.W4;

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

public class W4_Config extends ConfigActivity {
	@Override
	public void loadPreview() {
		// Shows the packaged drawable by id, so no decode or out-of-memory guard is needed here.
		int backgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_2");
		ImageView preview = (ImageView) findViewById(ResourceLookup.getIdId(this, "wdg_image_size"));
		preview.setImageResource(backgroundResId);
		preview.setMaxHeight((int) DeviceUtils.dpToPx(this, 146));
		preview.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));
	}

	@Override
	public void applyFon(ImageView imageView) {
		// Without a fallback, a null from createBackgroundBitmap simply clears this view.
		Bitmap overlayDrawable = W4.WidgetBitmaps.createBackgroundBitmap(this);
		imageView.setImageBitmap(overlayDrawable);
		imageView.setMaxHeight((int) DeviceUtils.dpToPx(this, 146));
		imageView.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));
	}

	@Override
	public Bitmap captureBackground() {
		// A null city bitmap triggers the drawable decode; an out-of-memory during that decode
		// also ends as null, so the caller must handle a null result.
		Bitmap backgroundBitmap = W4.WidgetBitmaps.createCityBitmap(this);
		if (backgroundBitmap == null) {
			try {
				int defaultBackgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_2");
				backgroundBitmap = BitmapFactory.decodeResource(getResources(), defaultBackgroundResId);
			} catch (OutOfMemoryError oom) {
				backgroundBitmap = null;
			}
		}

		return backgroundBitmap;
	}

	@Override
	public void loadInfoImage(final ImageView imageView, final int widgetIndex) {
		// Bounds are the same 294 by 146 dp as every other view in this class.
		imageView.setMaxHeight((int) DeviceUtils.dpToPx(this, 146));
		imageView.setMaxWidth((int) DeviceUtils.dpToPx(this, 294));

		Bitmap backgroundBitmap = W4.WidgetBitmaps.createCityBitmap(this);
		if (backgroundBitmap == null) {
			try {
				int backgroundResId = ResourceLookup.getDrawableId(this, "widget_image_tr_4_2");
				backgroundBitmap = BitmapFactory.decodeResource(this.getResources(), backgroundResId);
			} catch (OutOfMemoryError oom) {
				backgroundBitmap = null;
			}
		}

		imageView.setImageBitmap(backgroundBitmap);
	}

	@Override
	public void pushWidgetUpdate (Context context, AppWidgetManager appWidgetManager,
								  int widgetId, String imageCachedName,
								  int alpha, CityData cityData) {
		// Writes the settings with fixed code 5 before broadcasting, so they are in storage when
		// the refresh begins; the city id and location flag are read from a non-null cityData.
		WidgetStorage.saveSettings(context, widgetId, imageCachedName, alpha, 5);
		DataUpdateService.sendUpdateBroadcast(context, cityData.getCityId(),
				CityStore.isLocationFlagged(cityData));
	}
}

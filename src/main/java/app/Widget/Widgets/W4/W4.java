/*
 * Renders a home-screen widget laid out on a 294 by 146 design-unit grid as one bitmap, and wires
 * its three tap regions to broadcast actions. refreshWidgets walks every placed instance, asks
 * InfoLib for a status string for its city, and hands the resulting flags to renderWidget.
 * renderWidget then either pushes a centred message bitmap from WidgetBitmaps or draws the full
 * face through Updater and drawContent. drawContent clears the canvas, paints the rounded
 * background, then calls Painter for the clock and city block, the temperature block and the 4 by
 * 2 detail grid, each placed in design units times one scale factor. The tap handlers load the
 * same per-widget settings and city data to choose between the config screen and RootActivity.
 * Many methods swallow Exception and OutOfMemoryError, so a failure leaves the widget unchanged or
 * drawn with placeholders.
 */
package app.Widget.Widgets.W4;

import ada.Addons.FontProvider;
import ada.Info.InfoLib;
import ada.sun.SunCalculator;
import app.coords.DecimalPair;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.CityStore.CityEntry;
import app.weather.AppSettings;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter.WindFormatter;
import app.weather.WeatherFormatter2;
import app.weather.WeatherFormatter2.RoundedDrawer;
import app.weather.WeatherFormatter2.WeatherDisplay;
import app.ResourceLookup;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class W4 extends BaseWidget {
	/**
	 * Used both to find this provider's widget ids and as the target class of every click
	 * broadcast, so taps come back to this same provider.
	 */
	static final Class widgetClass = W4.class;

	/**
	 * Tap on the upper-right region: opens the config screen when the widget's city is gone but
	 * saved cities exist, or when InfoLib reports none of its three statuses. Otherwise it opens
	 * RootActivity on top of a cleared task.
	 */
	@Override
	public void onRightUpAction(Context context, int widgetId) {
		Intent intent = new Intent(context, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
		// A widget id of -1 or missing settings skips all city checks and just opens the main
		// activity.
		if (widgetId != -1 && widgetSettings != null) {
			CityData cityData = CityStore.getCity(widgetSettings.getCity(), context);
			ArrayList<CityEntry> entries = CityStore.loadCities(context);
			// The stored city no longer resolves; with at least one saved city the user is sent to
			// pick another, with none the main activity opens instead.
			if (cityData == null) {
				if (entries != null && entries.size() > 0) {
					showConfigActivity(context, widgetId);
				} else {
					context.startActivity(intent);
				}
			} else {
				InfoLib.init(context);
				String status = InfoLib.getUpdateUrl(cityData.getCityId(), cityData.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
				// Reads as null OR (not upd AND not sub AND not cor), because && binds tighter
				// than ||. So only a status equal to one of the three InfoLib values goes straight
				// to RootActivity; any other value, or null, goes through the need-see check.
				if (status == null || !status.equalsIgnoreCase(InfoLib.upd()) && !status.equalsIgnoreCase(InfoLib.sub()) && !status.equalsIgnoreCase(InfoLib.cor())) {
					if (WeatherApp.shouldShowNeedSee(context)) {
						context.startActivity(intent);
					} else {
						showConfigActivity(context, widgetId);
					}
				} else {
					context.startActivity(intent);
				}
			}
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * Redraws every instance of this provider that WidgetStorage reports as placed. For each one
	 * the status lookup sets at most one of three flags, and the flags then choose the message or
	 * full render in renderWidget.
	 */
	@Override
	public void refreshWidgets(final Context context, boolean clearCache) {
		try {
			final int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()));
			for (final int widgetId : widgetIds) {
				if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
					// The flags start false, so if the settings, the city or the status lookup
					// throws, the widget is still rendered, taking the path that draws plain data.
					boolean isUpdating = false;
					boolean isSub = false;
					boolean isReload = false;
					try {
						WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
						String cityId = widgetSettings.getCity();
						CityData cityData = CityStore.getCity(cityId, context);
						InfoLib.init(context);
						String status = InfoLib.getUpdateUrl(cityData.getCityId(), cityData.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
						if (status != null) {
							isUpdating = status.equalsIgnoreCase(InfoLib.upd());
							isSub = status.equalsIgnoreCase(InfoLib.sub());
							isReload = status.equalsIgnoreCase(InfoLib.cor());
						}
					} catch (Exception ex) {
					}
					// clearCache is passed through unchanged; renderWidget uses it only on its
					// final path, when none of the three flags is set.
					renderWidget(context, widgetId, isUpdating, isSub, isReload, clearCache);
				}
			}
		} catch (final OutOfMemoryError | Exception ex) {
		}
	}

	/**
	 * Tap on the lower region: finds the page of the widget's city among the saved cities and
	 * opens RootActivity with that page as the key_IntentHome extra.
	 */
	@Override
	public void onDownAction(final Context c, final int widgetId) {
		final Intent intent = new Intent(c, RootActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, c);
		// Pages are counted from 1, so 0 is left in place when the city is not found or the widget
		// has no settings.
		int pageIndex = 0;
		if (widgetId != -1 && widgetSettings != null) {
			String cityId = widgetSettings.getCity();
			int count = 1;
			ArrayList<CityEntry> entries = CityStore.loadCities(c);
			for (CityEntry entry : entries) {
				String entryCityId = entry.getCityId();
				// Location entries are compared by the literal id "location" rather than their own
				// city id. Example: entries [A, location, B] and widget city "location" give
				// pageIndex 2.
				String idToCompare = entry.isLocation() ? "location" : entryCityId;
				if (cityId.equalsIgnoreCase(idToCompare)) {
					pageIndex = count;
					break;
				} else {
					++count;
				}
			}
		}
		// When a RootActivity is already open it is finished first, and the new start is posted
		// 1000 ms later on a Handler. Without this, the clear-top launch would reach the closing
		// instance.
		final RootActivity currentActivity = WeatherApp.getCurrentActivity();
		if (currentActivity != null) {
			currentActivity.finish();
			// Copied into a final local so the anonymous Runnable can capture it.
			final int page = pageIndex;
			Handler handler = new Handler();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					intent.putExtra("key_IntentHome", page);
					c.startActivity(intent);
				}
			};
			handler.postDelayed(r, 1000);
		} else {
			intent.putExtra("key_IntentHome", pageIndex);
			c.startActivity(intent);
		}
	}

	/**
	 * Target of the null-city broadcast bound by applyClicks; it redraws only widgets still
	 * registered as placed.
	 */
	@Override
	public void onNullCityAction(Context context, int widgetId) {
		try {
			if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
				Updater.refreshWidget(context, widgetId);
			}
		} catch (final OutOfMemoryError | Exception ex) {
		}
	}

	/**
	 * Binds the PendingIntents for the three tap regions image_lu, image_ru and image_d.
	 */
	public static class ClickBinder {
		/**
		 * Gives each region its own broadcast action suffixed with the widget id. Intents with
		 * different actions are distinct PendingIntents even with request code 0, so
		 * FLAG_UPDATE_CURRENT never overwrites another region's or widget's intent.
		 */
		public static void bindClickIntents(final Context context, final int widgetId, final RemoteViews remoteViews) {
			try {
				final int id_lu = ResourceLookup.getIdId(context, "image_lu");
				final int id_ru = ResourceLookup.getIdId(context, "image_ru");
				final int id_d = ResourceLookup.getIdId(context, "image_d");
				PendingIntent pendingIntent = null;
				// left
				Intent intent = new Intent(context, widgetClass);
				intent.setAction("com.deluxeware.weathernow.actionconfig_" + widgetId);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The left region gets a left-border drawable; the right and down regions below
				// both use the right-border drawable.
				remoteViews.setInt(id_lu, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_left"));
				remoteViews.setOnClickPendingIntent(id_lu, pendingIntent);
				// right
				Intent intentRight = new Intent(context, widgetClass);
				intentRight.setAction("com.deluxeware.weathernow.actionrightup_" + widgetId);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intentRight, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setInt(id_ru, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_right"));
				remoteViews.setOnClickPendingIntent(id_ru, pendingIntent);
				// down
				Intent intentDown = new Intent(context, widgetClass);
				intentDown.setAction("com.deluxeware.weathernow.actiondown_" + widgetId);
				pendingIntent = PendingIntent.getBroadcast(context, 0, intentDown, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setInt(id_d, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_right"));
				remoteViews.setOnClickPendingIntent(id_d, pendingIntent);
			} catch (final OutOfMemoryError | Exception ex) {
			}
		}

		/**
		 * Clears the handlers and border backgrounds of all three regions and, when state is true,
		 * points all three at the null-city action. Unlike bindClickIntents it sends the update to
		 * AppWidgetManager itself.
		 */
		static void applyClicks(final Context context, final int widgetId, final boolean state, RemoteViews remoteViews) {
			try {
				final int id_lu = ResourceLookup.getIdId(context, "image_lu");
				final int id_ru = ResourceLookup.getIdId(context, "image_ru");
				final int id_d = ResourceLookup.getIdId(context, "image_d");
				final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_4");
				final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				if (widgetManager != null) {
					RemoteViews rv = remoteViews;
					// With no views passed in, a fresh RemoteViews of the same layout is built, so
					// only the click and background changes are sent.
					if (rv == null) {
						rv = new RemoteViews(context.getPackageName(), layoutId);
					}
					rv.setOnClickPendingIntent(id_lu, null);
					rv.setOnClickPendingIntent(id_ru, null);
					rv.setOnClickPendingIntent(id_d, null);
					// Resource id 0 removes the border drawables set by bindClickIntents, so
					// message bitmaps show no tap frames.
					rv.setInt(id_lu, "setBackgroundResource", 0);
					rv.setInt(id_ru, "setBackgroundResource", 0);
					rv.setInt(id_d, "setBackgroundResource", 0);
					if (state) {
						Intent intent = new Intent(context, widgetClass);
						intent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						rv.setOnClickPendingIntent(id_lu, pendingIntent);
						rv.setOnClickPendingIntent(id_ru, pendingIntent);
						rv.setOnClickPendingIntent(id_d, pendingIntent);
					}
					widgetManager.updateAppWidget(widgetId, rv);
				}
			} catch (final OutOfMemoryError | Exception e) {
			}
		}
	}

	/**
	 * Draws the widget face onto a caller's canvas; every coordinate is a design-unit value
	 * multiplied by scale, so one layout serves all screen densities.
	 */
	public static class Painter {
		/**
		 * Semi-transparent black, used as the 2-by-scale blur, offset 1-by-scale text shadow on
		 * every item drawn here.
		 */
		static final int shadowColor = Color.parseColor("#88000000");

		/**
		 * Draws the right-hand block: the degree sign, the temperature, the condition icon to its
		 * left, the summary line and the update-time line with a small icon. Every path returns
		 * null; the result is the drawing on the canvas.
		 */
		public static Bitmap drawTemperature(final Context context, final int widgetId, final Bitmap bitmap, final Canvas canvas, final float scale, CityData cityData, boolean isUpdating) {
			try {
				Typeface thinFont = FontProvider.getThinFont(context);
				Typeface lightFont = FontProvider.getLightFont(context);
				Typeface regularFont = FontProvider.getRegularFont(context);
				Rect rect = new Rect();

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFFFFFF);

				String text = "";
				String prevText = "";

				paint.setTypeface(lightFont);
				paint.setTextSize(20 * scale);
				paint.clearShadowLayer();
				// Each text item follows the same order: shadow cleared, bounds measured, shadow
				// set, text drawn, so the shadow from the previous item is not in place while
				// measuring.
				paint.getTextBounds("\u00B0", 0, "\u00B0".length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				// Subtracting rect.top, which is negative above the baseline, puts the glyph's top
				// edge at the given y. Example: scale 2 and rect.top -20 give baseline 36 and a
				// top edge at 16.
				canvas.drawText("\u00B0", 282 * scale, 8 * scale - rect.top, paint);

				paint.setTypeface(thinFont);
				paint.setTextSize(54 * scale);
				paint.clearShadowLayer();
				text = WeatherDisplay.temperatureFormatted(context, cityData, true);
				paint.getTextBounds(text, 0, text.length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				// The "--" placeholder is drawn 22 design units lower than a real value; both are
				// right-aligned so they end at x 283.
				if (text.equalsIgnoreCase("--")) {
					canvas.drawText(text, (283 * scale) - paint.measureText(text), 30 * scale - rect.top, paint);
				} else {
					canvas.drawText(text, (283 * scale) - paint.measureText(text), 8 * scale - rect.top, paint);
				}
				prevText = text;

				// The icon's right edge sits 3 design units left of where the temperature text
				// starts, and the icon spans 86 by 48 design units from y 5 to 53.
				float tempIconPositionX = (280 * scale) - paint.measureText(prevText);
				String icon = WeatherDisplay.iconNameForNow(cityData, context);
				String filename = DeviceUtils.getIconSuffix(context) + icon.toLowerCase();

				int minicon = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
				Drawable id = DeviceUtils.getIconDrawable(minicon, context);
				id.setBounds((int) (tempIconPositionX - 86.0 * scale), (int) (5.0 * scale), (int) tempIconPositionX, (int) (53.0 * scale));
				id.draw(canvas);

				text = WeatherDisplay.combinedSummary(cityData);

				paint.setTypeface(regularFont);
				paint.setTextSize(12 * scale);
				paint.clearShadowLayer();
				TextPaint tp = new TextPaint(paint);
				tp.setLinearText(true);
				// The summary is cut with an ellipsis to 206 design units, then right-aligned at x
				// 286 by its ink width.
				text = TextUtils.ellipsize(text, tp, 206 * scale, TextUtils.TruncateAt.END).toString();
				paint.getTextBounds(text, 0, text.length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				canvas.drawText(text, (286 * scale) - rect.width(), 54.5f * scale - rect.top, paint);

				text = WeatherDisplay.updateTimeText(context, cityData);
				// While updating, the time line shows the key_update_active string with "..."
				// removed.
				if (isUpdating) {
					text = context.getResources().getString(ResourceLookup.getStringId(context, "key_update_active")).replace("...", "");
				}

				paint.setTypeface(lightFont);
				paint.setTextSize(10 * scale);
				paint.clearShadowLayer();
				paint.getTextBounds(text, 0, text.length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				canvas.drawText(text, (286 * scale) - paint.measureText(text), 69.5f * scale - rect.top, paint);
				prevText = text;

				// The 12 by 12 wround icon is placed just left of the time text, measured from x
				// 283 rather than the text's own right edge at 286.
				float lockIconPositionX = (283 * scale) - paint.measureText(prevText);

				minicon = context.getResources().getIdentifier("wround", "drawable", context.getPackageName());
				id = DeviceUtils.getIconDrawable(minicon, context);
				id.setBounds((int) (lockIconPositionX - 12.0 * scale), (int) (69.0 * scale), (int) lockIconPositionX, (int) (81.0 * scale));
				id.draw(canvas);
			} catch (final Exception e) {
			} catch (final OutOfMemoryError e) {
			}
			return null;
		}

		/**
		 * Draws the left block: hours, a colon, minutes and the third time part in a row, then the
		 * city name with an optional location marker and the date line. All four time parts are
		 * measured before the shadow is set, then drawn left to right, each placed after the
		 * previous one's ink width.
		 */
		public static void drawClock(final Context context, final int widgetId, final Bitmap bitmap, final Canvas canvas, final float scale, CityData cityData) {
			try {
				Typeface thinFont = FontProvider.getThinFont(context);
				Typeface lightFont = FontProvider.getLightFont(context);
				Typeface regularFont = FontProvider.getRegularFont(context);
				Rect rect = new Rect();

				final Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFFFFFF);

				float clockPositionX = 13 * scale;
				float clockPositionY = 8.3f * scale;
				String hours = "";
				String dots = ":";
				String minutes = "";
				String seconds = "";

				paint.clearShadowLayer();
				paint.setTypeface(thinFont);
				paint.setTextSize(54 * scale);
				// formatForecastTime is called with indexes 0, 1 and 2 for the three time parts;
				// each is measured in the font and size it is drawn with.
				hours = WeatherFormatter2.formatForecastTime(context, cityData, 0);
				paint.getTextBounds(hours, 0, hours.length(), rect);
				final float hoursWidth = rect.width();
				final float hoursHeight = rect.top;
				// Each part keeps its own bounds. Subtracting left aligns its ink to the x
				// position, and subtracting top aligns its ink top to clockPositionY.
				final float hoursLeft = rect.left;

				paint.setTypeface(thinFont);
				paint.setTextSize(26 * scale);
				paint.getTextBounds(dots, 0, dots.length(), rect);
				final float dotsWidth = rect.width();
				final float dotsHeight = rect.top;
				final float dotsLeft = rect.left;

				paint.setTypeface(lightFont);
				paint.setTextSize(26 * scale);
				minutes = WeatherFormatter2.formatForecastTime(context, cityData, 1);
				paint.getTextBounds(minutes, 0, minutes.length(), rect);
				final float minutesWidth = rect.width();
				final float minutesHeight = rect.top;
				final float minutesLeft = rect.left;

				paint.setTypeface(lightFont);
				paint.setTextSize(12 * scale);
				seconds = WeatherFormatter2.formatForecastTime(context, cityData, 2);
				paint.getTextBounds(seconds, 0, seconds.length(), rect);
				final float secondsWidth = rect.width();
				final float secondsHeight = rect.top;
				final float secondsLeft = rect.left;

				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);

				paint.setTypeface(thinFont);
				paint.setTextSize(54 * scale);
				canvas.drawText(hours, clockPositionX - hoursLeft, clockPositionY - hoursHeight, paint);
				// Offset of the colon from clockPositionX: a 3-unit gap plus the hours width.
				// Example: scale 1 and hours 50 wide put the colon at x 66.
				final float secondElement = 3 * scale + hoursWidth;

				paint.setTypeface(thinFont);
				paint.setTextSize(26 * scale);
				// The colon is lowered 3.5 design units to sit against the smaller minutes text.
				canvas.drawText(dots, clockPositionX + secondElement - dotsLeft, 3.5f * scale + clockPositionY - dotsHeight, paint);
				// Absolute x of the minutes: a 5.5-unit gap after the colon. Continuing the
				// example with a colon 4 wide gives 13 + 53 + 9.5 = 75.5.
				final float thirdElement = clockPositionX + secondElement + (5.5f * scale + dotsWidth);

				paint.setTypeface(lightFont);
				paint.setTextSize(26 * scale);
				canvas.drawText(minutes, thirdElement - minutesLeft, clockPositionY - minutesHeight, paint);

				paint.setTypeface(lightFont);
				paint.setTextSize(12 * scale);
				canvas.drawText(seconds, thirdElement + (5.5f * scale + minutesWidth) - secondsLeft, clockPositionY - secondsHeight, paint);

				// local
				float cityLocationPositionX = 13 * scale;
				float cityLocationPositionY = 71 * scale;
				float prevWidth = 0;
				float prevLeft = 0;

				paint.clearShadowLayer();

				// For a location city an accent marker is drawn first; its width moves the name
				// right and is taken from the name's maximum width.
				if (CityStore.isLocationFlagged(cityData)) {
					String local = FontProvider.getAccentMarker(true);

					paint.setTypeface(FontProvider.getDefaultFont(context));
					paint.setTextSize(10 * scale);
					paint.clearShadowLayer();
					prevWidth = paint.measureText(local);
					paint.getTextBounds(local, 0, local.length(), rect);
					paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
					prevLeft = rect.left;
					canvas.drawText(local, cityLocationPositionX - prevLeft, cityLocationPositionY - rect.top, paint);
				}

				float cityTextPositionX = 13 * scale;
				float cityTextPositionY = 70 * scale;

				String text = cityData.getName();

				paint.setTypeface(lightFont);
				paint.setTextSize(10 * scale);
				final TextPaint htp = new TextPaint(paint);
				htp.setLinearText(true);
				// The city name may use 170 design units minus the marker width, so the marker and
				// name together stay within the same width.
				final float maxw = 170 * scale - prevWidth;
				text = TextUtils.ellipsize(text, htp, maxw, TextUtils.TruncateAt.END).toString();
				paint.clearShadowLayer();
				paint.getTextBounds(text, 0, text.length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				canvas.drawText(text, prevLeft + (prevWidth + (cityTextPositionX - rect.left)), cityTextPositionY - rect.top, paint);

				text = WeatherFormatter2.formatForecastDay(context, cityData, "EEE. d MMM");
				// A period is appended when the formatted day text does not already end in one, so
				// every locale shows the same trailing mark.
				if (!text.endsWith(".")) {
					text = text + ".";
				}
				paint.setTypeface(regularFont);
				paint.setTextSize(12 * scale);
				paint.clearShadowLayer();
				paint.getTextBounds(text, 0, text.length(), rect);
				paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
				canvas.drawText(text, (13 * scale) - rect.left, (54.5f * scale) - rect.top, paint);
			} catch (final Exception e) {
			} catch (final OutOfMemoryError e) {
			}

		}

		/**
		 * Draws a 4 by 2 grid of labels and values under the header. Column x is 13 + 76.5 ×
		 * column and row y is 95 + 29 × row, in design units; for example column 3, row 1 is at
		 * (242.5, 124). Every path returns null.
		 */
		public static Bitmap drawDetails(final Context context, final int widgetId, final Bitmap bitmap, final Canvas canvas, final float scale, CityData cityData) {
			try {
				final float textContentColumnWidth = 76.5f * scale;
				final float textContentRowHeight = 29 * scale;
				final float textContentStartPosX = 13 * scale;
				final float textContentStartPosY = 95 * scale;
				Rect rect = new Rect();

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setStyle(Paint.Style.FILL);
				// Alpha 25 of 255 gives a faint white for the rectangle; the colour is set back to
				// opaque white before any text.
				paint.setARGB(25, 255, 255, 255);
				canvas.drawRect(4 * scale, 83 * scale, (int) (294 * scale) - 4 * scale, 82 * scale, paint);

				Typeface lightFont = FontProvider.getLightFont(context);
				Typeface mediumFont = FontProvider.getMediumFont(context);

				paint.setColor(0xffffffff);

				paint.setTypeface(lightFont);
				paint.setTextSize(10 * scale);

				// Labels are drawn with their baseline at the row y, in the light 10-unit font;
				// values are drawn after the switch to the medium 12-unit font.
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort")), textContentStartPosX + (textContentColumnWidth * 0), textContentStartPosY + (textContentRowHeight * 0), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_Wind")) + " " + WindFormatter.getWindSpeedUnitLabel(context, true), textContentStartPosX + (textContentColumnWidth * 1), textContentStartPosY + (textContentRowHeight * 0), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_visibility")), textContentStartPosX + (textContentColumnWidth * 2), textContentStartPosY + (textContentRowHeight * 0), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_sunrise")), textContentStartPosX + (textContentColumnWidth * 3), textContentStartPosY + (textContentRowHeight * 0), canvas, context, paint, scale);

				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_pressure")), textContentStartPosX + (textContentColumnWidth * 0), textContentStartPosY + (textContentRowHeight * 1), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_humidity")), textContentStartPosX + (textContentColumnWidth * 1), textContentStartPosY + (textContentRowHeight * 1), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_dewpoint")), textContentStartPosX + (textContentColumnWidth * 2), textContentStartPosY + (textContentRowHeight * 1), canvas, context, paint, scale);
				drawDetailText(context.getResources().getString(ResourceLookup.getStringId(context, "key_sunset")), textContentStartPosX + (textContentColumnWidth * 3), textContentStartPosY + (textContentRowHeight * 1), canvas, context, paint, scale);

				paint.setTypeface(mediumFont);
				paint.setTextSize(12 * scale);
				float dummy;
				// Each value resets dummy to 0. A missing or failed value sets it to deltaHeight,
				// which moves that cell's "--" down 4 design units.
				final float deltaHeight = 4 * scale;
				Calendar cl = Calendar.getInstance();
				String currentDate = String.valueOf(cl.getTimeInMillis());
				SunCalculator lSunCalculator = null;
				String timeZoneString = null;
				// If the offset or coordinates fail, lSunCalculator stays null. The sunrise and
				// sunset calls below then throw, and their catches draw the lowered "--".
				try {
					timeZoneString = cityData.getLocalTimeOffset(context);
					DecimalPair dp = new DecimalPair(cityData.getLatitude(), cityData.getLongitude());
					lSunCalculator = new SunCalculator(dp, "GMT" + timeZoneString);
				} catch (Exception ex) {
				}

				dummy = 0;
				String svalue = "--";
				try {

					svalue = WeatherDisplay.comfortFormatted(context, cityData, true) + "\u00B0";
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 0), textContentStartPosY + (textContentRowHeight * 0) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					String temp = WeatherDisplay.windTextSafe(context, cityData);
					// The wind value is the speed text, a space and the direction text in upper
					// case; a speed of "--" replaces the whole cell with "--".
					svalue = temp + " " + org.apache.commons.lang3.StringUtils.capitalize(WeatherDisplay.windTextUpper(context, cityData)).toUpperCase();
					if (temp.equalsIgnoreCase("--")) {
						dummy = deltaHeight;
						svalue = "--";
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 1), textContentStartPosY + (textContentRowHeight * 0) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					String temp = WeatherDisplay.visibilityText(context, cityData);
					if (temp.equalsIgnoreCase("--")) {
						dummy = deltaHeight;
						svalue = "--";
					} else {
						svalue = temp + " " + WeatherFormatter.getDistanceUnitLabel(context).toLowerCase();
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 2), textContentStartPosY + (textContentRowHeight * 0) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					String sunriseTime = lSunCalculator.getSunrise(cl);
					// A result of "99:99" from the calculator is shown as the lowered "--" instead
					// of being formatted.
					if (sunriseTime.equalsIgnoreCase("99:99")) {
						svalue = "--";
						dummy = deltaHeight;
					} else {
						svalue = WeatherFormatter.formatTime(sunriseTime, false, timeZoneString, context);
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 3), textContentStartPosY + (textContentRowHeight * 0) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					String temp = WeatherFormatter.formatCurrentPressure(cityData, context);
					String pu = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);
					final String lang = Locale.getDefault().getLanguage();
					// When the pressure unit matches the key_torr string and the device language
					// is ru, a fixed unit label is used in its place; otherwise the unit label is
					// used as given.
					svalue = temp + " " + (pu.equalsIgnoreCase(context.getResources().getString(ResourceLookup.getStringId(context, "key_torr"))) && lang.equalsIgnoreCase("ru") ? "\u043C\u043C" : pu);
					// Pressure and humidity signal a missing value with a single "-", unlike the
					// "--" used by the wind and visibility checks.
					if (temp.equalsIgnoreCase("-")) {
						dummy = deltaHeight;
						svalue = "--";
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 0), textContentStartPosY + (textContentRowHeight * 1) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					svalue = WeatherDisplay.humidityText(context, cityData);
					if (svalue.equalsIgnoreCase("-")) {
						dummy = deltaHeight;
						svalue = "--";
					} else {
						svalue = svalue + "%";
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 1), textContentStartPosY + (textContentRowHeight * 1) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					svalue = WeatherDisplay.dewPointFormatted(context, cityData, true) + "\u00B0";
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 2), textContentStartPosY + (textContentRowHeight * 1) + dummy, canvas, context, paint, scale);

				dummy = 0;
				svalue = "--";
				try {
					String sunsetTime = lSunCalculator.getSunset(cl);
					if (sunsetTime.equalsIgnoreCase("99:99")) {
						svalue = "--";
						dummy = deltaHeight;
					} else {
						svalue = WeatherFormatter.formatTime(sunsetTime, false, timeZoneString, context);
					}
				} catch (Exception ex) {
					dummy = deltaHeight;
				}
				drawDetailValue(svalue, textContentStartPosX + (textContentColumnWidth * 3), textContentStartPosY + (textContentRowHeight * 1) + dummy, canvas, context, paint, scale);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			return null;
		}

		/**
		 * Title-cases the label and draws it with its baseline at startPosY, ink aligned left to
		 * startPosX. It changes the shadow of the caller's shared paint.
		 */
		public static void drawDetailText(String mainText, float startPosX, float startPosY, final Canvas canvas, final Context context, final Paint paint, final float scale) {
			Rect rect = new Rect();
			String text = DeviceUtils.toTitleCase(mainText);
			paint.clearShadowLayer();
			paint.getTextBounds(text, 0, text.length(), rect);
			paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
			canvas.drawText(text, startPosX - rect.left, startPosY, paint);
		}

		/**
		 * Unlike the labels, values are top-aligned: their ink top lands 5.5 design units below
		 * startPosY. The shadow layer is left set on the shared paint.
		 */
		public static void drawDetailValue(String text2, float startPosX, float startPosY, final Canvas canvas, final Context context, final Paint paint, final float scale) {
			Rect rect = new Rect();
			paint.clearShadowLayer();
			paint.getTextBounds(text2, 0, text2.length(), rect);
			paint.setShadowLayer(2 * scale, 1 * scale, 1 * scale, shadowColor);
			canvas.drawText(text2, startPosX - rect.left, (5.5f * scale) + (startPosY - rect.top), paint);
		}
	}

	/**
	 * Chooses between a message bitmap and live data for a single widget.
	 */
	public static class Updater {
		/**
		 * A stored message gives the updating bitmap and a missing city gives the error bitmap.
		 * With a valid city nothing is drawn here; the city goes to BaseWidget.pushLocationUpdate.
		 */
		public static void refreshWidget(Context context, int widgetId) {
			try {
				final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_4");
				WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
				if (widgetId != -1 && widgetSettings != null) {
					String error = widgetSettings.getMessage();
					if (error != null) {
						updateWithBitmap(WidgetBitmaps.createTextBitmap(context, true), context, widgetId, layoutId);
					} else {
						String cityId = widgetSettings.getCity();
						CityData cityData = CityStore.getCity(cityId, context);
						if (cityData == null) {
							updateWithBitmap(WidgetBitmaps.createTextBitmap(context, false), context, widgetId, layoutId);
						} else {
							BaseWidget.pushLocationUpdate(context, cityData);
						}
					}
				}
			} catch (final Exception | OutOfMemoryError ex) {
			}
		}

		/**
		 * Draws the full face for one widget: the same message checks as refreshWidget, then an
		 * ARGB_4444 bitmap drawn by drawContent and pushed with the click regions bound. There is
		 * no check for id -1 or null settings, so null settings end in the catch and nothing is
		 * pushed.
		 */
		public static void refreshWidgetWithBitmap(Context context, int widgetId, boolean isUpdating) {
			try {
				final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_4");
				WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
				String error = widgetSettings.getMessage();
				if (error != null) {
					updateWithBitmap(WidgetBitmaps.createTextBitmap(context, true), context, widgetId, layoutId);
				} else {
					String cityId = widgetSettings.getCity();
					CityData cityData = CityStore.getCity(cityId, context);
					if (cityData == null) {
						updateWithBitmap(WidgetBitmaps.createTextBitmap(context, false), context, widgetId, layoutId);
					} else {
						final float scale = getScaleFactor(context, 294f);
						// The bitmap size is the 294 by 146 design size times the scale from
						// getScaleFactor; for example scale 2 gives 588 by 292 pixels.
						final int w = (int) (294 * scale);
						final int h = (int) (146 * scale);
						Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
						final Canvas canvas = new Canvas(bitmap);
						W4.drawContent(isUpdating, true, context, widgetId, bitmap, canvas, scale, cityData);
						W4.pushBitmap(context, widgetId, bitmap, true);
						// The bitmap is recycled right after pushBitmap, so all drawing and the
						// push must happen before this line.
						bitmap.recycle();
					}
				}
			} catch (final OutOfMemoryError | Exception ex) {
			}
		}

		/**
		 * Does nothing for a null bitmap, which is what the WidgetBitmaps factories return on
		 * failure. The update is sent by applyClicks, which also binds the null-city action to all
		 * regions so tapping a message triggers a refresh.
		 */
		public static void updateWithBitmap(final Bitmap bitmap, final Context context, final int widgetId,
		                                    final int layoutId) {
			if (bitmap != null) {
				try {
					final int viewId = ResourceLookup.getIdId(context, "root");
					final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
					if (widgetManager != null) {
						final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
						remoteViews.setImageViewBitmap(viewId, null);
						remoteViews.setImageViewBitmap(viewId, bitmap);
						ClickBinder.applyClicks(context, widgetId, true, remoteViews);
						bitmap.recycle();
					}
				} catch (final OutOfMemoryError | Exception e) {
				}
			}
		}
	}

	/**
	 * Sends the three click bindings first with a bare layout, then chooses what to show. The
	 * order of checks is: no settings, the need-see notice, missing city, then the updating, sub
	 * and reload flags, and otherwise a full render. The first matching check decides the bitmap.
	 */
	public static void renderWidget(final Context context, final int widgetId, final boolean isUpdating, boolean isSub, final boolean isReload, boolean clearCache) {
		final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_4");
		final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
		ClickBinder.bindClickIntents(context, widgetId, remoteViews);
		AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
		try {
			WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
			if (widgetId != -1) {
				if (widgetSettings == null) {
					Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, false), context, widgetId, layoutId);
				} else {
					if (WeatherApp.shouldShowNeedSee(context)) {
						Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, false, false, false, true), context, widgetId, layoutId);
					} else {
						CityData cityData = CityStore.getCity(widgetSettings.getCity(), context);
						if (cityData == null) {
							Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, false), context, widgetId, layoutId);
						} else if (isUpdating) {
							Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, true), context, widgetId, layoutId);
						} else if (isSub) {
							Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, true, true, false), context, widgetId, layoutId);
						} else if (isReload) {
							Updater.updateWithBitmap(WidgetBitmaps.createTextBitmap(context, true, false, true), context, widgetId, layoutId);
						} else {
							// Offline, the full render gets false for isUpdating. Online,
							// clearCache is passed into the isUpdating slot, so a true clearCache
							// replaces the time line with the update-active text.
							if (!DeviceUtils.isOnWifiOrMobile(context)) {
								Updater.refreshWidgetWithBitmap(context, widgetId, false);
							} else {
								Updater.refreshWidgetWithBitmap(context, widgetId, clearCache);
							}
						}
					}
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Clears the canvas and paints the rounded background with the widget's saved alpha only when
	 * drawBackground is true. The clock, temperature and details are then drawn in that order.
	 * Settings are read only for the background, so a preview drawn with widget id -1 and no
	 * background does not use them.
	 */
	public static void drawContent(final boolean isUpdating, final boolean drawBackground, final Context context, final int widgetId, final Bitmap bitmap, final Canvas canvas, final float scale, CityData cityData) {
		try {
			final WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
			if (drawBackground) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				final int w = (int) (294 * scale);
				final int h = (int) (146 * scale);
				final int scaledRadius = (int) (9 * scale);
				RoundedDrawer.drawRoundedRect(context, canvas, w, h, scaledRadius, widgetSettings.getAlpha());
			}
			Painter.drawClock(context, widgetId, bitmap, canvas, scale, cityData);
			Painter.drawTemperature(context, widgetId, bitmap, canvas, scale, cityData, isUpdating);
			Painter.drawDetails(context, widgetId, bitmap, canvas, scale, cityData);
		} catch (final OutOfMemoryError | Exception ex) {
		}
	}

	/**
	 * Sends a finished bitmap as the root image of a new RemoteViews. bindEvents decides whether
	 * the three tap regions are bound in the same update, since a new RemoteViews carries no click
	 * handlers otherwise.
	 */
	static void pushBitmap(final Context context, final int widgetId, final Bitmap bitmap, final boolean bindEvents) {
		try {
			final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_4");
			final int viewId = ResourceLookup.getIdId(context, "root");
			final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			if (widgetManager != null) {
				final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
				remoteViews.setImageViewBitmap(viewId, null);
				remoteViews.setImageViewBitmap(viewId, bitmap);
				if (bindEvents) {
					ClickBinder.bindClickIntents(context, widgetId, remoteViews);
				}
				widgetManager.updateAppWidget(widgetId, remoteViews);
			}
		} catch (final OutOfMemoryError | Exception ex) {
		}
	}

	public static class WidgetBitmaps {
		/**
		 * Shorthand for the message bitmap with isSub and isReload false.
		 */
		public static Bitmap createTextBitmap(Context context, boolean isUpdating) {
			return createTextBitmap(context, isUpdating, false, false);
		}

		public static Bitmap createTextBitmap(Context context, boolean isUpdating, boolean isSub, boolean isReload) {
			return createTextBitmap(context, isUpdating, isSub, isReload, false);
		}

		/**
		 * Builds a centred message card. The text starts as widget_error_text and each true flag
		 * replaces it in turn, so the last true flag wins: isNeedSee over isReload over isSub over
		 * isUpdating. Returns null on any failure.
		 */
		public static Bitmap createTextBitmap(Context context, boolean isUpdating, boolean isSub, boolean isReload, boolean isNeedSee) {
			Bitmap bitmap = null;
			try {
				float scale = getScaleFactor(context, 294f);
				int w = (int) (294 * scale);
				int h = (int) (146 * scale);
				int scaledRadius = (int) (9 * scale);
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);

				Typeface font = FontProvider.getRegularFont(context);

				RoundedDrawer.drawShadowedRect(context, canvas, w, h, scaledRadius, 255, 0);

				TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setTypeface(font);
				textPaint.setColor(Color.parseColor("#FFFFFF"));

				String text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text"));

				textPaint.setTextSize(13 * scale);
				if (isUpdating) {
					text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text"));
					text = WeatherFormatter2.insertAppName(text, context);
					textPaint.setTextSize(13 * scale);
				}
				if (isSub) {
					text = context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub"));
					text = WeatherFormatter2.insertAppName(text, context);
					textPaint.setTextSize(13 * scale);
				}
				if (isReload) {
					text = context.getResources().getString(ResourceLookup.getStringId(context, "key_reload"));
					text = WeatherFormatter2.insertAppName(text, context);
					textPaint.setTextSize(13 * scale);
				}
				if (isNeedSee) {
					text = WeatherApp.getNeedSeeText(context);
					textPaint.setTextSize(13 * scale);
				}
				// Text wraps at the width less 10 design units and is centred. Example: scale 2
				// gives a width of 588 and a wrap of 568, so xTextPos is (588 − 568) / 2 = 10.
				StaticLayout staticLayout = new StaticLayout(text, textPaint, w - (int) (10 * scale), Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);
				int textHeight = staticLayout.getHeight();
				int textWidth = staticLayout.getWidth();
				int xTextPos = (int) ((w - textWidth) / 2);
				// Vertical centring uses the laid-out height, so extra wrapped lines grow the text
				// block evenly above and below.
				int yStatic = (int) ((h - textHeight) / 2);
				canvas.save();
				canvas.translate(xTextPos, yStatic);
				staticLayout.draw(canvas);
				canvas.restore();
			} catch (final OutOfMemoryError | Exception e) {
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * Preview for the config screen: the city is chosen by the static
		 * ConfigActivity.widgetIndex, with location entries resolved through the "location" id. An
		 * index out of range or a missing city gives the error card.
		 */
		public static Bitmap createCityBitmap(Context context) {
			Bitmap bitmap = null;
			CityData cityData = null;
			try {
				int index = ConfigActivity.widgetIndex;
				ArrayList<CityEntry> entries = CityStore.loadCities(context);
				if (entries != null && index >= 0 && entries.size() > index) {
					CityEntry entry = entries.get(index);
					String cityId = entry.getCityId();
					if (entry.isLocation()) cityId = "location";
					cityData = CityStore.getCity(cityId, context);
				}
				if (cityData == null) {
					bitmap = createTextBitmap(context, false);
				} else {
					float scale = getScaleFactor(context, 294f);
					int w = (int) (294 * scale);
					int h = (int) (146 * scale);
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);
					// Drawn with widget id -1 and no background, so the preview does not depend on
					// any saved widget settings.
					drawContent(false, false, context, -1, bitmap, canvas, scale, cityData);
				}
			} catch (final OutOfMemoryError e) {
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * Plain rounded card at full alpha 255 and the same scaled size as the other bitmaps, with
		 * no content; returns null when the bitmap cannot be allocated.
		 */
		public static Bitmap createBackgroundBitmap(Context context) {
			Bitmap bitmap = null;
			try {
				float scale = getScaleFactor(context, 294f);
				int w = (int) (294 * scale);
				int h = (int) (146 * scale);
				int scaledRadius = (int) (scale * 9);
				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				RoundedDrawer.drawRoundedRect(context, canvas, w, h, scaledRadius, 255);
			} catch (final OutOfMemoryError e) {
				bitmap = null;
			}
			return bitmap;
		}
	}
}

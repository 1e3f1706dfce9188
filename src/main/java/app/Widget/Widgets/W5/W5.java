/*
 * Draws a weather widget as bitmaps and pushes them into the app_widget_5 RemoteViews layout,
 * whose data_0 and data_1 image slots hold current conditions and the hourly graph. A refresh
 * starts in refreshWidgets, which asks InfoLib for a status per placed widget and hands it to
 * updateWidgetViews. That method either pushes a centered message card from WidgetImages through
 * WidgetUpdater.pushBitmap or triggers a full render in drawWidget. drawWidget fills a caller's
 * canvas for in-app previews, or else sends three successive RemoteViews updates to the home
 * screen. Taps on the three regions become broadcasts whose actions carry the widget id, and the
 * overridden handlers send them to the app or to configuration.
 */
package app.Widget.Widgets.W5;

import ada.Addons.FontProvider;
import ada.Info.InfoLib;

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
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;

import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.Widgets.weather.WeatherWidgetRenderer;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;

public class W5 extends BaseWidget {
	/**
	 * Target of every PendingIntent built here and the provider class used to list this widget's
	 * ids, so tap broadcasts come back to this class.
	 */
	static final Class widgetClass = W5.class;

	/**
	 * Pushes message cards and starts full redraws for one widget id; every method swallows
	 * exceptions and out-of-memory errors, so a failed refresh leaves the widget showing its
	 * previous content.
	 */
	public static class WidgetUpdater {
		public static void pushBitmap(Bitmap bitmap, Context context, int widgetId, int widgetLayout) {
			// A null bitmap from a failed render is ignored, so the widget keeps what it showed
			// before.
			if (bitmap == null) {
				return;
			}

			try {
				int data0 = ResourceLookup.getIdId(context, "data_0");
				int data1 = ResourceLookup.getIdId(context, "data_1");

				AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
				if (widgetMgr != null) {
					RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
					views.setImageViewBitmap(data0, null);
					views.setImageViewBitmap(data1, null);
					// data_0 is emptied and the card goes into data_1, so only the message is
					// visible.
					views.setImageViewBitmap(data1, bitmap);
					// bindClicks with location true points every tap region at the null-city
					// broadcast and is the call that sends these views through updateAppWidget;
					// the bitmap is recycled only after that.
					WidgetClicks.bindClicks(context, widgetId, true, views);
					bitmap.recycle();
				}
			} catch (OutOfMemoryError | Exception e) {

			}
		}

		public static void updateWidget(Context context, int widgetId) {
			try {
				int widgetLayout = ResourceLookup.getLayoutId(context, "app_widget_5");
				WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);
				// An unknown widget (-1) or one with no stored settings gets no update at all.
				if (widgetId == -1 || settings == null) {
					return;
				}

				// A stored message outranks the city and shows the update notice; a city CityStore
				// cannot find shows the error card instead.
				if (settings.getMessage() != null) {
					Bitmap statusBitmap = WidgetImages.renderStatus(context, true);
					pushBitmap(statusBitmap, context, widgetId, widgetLayout);
					return;
				}

				CityData cityData = CityStore.getCity(settings.getCity(), context);
				if (cityData == null) {
					Bitmap statusBitmap = WidgetImages.renderStatus(context, false);
					pushBitmap(statusBitmap, context, widgetId, widgetLayout);
					return;
				}

				// With settings and city both present, nothing is drawn here; the city is handed
				// to BaseWidget.pushLocationUpdate.
				BaseWidget.pushLocationUpdate(context, cityData);
			} catch (Exception | OutOfMemoryError e) {
			}
		}

		public static void updateWidgetWithFlag(Context context, int widgetId,
												boolean flagSetBackground) {
			// Callers must pass a widget that has stored settings; otherwise getMessage throws
			// inside the try and nothing is drawn.
			try {
				int widgetLayout = ResourceLookup.getLayoutId(context, "app_widget_5");
				WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

				if (settings.getMessage() != null) {
					Bitmap statusBitmap = WidgetImages.renderStatus(context, true);
					pushBitmap(statusBitmap, context, widgetId, widgetLayout);
					return;
				}

				CityData cityData = CityStore.getCity(settings.getCity(), context);
				if (cityData == null) {
					Bitmap statusBitmap = WidgetImages.renderStatus(context, false);
					pushBitmap(statusBitmap, context, widgetId, widgetLayout);
					return;
				}

				// Passing a null bitmap and canvas makes drawWidget send the RemoteViews updates
				// itself; the scale is computed against a 336-unit base width, as everywhere in
				// this class.
				drawWidget(flagSetBackground, true, context, widgetId, null, null,
						BaseWidget.getScaleFactor(context, 336), cityData);
			} catch (OutOfMemoryError | Exception e) {
			}
		}
	}
	
	/**
	 * Builds standalone bitmaps: the message card, a full in-app preview, and an empty rounded
	 * background; each returns null when rendering fails.
	 */
	public static class WidgetImages {
		/**
		 * success true shows the update notice, false the generic error text; the sub and cor
		 * texts stay off.
		 */
		public static Bitmap renderStatus(Context context, boolean success) {
			return renderStatusWithFlags(context, success, false, false);
		}

		public static Bitmap renderStatusWithFlags(Context context, boolean update,
												   boolean sub, boolean cor) {
			return renderMessage(context, update, sub, cor, false);
		}

		/**
		 * The checks below run in order and each replaces the text, so the last true flag wins:
		 * default error, then update, sub, cor, needSee. For example, update and cor both true
		 * yield the reload text.
		 */
		public static Bitmap renderMessage(Context context, boolean update, boolean sub,
										   boolean cor, boolean needSee) {
			Bitmap resultBitmap = null;
			try {
				float scale = BaseWidget.getScaleFactor(context, 336);

				// The card area is 336 by 133 units times scale; at scale 2.0 that is 672 by 266
				// px.
				int intrinsicWidth = (int) (336 * scale);
				int intrinsicHeight = (int) (133 * scale);
				int padding = (int) (18 * scale);

				// The card is drawn on a bitmap from HourlyGraph.createBitmap, the same call
				// drawWidget uses for the data_1 slot that pushBitmap fills.
				resultBitmap = WeatherWidgetRenderer.HourlyGraph.createBitmap(scale, true);

				Canvas cnv = new Canvas(resultBitmap);

				Typeface typeface = FontProvider.getRegularFont(context);
				TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				textPaint.setStyle(Paint.Style.FILL);
				textPaint.setTypeface(typeface);
				textPaint.setColor(Color.parseColor("#FFFFFF"));

				String text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text"));
				textPaint.setTextSize(13 * scale);

				if (update) {
					String update_text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text"));
					update_text = WeatherFormatter2.insertAppName(update_text, context);
					textPaint.setTextSize(13 * scale);
					text = update_text;
				}

				if (sub) {
					String subscribeText = context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub"));
					subscribeText = WeatherFormatter2.insertAppName(subscribeText, context);
					textPaint.setTextSize(13 * scale);
					text = subscribeText;
				}

				if (cor) {
					String correctionText = context.getResources().getString(ResourceLookup.getStringId(context, "key_reload"));
					correctionText = WeatherFormatter2.insertAppName(correctionText, context);
					textPaint.setTextSize(13 * scale);
					text = correctionText;
				}

				if (needSee) {
					text = WeatherApp.getNeedSeeText(context);
					textPaint.setTextSize(13 * scale);
				}

				// Lines wrap at the card width less 10 times scale and are centered; at scale 2.0
				// the wrap width is 652 px.
				StaticLayout layout = new StaticLayout(
						text, textPaint,
						intrinsicWidth - (int) (10 * scale),
						Layout.Alignment.ALIGN_CENTER,
						1.0f, 1.0f, false
				);

				int layoutHeight = layout.getHeight();
				int layoutWidth = layout.getWidth();
				cnv.save();
				// Centers the text block: at scale 2.0 a 652 px wide, 40 px tall layout is offset
				// by (10, 113). save and restore keep this translation from affecting later
				// drawing.
				cnv.translate((intrinsicWidth - layoutWidth) / 2, (intrinsicHeight - layoutHeight) / 2);
				layout.draw(cnv);
				cnv.restore();
			} catch (OutOfMemoryError | Exception e) {
				resultBitmap = null;
			}

			return resultBitmap;
		}
		
		public static Bitmap renderCurrent(Context context) {
			Bitmap resultBitmap = null;
			try {
				// The city is chosen by the static ConfigActivity.widgetIndex, a position in
				// CityStore.loadCities; a null list or an out-of-range index leaves cityData null
				// and yields the error card.
				int cityIndex = ConfigActivity.widgetIndex;
				ArrayList<CityStore.CityEntry> cityList = CityStore.loadCities(context);
				CityData cityData = null;

				if (!(cityList == null || cityIndex < 0 || cityList.size() <= cityIndex)) {
					CityStore.CityEntry cityEntry = cityList.get(cityIndex);

					String cityId = cityEntry.getCityId();
					if (cityEntry.isLocation()) {
						// Device-location entries are looked up under the fixed id "location"
						// rather than their own id.
						cityId = "location";
					}

					cityData = CityStore.getCity(cityId, context);
				}

				if (cityData == null) {
					resultBitmap = renderStatus(context, false);
				} else {
					float scale = BaseWidget.getScaleFactor(context, 336);

					int w = (int) (336 * scale);
					// The preview is 336 by 229 times scale, taller than the 133-unit card,
					// because drawWidget puts both the current block and the hourly graph on it.
					int h = (int) (229 * scale);

					resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(resultBitmap);

					// widgetId -1 with rectFill false: drawWidget draws straight onto this canvas
					// and skips the rounded fill, which reads the stored alpha.
					drawWidget(false, false, context, -1,
							resultBitmap, canvas, scale, cityData);
				}
			} catch (OutOfMemoryError oom) {
				resultBitmap = null;
			}
			return resultBitmap;
		}

		public static Bitmap renderBackground(Context context) {
			Bitmap resultBitmap = null;
			try {
				float scale = BaseWidget.getScaleFactor(context, 336);

				int w = (int) (336 * scale);
				int h = (int) (229 * scale);
				int p = (int) (18 * scale);

				resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas cnv = new Canvas(resultBitmap);

				// Clears every pixel to transparent, then draws the rounded card at alpha 255
				// across the 336 by 229 area.
				cnv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, cnv, w, h, p, 255);
			} catch (OutOfMemoryError oom) {
				resultBitmap = null;
			}
			return resultBitmap;
		}
	}
	
	/**
	 * Attaches tap handlers to the image_lu, image_ru and image_d regions. Every PendingIntent
	 * uses request code 0, so the widget id is appended to the action to keep different widgets'
	 * intents distinct; with FLAG_UPDATE_CURRENT, equal actions would share one PendingIntent.
	 */
	public static class WidgetClicks {
		static void bindClicks(Context context, int widgetId,
							   boolean location, RemoteViews views) {
			try {
				int LU = ResourceLookup.getIdId(context, "image_lu");
				int RU = ResourceLookup.getIdId(context, "image_ru");
				int D = ResourceLookup.getIdId(context, "image_d");

				int widgetLayout = ResourceLookup.getLayoutId(context, "app_widget_5");
				AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);

				if (widgetMgr != null) {
					// A null views gets a fresh layout; pushBitmap passes its own so the card and
					// handlers go out in one update.
					if (views == null) {
						views = new RemoteViews(context.getPackageName(), widgetLayout);
					}

					// Handlers and border backgrounds are cleared first, so a message card keeps
					// no configuration or navigation targets from an earlier bindIntents.
					views.setOnClickPendingIntent(LU, null);
					views.setOnClickPendingIntent(RU, null);
					views.setOnClickPendingIntent(D, null);
					views.setInt(LU, "setBackgroundResource", 0);
					views.setInt(RU, "setBackgroundResource", 0);
					views.setInt(D, "setBackgroundResource", 0);

					// With location true all three regions send the same null-city broadcast,
					// which onNullCityAction answers by re-running updateWidget; with false the
					// regions do nothing.
					if (location) {
						Intent intentLU = new Intent(context, widgetClass);
						intentLU.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
						PendingIntent pendI = PendingIntent.getBroadcast(context,
								0, intentLU, PendingIntent.FLAG_UPDATE_CURRENT);
						views.setOnClickPendingIntent(LU, pendI);
						views.setOnClickPendingIntent(RU, pendI);
						views.setOnClickPendingIntent(D, pendI);
					}

					widgetMgr.updateAppWidget(widgetId, views);
				}
			} catch (OutOfMemoryError | Exception e) {
			}
		}
		
		/**
		 * Only changes the given views and never calls AppWidgetManager, so the caller must send
		 * them; views must be non-null.
		 */
		public static void bindIntents(Context context, int widgetId,
											  final RemoteViews views) {
			try {
				int LU = ResourceLookup.getIdId(context, "image_lu");
				int RU = ResourceLookup.getIdId(context, "image_ru");
				int D = ResourceLookup.getIdId(context, "image_d");

				PendingIntent pendI;
				// config
				{
					// The left region opens configuration with the left border drawable; the right
					// and lower regions both use the right border drawable.
					Intent config = new Intent(context, widgetClass);
					config.setAction("com.deluxeware.weathernow.actionconfig_" + widgetId);
					pendI = PendingIntent.getBroadcast(context, 0, config,
							PendingIntent.FLAG_UPDATE_CURRENT);
	
					views.setInt(LU, "setBackgroundResource", ResourceLookup
							.getDrawableId(context, "widget_item_border_left"));
					views.setOnClickPendingIntent(LU, pendI);
				}
				// up
				{
					Intent intent = new Intent(context, widgetClass);
					intent.setAction("com.deluxeware.weathernow.actionrightup_" + widgetId);
					pendI = PendingIntent.getBroadcast(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
	
					views.setInt(RU, "setBackgroundResource", ResourceLookup.
							getDrawableId(context, "widget_item_border_right"));
					views.setOnClickPendingIntent(RU, pendI);
				}
				// down
				{
					Intent intent = new Intent(context, widgetClass);
					intent.setAction("com.deluxeware.weathernow.actiondown_" + widgetId);
					pendI = PendingIntent.getBroadcast(context, 0, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
	
					views.setInt(D, "setBackgroundResource", ResourceLookup.
							getDrawableId(context, "widget_item_border_right"));
					views.setOnClickPendingIntent(D, pendI);
				}
			} catch (OutOfMemoryError | Exception e) {
			}
		}
	}

	/**
	 * Chooses between opening the app and opening widget configuration. The app opens for an
	 * unknown widget, when no city is saved at all, when InfoLib reports an update, subscribe or
	 * reload status, or when the need-see notice is due; otherwise configuration is shown.
	 */
	@Override
	public void onRightUpAction(Context context, int widgetId) {
		Intent widgetStartupIntent = new Intent(context, RootActivity.class);
		// NEW_TASK is required when context is not an activity, as in a broadcast receiver;
		// CLEAR_TOP brings back an existing RootActivity instead of stacking another.
		widgetStartupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

		if (widgetId == -1 || settings == null) {
			context.startActivity(widgetStartupIntent);
			return;
		}

		CityData cityData = CityStore.getCity(settings.getCity(), context);
		ArrayList<CityStore.CityEntry> cityList = CityStore.loadCities(context);

		// A missing city with other cities still saved leads to configuration so another can be
		// picked; an empty or null list opens the app.
		if (cityData == null) {
			if (cityList == null || cityList.size() <= 0) {
				context.startActivity(widgetStartupIntent);
			} else {
				super.showConfigActivity(context, widgetId);
			}
			return;
		}

		// InfoLib is initialized before getUpdateUrl, and the returned string is compared without
		// case against the upd, sub and cor markers.
		InfoLib.init(context);
		String inf = InfoLib.getUpdateUrl(
				cityData.getCityId(), cityData.getLastUpdateKey(),
				context, AppSettings.isAlertsEnabled(context));

		if (inf != null && (inf.equalsIgnoreCase(InfoLib.upd())
				|| inf.equalsIgnoreCase(InfoLib.sub())
				|| inf.equalsIgnoreCase(InfoLib.cor()))) {
			// Open the activity
			context.startActivity(widgetStartupIntent);
			return;
		}

		if (WeatherApp.shouldShowNeedSee(context)) {
			context.startActivity(widgetStartupIntent);
			return;
		}

		super.showConfigActivity(context, widgetId);
	}

	@Override
	public void refreshWidgets(Context context, boolean setBackground) {
		try {
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			String className = widgetClass.getName();
	
			ComponentName providerName = 
					new ComponentName(context.getPackageName(), className);
			int[] ids = widgetManager.getAppWidgetIds(providerName);

			for (int widgetId : ids) {
				// Only ids that WidgetStorage reports as placed for this class are refreshed.
				if (!WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
					continue;
				}

				// All three flags default to false; missing settings or a missing city throw
				// inside the try below, which leaves them false, and updateWidgetViews then shows
				// the error card.
				boolean update = false;
				boolean sub = false;
				boolean cor = false;

				try {
					String cityId = WidgetStorage.loadSettings(widgetId, context).getCity();
					CityData cityData = CityStore.getCity(cityId, context);

					InfoLib.init(context);
					String inf = InfoLib.getUpdateUrl(
							cityData.getCityId(), cityData.getLastUpdateKey(),
							context, AppSettings.isAlertsEnabled(context));

					if (inf != null) {
						update = inf.equalsIgnoreCase(InfoLib.upd());

						// The nested tries mean a failure while testing sub leaves cor false while
						// update keeps the value already set.
						try {
							sub = inf.equalsIgnoreCase(InfoLib.sub());

							try {
								cor = inf.equalsIgnoreCase(InfoLib.cor());
							} catch (Exception e) {

							}
						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
				}

				updateWidgetViews(context, widgetId,
						update, sub, cor,
						setBackground);
			}
		} catch (OutOfMemoryError | Exception e) {
		}
	}

	@Override
	public void onDownAction(Context context, int widgetId) {
		WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);
		final Intent intent = new Intent(context, RootActivity.class);
		// rightIndex is the city's list position plus one, with 0 meaning none: for the list [A,
		// location entry, B] and an active city "location", the loop stops on the second entry at
		// 2. No match, an unknown widget or missing settings all give 0.
		int rightIndex = 0;

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Figure out which city is active
		if (widgetId != -1 && settings != null) {
			String activeCity = settings.getCity();
			rightIndex = 1;
			boolean found = false;
			// Find the index of the matching city
			for (CityStore.CityEntry cityEntry : CityStore.loadCities(context)) {
				String cityKey = cityEntry.getCityId();
				if (activeCity.equalsIgnoreCase(cityEntry.isLocation()
						? "location" : cityKey)) {
					found = true;
					break;
				}

				rightIndex++;
			}

			// No matching city: fall back to index 0
			if (!found) {
				rightIndex = 0;
			}
		}

		// When an app activity is showing, it is finished and the start is delayed 1000 ms so it
		// runs after the finish; new Handler() needs the calling thread to have a Looper.
		final RootActivity currentA = WeatherApp.getCurrentActivity();
		if (currentA != null) {
			final int finalRightIndex = rightIndex;


			currentA.finish();
			final Context context_ = context;

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					intent.putExtra("key_IntentForecast", finalRightIndex);
					context_.startActivity(intent);
				}
			}, 1000);
		} else {
			intent.putExtra("key_IntentForecast", rightIndex);
			context.startActivity(intent);
		}
	}

	/**
	 * Answers taps on a message card by redrawing through updateWidget, but only for widgets
	 * WidgetStorage lists as placed.
	 */
	@Override
	public void onNullCityAction(Context context, int widgetId) {
		try {
			if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
				WidgetUpdater.updateWidget(context, widgetId);
			}
		} catch (OutOfMemoryError | Exception e) {
		}
	}

	/**
	 * First sends a full update with the tap intents and background alpha, then picks content in a
	 * fixed order: no settings, need-see notice, missing city, then the update, sub and cor flags,
	 * each pushing a message card. Otherwise it runs a full redraw whose background flag is forced
	 * to false when DeviceUtils.isOnWifiOrMobile returns false.
	 */
	public static void updateWidgetViews(Context context, final int widgetId,
										 boolean update, boolean sub, boolean cor,
										 boolean setBackground) {
		try {
			WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

			if (widgetId == -1) {
				return;
			}

			int widgetLayout = ResourceLookup.getLayoutId(context, "app_widget_5");
			RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);

			WidgetClicks.bindIntents(context, widgetId, views);

			// Alpha defaults to 128 without settings, so the error card still sits on a
			// half-transparent background.
			int alpha = 128;
			if (settings != null) {
				alpha = settings.getAlpha();
			}

			views.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", alpha);

			AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
			// This updateAppWidget replaces the whole view state, so it must come before the card
			// or redraw updates; pushBitmap later rebinds the regions to the null-city action.
			widgetMgr.updateAppWidget(widgetId, views);

			if (settings == null) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderStatus(context, false),
						context, widgetId, widgetLayout
				);

				return;
			}

			if (WeatherApp.shouldShowNeedSee(context)) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderMessage(context, false, false, false, true),
						context, widgetId, widgetLayout
				);

				return;
			}

			final CityData cityData = CityStore.getCity(settings.getCity(), context);
			if (cityData == null) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderStatus(context, false),
						context, widgetId, widgetLayout
				);

				return;
			}


			if (update) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderStatus(context, true),
						context, widgetId, widgetLayout
				);

				return;
			}


			if (sub) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderStatusWithFlags(context, true, true, false),
						context, widgetId, widgetLayout
				);

				return;
			}

			if (cor) {
				WidgetUpdater.pushBitmap(
						WidgetImages.renderStatusWithFlags(context, true, false, true),
						context, widgetId, widgetLayout
				);

				return;
			}

			if (!DeviceUtils.isOnWifiOrMobile(context)) {
				WidgetUpdater.updateWidgetWithFlag(context, widgetId, false);
				return;
			}

			WidgetUpdater.updateWidgetWithFlag(context, widgetId, setBackground);
			return;
		} catch (Exception e) {
		}
	}
	
	/**
	 * A null resultCanvas updates the home-screen widget itself; otherwise everything is drawn
	 * into resultBitmap for a caller such as renderCurrent. rectFill clears the canvas and draws
	 * the rounded card with the stored alpha, so it needs stored settings for widgetId.
	 */
	public static void drawWidget(boolean setBackground, boolean rectFill,
								  final Context context, int widgetId,
								  final Bitmap resultBitmap,
								  Canvas resultCanvas, float scale, final CityData cityData) {
		try {
			WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

			if (rectFill && resultCanvas != null) {
				resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				WeatherFormatter2.RoundedDrawer.drawRoundedRect(
						context,
						resultCanvas,
						(int) (336 * scale),
						(int) (229 * scale),
						(int) (18 * scale),
						settings.getAlpha()
				);
			}

			// Three RemoteViews go out in order: a full updateAppWidget with current conditions in
			// data_0, then partial updates for the hourly graph in data_1 and for the intents and
			// alpha. Only the first may be a full update, since a later full update would drop
			// what earlier calls set.
			if (resultCanvas == null) {
				int widgetLayout = ResourceLookup.getLayoutId(context, "app_widget_5");
				int data0 = ResourceLookup.getIdId(context, "data_0");
				int data1 = ResourceLookup.getIdId(context, "data_1");
				AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);

				if (widgetMgr == null) {
					return;
				}

				{
					RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);

					// Show the background
					views.setViewVisibility(ResourceLookup.getIdId(context, "bg"), View.VISIBLE);

					Bitmap _b = WeatherWidgetRenderer.CurrentConditions.createBitmap(scale);
					Canvas _c = null;
					if (_b != null) {
						_c = new Canvas(_b);
					}

					int topRectMargin = 0;
					WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId,
							_b, _c, scale, cityData, setBackground, topRectMargin);

					views.setImageViewBitmap(data0, null);
					views.setImageViewBitmap(data0, _b);
					widgetMgr.updateAppWidget(widgetId, views);

					// Recycled only after the update call has been made.
					_b.recycle();
				}

				{
					RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);

					Bitmap _b = WeatherWidgetRenderer.HourlyGraph.createBitmap(scale, true);
					Canvas _c = null;
					if (_b != null) {
						_c = new Canvas(_b);
					}

					int topRectMargin = 0;
					WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId,
							_b, _c, scale, cityData, setBackground, topRectMargin, true, true);

					views.setImageViewBitmap(data1, null);
					views.setImageViewBitmap(data1, _b);
					widgetMgr.partiallyUpdateAppWidget(widgetId, views);

					_b.recycle();
				}

				{
					RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayout);
					WidgetClicks.bindIntents(context, widgetId, views);
					if (settings != null) {
						views.setInt(ResourceLookup.getIdId(context, "bg"),
								"setAlpha", settings.getAlpha());
					}

					widgetMgr.partiallyUpdateAppWidget(widgetId, views);
				}
			} else {
				int topRectMargin = 0;
				WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId,
						resultBitmap, resultCanvas, scale, cityData, setBackground, topRectMargin);

				// In the combined preview the hourly graph is drawn at a top margin of 95, below
				// the current-conditions block drawn at margin 0.
				topRectMargin = (int) (95);
				WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId,
						resultBitmap, resultCanvas, scale, cityData, setBackground,
						topRectMargin, true, true);
			}
		} catch (OutOfMemoryError | Exception e) {
		}
	}
}

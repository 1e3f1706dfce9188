package app.Screens;
import ada.Addons.FontProvider;
import ada.UI.CustomTypefaceSpan;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.DataUpdate.DataUpdateHelper;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.util.ScreenScaler;
import app.notification.WeatherNotification;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen
{
	/**
	 * Both statics are shared across every ScreenSettings instance.
	 */
	public static float				dimAmount				= 0.0f;
	public static float				currentTimeStep			= 66.0f;

	// Settings data
	Typeface						typeface				= null;

	// Sections
	BarSection						barSection				= null;
	AppTheme						appTheme				= null;
	WidgetSection					widgetSection			= null;

	public class BarSection
	{
		// Context menu item ids
		final int					listIdBase				= 20000;
		/**
		 * The menu ids are spaced well apart from each other and from listIdBase, so a city pick
		 * index never collides with a setting option.
		 */
		final int					notifyStyle0Id			= 9001;
		final int					notifyStyle1Id			= 9002;
		final int					notifyStyle2Id			= 9003;
		final int					colorOriginalId			= 9101;
		final int					colorTransparentId		= 9102;
		final int					reservedIdA				= 9201;
		final int					reservedIdB				= 9202;
		final int					iconImageId				= 9301;
		final int					iconDigitId				= 9302;
		final int					zeroOnId				= 9701;
		final int					zeroOffId				= 9702;
		final int					extremeOnId				= 9411;
		final int					extremeOffId			= 9412;
		final int					morningUnselectedId		= 9521;
		final int					morningFiveId			= 9522;
		final int					morningSixId			= 9523;
		final int					morningSevenId			= 9524;
		final int					morningEightId			= 9525;
		final int					morningNineId			= 9526;
		final int					morningTenId			= 9527;
		final int					eveningUnselectedId		= 9631;
		final int					eveningSevenPmId		= 9632;
		final int					eveningEightPmId		= 9633;
		final int					eveningNinePmId			= 9634;
		final int					eveningTenPmId			= 9635;
		final int					eveningElevenPmId		= 9636;
		final int					eveningMidnightId		= 9637;
		
		TextView					locationItem			= null;
		TextView					cityLayer				= null;
		TextView					extraViewG				= null;
		TextView					extraViewH				= null;
		TextView					colorItem				= null;
		TextView					colorLayer				= null;
		TextView					extraViewK				= null;
		TextView					altitudeView			= null;
		TextView					extremeAtmosphereText	= null;
		TextView					distanceView			= null;
		TextView					eveningLayer			= null;

		/**
		 * Builds all notification bar rows: it scales each row, sets its title, registers the
		 * context menu, and shows the stored value. Rows without a city are hidden by refresh.
		 */
		public BarSection(RootActivity activity, LinearLayout layout)
		{
			Resources res = activity.getResources();
			// The scale comes from the app's current activity, not the one passed in. These can
			// differ while activities are switching.
			float scaledDensity = ScreenScaler.getScaledDensity(WeatherApp
					.getCurrentActivity());
			RelativeLayout itemLayer = null;
			TextView itemText;
			//
			// MAIN SECTION
			//
			// Transparent background
			layout.setBackgroundColor(Color.TRANSPARENT);

			// Get the header layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("header_layout"));

			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_text"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
					ResourceLookup.getStringId(activity, "settings_bar")))
					.toUpperCase());

			// Get city layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_city"));

			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
				"settings_bar_location"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			// The same TextView is kept under two names: locationItem is used to reach the row's
			// parent and cityLayer to set its text. Both must point at the same view.
			locationItem = itemText;
			cityLayer = itemText;

			// Each row is registered for a context menu. The menu's item ids are then handled by
			// onOptionSelected.
			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Get notification style layer
			itemLayer = (RelativeLayout)layout.findViewById(ResourceLookup.getViewId("item_layer_style"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
				ResourceLookup.getStringId(activity, "key_notify_style"))));

			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			this.extraViewG = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// here we set the current value for notifier's look
			this.extraViewH = itemText;
			// Values outside 0 to 2 leave the label as loaded from the layout. The same holds for
			// the color, icon, morning and evening switches below.
			switch (AppSettings.getNotifyStyle(activity))
			{
				case 0:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_0"));
					break;

				case 1:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_1"));
					break;

				case 2:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_2"));
					break;
			}

			// Get background color layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_color"));

			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
				"settings_bar_color"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			// colorItem and colorLayer are the same view. refreshLocation shadows colorLayer with
			// a local RelativeLayout, so there the parent row is meant.
			colorItem = itemText;
			colorLayer = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current background color
			switch (AppSettings.getNotifyBgColor(activity))
			{
				case 0:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_original"));
					break;

				case 1:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_transparent"));
					break;
			}
			
			itemLayer = (RelativeLayout)layout.findViewById(ResourceLookup.getViewId("item_layer_icon"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
				ResourceLookup.getStringId(activity, "key_notifyicon_style"))));
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			this.extraViewK = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			//Here we set the current value for icon style
			switch(AppSettings.getNotifyIcon(activity))
			{
				case 0:
					this.extraViewK.setText(ResourceLookup.getStringId("key_notifyicon_style_image"));
					break;

				case 1:
					this.extraViewK.setText(ResourceLookup.getStringId("key_notifyicon_style_digit"));
					break;
			}

			// Get weather over 0 layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_notification_zero"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_over_0"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Set value
			altitudeView = itemText;
			// A stored 0 means on and any other value means off, the reverse of a boolean flag.
			// The extreme setting below uses the same convention.
			if (AppSettings.getNotifyZero(activity) == 0)
			{
				altitudeView.setText(ResourceLookup
						.getStringId("settings_atmosphere_on"));
			}
			else
			{
				altitudeView.setText(ResourceLookup
						.getStringId("settings_atmosphere_off"));
			}

			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_notification_extreme"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_extremal"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Set value
			extremeAtmosphereText = itemText;
			if (AppSettings.getNotifyExtremal(activity) == 0)
			{
				extremeAtmosphereText.setText(ResourceLookup
						.getStringId("settings_atmosphere_on"));
			}
			else
			{
				extremeAtmosphereText.setText(ResourceLookup
						.getStringId("settings_atmosphere_off"));
			}

			// Get morning time layer
			boolean b24Hours = AppSettings.getTimeFormat(activity) == 0;

			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_notification_morning_time"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_morning_time"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current morning time
			distanceView = itemText;
			int morningTimeValue = AppSettings.getMorningTime(activity);
			String morningTimeText = "";
			// Stored morning values run from 0 ("unselected") to 6, where 1 to 6 map to 05:00 to
			// 10:00. For example, 3 shows 07:00 or "07:00 AM". These must match the indexes
			// written in onOptionSelected.
			switch (morningTimeValue)
			{
				case 0:
					morningTimeText = res.getString(ResourceLookup
							.getStringId("settings_bar_location_unselected"));
					break;

				case 1:
					morningTimeText = b24Hours == true ? "05:00" : "05:00 AM";
					break;

				case 2:
					morningTimeText = b24Hours == true ? "06:00" : "06:00 AM";
					break;

				case 3:
					morningTimeText = b24Hours == true ? "07:00" : "07:00 AM";
					break;

				case 4:
					morningTimeText = b24Hours == true ? "08:00" : "08:00 AM";
					break;

				case 5:
					morningTimeText = b24Hours == true ? "09:00" : "09:00 AM";
					break;

				case 6:
					morningTimeText = b24Hours == true ? "10:00" : "10:00 AM";
					break;
			}
			distanceView.setText(morningTimeText);

			// Get evening time layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getViewId("item_layer_notification_evening_time"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_evening_time"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getViewId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current evening time
			eveningLayer = itemText;
			int eveningTimeValue = AppSettings.getEveningTime(activity);
			String eveningTimeText = "";
			// Stored evening values run from 0 ("unselected") to 6, where 1 to 6 map to 19:00 to
			// midnight. Value 6 shows "00:00", or "12:00 AM" in 12-hour mode.
			switch (eveningTimeValue)
			{
				case 0:
					eveningTimeText = res.getString(ResourceLookup
							.getStringId("settings_bar_location_unselected"));
					break;

				case 1:
					eveningTimeText = b24Hours == true ? "19:00" : "07:00 PM";
					break;

				case 2:
					eveningTimeText = b24Hours == true ? "20:00" : "08:00 PM";
					break;

				case 3:
					eveningTimeText = b24Hours == true ? "21:00" : "09:00 PM";
					break;

				case 4:
					eveningTimeText = b24Hours == true ? "22:00" : "10:00 PM";
					break;

				case 5:
					eveningTimeText = b24Hours == true ? "23:00" : "11:00 PM";
					break;

				case 6:
					eveningTimeText = b24Hours == true ? "00:00" : "12:00 AM";
					break;
			}
			eveningLayer.setText(eveningTimeText);

			// Runs last because refreshLocation reads the parents of every row view assigned
			// above, so each view must already be set.
			refresh(activity);
		}

		// Shows the notification city and hides the other rows when none is set
		public void refreshLocation()
		{
			RootActivity activity = WeatherApp
					.getCurrentActivity();
			Resources res = activity.getResources();

			// City used for the notification
			String cityId = AppSettings.getNotificationId(activity);
			CityData city = CityStore.getCity(cityId, activity);

			// Set layer based on city status
			RelativeLayout extraYLayer = (RelativeLayout) this.locationItem.getParent();
			RelativeLayout prefIsolineLayer = (RelativeLayout) extraViewG.getParent();
			RelativeLayout colorLayer = (RelativeLayout) this.colorItem.getParent();
			RelativeLayout extraXLayer = (RelativeLayout) extraViewK.getParent();
			RelativeLayout useCelciusLayer = (RelativeLayout) altitudeView.getParent();
			RelativeLayout extremeAtmosphereLayer = (RelativeLayout) extremeAtmosphereText.getParent();
			RelativeLayout prefPressLayer = (RelativeLayout) distanceView.getParent();
			RelativeLayout eveningLayer = (RelativeLayout) this.eveningLayer.getParent();
			
			// Row visibility follows whether a notification city id is stored. The label below
			// follows whether that id resolves to a city, so a stale id shows "unselected" while
			// the other rows stay visible.
			if (cityId != null)
			{
				prefIsolineLayer.setVisibility(View.VISIBLE);
				colorLayer.setVisibility(View.VISIBLE);
				extraXLayer.setVisibility(View.VISIBLE);
				useCelciusLayer.setVisibility(View.VISIBLE);
				extremeAtmosphereLayer.setVisibility(View.VISIBLE);
				prefPressLayer.setVisibility(View.VISIBLE);
				eveningLayer.setVisibility(View.VISIBLE);
			}
			else
			{
				prefIsolineLayer.setVisibility(View.GONE);
				colorLayer.setVisibility(View.GONE);
				extraXLayer.setVisibility(View.GONE);
				useCelciusLayer.setVisibility(View.GONE);
				extremeAtmosphereLayer.setVisibility(View.GONE);
				prefPressLayer.setVisibility(View.GONE);
				eveningLayer.setVisibility(View.GONE);
			}

			if (city == null)
			{
				cityLayer.setText(res.getString(ResourceLookup
						.getStringId("settings_bar_location_unselected")));
				cityLayer.requestLayout();
			}
			else
			{
				String name = city.getName();
				if (CityStore.isLocationFlagged(city))
				{
					// The marker string is prepended before the city name, so the span below
					// starts at offset 0.
					String locationMarkerStr = FontProvider.getAccentMarker(true);
					
					String combinedStr = locationMarkerStr + name;
					SpannableStringBuilder locationName = new SpannableStringBuilder(
						combinedStr);
					// Only the first character, the marker prepended above, gets the default font.
					// The marker is expected to be one char long, or part of it keeps the other
					// font.
					locationName.setSpan(new CustomTypefaceSpan("",
						FontProvider.getDefaultFont(activity)),		
						0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					
					this.cityLayer.setText(locationName);
				}
				else
				{
					cityLayer.setText(name);
					cityLayer.requestLayout();
				}
			}
		}

		public void refresh(Context context)
		{
			refreshLocation();
		}

		// Applies the chosen context menu item
		public void onOptionSelected(int option, RootActivity activity)
		{
			boolean result = false;
			prepareOption(activity);
			// The time format is read on every call, so a format change is picked up the next time
			// an option is chosen.
			boolean b24Hours = AppSettings.getTimeFormat(activity) == 0;

			switch (option)
			{
				case notifyStyle0Id:
					extraViewH.setText(ResourceLookup
						.getStringId("key_notify_style_0"));

					AppSettings.setNotifyStyle(activity, 0);

					result = true;
					break;
				case notifyStyle1Id:
					extraViewH.setText(ResourceLookup
						.getStringId("key_notify_style_1"));

					AppSettings.setNotifyStyle(activity, 1);

					result = true;
					break;
				case notifyStyle2Id:
					extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_2"));

					AppSettings.setNotifyStyle(activity, 2);

					result = true;
					break;
				case colorOriginalId:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_original"));

					AppSettings.setNotifyBgColor(activity, 0);

					result = true;
					break;

				case colorTransparentId:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_transparent"));

					AppSettings.setNotifyBgColor(activity, 1);

					result = true;
					break;

				case iconImageId:
					extraViewK.setText(ResourceLookup
							.getStringId("key_notifyicon_style_image"));

					AppSettings.setNotifyIcon(activity, 0);
					// The icon style changes only how the notification looks, so the notification
					// is redrawn here instead of setting result.
					WeatherNotification.refreshNotification(activity);

					break;

				case iconDigitId:
					extraViewK.setText(ResourceLookup
							.getStringId("key_notifyicon_style_digit"));

					AppSettings.setNotifyIcon(activity, 1);
					WeatherNotification.refreshNotification(activity);

					break;

				case zeroOnId:
					altitudeView.setText(ResourceLookup
							.getStringId("settings_atmosphere_on"));

					AppSettings.setNotifyZero(activity, 0);
					
					result = true;
					break;

				case zeroOffId:
					altitudeView.setText(ResourceLookup
							.getStringId("settings_atmosphere_off"));

					AppSettings.setNotifyZero(activity, 1);

					result = true;
					break;

				case extremeOnId:
					extremeAtmosphereText.setText(ResourceLookup
							.getStringId("settings_atmosphere_on"));

					AppSettings.setNotifyExtremal(activity, 0);

					result = true;
					break;

				case extremeOffId:
					extremeAtmosphereText.setText(ResourceLookup
							.getStringId("settings_atmosphere_off"));

					AppSettings.setNotifyExtremal(activity, 1);

					result = true;
					break;

				case morningUnselectedId:
					distanceView.setText(activity.getResources()
							.getString(
									ResourceLookup.getStringId("settings_bar_location_unselected")));

					AppSettings.setMorningTime(activity, 0);
					// The stored report timestamp is cleared so the new morning time takes effect,
					// not the time recorded for the old schedule.
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningFiveId:
					distanceView.setText(b24Hours == true ? "05:00" : "05:00 AM");

					AppSettings.setMorningTime(activity, 1);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningSixId:
					distanceView.setText(b24Hours == true ? "06:00" : "06:00 AM");

					AppSettings.setMorningTime(activity, 2);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningSevenId:
					distanceView.setText(b24Hours == true ? "07:00" : "07:00 AM");

					AppSettings.setMorningTime(activity, 3);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningEightId:
					distanceView.setText(b24Hours == true ? "08:00" : "08:00 AM");

					AppSettings.setMorningTime(activity, 4);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningNineId:
					distanceView.setText(b24Hours == true ? "09:00" : "09:00 AM");

					AppSettings.setMorningTime(activity, 5);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningTenId:
					distanceView.setText(b24Hours == true ? "10:00" : "10:00 AM");

					AppSettings.setMorningTime(activity, 6);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case eveningUnselectedId:
					eveningLayer.setText(activity.getResources()
							.getString(ResourceLookup.getStringId("settings_bar_location_unselected")));

					AppSettings.setEveningTime(activity, 0);
					// As with the morning report, the evening timestamp is cleared so the new
					// evening time is used.
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningSevenPmId:
					eveningLayer.setText(b24Hours == true ? "19:00" : "07:00 PM");

					AppSettings.setEveningTime(activity, 1);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningEightPmId:
					eveningLayer.setText(b24Hours == true ? "20:00" : "08:00 PM");

					AppSettings.setEveningTime(activity, 2);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningNinePmId:
					eveningLayer.setText(b24Hours == true ? "21:00" : "09:00 PM");

					AppSettings.setEveningTime(activity, 3);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningTenPmId:
					eveningLayer.setText(b24Hours == true ? "22:00" : "10:00 PM");

					AppSettings.setEveningTime(activity, 4);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningElevenPmId:
					eveningLayer.setText(b24Hours == true ? "23:00" : "11:00 PM");

					AppSettings.setEveningTime(activity, 5);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningMidnightId:
					eveningLayer.setText(b24Hours == true ? "00:00" : "12:00 AM");

					AppSettings.setEveningTime(activity, 6);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				default:
					break;
			}

			// Only options that set result trigger a full data refresh. The icon style cases leave
			// result false and refresh just the notification, and any other id falls through to
			// the city-pick check.
			if (result == true)
			{
				DataUpdateHelper.refreshAll(activity);
			}
			else
			{
				// check whether a city was selected
				ArrayList<CityStore.CityEntry> cityList = CityStore.loadCities(activity);
				// City picks use ids from 20000 to 20000 + list size: 20000 means "no city" and
				// 20000 + n picks entry n - 1. With 3 saved cities, ids 20000 to 20003 are
				// accepted. The literal 20000 repeats listIdBase and must change with it.
				if (cityList != null && (option >= 20000 && option < 20000 + cityList.size() + 1))
				{
					if (option == 20000)
					{
						DataUpdateHelper.disableUpdates(activity, true);
					}
					else
					{
						// The offset is n - 1 because 20000 itself is the "no city" entry, so
						// 20001 maps to index 0.
						CityStore.CityEntry cityEntry = cityList.get(option - 20000 - 1);
						String cityId = cityEntry.getCityId();
						// A city flagged as the device location is passed as "location" rather
						// than its own id, so updates follow the device position.
						DataUpdateHelper.updateCity(activity,
							cityEntry.isLocation() ? "location" : cityId);
					}
						
					// Updates the city label and row visibility after a city pick. The settings
					// options instead refresh through refreshAll.
					refreshLocation(); //set the labels
				}				
			}
		}
	}
}

package app.Screens;

import ada.Addons.AddonsHelper;
import ada.Addons.MyFabric;
import ada.Addons.PermissionHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.AppConstants;
import app.DataUpdate.DataUpdateHelper;
import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.Items.BarCities;
import app.WeatherApp;
import app.notification.WeatherNotification;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.LocationChecker;
import app.weather.RequestHeaders;

import java.util.ArrayList;

/**
 * Settings screen; each row opens a context menu built by buildContextMenu, and the chosen item id
 * is handled by applySetting.
 */
public class ScreenSettings extends BaseScreen {

	public static float sizeFactor = 0.0F;
	public static float itemHeight = 66.0F;

	static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ScreenSettingsContext.show(view);
		}
	};

	// highlights a settings row as soon as it is pressed
	static View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Action 0 is MotionEvent.ACTION_DOWN, so the row lights up on first contact rather
			// than on release.
			if (event.getAction() == 0) {
				ScreenSettings.setHighlighted(view, true);
			}
			// Returning false leaves the event unconsumed, so the click listener still fires and
			// opens the context menu.
			return false;
		}
	};

	Typeface typeface = null;
	UnitsSection unitsSection = null;
	CitiesSection citiesSection = null;
	GraphicsSection graphicsSection = null;
	InfoPanel infoPanel = null;
	AddSection addSection = null;
	ForecastSection forecastSection = null;

	public class AddSection {
		TextView valueStarLayer = null;
		TextView valueTimeCorrect = null;
		TextView valueTimeCurrent = null;
		TextView valueCrimea = null;
		TextView valueSound = null;
		TextView valueWallpaper = null;
		TextView valueTracking = null;
		TextView valueShare = null;
		TextView valueAlerts = null;
		TextView valueMobile = null;
		TextView valueMapRate = null;
		TextView valueTemperatureProvider = null;
		TextView valueWeatherProvider = null;
		TextView valueMapProvider = null;

		/**
		 * These bases are final and must be assigned in a constructor before the section is used.
		 */
		final int starLayerOptionBase;
		final int timeCorrectOptionBase;
		final int timeCurrentOptionBase;
		final int crimeaOptionBase;
		final int soundOptionBase;
		final int wallpaperOptionBase;
		final int trackingOptionBase;
		final int shareOptionBase;
		final int alertsOptionBase;
		final int mobileOptionBase;
		final int mapRateOptionBase;

		/**
		 * Turning tracking on needs location services and permission; turning it off removes the
		 * "location" city and, if it was selected, refreshes every screen that showed it.
		 */
		public void setLocationTracking(boolean enable) {
			try {
				RootActivity activity = WeatherApp.getCurrentActivity();
				if (activity != null) {
					if (enable) {
						// With location services off, the user is sent to the system settings and
						// tracking is left unchanged.
						if (!LocationChecker.isLocationAvailable(activity)) {
							AddonsHelper.showLocationSettings();
						} else {
							try {
								// Tracking is stored as off before asking, so it stays off unless
								// a city is actually found for the device position.
								AppSettings.setTracking(activity, false);
								// first runnable runs once location access is granted, second one when it is refused
								PermissionHelper.requestLocation(new Runnable() {
									@Override
									public void run() {
										try {
											RootActivity activity = WeatherApp.getCurrentActivity();
											if (activity != null) {
												Location location = LocationChecker.getLastLocation(activity);
												// No last known position means there is nothing to
												// search for, so tracking is switched back off and
												// the label follows.
												if (location == null) {
													AppSettings.setTracking(activity, false);
													AddSection.this.valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
												} else {
													AddonsHelper.showProgress("",
															activity.getResources().getString(ResourceLookup.getStringId("key_wait_search")),
															activity);
													ArrayList<CityData> list = CitySearch.findCities(activity, location, true);
													// Only the first search result is used; an empty or
													// null result turns tracking off rather than adding
													// a city.
													if (list != null && list.size() > 0) {
														CityStore.addCity(list.get(0), true, activity);
														// The new city is stored under the id "location",
														// the same id removeCity uses when tracking is
														// disabled.
														CitySearch.requestUpdate("location", activity, RequestHeaders.Source.APP,
																AppConstants.updateHeader, AppConstants.updateValue);
														AppSettings.setTracking(activity, true);
													} else {
														AppSettings.setTracking(activity, false);
														AddSection.this.valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
													}
													AddonsHelper.hideProgress();
												}
											}
										} catch (Exception | OutOfMemoryError ignored) {
										}
									}
								}, new Runnable() {
									@Override
									public void run() {
										try {
											AppSettings.setTracking(WeatherApp.getCurrentActivity(), false);
											AddSection.this.valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
										} catch (Exception ignored) {
										}
									}
								});
							} catch (Exception ignored) {
							}
						}
					} else {
						try {
							// The selected city is read before removal so we still know whether
							// the removed "location" city was the one on display.
							String selectedCity = AppSettings.getSelectedCity(activity);
							AppSettings.setTracking(activity, enable);
							CityStore.removeCity("location", activity);
							WeatherNotification.update(activity);
							BarCities.reload();
							// Only when the removed city was selected do the UI, the other screens
							// and the city list need a full refresh.
							if (selectedCity.equalsIgnoreCase("location")) {
								DataUpdateHelper.refreshUI(activity, true);
								ScreenSettings.refreshScreens();
								ScreenSettings settings = ScreenSettings.get();
								if (settings != null && settings.citiesSection != null) {
									settings.citiesSection.refresh(activity);
								}
							}
						} catch (Exception ignored) {
						}
					}
				}
			} catch (Exception ignored) {
			}
		}

		/**
		 * Only a stored value of exactly 1 counts as on; any other value shows the off label.
		 */
		public void refreshTrackingLabel(Context context) {
			if(1 == AppSettings.getTracking(context))
				valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
			else
				valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
		}

		/**
		 * Offers to open the app store page named by the "selector" string; the dialog cannot be
		 * dismissed without pressing a button.
		 */
		void showUpdateProviderDialog() {

			int theme = AddonsHelper.getDialogTheme();

			final RootActivity activity = WeatherApp.getCurrentActivity();

			// Without a current activity there is no window to attach the dialog to, so nothing is
			// shown.
			if (activity == null)
				return;

			try {
				Resources resources = activity.getResources();

				// prepare the alert box
				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity, theme);

				alertbox.setCancelable(false)
					// set positive "download" button
					.setPositiveButton(
						resources.getString(ResourceLookup.getStringId("wp_download")),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();

								try {
									String misc = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "selector"));
									DeviceUtils.openAppStore(WeatherApp.getCurrentActivity(), misc, true);
									MyFabric.send("Select screen", "Goto update provider", "");
								} catch (Exception ignored) {
								}
							}
						}
					)
					// set negative "cancel" button
					.setNegativeButton(resources.getString(ResourceLookup.getStringId("wp_cancel")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
						}
					);

				alertbox.setTitle(null);
				alertbox
					.setMessage(resources.getString(ResourceLookup.getStringId("wp_text")));

				AlertDialog alertReal = alertbox.create();

				// display the message
				if(alertReal.isShowing())
					alertReal.dismiss();

				alertReal.show();
			} catch (Exception ignored) {
			}

		}

		public void setMapLayerVisible(boolean isVisible) {
			ScreenSettings settings = ScreenSettings.get();
			if(settings != null && settings.graphicsSection != null && settings.graphicsSection.alphaText != null) {
				// alphaText sits two levels inside the map layer row, so its grandparent is the
				// whole row that gets hidden or shown.
				View mapLayerView = (View)((View) settings.graphicsSection.alphaText.getParent()).getParent();
				mapLayerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * selected is a menu item id added in buildContextMenu; ids must stay identical in both
		 * methods or a choice is silently ignored by the default branch.
		 */
		public void applySetting(int selected, RootActivity activity){

			// Clears the highlight that buildContextMenu put on the row before the menu opened.
			resetBackgrounds(activity);
			switch (selected) {
				case 830: //enable
					valueStarLayer.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					DataUpdateService.restart(activity, true);
					AppSettings.setForegroundService(activity, true);
					break;

				case 831://disable
					valueStarLayer.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					DataUpdateService.restart(activity, false);
					AppSettings.setForegroundService(activity, false);
					break;

				case 800: //OFF date
					valueTimeCorrect.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setTimeCorrect(activity, false);
					DataUpdateHelper.refreshAll(activity);
					break;

				case 801: //ON correct date
					valueTimeCorrect.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setTimeCorrect(activity, true);
					DataUpdateHelper.refreshAll(activity);
					break;
					
				case 810: //Device time
					valueTimeCurrent.setText(ResourceLookup.getStringId("settings_current_time_device"));
					AppSettings.setTimeCurrent(activity, 0);
					DataUpdateHelper.refreshAll(activity);

					break;
					
				case 811: //GMT
					valueTimeCurrent.setText(ResourceLookup.getStringId("settings_current_time_gmt"));
					AppSettings.setTimeCurrent(activity, 1);
					DataUpdateHelper.refreshAll(activity);

					break;


					
				case 500: //Rossia
					valueCrimea.setText(ResourceLookup.getStringId("settings_crimea_russia"));
					AppSettings.setCrimea(activity, 0);
					break;
					
				case 501: //Ukraine
					valueCrimea.setText(ResourceLookup.getStringId("settings_crimea_ukraine"));
					AppSettings.setCrimea(activity, 1);
					break;
					
				case 510: //disable
					valueSound.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setSound(activity, false);
					break;
					
				case 511://enable
					valueSound.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setSound(activity, true);
					break;


				case 530: //disable
					valueWallpaper.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					applyLiveWallpaper(false);
					break;
					
				case 531://enable
					valueWallpaper.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					applyLiveWallpaper(true);
					break;
					
				case 520: //disable
					valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					setLocationTracking(false);
					break;
					
				// The label is set to on here, but setLocationTracking may set it back to off if
				// permission is refused or no city is found.
				case 521://enable
					valueTracking.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					setLocationTracking(true);
					break;

				case 540: //disable
					valueShare.setText(ResourceLookup.getStringId("setting_share_off"));
					AppSettings.setShare(activity, false);
					break;
					
				case 541://enable
					valueShare.setText(ResourceLookup.getStringId("setting_share_on"));
					AppSettings.setShare(activity, true);
					break;
					
				case 550: //disable
					valueAlerts.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setAlerts(activity, false);
					break;
				
				case 551: //enable
					valueAlerts.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setAlerts(activity, true);
					break;
					
				case 560: //wifi
					valueMobile.setText(ResourceLookup.getStringId("settings_mobile_wifi"));
					AppSettings.setMobile(activity, 0);
					break;
					
				case 561: //mobile
					valueMobile.setText(ResourceLookup.getStringId("settings_mobile_cell"));
					AppSettings.setMobile(activity, 1);
					break;
					
				case 570:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_1"));
					AppSettings.setRate(activity, 0);
					break;
					
				case 571:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_2"));
					AppSettings.setRate(activity, 1);
					break;

				case 572:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_3"));
					AppSettings.setRate(activity, 2);
					break;

				case 573:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_4"));
					AppSettings.setRate(activity, 3);
					break;
					
				// Id 574 stores rate 4 with the "settings_rate_6" label and 575 stores rate 5 with
				// "settings_rate_5"; the stored value follows the menu position, not the label
				// suffix.
				case 574:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_6"));
					AppSettings.setRate(activity, 4);
					break;
										
				case 575:
					valueMapRate.setText(ResourceLookup.getStringId("settings_rate_5"));
					AppSettings.setRate(activity, 5);
					break;
					
				case 580: // station
					valueTemperatureProvider.setText(ResourceLookup.getStringId("settings_temperature_data_station"));
					AppSettings.setTempProvider(activity, 0);
					break;
					
				case 581: //48
					valueTemperatureProvider.setText(ResourceLookup.getStringId("settings_temperature_data_48"));
					AppSettings.setTempProvider(activity, 1);
					break;
					
				case 820:
					valueWeatherProvider.setText(ResourceLookup.getStringId("weather_custom"));
					AppSettings.setWeatherProvider(activity, 0);
					break;
					
				case 821:
					valueWeatherProvider.setText(ResourceLookup.getStringId("weather_bit"));
					AppSettings.setWeatherProvider(activity, 1);
					break;

				// Value 0 hides the map layer row and value 1 shows it; keep this in step with how
				// the row is first laid out.
				case 840:
					valueMapProvider.setText(ResourceLookup.getStringId("settings_map_provider_windy"));
					AppSettings.setMapProvider(activity, 0);
					setMapLayerVisible(false);
					break;

				case 841:
					valueMapProvider.setText(ResourceLookup.getStringId("settings_map_provider_old"));
					AppSettings.setMapProvider(activity, 1);
					setMapLayerVisible(true);
					break;

				default:
					break;
			}
		}

		/**
		 * Fills the menu for the row whose view id is choiceId and returns the position of the
		 * currently stored option, or -1 when choiceId matches no row.
		 */
		public int buildContextMenu(ContextMenu menu, RootActivity activity, int choiceId) {

			int selected = -1;
			Resources res = activity.getResources();
			resetBackgrounds(activity);

            // In each branch the stored value is used directly as a menu position, so items must
            // be added in the order of their stored values; a stored value outside the added range
            // makes getItem fail.
            if(choiceId == ResourceLookup.getIdId("item_layer_service")) {
				ScreenSettings.setHighlighted(valueStarLayer, true);

				menu.add(0, 830, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				menu.add(0, 831, 0, ResourceLookup.getStringId("settings_atmosphere_off"));

                // This menu lists "on" first, so enabled maps to position 0, unlike the on/off
                // rows further down that list "off" first.
                selected = AppSettings.isForegroundServiceEnabled(activity) ? 0 : 1;
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_provider")) {
				ScreenSettings.setHighlighted(valueWeatherProvider, true);

				menu.add(0, 820, 0, ResourceLookup.getStringId("weather_custom"));
				menu.add(0, 821, 0, ResourceLookup.getStringId("weather_bit"));

                selected = AppSettings.getWeatherProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("weather_custom")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("weather_bit")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_map_provider")) { //map provider
				ScreenSettings.setHighlighted(valueMapProvider, true);

				menu.add(0, 840, 0, ResourceLookup.getStringId("settings_map_provider_windy"));
				menu.add(0, 841, 0, ResourceLookup.getStringId("settings_map_provider_old"));

                selected = AppSettings.getMapProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_map_provider_windy")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_map_provider_old")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_timecorrect")) {

				ScreenSettings.setHighlighted(valueTimeCorrect, true);

				// Here "off" is position 0 and "on" is position 1, matching the stored value 1
				// meaning on.
				menu.add(0, 800, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 801, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                selected = 1 == AppSettings.getTimeCorrect(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_time_current")) {
				
				ScreenSettings.setHighlighted(valueTimeCurrent, true);
				
				menu.add(0, 810, 0, ResourceLookup.getStringId("settings_current_time_device"));
				menu.add(0, 811, 0, ResourceLookup.getStringId("settings_current_time_gmt"));

				selected = AppSettings.getTimeCurrent(activity);
				MenuItem item = menu.getItem(selected);

				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_current_time_device")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_current_time_gmt")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_temperature_provider")) {
				ScreenSettings.setHighlighted(valueTemperatureProvider, true);

				menu.add(0, 580, 0, ResourceLookup.getStringId("settings_temperature_data_station"));
				menu.add(0, 581, 0, ResourceLookup.getStringId("settings_temperature_data_48"));

                selected = AppSettings.getTempProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_temperature_data_station")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_temperature_data_48")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_crimea")) 
			{
				ScreenSettings.setHighlighted(valueCrimea, true);
				menu.add(0, 500, 0, ResourceLookup.getStringId("settings_crimea_russia"));
				menu.add(0, 501, 0, ResourceLookup.getStringId("settings_crimea_ukraine"));

                selected = AppSettings.getCrimea(activity);
				MenuItem item = menu.getItem(selected);
				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_crimea_russia")));
				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_crimea_ukraine")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_sound")) 
			{
				ScreenSettings.setHighlighted(valueSound, true);
				menu.add(0, 510, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 511, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                selected = AppSettings.isSoundEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_wallpaper")) 
			{
				ScreenSettings.setHighlighted(valueWallpaper, true);
				menu.add(0, 530, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 531, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                // updateWallpaperText is called both to refresh the label and to tell whether the
                // live wallpaper is active.
                selected = updateWallpaperText(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_tracking")) 
			{
				ScreenSettings.setHighlighted(valueTracking, true);
				menu.add(0, 520, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 521, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                // Only a stored tracking value of 1 selects the "on" item, the same rule
                // refreshTrackingLabel uses.
                selected = 1 == AppSettings.getTracking(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_share")) 
			{
				ScreenSettings.setHighlighted(valueShare, true);
				menu.add(0, 540, 0, ResourceLookup.getStringId("setting_share_off"));
				menu.add(0, 541, 0, ResourceLookup.getStringId("setting_share_on"));

                selected = AppSettings.isShareEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("setting_share_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("setting_share_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_alerts")) 
			{
				ScreenSettings.setHighlighted(valueAlerts, true);
				menu.add(0, 550, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 551, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                selected = AppSettings.isAlertsEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_mobile")) 
			{
				ScreenSettings.setHighlighted(valueMobile, true);
				menu.add(0, 560, 0, ResourceLookup.getStringId("settings_mobile_wifi"));
				menu.add(0, 561, 0, ResourceLookup.getStringId("settings_mobile_cell"));

				selected = AppSettings.getMobile(activity);
				MenuItem item = menu.getItem(selected);

				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_mobile_wifi")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_mobile_cell")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_rate")) 
			{
				// Six items map stored rates 0 to 5 to positions 0 to 5; for example a stored rate
				// of 4 picks the fifth item, id 574, labelled "settings_rate_6".
				ScreenSettings.setHighlighted(valueMapRate, true);
				menu.add(0, 570, 0, ResourceLookup.getStringId("settings_rate_1"));
				menu.add(0, 571, 0, ResourceLookup.getStringId("settings_rate_2"));
				menu.add(0, 572, 0, ResourceLookup.getStringId("settings_rate_3"));
				menu.add(0, 573, 0, ResourceLookup.getStringId("settings_rate_4"));
				
				menu.add(0, 574, 0, ResourceLookup.getStringId("settings_rate_6"));
				menu.add(0, 575, 0, ResourceLookup.getStringId("settings_rate_5"));

				selected = AppSettings.getRate(activity);
				MenuItem item = menu.getItem(selected);
				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_1")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_2")));

				if (selected == 2)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_3")));

				if (selected == 3)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_4")));

				if (selected == 4)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_6")));

				if (selected == 5)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_5")));
			}
			
			// The caller receives the menu position of the current value, for example 1 for a row
			// whose stored value is on and whose menu lists "off" first.
			return selected;
		}
	}
}

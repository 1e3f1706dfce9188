package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;
import app.DataUpdate.DataUpdateHelper;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.weather.AppSettings;
import app.util.DeviceUtils;

public class ScreenSettings extends BaseScreen {

	public static float dimAmount = 0.0F;
	public static float currentTimeStep = 66.0F;

	Typeface typeface = null;

	ForecastSection dataSection = null;

	public class LayerMenu {
		TextView altitudeLabel = null;
		TextView pressureLabel = null;
		TextView distanceLabel = null;
		TextView windLabel = null;
		TextView temperatureLabel = null;
		TextView sensorLabel = null;
		final int distanceRowId;
		final int windRowId;
		final int temperatureRowId;
		final int pressureRowId;
		final int sensorRowId;
		final int altitudeRowId;

		/**
		 * Applies the option picked from one of the menus built below. n is the menu item id
		 * (310..361), not the stored value; each case writes the label text first, then persists
		 * the setting value that buildContextMenu uses as the item index.
		 */
		public void selectOption(final int n, final RootActivity rootActivity) {
			// Clears the highlight left on a row by the menu build, before the new value is
			// written.
			ScreenSettings.this.resetSections(rootActivity);
			switch (n) {
				case 310: {
					this.distanceLabel.setText(ResourceLookup.Str("settings_distance_km"));
					AppSettings.setDist(rootActivity, 0);
					break;
				}
				case 311: {
					this.distanceLabel.setText(ResourceLookup.Str("settings_distance_ml"));
					AppSettings.setDist(rootActivity, 1);
					break;
				}
				case 320: {
					this.windLabel.setText(getLocalizedId("settings_wind_mph"));
					AppSettings.setWindSpeed(rootActivity, 2);
					break;
				}
				case 321: {
					this.windLabel.setText(getLocalizedId("settings_wind_kmh"));
					AppSettings.setWindSpeed(rootActivity, 1);
					break;
				}
				case 322: {
					this.windLabel.setText(getLocalizedId("settings_wind_ms"));
					AppSettings.setWindSpeed(rootActivity, 0);
					break;
				}
				case 323: {
					this.windLabel.setText(getLocalizedId("settings_wind_knots"));
					AppSettings.setWindSpeed(rootActivity, 3);
					break;
				}
				case 324: {
					this.windLabel.setText(getLocalizedId("settings_wind_beaufort"));
					AppSettings.setWindSpeed(rootActivity, 4);
					break;
				}
				case 330: {
					this.temperatureLabel.setText(ResourceLookup.Str("settings_temperature_c"));
					AppSettings.setTemp(rootActivity, 0);
					break;
				}
				case 331: {
					this.temperatureLabel.setText(ResourceLookup.Str("settings_temperature_f"));
					AppSettings.setTemp(rootActivity, 1);
					break;
				}
				case 340: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_mb"));
					AppSettings.setPressure(rootActivity, 1);
					break;
				}
				case 341: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_kv"));
					AppSettings.setPressure(rootActivity, 6);
					break;
				}
				case 342: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_torr"));
					AppSettings.setPressure(rootActivity, 0);
					break;
				}
				case 343: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_kpa"));
					AppSettings.setPressure(rootActivity, 2);
					break;
				}
				case 344: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_at"));
					AppSettings.setPressure(rootActivity, 3);
					break;
				}
				case 345: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_atm"));
					AppSettings.setPressure(rootActivity, 4);
					break;
				}
				case 346: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_psi"));
					AppSettings.setPressure(rootActivity, 5);
					break;
				}
				case 347: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_hpa"));
					AppSettings.setPressure(rootActivity, 7);
					break;
				}
				case 350: {
					this.sensorLabel.setText(ResourceLookup.Str("setting_sensor_pressure_device"));
					AppSettings.setSensor2(rootActivity, 0);
					// Only the device-sensor choice registers the light sensor; choosing the other
					// source (351) does not unregister it here.
					DeviceUtils.registerLightSensor(WeatherApp.getCurrentActivity());
					break;
				}
				case 351: {
					this.sensorLabel.setText(ResourceLookup.Str("setting_sensor_pressure_meteo"));
					AppSettings.setSensor2(rootActivity, 1);
					break;
				}
				case 360: {
					this.altitudeLabel.setText(ResourceLookup.Str("setting_pressure_altitude_use"));
					AppSettings.setAltitude(rootActivity, 0);
					break;
				}
				case 361: {
					this.altitudeLabel.setText(ResourceLookup.Str("setting_pressure_altitude_not_use"));
					AppSettings.setAltitude(rootActivity, 1);
					break;
				}
				// An unknown id returns before refreshAll, so no setting changes and no data
				// refresh is triggered.
				default: {
					return;
				}
			}
			// Every recognised choice triggers a full data refresh so values are redrawn in the
			// new unit.
			DataUpdateHelper.refreshAll(rootActivity);
		}

		/**
		 * Fills a platform ContextMenu for the settings row id and marks the item matching the
		 * saved value. Ids 310..361 added here must match the cases in selectOption, since that
		 * method receives the chosen item's id.
		 */
		public int buildContextMenu(final ContextMenu menu, final RootActivity activity, final int id) {
			final Resources resources = activity.getResources();
			int n = -1;
			ScreenSettings.this.resetSections(activity);
			// the stored setting value is also the index of its item in the menu
			if (id == ResourceLookup.Id("item_layer_alt")) {
				ScreenSettings.setHighlighted(altitudeLabel, true);
				menu.add(0, 360, 0, ResourceLookup.Str("setting_pressure_altitude_use"));
				menu.add(0, 361, 0, ResourceLookup.Str("setting_pressure_altitude_not_use"));
				n = AppSettings.getAltitude(activity);
				// getItem(n) is called before n is range-checked, so a stored value outside 0..1
				// throws here instead of falling through the if-blocks below.
				final MenuItem child = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child, resources.getString(ResourceLookup.Str("setting_pressure_altitude_use")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child, resources.getString(ResourceLookup.Str("setting_pressure_altitude_not_use")));
				}
			} else if (id == ResourceLookup.Id("item_layer_sensor")) {
				ScreenSettings.setHighlighted(sensorLabel, true);
				menu.add(0, 350, 0, ResourceLookup.Str("setting_sensor_pressure_device"));
				menu.add(0, 351, 0, ResourceLookup.Str("setting_sensor_pressure_meteo"));
				n = AppSettings.getSensor2(activity);
				final MenuItem child2 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child2, resources.getString(ResourceLookup.Str("setting_sensor_pressure_device")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child2, resources.getString(ResourceLookup.Str("setting_sensor_pressure_meteo")));
				}
			} else if (id == ResourceLookup.Id("item_layer_pressure")) {
				ScreenSettings.setHighlighted(pressureLabel, true);
				menu.add(0, 342, 0, getLocalizedId("settings_pressure_torr"));
				menu.add(0, 340, 0, getLocalizedId("settings_pressure_mb"));
				menu.add(0, 343, 0, getLocalizedId("settings_pressure_kpa"));
				menu.add(0, 344, 0, getLocalizedId("settings_pressure_at"));
				menu.add(0, 345, 0, getLocalizedId("settings_pressure_atm"));
				menu.add(0, 346, 0, getLocalizedId("settings_pressure_psi"));
				menu.add(0, 341, 0, getLocalizedId("settings_pressure_kv"));
				menu.add(0, 347, 0, getLocalizedId("settings_pressure_hpa"));
				// For pressure, n must be in 0..7; item index n is the unit whose select case
				// writes n, e.g. index 2 is kPa, which case 343 stores as 2.
				n = AppSettings.getPressure(activity);
				final MenuItem child3 = menu.getItem(n);
				if (n == 7) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_hpa")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_mb")));
				}
				if (n == 6) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_kv")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_torr")));
				}
				if (n == 2) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_kpa")));
				}
				if (n == 3) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_at")));
				}
				if (n == 4) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_atm")));
				}
				if (n == 5) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_psi")));
				}
			} else if (id == ResourceLookup.Id("item_layer_temperature")) {
				ScreenSettings.setHighlighted(temperatureLabel, true);
				menu.add(0, 330, 0, ResourceLookup.Str("settings_temperature_c"));
				menu.add(0, 331, 0, ResourceLookup.Str("settings_temperature_f"));
				n = AppSettings.getTemp(activity);
				final MenuItem child4 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child4, resources.getString(ResourceLookup.Str("settings_temperature_c")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child4, resources.getString(ResourceLookup.Str("settings_temperature_f")));
				}
			} else if (id == ResourceLookup.Id("item_layer_distance")) {
				ScreenSettings.setHighlighted(distanceLabel, true);
				menu.add(0, 310, 0, ResourceLookup.Str("settings_distance_km"));
				menu.add(0, 311, 0, ResourceLookup.Str("settings_distance_ml"));
				n = AppSettings.getDist(activity);
				final MenuItem child5 = menu.getItem(n);
				if (n == 1) {
					ScreenSettings.setMenuTitle(child5, resources.getString(ResourceLookup.Str("settings_distance_ml")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child5, resources.getString(ResourceLookup.Str("settings_distance_km")));
				}
			} else if (id == ResourceLookup.Id("item_layer_wind")) {
				ScreenSettings.setHighlighted(windLabel, true);
				menu.add(0, 322, 0, getLocalizedId("settings_wind_ms"));
				menu.add(0, 321, 0, getLocalizedId("settings_wind_kmh"));
				menu.add(0, 320, 0, getLocalizedId("settings_wind_mph"));
				menu.add(0, 323, 0, getLocalizedId("settings_wind_knots"));
				menu.add(0, 324, 0, getLocalizedId("settings_wind_beaufort"));
				// For wind, n must be in 0..4. Index 2 is mph, matching case 320, which stores 2;
				// m/s is stored as 0 and so must stay first.
				n = AppSettings.getWindSpeed(activity);
				final MenuItem child6 = menu.getItem(n);
				if (n == 2) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_mph")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_kmh")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_ms")));
				}
				if (n == 3) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_knots")));
				}
				if (n == 4) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_beaufort")));
				}
			}
			// Returns the stored value, which is also the index of the item marked as current, or
			// -1 when id matches no known row. In the -1 case nothing is added to the menu and
			// only resetSections has run.
			return n;
		}

		/**
		 * Same as buildContextMenu but fills a ScreenSettingsContext. The item order and ids must
		 * stay in step with buildContextMenu and selectOption, or the marked item and the saved
		 * value drift apart.
		 */
		public int buildSettingsMenu(final ScreenSettingsContext menu, final RootActivity activity, final int id) {
			final Resources resources = activity.getResources();
			int n = -1;
			ScreenSettings.this.resetSections(activity);
			// the stored setting value is also the index of its item in the menu
			if (id == ResourceLookup.Id("item_layer_alt")) {
				ScreenSettings.setHighlighted(altitudeLabel, true);
				menu.addItem(0, 360, 0, ResourceLookup.Str("setting_pressure_altitude_use"));
				menu.addItem(0, 361, 0, ResourceLookup.Str("setting_pressure_altitude_not_use"));
				n = AppSettings.getAltitude(activity);
				// As in buildContextMenu, getItem(n) runs before n is compared, so the saved value
				// must already be a valid index.
				final ContextMenuItem item = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item, resources.getString(ResourceLookup.Str("setting_pressure_altitude_use")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item, resources.getString(ResourceLookup.Str("setting_pressure_altitude_not_use")));
				}
			} else if (id == ResourceLookup.Id("item_layer_sensor")) {
				ScreenSettings.setHighlighted(sensorLabel, true);
				menu.addItem(0, 350, 0, ResourceLookup.Str("setting_sensor_pressure_device"));
				menu.addItem(0, 351, 0, ResourceLookup.Str("setting_sensor_pressure_meteo"));
				n = AppSettings.getSensor2(activity);
				final ContextMenuItem item2 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item2, resources.getString(ResourceLookup.Str("setting_sensor_pressure_device")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item2, resources.getString(ResourceLookup.Str("setting_sensor_pressure_meteo")));
				}
			} else if (id == ResourceLookup.Id("item_layer_pressure")) {
				ScreenSettings.setHighlighted(pressureLabel, true);
				menu.addItem(0, 342, 0, getLocalizedId("settings_pressure_torr"));
				menu.addItem(0, 340, 0, getLocalizedId("settings_pressure_mb"));
				menu.addItem(0, 343, 0, getLocalizedId("settings_pressure_kpa"));
				menu.addItem(0, 344, 0, getLocalizedId("settings_pressure_at"));
				menu.addItem(0, 345, 0, getLocalizedId("settings_pressure_atm"));
				menu.addItem(0, 346, 0, getLocalizedId("settings_pressure_psi"));
				menu.addItem(0, 341, 0, getLocalizedId("settings_pressure_kv"));
				menu.addItem(0, 347, 0, getLocalizedId("settings_pressure_hpa"));
				// Valid range 0..7, same mapping as the ContextMenu variant: index 6 is "kv",
				// stored by case 341.
				n = AppSettings.getPressure(activity);
				final ContextMenuItem item3 = menu.getItem(n);
				if (n == 7) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_hpa")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_mb")));
				}
				if (n == 6) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_kv")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_torr")));
				}
				if (n == 2) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_kpa")));
				}
				if (n == 3) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_at")));
				}
				if (n == 4) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_atm")));
				}
				if (n == 5) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_psi")));
				}
			} else if (id == ResourceLookup.Id("item_layer_temperature")) {
				ScreenSettings.setHighlighted(temperatureLabel, true);
				menu.addItem(0, 330, 0, ResourceLookup.Str("settings_temperature_c"));
				menu.addItem(0, 331, 0, ResourceLookup.Str("settings_temperature_f"));
				n = AppSettings.getTemp(activity);
				final ContextMenuItem item4 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item4, resources.getString(ResourceLookup.Str("settings_temperature_c")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item4, resources.getString(ResourceLookup.Str("settings_temperature_f")));
				}
			} else if (id == ResourceLookup.Id("item_layer_distance")) {
				ScreenSettings.setHighlighted(distanceLabel, true);
				menu.addItem(0, 310, 0, ResourceLookup.Str("settings_distance_km"));
				menu.addItem(0, 311, 0, ResourceLookup.Str("settings_distance_ml"));
				n = AppSettings.getDist(activity);
				final ContextMenuItem item5 = menu.getItem(n);
				if (n == 1) {
					ScreenSettings.enableOption(item5, resources.getString(ResourceLookup.Str("settings_distance_ml")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item5, resources.getString(ResourceLookup.Str("settings_distance_km")));
				}
			} else if (id == ResourceLookup.Id("item_layer_wind")) {
				ScreenSettings.setHighlighted(windLabel, true);
				menu.addItem(0, 322, 0, getLocalizedId("settings_wind_ms"));
				menu.addItem(0, 321, 0, getLocalizedId("settings_wind_kmh"));
				menu.addItem(0, 320, 0, getLocalizedId("settings_wind_mph"));
				menu.addItem(0, 323, 0, getLocalizedId("settings_wind_knots"));
				menu.addItem(0, 324, 0, getLocalizedId("settings_wind_beaufort"));
				n = AppSettings.getWindSpeed(activity);
				final ContextMenuItem item6 = menu.getItem(n);
				if (n == 2) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_mph")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_kmh")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_ms")));
				}
				if (n == 3) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_knots")));
				}
				if (n == 4) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_beaufort")));
				}
			}
			// Returns the saved value or -1 for an unrecognised id, in which case no items are
			// added.
			return n;
		}
	}

	public class BarSection {
		TextView altitudeView;
		TextView extremeAtmosphereText;
		TextView distanceView;
		TextView eveningLayer;
		TextView colorItem;
		TextView cityLayer;
		TextView detailView;
		TextView infoView;
		TextView locationItem;
		TextView colorLayer;
		TextView statusView;
		final int listIdBase;
		final int firstRowId;
		final int morningFiveId;
		final int morningSixId;
		final int menuBaseId;
		final int secondRowId;
		final int colorOriginalId;
		final int colorTransparentId;
		final int reservedId;
		final int menuColorId;
		final int iconImageId;
		final int iconDigitId;
		final int atmosphereOnId;
		final int atmosphereOffId;
		final int extremeOnId;
		final int extremeOffId;
		final int morningUnselectedId;
		final int morningSevenId;
		final int morningEightId;
		final int menuZeroId;
		final int menuExtremeId;
		final int eveningUnselectedId;
		final int eveningSevenPmId;
		final int eveningEightPmId;
		final int eveningNinePmId;
		final int eveningTenPmId;
		final int eveningElevenPmId;
		final int eveningMidnightId;

		/**
		 * Clears the highlight on the row labels of this section. colorItem, detailView and
		 * locationItem are not included, so any highlight on them is kept.
		 */
		public void hideLabels(final Context context) {
			ScreenSettings.setHighlighted(altitudeView, false);
			ScreenSettings.setHighlighted(extremeAtmosphereText, false);
			ScreenSettings.setHighlighted(distanceView, false);
			ScreenSettings.setHighlighted(eveningLayer, false);
			ScreenSettings.setHighlighted(cityLayer, false);
			ScreenSettings.setHighlighted(infoView, false);
			ScreenSettings.setHighlighted(colorLayer, false);
			ScreenSettings.setHighlighted(statusView, false);
		}
	}

}

package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;
import app.util.ScreenScaler;
import app.util.StringUtils;
import app.weather.AppSettings;

public class ScreenSettings extends BaseScreen {
	/**
	 * These are static, so the value is shared by all ScreenSettings instances.
	 */
	public static float dimAmount = 0f;
	public static float currentTimeStep = 66f;

	static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every settings row shares this listener. The menu contents are chosen later from the
			// pressed view's id.
			ScreenSettingsContext.show(view);
		}
	};

	static View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only the press highlights the row. Returning false leaves the event unconsumed, so
			// the click listener still runs and opens the context menu.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScreenSettings.setHighlighted(view, true);
			}
			return false;
		}
	};
	Typeface typeface = null;
	LayerMenu unitsSection = null;
	BarSection barSection = null;
	GraphicsSection graphicsSection = null;
	InfoPanel alertsItem = null;
	AddSection addSection = null;
	ForecastSection dataHolder = null;

	public class AddSection {
		TextView serviceLabel = null;
		TextView timeCorrectLabel = null;
		TextView currentTimeLabel = null;
		TextView crimeaLabel = null;
		TextView soundLabel = null;
		TextView valueLabel = null;
		TextView trackingLabel = null;
		TextView shareLabel = null;
		TextView alertsLabel = null;
		TextView mobileLabel = null;
		TextView rateLabel = null;
		TextView tempProviderLabel = null;
		TextView providerLabel = null;
		TextView mapProviderLabel = null;

	    final int serviceItemId;
	    final int mapOptionBase;
	    final int layerOptionBase;
	    final int currentTimeItemId;
	    final int mapProviderItemId;
		final int crimeaTitleRes;
	    final int crimeaOptionBase;
	    final int mobileTitleRes;
	    final int rateOptionBase;

	    // Fills the context menu for the pressed row and returns the index of the
	    // currently selected option, or -1 when the row is not handled here.
	    public int populateMenu(ScreenSettingsContext v, RootActivity activity, int i)
	    {
	    	int i2 = 0;
	    	Resources resources = activity.getResources();
			// Clears the highlight left by the previously pressed row before the pressed one is
			// highlighted below.
			resetBackgrounds(activity);

    		// Each branch adds its options so that menu position equals the stored setting value,
    		// then returns that value as the selected index. Reordering the addItem calls changes
    		// which setting a position maps to.
    		if(i == ResourceLookup.getIdId("item_layer_service"))
    		{
    			ScreenSettings.setHighlighted(serviceLabel, true);
    			// This row lists "on" first and "off" second, the reverse of the other on/off
    			// rows, so index 0 here means enabled.
    			v.addItem(0, 830, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
    			v.addItem(0, 831, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
    			// The checkmark and the returned index must agree: enabled marks item 0 and
    			// returns 0, disabled marks item 1 and returns 1.
    			if (AppSettings.isForegroundServiceEnabled(activity))
	    		    ScreenSettings.enableOption(v.getItem(0), resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		else
	    		{
	    			ScreenSettings.enableOption(v.getItem(1), resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	    		    i2 = 1;
	    		}
    		} else if(i == ResourceLookup.getIdId("item_map_provider"))
    		{
    			ScreenSettings.setHighlighted(mapProviderLabel, true);
	    		v.addItem(0, 840, 0, ResourceLookup.getStringId("settings_map_provider_windy"));
	    		v.addItem(0, 841, 0, ResourceLookup.getStringId("settings_map_provider_old"));

	    		// The stored provider value is used directly as a menu position, so it must be 0
	    		// or 1. Any other value makes getItem look up a position that was never added.
	    		i2 = AppSettings.getMapProvider(activity);

	    		// The item is fetched before the range checks below. A value outside 0..1 gets no
	    		// checkmark but is still returned as the selection.
	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_map_provider_windy")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_map_provider_old")));
    		} else if(i == ResourceLookup.getIdId("item_layer_provider")) {
    			ScreenSettings.setHighlighted(providerLabel, true);
	    		v.addItem(0, 820, 0, ResourceLookup.getStringId("weather_custom"));
	    		v.addItem(0, 821, 0, ResourceLookup.getStringId("weather_bit"));

	    		// As with the map provider, the stored value doubles as the menu index: 0 is
	    		// custom and 1 is weather_bit.
	    		i2 = AppSettings.getWeatherProvider(activity);

	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("weather_custom")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("weather_bit")));
    		} else if(i == ResourceLookup.getIdId("item_layer_timecorrect")) {
    			ScreenSettings.setHighlighted(timeCorrectLabel, true);
	    		// Off and on are listed in that order so that the stored value 1 lands on "on" at
	    		// index 1.
	    		v.addItem(0, 800, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    		v.addItem(0, 801, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    		boolean bCorrect = false;
	    		i2 = 0;
	    		// Only a stored value of exactly 1 counts as enabled. Any other number, including
	    		// 2 or -1, selects "off".
	    		if (1 == AppSettings.getTimeCorrect(activity))
	    			bCorrect = true;
	    		else
	    			bCorrect = false;

	    		if(bCorrect) {
	    			i2 = 1;
	    		} else {
	    			i2 = 0;
	    		}

	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
    		} else if(i == ResourceLookup.getIdId("item_layer_time_current")) {
    			ScreenSettings.setHighlighted(currentTimeLabel, true);
	    		v.addItem(0, 810, 0, ResourceLookup.getStringId("settings_current_time_device"));
	    		v.addItem(0, 811, 0, ResourceLookup.getStringId("settings_current_time_gmt"));

	    		// 0 means device time and 1 means GMT, matching the order of the two items added
	    		// above.
	    		i2 = AppSettings.getTimeCurrent(activity);

	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_current_time_device")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_current_time_gmt")));
    		} else if(i == ResourceLookup.getIdId("item_layer_temperature_provider")) {
    			ScreenSettings.setHighlighted(tempProviderLabel, true);
	    		v.addItem(0, 580, 0, ResourceLookup.getStringId("settings_temperature_data_station"));
	    		v.addItem(0, 581, 0, ResourceLookup.getStringId("settings_temperature_data_48"));

	    		// 0 selects the station data item and 1 selects the other data item, in the order
	    		// they were added.
	    		i2 = AppSettings.getTempProvider(activity);

	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_temperature_data_station")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_temperature_data_48")));
    		} else if(i == ResourceLookup.getIdId("item_layer_crimea")) {
    			ScreenSettings.setHighlighted(crimeaLabel, true);
	    		v.addItem(0, 500, 0, ResourceLookup.getStringId("settings_crimea_russia"));
	    		v.addItem(0, 501, 0, ResourceLookup.getStringId("settings_crimea_ukraine"));

	    		// The stored value is the menu position for the two options added just above.
	    		i2 = AppSettings.getCrimea(activity);

	    		ContextMenuItem menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_crimea_russia")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_crimea_ukraine")));
    		} else {
    			if(i == ResourceLookup.getIdId("item_layer_sound")) {
    				ScreenSettings.setHighlighted(soundLabel, true);
	    			// Sound, wallpaper, tracking, share and alerts all use the off-then-on order,
	    			// so true maps to index 1.
	    			v.addItem(0, 510, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 511, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagSound = false;
	    			i2 = 0;
	    			if (AppSettings.isSoundEnabled(activity))
	    				flagSound = true;
	    			else
	    				flagSound = false;

	    			if(flagSound) {
	    				i2 = 1;
	    			} else {
	    				i2 = 0;
	    			}
	    			ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_wallpaper")) {
	    			ScreenSettings.setHighlighted(valueLabel, true);
	    			v.addItem(0, 530, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 531, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagWallpaper = false;
	    			i2 = 0;

	    			if (isWallpaperEnabled(activity))
	    				flagWallpaper = true;
	    			else
	    				flagWallpaper = false;

	                if (flagWallpaper) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0) enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1) enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_tracking")) {
	    			ScreenSettings.setHighlighted(trackingLabel, true);
	    			v.addItem(0, 520, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 521, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagTracking = false;
	    			i2 = 0;
	    			// Tracking is stored as an int. Only 1 counts as on, every other value shows
	    			// as off.
	    			if (1 == AppSettings.getTracking(activity))
	    				flagTracking = true;
	    			else
	    				flagTracking = false;

	                if (flagTracking) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_share")) {
	    			ScreenSettings.setHighlighted(shareLabel, true);
	    			// This row uses its own share strings rather than the shared on/off labels,
	    			// but keeps the same off-then-on order.
	    			v.addItem(0, 540, 0, ResourceLookup.getStringId("setting_share_off"));
	    			v.addItem(0, 541, 0, ResourceLookup.getStringId("setting_share_on"));

	    			boolean flagsharing = false;
	    			i2 = 0;
	    			if (AppSettings.isShareEnabled(activity))
	    				flagsharing = true;
	    			else
	    				flagsharing = false;

	                if (flagsharing) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("setting_share_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("setting_share_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_alerts")) {
	    			ScreenSettings.setHighlighted(alertsLabel, true);
	    			v.addItem(0, 550, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 551, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	                boolean flagAlerts = false;
	                i2 = 0;
	                if (AppSettings.isAlertsEnabled(activity))
	                	flagAlerts = true;
	                else
	                	flagAlerts = false;

	                if (flagAlerts) {
	                	i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_mobile")) {
	    			ScreenSettings.setHighlighted(mobileLabel, true);
	        		v.addItem(0, 560, 0, ResourceLookup.getStringId("settings_mobile_wifi"));
	        		v.addItem(0, 561, 0, ResourceLookup.getStringId("settings_mobile_cell"));

	        		// 0 is Wi-Fi only and 1 is cellular, matching the order of the two items added
	        		// above.
	        		i2 = AppSettings.getMobile(activity);

	        		ContextMenuItem menuItem = v.getItem(i2);
	        		if (i2 == 0)
	        			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_mobile_wifi")));
	        		if (i2 == 1)
	        			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_mobile_cell")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_rate")) {
	    			ScreenSettings.setHighlighted(rateLabel, true);
	    			// There are six rate options. Positions 4 and 5 carry the rate_6 and rate_5
	    			// labels in that order, so stored value 4 shows rate_6 and 5 shows rate_5. The
	    			// checks below follow the same pairing and must be changed together with the
	    			// items.
	    			v.addItem(0, 570, 0, ResourceLookup.getStringId("settings_rate_1"));
	                v.addItem(0, 571, 0, ResourceLookup.getStringId("settings_rate_2"));
	                v.addItem(0, 572, 0, ResourceLookup.getStringId("settings_rate_3"));
	                v.addItem(0, 573, 0, ResourceLookup.getStringId("settings_rate_4"));
	                v.addItem(0, 574, 0, ResourceLookup.getStringId("settings_rate_6"));
	                v.addItem(0, 575, 0, ResourceLookup.getStringId("settings_rate_5"));

	                // The stored rate must be in 0..5 to match an added item.
	                i2 = AppSettings.getRate(activity);
	                ContextMenuItem menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_1")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_2")));
	                if (i2 == 2)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_3")));
	                if (i2 == 3)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_4")));
	                if (i2 == 4)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_6")));
	                if (i2 == 5)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_5")));
	    		}else {
	    			// Returning -1 tells the caller the pressed view is not one of these rows, so
	    			// nothing is selected.
	    			i2 = -1;
	    		}
    		}
	    	return i2;
	    }

	}

	/**
	 * Builds the units section: the header plus one row each for distance, wind, temperature,
	 * pressure, sensor and altitude. Each row gets a title, a label for the current value, a
	 * context menu registration and the shared listeners.
	 */
	public class LayerMenu {
		final int distanceGroupId = 310;
		final int unitsRowId = 311;
		final int distanceRowId;
		final int distanceUpId;
		final int distanceDownId;
		TextView altitudeLabel = null;
		TextView pressureLabel = null;
		TextView distanceLabel = null;
		TextView windLabel = null;
		TextView temperatureLabel = null;
		TextView sensorLabel = null;
		final int windRowId;
		final int windUpId;
		final int pressureGroupId;
		final int temperatureUpId;
		final int pressureRowId;
		final int pressureUpId;
		final int pressureDownId;
		final int sensorRowId;
		final int sensorUpId;
		final int sensorDownId;
		final int altitudeRowId;
		final int altitudeUpId;
		final int altitudeDownId;
		final int altitudeOptionId;
		final int sensorGroupId;
		final int altitudeGroupId;

		/**
		 * Clears the pressed highlight on every units row, for example after its context menu
		 * closes. The activity argument is not used.
		 */
		public void hideValues(Context activity)
		{
			ScreenSettings.setHighlighted(sensorLabel, false);
			ScreenSettings.setHighlighted(pressureLabel, false);
			ScreenSettings.setHighlighted(distanceLabel, false);
			ScreenSettings.setHighlighted(windLabel, false);
			ScreenSettings.setHighlighted(temperatureLabel, false);
			ScreenSettings.setHighlighted(altitudeLabel, false);
		}

		/**
		 * Every final id field without an initializer must be assigned exactly once here, or the
		 * class will not compile.
		 */
		public LayerMenu(RootActivity activity, LinearLayout scroller) {
	 		distanceRowId = 320;
		    distanceUpId = 321;
		    distanceDownId = 322;
		    windRowId = 323;
		    windUpId = 324;
		    pressureGroupId = 330;
		    temperatureUpId = 331;

		    pressureRowId = 340;
		    pressureUpId = 341;
		    pressureDownId = 342;
		    sensorRowId = 343;
		    sensorUpId = 344;
		    sensorDownId = 345;
		    altitudeRowId = 346;
		    altitudeUpId = 347;
		    altitudeDownId = 350;
		    altitudeOptionId = 351;
		    sensorGroupId = 360;
		    altitudeGroupId = 361;

	    	Resources resources = activity.getResources();

            // All row sizes and fonts below are scaled by this density factor, taken from the
            // current activity rather than the constructor argument.
            float k = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

	    	// A color value of 0 is fully transparent, so the scroller's parent background shows
	    	// through.
	    	scroller.setBackgroundColor(0);
	        RelativeLayout layout = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("header_layout"));
            ScreenSettings.applyScaledSize(layout, k);

	        TextView header = (TextView)layout.findViewById(ResourceLookup.getIdId("item_text"));
            setScaledTextFont(header, typeface, k);
            // The header shows the units title in upper case with any colons removed.
            header.setText(ScreenSettings.stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_units"))).toUpperCase());


	        RelativeLayout layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_distance"));
            ScreenSettings.applyScaledSize(layout2, k);

	        TextView textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_distance"))));

	        TextView textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	// The row itself is registered for the context menu, so a long press or click on any
	    	// part of it opens the menu.
	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	distanceLabel = textView2;
		    // A stored value outside the listed cases leaves the value label with whatever text
		    // the layout gave it.
		    switch (AppSettings.getDist(activity)) {
		    	case 0: distanceLabel.setText(ResourceLookup.getStringId("settings_distance_km")); break;
		        case 1: distanceLabel.setText(ResourceLookup.getStringId("settings_distance_ml")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_wind"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_wind"))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);

	    	windLabel = textView2;
		    // Wind has five codes, 0..4, ending with Beaufort. The text comes through
		    // getLocalizedId rather than a raw resource id.
		    switch (AppSettings.getWindSpeed(activity)) {
	            case 0: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_ms")); break;
	            case 1: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_kmh")); break;
	            case 2: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_mph")); break;
	            case 3: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_knots")); break;
	            case 4: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_beaufort")); break;
	        }

	    	layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_temperature"));
            ScreenSettings.applyScaledSize(layout2, k);

	    	textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	    	textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_temperature_h"))));

	    	textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	temperatureLabel = textView2;
		    switch (AppSettings.getTemp(activity)) {
		        case 0: temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_c")); break;
		        case 1: temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_f")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_pressure"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(StringUtils.toTitleCase(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_pressure_header")))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	pressureLabel = textView2;
		    // Pressure codes are stored values, not display order: 7 is hPa and 0 is torr. Use
		    // these codes when adding a unit and do not renumber them.
		    switch (AppSettings.getPressure(activity)) {
	            case 7: pressureLabel.setText(getLocalizedId("settings_pressure_hpa")); break;
	            case 2: pressureLabel.setText(getLocalizedId("settings_pressure_kpa")); break;
	            case 0: pressureLabel.setText(getLocalizedId("settings_pressure_torr")); break;
	            case 1: pressureLabel.setText(getLocalizedId("settings_pressure_mb")); break;
	            case 6: pressureLabel.setText(getLocalizedId("settings_pressure_kv")); break;
	            case 3: pressureLabel.setText(getLocalizedId("settings_pressure_at")); break;
	            case 4: pressureLabel.setText(getLocalizedId("settings_pressure_atm")); break;
	            case 5: pressureLabel.setText(getLocalizedId("settings_pressure_psi")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_sensor"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_sensor_pressure"))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	sensorLabel = textView2;
		    switch (AppSettings.getSensor2(activity)) {
		        case 0: sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_device")); break;
		        case 1: sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_meteo")); break;
		    }

			// Hide the sensor row on devices without a pressure sensor
			SensorManager sensorManager = (SensorManager) WeatherApp.getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
			// getDefaultSensor returns null when the device has no sensor of that type.
			if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null)
			{
			    layout2.setVisibility(View.GONE);
			}

	    	layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_alt"));
            ScreenSettings.applyScaledSize(layout2, k);

	    	textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	    	textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_pressure_altitude"))));

	    	textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	altitudeLabel = textView2;
		    // 0 means use altitude and 1 means do not, the reverse of the off/on convention used
		    // elsewhere.
		    switch (AppSettings.getAltitude(activity)) {
		        case 0: altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_use")); break;
		        case 1: altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_not_use")); break;
		    }
	    }
	}

}

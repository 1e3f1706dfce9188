/*
 * Holds one city's weather data as a map: identity and name fields, a current-conditions map, two
 * forecast lists under forecast_15 and forecast_48, and alerts, read back through getters that
 * cast the stored values. The process methods replace the parsed nested maps with plain
 * HashMap<String,String> copies, the types those getters' casts expect. Static methods keep the
 * last device location and its save time in a separate preferences file. hasLocationChanged
 * compares a new location against that stored point to decide whether an update is needed, saving
 * the new point only in some cases.
 */
package app.weather;

import ada.Addons.PreferenceStore;

import app.util.Clock;

import android.content.Context;
import android.location.Location;

import java.util.Map;

import java.util.ArrayList;
import java.util.HashMap;

public class CityData extends HashMap<String,Object> {
	// Preference keys for the last saved location
	private static String latKey = "klat";
	private static String lonKey = "klon";
	/**
	 * Holds the save time in seconds as returned by Clock.currentTimeSeconds.
	 */
	private static String timeKey = "ktime1970";
	
	public void setCityId(String cityId) {
		this.put("city_id", cityId);
	}

	/**
	 * Never returns null: a missing id becomes the empty string.
	 */
	public String getCityId() {
		String val = (String)this.get("city_id");
		if (val==null)
			val = "";
		return val;
	}

	public String getLastUpdateKey() {
		// If the stored value is not a String, the cast throws before the assignment, so retVal
		// keeps "0"; a missing key also ends as "0".
		String retVal = "0";
		try { 
			retVal = (String)this.get("last_update_key");
			if (retVal==null)
				retVal = "0";
		}
		catch (Exception e) {}
		
		return retVal;
	}
	
	public void setLastUpdateKey(String lastUpdateKey) {
		this.put("last_update_key", lastUpdateKey);
	}
	
	public void setReportingCity(String city) {
		this.put("reporting_city", city);
	}
	
	public void setReportingState(String state) {
		this.put("reporting_state", state);
	}
	
	public void setReportingCountry(String country) {
		this.put("reporting_country", country);
	}
	
	public void setForecast15(ArrayList<HashMap<String,String>> data15) {
		this.put("forecast_15", data15);
	}
	
	public void setCurrent(HashMap<String,String> current) {
		this.put("current", current);
	}

	public void setForecast48(ArrayList<HashMap<String,String>> data48) {
		this.put("forecast_48", data48);
	}
	
	public void setAlerts(ArrayList<HashMap<String,String>> data15) {
		this.put("alerts", data15);
	}
	
	public void removeAlerts() {
		if (hasAlerts())
			this.remove("alerts");
	}
	
	public boolean hasAlerts() {
		// An entry that is present but holds null counts as no alerts.
		boolean hasAlerts = this.get("alerts")!=null;
		return hasAlerts;
	}
	
	public String getLocalTimeOffset(Context context) {
		// Returns null when neither offset key is set.
		String localTimeOffset = (String)this.get("local_time_offset");

		// use the corrected offset when time correction is set to 1
		int timeCorrection = AppSettings.getTimeCorrect(context);
		// With correction set to 1, the corrected offset wins whenever its key exists, even if its
		// value is null.
		if (timeCorrection == 1) {
			if (this.containsKey("local_time_offset_correct"))
				localTimeOffset = (String)this.get("local_time_offset_correct");
		}
		
		return localTimeOffset;
	}
	
	public void setLocalTimeOffset(String localTimeOffset) {
		this.put("local_time_offset", localTimeOffset);
	}
	
	// ==========
	// Preferences File
	// ==========

	public static void saveLocation(Location location, Context context) {
		// Coordinates are narrowed to float, which keeps about seven significant digits, ample for
		// the 0.004 degree threshold used below.
		PreferenceStore.putFloat(context, "com.deluxeware.weathernow.datascitysv3", latKey, (float)location.getLatitude());
		PreferenceStore.putFloat(context, "com.deluxeware.weathernow.datascitysv3", lonKey, (float)location.getLongitude());
		PreferenceStore.putLong(context, "com.deluxeware.weathernow.datascitysv3", timeKey, Clock.currentTimeSeconds());
	}

	private static float loadLatitude(Context context) {
		return PreferenceStore.getFloat2(context, "com.deluxeware.weathernow.datascitysv3", latKey);
	}

	private static float loadLongitude(Context context) {
		return PreferenceStore.getFloat2(context, "com.deluxeware.weathernow.datascitysv3", lonKey);
	}
	
	private static long loadLocationTime(Context context) {
		return PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datascitysv3", timeKey);
	}
	
	
	// ==========

	// Return true if an update is required
	public static boolean hasLocationChanged(Location location, Context context, boolean forceIfBlank) {
		// Stays true unless the move is under the threshold, so a null location and a short move
		// are the only false results.
		boolean performUpdate = true;
		if (location==null)
			return false;
		
		// Load
		double lastLatitude = loadLatitude(context);
		// Both stored coordinates being exactly 0 is read below as nothing stored, so a real
		// stored point at 0,0 is treated the same way.
		double lastLongitude = loadLongitude(context);
		
		// No location stored yet: save the new one
		if (lastLatitude==0&&lastLongitude==0)
			forceIfBlank = true;
		
		// Check difference
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double diffLatitude = Math.abs(latitude - lastLatitude);
		double diffLongitude = Math.abs(longitude - lastLongitude);
		// Plain Euclidean distance on the latitude/longitude grid in degrees. Example: moving
		// 0.003 in latitude and 0.003 in longitude gives sqrt(0.000018), about 0.00424, just over
		// the threshold.
		double distance = Math.sqrt((diffLatitude*diffLatitude)+(diffLongitude*diffLongitude));
		
		// Check last location time
		long age = Clock.currentTimeSeconds() - loadLocationTime(context);
		
		// Difference in degrees (one degree is about 111km)
		if (distance < 0.004) { 
			// By the 111 km figure, 0.004 degrees is about 440 m; below that no update is reported
			// and the stored point is left unchanged.
			performUpdate = false;
		}
		else 
		{ // Save location
			// The new point is saved only when forced, by the caller or because nothing was
			// stored; otherwise the old point stays, so later calls with the same location keep
			// returning true.
			if (forceIfBlank)
				saveLocation(location, context);
		}
		return performUpdate;
	}
	
	// ==========================================================================
	// Convenience
	// ==========================================================================

	public String getLatitude() {
		return (String)this.get("lat");
	}
	
	public String getLongitude() {
		return (String)this.get("long");
	}
	
	@SuppressWarnings("unchecked")
	public String getCurrentValue(String value) {
		// Returns null when there is no current map or the key is absent; the cast expects the
		// HashMap that processCurrent stores.
		HashMap<String,String> current = null;
		if (this.containsKey("current"))
			current = (HashMap<String,String>)this.get("current");
		
		if (current==null)
			return null;
			
		String output = current.get(value);
		if (output==null)
			return null;
		
		return output;			
	}

	// Alerts
	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String,String>> getAlerts() {
		ArrayList<HashMap<String,String>> alerts = (ArrayList<HashMap<String,String>>)this.get("alerts");
		return alerts;
	}
	
	/**
	 * Each getter below reads one key of the current map through getCurrentValue and returns null
	 * when it is missing.
	 */
	public String getTemperature() {
		return getCurrentValue("temperature");
	}
	
	public String getCurrentElevation() {
		return getCurrentValue("current_elevation");
	}
	
	public String getIconName() {
		return getCurrentValue("icon_name");
	}
	
	public String getDescription() {
		return getCurrentValue("description");
	}
	
	public String getComfort() {
		return getCurrentValue("comfort");
	}
	
	public String getAirQuality() {
		return getCurrentValue("air_quality");
	}
	
	public String getDewPoint() {
		return getCurrentValue("dew_point");
	}
	
	public String getVisibility() {
		return getCurrentValue("visibility");
	}
	
	public String getWindShort() {
		return getCurrentValue("wind_short");
	}
	
	public String getWindSpeed() {
		return getCurrentValue("wind_speed");
	}
	
	public String getWindDir() {
		return getCurrentValue("wind_dir");
	}

	public String getHumidity() {
		return getCurrentValue("humidity");
	}
	
	public String getBaroPressure() {
		return getCurrentValue("baro_pressure");
	}
	
	public String getElevationPressure() {
		return getCurrentValue("elevation_pressure");
	}

	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String,String>> getForecast48() {
		ArrayList<HashMap<String,String>> forecast48 = (ArrayList<HashMap<String,String>>)this.get("forecast_48");
		return forecast48;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<HashMap<String,String>> getForecast15() {
		ArrayList<HashMap<String,String>> forecast15 = (ArrayList<HashMap<String,String>>)this.get("forecast_15");
		return forecast15;
	}
	
	public String getCountryLoc() {
		// Gives an empty string, not null, when missing, as getCityId, getName and getState do;
		// getCountry and getDistance can return null.
		String countryLoc = (String)this.get("country_loc");
		if (countryLoc==null)
			countryLoc = "";
		return countryLoc;
	}
	
	public void setNameAlt(String nameAlt) {
		// Null or empty removes the alternative name so that getName falls back to the plain name;
		// equalsIgnoreCase against "" matches only the empty string.
		if (nameAlt==null || (nameAlt!=null&&nameAlt.equalsIgnoreCase("")))
		{
			if (this.containsKey("name_alt"))
				this.remove("name_alt");
		}
		else
			this.put("name_alt", nameAlt);
	}
	
	public String getName() {
		String nameAlt = null;
		// A non-null alternative name takes precedence; otherwise the plain name, or an empty
		// string when that is missing too.
		if (this.containsKey("name_alt")) {
			nameAlt = (String)this.get("name_alt");
			if (nameAlt!=null)
				return nameAlt;				
		}

		String name = (String)this.get("name");
		if (name==null)
			name = "";
		return name;
	}
	
	public String getState() {
		String state = (String)this.get("state");
		if (state==null)
			state = "";
		return state;
	}
	
	public String getCountry() {
		String country = (String)this.get("country");
		return country;
	}
	
	public String getDistance() {
		String distance = (String)this.get("distance");
		return distance;
	}

	public void processForecast15() {
		// IMPORTANT: Copy into a new data structure of basic string types
		// This converts the parsed JSON map types to plain string maps
		@SuppressWarnings("unchecked")
		ArrayList<Map> forecast15 = (ArrayList<Map>)this.get("forecast_15");		
		if (forecast15!=null) {
			ArrayList<HashMap<String,String>> new15 = new ArrayList<HashMap<String,String>>();
			// Each day is rebuilt from a fixed key list: unguarded keys are put even when the
			// source lacks them, giving null values, while containsKey-guarded keys are left out.
			// Source keys not listed are dropped, and a non-String value makes its cast throw
			// ClassCastException, which nothing here catches.
			for (int i=0;i<forecast15.size();i++) {
				Map oldDay = forecast15.get(i);
				HashMap<String,String> day = new HashMap<String,String>();
				day.put("iso8601", (String)oldDay.get("iso8601"));
				day.put("icon_name", (String)oldDay.get("icon_name"));
				day.put("description", (String)oldDay.get("description"));
				day.put("high_temp", (String)oldDay.get("high_temp"));
				day.put("low_temp", (String)oldDay.get("low_temp"));
				day.put("precip_prob", (String)oldDay.get("precip_prob"));
				day.put("uv", (String)oldDay.get("uv"));
				day.put("uv_index", (String)oldDay.get("uv_index"));
				day.put("wind_speed", (String)oldDay.get("wind_speed"));
				day.put("wind_short", (String)oldDay.get("wind_short"));
				day.put("wind_long", (String)oldDay.get("wind_long"));
				day.put("comfort", (String)oldDay.get("comfort"));
				day.put("humidity", (String)oldDay.get("humidity"));
				day.put("dew_point", (String)oldDay.get("dew_point"));
				if (oldDay.containsKey("wind_dir"))
					day.put("wind_dir", (String)oldDay.get("wind_dir"));
				if (oldDay.containsKey("geomag"))
					day.put("geomag", (String)oldDay.get("geomag"));
				if (oldDay.containsKey("rainfall"))
					day.put("rainfall", (String)oldDay.get("rainfall"));
				if (oldDay.containsKey("snowfall"))
					day.put("snowfall", (String)oldDay.get("snowfall"));
				day.put("baro_pressure", (String)oldDay.get("baro_pressure"));
				if (oldDay.containsKey("elevation_pressure"))
					day.put("elevation_pressure", (String)oldDay.get("elevation_pressure"));
				if (oldDay.containsKey("air_quality"))
					day.put("air_quality", (String)oldDay.get("air_quality"));
				if (oldDay.containsKey("description_air"))
					day.put("description_air", (String)oldDay.get("description_air"));
				if (oldDay.containsKey("description_temp"))
					day.put("description_temp", (String)oldDay.get("description_temp"));
				new15.add(day);
			}
			// Replaces the parsed list under forecast_15; a second run copies the copy and gives
			// the same result.
			this.setForecast15(new15);
		}
	}
	
	public void processForecast48() {
		// IMPORTANT: Copy into a new data structure of basic string types
		// This converts the parsed JSON map types to plain string maps
		@SuppressWarnings("unchecked")
		ArrayList<Map> forecast48 = (ArrayList<Map>)this.get("forecast_48");
		if (forecast48!=null) {
			ArrayList<HashMap<String,String>> new48 = new ArrayList<HashMap<String,String>>();
			// Uses the same copy rules as processForecast15 with a different key list; here uv,
			// uv_index and baro_pressure are copied only when present, whereas the 15 list always
			// puts them.
			for (int i=0;i<forecast48.size();i++) {
				Map oldDay = forecast48.get(i);
				HashMap<String,String> day = new HashMap<String,String>();
				day.put("iso8601", (String)oldDay.get("iso8601"));
				day.put("day_of_week", (String)oldDay.get("day_of_week"));
				day.put("segment", (String)oldDay.get("segment"));
				day.put("icon_name", (String)oldDay.get("icon_name"));
				day.put("description", (String)oldDay.get("description"));
				day.put("temperature", (String)oldDay.get("temperature"));
				day.put("precip_prob", (String)oldDay.get("precip_prob"));
				day.put("visibility", (String)oldDay.get("visibility"));
				day.put("wind_speed", (String)oldDay.get("wind_speed"));
				day.put("wind_short", (String)oldDay.get("wind_short"));
				day.put("wind_long", (String)oldDay.get("wind_long"));
				day.put("comfort", (String)oldDay.get("comfort"));
				day.put("humidity", (String)oldDay.get("humidity"));
				day.put("dew_point", (String)oldDay.get("dew_point"));
				if (oldDay.containsKey("geomag"))
					day.put("geomag", (String)oldDay.get("geomag"));
				if (oldDay.containsKey("wind_dir"))
					day.put("wind_dir", (String)oldDay.get("wind_dir"));
				if (oldDay.containsKey("uv"))
					day.put("uv", (String)oldDay.get("uv"));
				if (oldDay.containsKey("uv_index"))
					day.put("uv_index", (String)oldDay.get("uv_index"));
				if (oldDay.containsKey("baro_pressure"))
					day.put("baro_pressure", (String)oldDay.get("baro_pressure"));
				if (oldDay.containsKey("elevation_pressure"))
					day.put("elevation_pressure", (String)oldDay.get("elevation_pressure"));
				if (oldDay.containsKey("air_quality"))
					day.put("air_quality", (String)oldDay.get("air_quality"));
				new48.add(day);
			}
			this.setForecast48(new48);
		}
	}

	public void processAlerts() {
		// IMPORTANT: Copy into a new data structure of basic string types
		// This converts the parsed JSON map types to plain string maps
		@SuppressWarnings("unchecked")
		ArrayList<Map> alerts = (ArrayList<Map>)this.get("alerts");
		if (alerts!=null) {
			ArrayList<HashMap<String,String>> newAlerts = new ArrayList<HashMap<String,String>>();
			// All six alert fields are always put, so a missing field becomes a null value rather
			// than an absent key.
			for (int i=0;i<alerts.size();i++) {
				Map oldAlert = alerts.get(i);
				HashMap<String,String> alert = new HashMap<String,String>();
				alert.put("message", (String)oldAlert.get("message"));
				alert.put("description", (String)oldAlert.get("description"));
				alert.put("valid_until", (String)oldAlert.get("valid_until"));
				alert.put("broadcast_time", (String)oldAlert.get("broadcast_time"));
				alert.put("issued_by", (String)oldAlert.get("issued_by"));
				alert.put("issuing_time", (String)oldAlert.get("issuing_time"));
				newAlerts.add(alert);
			}
			this.setAlerts(newAlerts);
		}
	}
	
	public void processCurrent() {
		// IMPORTANT: Copy into a new data structure of basic string types
		// This converts the parsed JSON map types to plain string maps
		HashMap<String,String> current = new HashMap<String,String>();
		
		Map currentOld = (Map)this.get("current");
		if (currentOld!=null) {
			current.put("current_elevation", (String)currentOld.get("current_elevation"));
			current.put("icon_name", (String)currentOld.get("icon_name"));
			current.put("temperature", (String)currentOld.get("temperature"));
			current.put("comfort", (String)currentOld.get("comfort"));
			current.put("description", (String)currentOld.get("description"));
			current.put("description_sky", (String)currentOld.get("description_sky"));
			current.put("description_precip", (String)currentOld.get("description_precip"));
			current.put("description_temp", (String)currentOld.get("description_temp"));
			current.put("description_air", (String)currentOld.get("description_air"));
			current.put("wind_speed", (String)currentOld.get("wind_speed"));
			current.put("wind_short", (String)currentOld.get("wind_short"));
			current.put("wind_long", (String)currentOld.get("wind_long"));
			current.put("humidity", (String)currentOld.get("humidity"));
			current.put("dew_point", (String)currentOld.get("dew_point"));
			current.put("baro_pressure", (String)currentOld.get("baro_pressure"));
			// Only elevation_pressure, air_quality, wind_dir, geomag, uv and uv_index are guarded
			// by containsKey; every other field, visibility included, is always put, as null if
			// absent.
			if (currentOld.containsKey("elevation_pressure"))
				current.put("elevation_pressure", (String)currentOld.get("elevation_pressure"));
			if (currentOld.containsKey("air_quality"))
				current.put("air_quality", (String)currentOld.get("air_quality"));
			
			if (currentOld.containsKey("wind_dir"))
				current.put("wind_dir", (String)currentOld.get("wind_dir"));
			if (currentOld.containsKey("geomag"))
				current.put("geomag", (String)currentOld.get("geomag"));
			if (currentOld.containsKey("uv"))
				current.put("uv", (String)currentOld.get("uv"));
			if (currentOld.containsKey("uv_index"))
				current.put("uv_index", (String)currentOld.get("uv_index"));
			current.put("visibility", (String)currentOld.get("visibility"));
			
			this.setCurrent(current);
		}
	}
}

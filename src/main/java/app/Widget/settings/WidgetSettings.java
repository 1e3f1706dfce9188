/*
 * Holds one widget's settings as a string-keyed map that the storage code turns into JSON and
 * back. Numbers are put as decimal strings and parsed on read, and a missing, non-numeric or
 * non-String entry makes a numeric getter return its default: 0 for forecast id and style, 128 for
 * alpha.
 */
package app.Widget.settings;

import java.util.HashMap;

public class WidgetSettings extends HashMap<String,Object> {
	
	public void setForecastId(int forecastId) {
		// Stored as a string because after a Gson round trip a JSON number would come back as a
		// Double and fail the String cast in the getter.
		this.put("widget_forecast_id", forecastId+"");
	}
	
	public int getForecastId() {
		try { 
			String val = (String)this.get("widget_forecast_id");
			if (val != null)
				return Integer.parseInt(val);
		}
		catch (Exception e) {}

		return 0;
	}
	
	public void setCity(String cityId) {
		this.put("widget_city", cityId);
	}
	
	public String getCity() {
		if (this.containsKey("widget_city"))
			return (String)this.get("widget_city");
		
		return null;
	}
	
	public void setAlpha(int widgetAlphaRange) {
		this.put("widget_alpha", widgetAlphaRange+"");
	}
	
	public int getAlpha() {
		try { 
			String val = (String)this.get("widget_alpha");
			if (val != null)
				return Integer.parseInt(val);
		}
		catch (Exception e) {}
		
		return 128;
	}
	
	public void setStyle(int renderMode) {
		this.put("widget_style", renderMode+"");
	}
	
	public int getStyle() {
		try { 
			String val = (String)this.get("widget_style");
			if (val != null)
				return Integer.parseInt(val);
		}
		catch (Exception e) {}
		
		return 0;
	}
	
	public String getMessage() {
		if (this.containsKey("widget_message"))
			return (String)this.get("widget_message");
		return null;
	}
}

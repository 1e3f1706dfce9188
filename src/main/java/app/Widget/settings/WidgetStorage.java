/*
 * Persists widget settings as one JSON string per widget in a single preferences file, keyed by
 * the widget id in decimal. saveSettings loads any existing entry and overwrites only city, alpha
 * and style, so other keys such as the forecast id survive, then writes the Gson form back.
 * storeSettings writes a prepared object as it is. Loads and removals swallow failures and report
 * them as null or false.
 */
package app.Widget.settings;

import ada.Addons.PreferenceStore;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;

public class WidgetStorage {
	
	/**
	 * Deletes the stored entry for the widget; the result is whether a key was removed. Any
	 * exception or out-of-memory error yields false.
	 */
	public static boolean removeSettings(int id, Context context) {
		boolean didRemove = false;
		try {
			String idStr = ""+id;
			didRemove = PreferenceStore.removeKey(context, "com.deluxeware.weathernow.dataswidgetsv3", idStr);
		}
		catch (Exception e) {}
        catch (OutOfMemoryError e) {}
		return didRemove;
	}
	
	public static void saveSettings(Context context, int appWidgetId, String city, int alpha, int renderMode) {
		// Get current settings for this widget (or allocate new widget)
		try {
			// Starting from the stored map keeps keys this method does not set; a null result,
			// from no entry or from JSON that parses to null, starts a fresh object.
			WidgetSettings widgetSettings = loadSettings(appWidgetId, context);
			if (widgetSettings==null)
				widgetSettings = new WidgetSettings();
			
			// Put new settings
			widgetSettings.setCity(city);
			widgetSettings.setAlpha(alpha);
			widgetSettings.setStyle(renderMode);
			
			// serialize settings to a string
			Gson gson = new Gson();
			String jsonData = gson.toJson(widgetSettings, WidgetSettings.class);
			PreferenceStore.putString(context, "com.deluxeware.weathernow.dataswidgetsv3", ""+appWidgetId, jsonData);
		}
		catch (Exception e) {}
	}
	
	public static void storeSettings(Context context, WidgetSettings widgetSettings, int appWidgetId) {
		try {
			Gson gson = new Gson();
			String jsonData = gson.toJson(widgetSettings, WidgetSettings.class);
			PreferenceStore.putString(context, "com.deluxeware.weathernow.dataswidgetsv3", ""+appWidgetId, jsonData);
		}
		catch (Exception e) {}
	}
	
	public static ArrayList<String> listWidgetIds(Context context) {
		return PreferenceStore.getAllKeys(context, "com.deluxeware.weathernow.dataswidgetsv3");
	}
	
	public static WidgetSettings loadSettings(int id, Context context) {
		try {
			String idStr = ""+id;
			ArrayList<String> widgetIds = PreferenceStore.getAllKeys(context, "com.deluxeware.weathernow.dataswidgetsv3");
			for (String key : widgetIds) {
				// Every stored key is scanned rather than read directly, and the match ignores
				// case; a key whose JSON parses to null is skipped and the scan goes on, ending in
				// null.
				if (key.equalsIgnoreCase(idStr)) {
					// Json widget data
					String jsonData = PreferenceStore.getString2(context, "com.deluxeware.weathernow.dataswidgetsv3", key);
					
					// Build the structure
					Gson gson = new Gson();
					WidgetSettings widgetSettings = gson.fromJson(jsonData, WidgetSettings.class);
					if (widgetSettings!=null)
						return widgetSettings;
				}
			}
			return null;
		}
		catch (Exception e) {}
        catch (OutOfMemoryError e) {}
		return null;
	}
	
	public static boolean isWidgetPlaced(Context context, int widgetId, Class widgetClass) {
		boolean found = false;
		
		// Asks AppWidgetManager for the ids currently bound to the given provider class, so the
		// answer is true only if widgetId is among them, whatever is stored in the preferences
		// file.
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, widgetClass);		
	    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
	    
	    for(int i=0;i<widgetIds.length;i++) {
	    	if (widgetIds[i]==widgetId) {
	    		found = true;
	    	}
	    }
	    
	    return found;
	}
}

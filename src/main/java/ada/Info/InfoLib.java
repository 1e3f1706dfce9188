/*
 * Declares Java entry points into a native library that is loaded when the class is first
 * initialised. They cover rendering, service and widget start-up, and update checks. Two parallel
 * sets of quality and effect toggles exist, one suffixed wp and one without. getUpdateUrl is the
 * only method with a Java body: it wraps the native checkUpdateIn and may append a source query
 * parameter to the URL it returns.
 */
package ada.Info;

import app.log.Log2;

import android.content.Context;
import android.content.res.AssetManager;

import app.weather.AppSettings;
import app.ResourceLookup;

public class InfoLib

{
	static
	{
		// Runs once, before any native method here can be called; if loading fails, the error
		// surfaces at the first use of the class.
		System.loadLibrary("jnilib");
	}
	
    public static native void init(Context context);
    public static native void createAssetManager(AssetManager asset);
    public static native void create(int width, int height, String weather );
    public static native void renderdata(float scale, float x, float y, float z, float x2, float y2, float z2, float timex );
    public static native void render();
    public static native void destroy();
    
    public static native void start(Context context, boolean setBitmap );
    public static native void startService(Context context);
    public static native void startWidget(Context context);
    public static native String decodeUpdate15( app.weather.CityData data, String data2);
    public static native void   sun(int hour, int minute, int ampm, int day, int month, int year, int timezone );
    public static native String upd();
    public static native String checkUpdateIn(String tid,String branch,Context context, boolean bitmap);
    
    public static String getUpdateUrl(String tid,String branch,Context context, boolean bitmap)
    {
    	// The result is returned unchanged when it is null, does not start with http, or the two
    	// resource checks below do not both hold.
    	String result = InfoLib.checkUpdateIn(tid, branch, context, bitmap);
    	
    	// Tags the URL only when no string resource named selector_alert exists and one named
    	// selector does; a lookup result of 0 counts as absent.
    	if ( ResourceLookup.getStringId(context, "selector_alert") == 0 && 
    		 ResourceLookup.getStringId(context, "selector") != 0 &&
    		 result != null &&
    		 result.startsWith("http"))
    	{
	    	// Provider 0 adds source=custom, 1 adds source=wbit, and any other value leaves the
	    	// URL as it is; the parameter is joined with an ampersand, not a question mark.
	    	int sourceType = AppSettings.getWeatherProvider(context);
	    	
	    	if ( sourceType == 0 )
	    		result += "&source=custom";
	    	
	    	if ( sourceType == 1 )
	    		result += "&source=wbit";
	    	
	    	Log2.log("url:" + result);
    	}
    	
    	return result;
    }
    
    public static native String sub();
    public static native String cor();
    
    
    // wallpaper
    
    public static native void createwp(int width, int height, String weather );
    public static native void renderdatawp(float scale, float x, float y, float z, float x2, float y2, float z2, float timex, boolean wallpaper );
    public static native void renderwp();
    
    public static native int setQualitywp(int quality);
    public static native int setCloudswp(boolean value);
    public static native int setCloudsNightwp(boolean value);
    public static native int setSpecularwp(boolean value);
    public static native int setAtmospherewp(boolean value);
    public static native int setBumpwp(boolean value);
    public static native int setSunwp(boolean value);
    public static native int setSkyboxwp(boolean value);
    
    public static native int setQuality(int quality);
    public static native int setClouds(boolean value);
    public static native int setCloudsNight(boolean value);
    public static native int setSpecular(boolean value);
    public static native int setAtmosphere(boolean value);
    public static native int setBump(boolean value);
    public static native int setSun(boolean value);
    public static native int setSkybox(boolean value);
    
}

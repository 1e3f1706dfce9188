/*
 * Reads and writes the wallpaper's settings, all kept in one private preferences file. The five
 * integer settings go through PreferenceStore. Each getter treats -1 from getInt2 as "not set": it
 * writes that setting's default back and returns the default. The wallpaper id skips
 * PreferenceStore and uses SharedPreferences directly, storing a string that may be absent.
 */
package app.weather;

import ada.Addons.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;

public class WallpaperSettings {

	/**
	 * Stores the raw value with no range check; getSpeedX reads it back under the same key.
	 */
	public static void setSpeedX(Context context, int sel) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "speedX", sel);
    }

    /**
     * Default is 1. Because -1 means "unset", a stored -1 can never be returned: it is overwritten
     * with 1 on the first read.
     */
    public static int getSpeedX(Context context) {
        int res = 1;
        try {
			res = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datawallv2", "speedX");
			if(res == -1) {
				PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "speedX", 1);
				res = 1;
			}
        } catch (Exception e) { }
		return res;
    }

	public static void setSpeedY(Context context, int sel) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "speedY", sel);
    }

    /**
     * Same pattern as getSpeedX, but the default is 0 both when written back and when the read
     * throws.
     */
    public static int getSpeedY(Context context) {
        int res = 0;
        try {
			res = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datawallv2", "speedY");
			if(res == -1) {
				PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "speedY", 0);
				res = 0;
			}
        } catch (Exception e) { }
		return res;
    }

    public static void setQuality(Context context, int sel) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "quality", sel);
    }

    /**
     * Same pattern with default 2.
     */
    public static int getQuality(Context context) {
        int res = 2;
        try {
			res = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datawallv2", "quality");
			if(res == -1) {
				PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "quality", 2);
				res = 2;
			}
        } catch (Exception e) { }
		return res;
    }

	public static void setAtmos(Context context, int sel) {
		PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "atmos", sel);
    }

    public static int getAtmos(Context context) {
        int res = 1;
        try {
			res = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datawallv2", "atmos");
			if(res == -1) {
				// Goes through setAtmos, which writes the same file and key the inline putInt
				// calls in the other getters use.
				setAtmos(context, 1);
				res = 1;
			}
        } catch (Exception e) { }
		return res;
    }

	public static void setAnim(Context context, int sel) {
		PreferenceStore.putInt(context, "com.deluxeware.weathernow.datawallv2", "anim", sel);
    }

    public static int getAnim(Context context) {
        int res = 1;
        try {
			res = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datawallv2", "anim");
			if(res == -1) {
				// Same write-back as getAtmos, with default 1 under key "anim".
				setAnim(context, 1);
				res = 1;
			}
        } catch (Exception e) { }
		return res;
    }

	/**
	 * A null id removes the key, so getWallpaperId returns null again. commit writes synchronously
	 * before returning.
	 */
	public static void setWallpaperId(Context context, String id) {
		SharedPreferences.Editor editor = context.getSharedPreferences("com.deluxeware.weathernow.datawallv2", Context.MODE_PRIVATE).edit();
        if (id == null) {
			editor.remove("setting_wallpaper_id");
        } else {
            editor.putString("setting_wallpaper_id", id);
        }
		editor.commit();
    }

    /**
     * Null when no id has been saved or it was cleared by setWallpaperId(null).
     */
    public static String getWallpaperId(Context context) {
		return context.getSharedPreferences("com.deluxeware.weathernow.datawallv2", Context.MODE_PRIVATE).getString("setting_wallpaper_id", null);
    }

}

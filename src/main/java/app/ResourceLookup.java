/*
 * Resolves resource names to numeric ids at run time through Resources.getIdentifier in the app's
 * own package. Each name-only overload fetches the current activity from WeatherApp and returns 0
 * when there is none. The Context overloads do the lookup and also return 0 when the name is
 * unknown or the call throws, so callers must treat 0 as not found.
 */
package app;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class ResourceLookup {

    /**
     * Captured once, when the class loads.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * Needs a registered current activity; until WeatherApp has one, each name-only overload here
     * yields 0 rather than throwing.
     */
    public static int getDrawableId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getDrawableId(activity, resourceName);
    }

    public static int getIdId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getIdId(activity, resourceName);
    }

    public static int getStringId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getStringId(activity, resourceName);
    }

    public static int getLayoutId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getLayoutId(activity, resourceName);
    }

    public static int getRawId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getRawId(activity, resourceName);
    }

    public static int getDimenId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getDimenId(activity, resourceName);
    }

    public static int getIntegerId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getIntegerId(activity, resourceName);
    }

    public static int getAnimId(String resourceName) {
        RootActivity activity = WeatherApp.getCurrentActivity(); if (activity == null) return 0;
        return getAnimId(activity, resourceName);
    }

    /**
     * The only lookup that logs a failure, tagging it with the resource name and the exception
     * message; the other Context overloads swallow exceptions silently.
     */
    public static int getDrawableId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "drawable", c.getPackageName());
        } catch (Exception e) {
            Log.e("drawable", resourceName + ", e:" + e.getMessage());
        }
        return id;
    }

    /**
     * ActivityLayout uses this for view ids such as app_root, fragment_all_bg and
     * button_detailed_root.
     */
    public static int getIdId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "id", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    public static int getStringId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "string", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    /**
     * setupActivity calls this overload directly with the new activity to inflate activity_root.
     */
    public static int getLayoutId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "layout", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    public static int getRawId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "raw", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    /**
     * ActivityLayout passes the result to getDimension. A 0 id for an unknown name makes that call
     * throw, and applyBottomMargin's catch absorbs the exception.
     */
    public static int getDimenId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "dimen", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    /**
     * Bool and mipmap lookups exist only in the Context form, with no current-activity shortcut.
     */
    public static int getBoolId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "bool", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    public static int getIntegerId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "integer", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    public static int getAnimId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "anim", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }

    public static int getMipmapId(Context c, String resourceName) {
        int id = 0;
        try {
            id = c.getResources().getIdentifier(resourceName, "mipmap", c.getPackageName());
        } catch (Exception e) { }
        return id;
    }
}

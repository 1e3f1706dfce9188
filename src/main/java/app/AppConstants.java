/*
 * Holds app-wide constants: colors parsed once at class load into packed ARGB ints, a set of delay
 * and timeout values, and math shortcuts. The int, boolean and PI fields that are not final can be
 * reassigned at run time, so readers see whatever value was last written.
 */
package app;

import android.graphics.Color;
import android.graphics.PointF;

public class AppConstants {
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final int colorAmber     = Color.parseColor("#FFBF00");
    public static final int colorSkyBlue   = Color.parseColor("#72C9FF");
    public static final int colorWhite     = Color.parseColor("#FFFFFF");
    public static final int colorRed       = Color.parseColor("#D0011B");
    public static final int colorBlue      = Color.parseColor("#4990E2");
    public static final int colorPaleCyan  = Color.parseColor("#CDF3FF");

    public static int shortDelayMs    = 2000;
    public static int mediumDelayMs   = 2000;
    public static int longDelayMs     = 5000;
    public static int veryLongDelayMs = 10000;

    public static int loadDelayMs = 5000;
    public static int refreshTimeoutMs = 10000;
    public static int cacheTimeoutMs   = 10000;
    public static int maxCacheAgeMs    = 20000;

    public static boolean debugDisabled = false;

    public static final PointF ORIGIN = new PointF(0, 0);
    /**
     * Math.PI narrowed to float precision.
     */
    public static float PI_FLOAT = (float)Math.PI;
    public static double PI_DOUBLE = Math.PI;
    public static final int colorIosBlue = Color.parseColor("#007aff");
}

package app.rate;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Stored state of the rating prompt: install date, launch count, remind start and whether the
 * prompt may still be shown.
 */
final class RatePreferences {
    private static final String PREF_FILE_NAME = "rate_pref_file";
    private static final String PREF_KEY_INSTALL_DATE = "rate_install_date";
    private static final String PREF_KEY_LAUNCH_TIMES = "rate_launch_times";
    private static final String PREF_KEY_PROMPT_ENABLED = "rate_prompt_enabled";
    private static final String PREF_KEY_REMIND_START = "rate_remind_start";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static boolean isFirstLaunch(Context context) {
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0) == 0;
    }

    static void storeInstallDate(Context context) {
        getPreferences(context).edit().putLong(PREF_KEY_INSTALL_DATE, new Date().getTime()).apply();
    }

    static long getInstallDate(Context context) {
        return getPreferences(context).getLong(PREF_KEY_INSTALL_DATE, 0);
    }

    static int getLaunchCount(Context context) {
        return getPreferences(context).getInt(PREF_KEY_LAUNCH_TIMES, 0);
    }

    static void setLaunchCount(Context context, int launchCount) {
        getPreferences(context).edit().putInt(PREF_KEY_LAUNCH_TIMES, launchCount).apply();
    }

    static boolean isPromptEnabled(Context context) {
        return getPreferences(context).getBoolean(PREF_KEY_PROMPT_ENABLED, true);
    }

    static void setPromptEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(PREF_KEY_PROMPT_ENABLED, enabled).apply();
    }

    static long getRemindStart(Context context) {
        return getPreferences(context).getLong(PREF_KEY_REMIND_START, 0);
    }

    static void storeRemindStart(Context context) {
        getPreferences(context).edit().putLong(PREF_KEY_REMIND_START, new Date().getTime()).apply();
    }
}

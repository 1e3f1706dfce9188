/*
 * Reads and writes the app's user settings, each kept under its own key in one named preference
 * file through PreferenceStore. Most setters write the file first and then mirror the value with
 * DataUpdateService.putIntValue. The matching getter asks DataUpdateService.getIntValue first and
 * reads the file only when that returns -1234. A -1 from the file read is treated as an unset key:
 * the getter saves its default through the setter, which fills the mirror too, so later calls take
 * the first path. Exceptions from file reads are swallowed and a local fallback is returned, and a
 * few helpers turn stored indices into hours, seconds or snapped percentages.
 */
package app.weather;

import ada.Addons.PreferenceStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateFormat;

import app.DataUpdate.DataUpdateService;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;

import app.util.Clock;

import java.util.Locale;

/**
 * Every member is static and no state is held here; a Context is passed only so PreferenceStore or
 * SharedPreferences can reach the preference file.
 */
public class AppSettings {

    /**
     * The time arrives as decimal text and is parsed once for each store. Text that
     * Integer.parseInt rejects, such as "12a", throws NumberFormatException before anything is
     * written.
     */
    public static void setLastAllUpdateTime(Context context, String s) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_last_all_aupdate_time", Integer.parseInt(s));
        DataUpdateService.putIntValue("setting_key_last_all_aupdate_time", Integer.parseInt(s));
    }

    public static int getLastAllUpdateTime(Context context) {
        // -1234 means DataUpdateService holds no value for the key, so the stored one is read
        int i = DataUpdateService.getIntValue("setting_key_last_all_aupdate_time");
        if (i != -1234) {
            return i;
        }
        // 0 is the fallback when the file read throws.
        i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_last_all_aupdate_time");
            int i3 = 0;
            // An unset key is saved as the text "0" and 0 is returned. If that write-back throws,
            // the catch leaves i at -1 and -1 is returned.
            if (i == -1) {
                setLastAllUpdateTime(context, "" + i3);
                return i3;
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Shown only when the value is 0. getNeedYesterday defaults to 1, so with no saved choice this
     * is false.
     */
    public static boolean isYesterdayShown(Context context) {
        return getNeedYesterday(context) == 0;
    }

    public static void setNeedYesterday(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_yesterday", i);
        DataUpdateService.putIntValue("setting_key_need_yesterday", i);
    }

    /**
     * Default 1, both for an unset key (which is also saved through setNeedYesterday) and when the
     * file read throws.
     */
    public static int getNeedYesterday(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_need_yesterday");
        if (i != -1234) {
            return i;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_yesterday");
            if (i == -1) {
                setNeedYesterday(context, 1);
                return 1;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setNotifyZero(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_zero2", i);
        DataUpdateService.putIntValue("setting_key_notify_zero2", i);
    }

    /**
     * Same lookup order as getNeedYesterday under its own key: mirror, then file, then a saved
     * default of 1.
     */
    public static int getNotifyZero(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_notify_zero2");
        if (i != -1234) {
            return i;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_zero2");
            if (i == -1) {
                setNotifyZero(context, 1);
                return 1;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setNotifyExtremal(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_extremal2", i);
        DataUpdateService.putIntValue("setting_key_notify_extremal2", i);
    }

    /**
     * Mirror first, then the file; an unset key is saved as 1 and a failed read also gives 1.
     */
    public static int getNotifyExtremal(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_notify_extremal2");
        if (i != -1234) {
            return i;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_extremal2");
            if (i == -1) {
                setNotifyExtremal(context, 1);
                return 1;
            }
        } catch (Exception e) {
        }
        return i;
    }


    /**
     * Takes no range check itself; getEveningTime caps anything above 6 when it reads the value
     * back.
     */
    public static void setEveningTime(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_evening_time", i);
        DataUpdateService.putIntValue("setting_key_evening_time", i);
    }

    /**
     * i starts at 6 so the capped branch below can return it directly.
     */
    public static int getEveningTime(Context context) {
        int i = 6;
        int i2 = DataUpdateService.getIntValue("setting_key_evening_time");
        if (i2 != -1234) {
            // A mirrored value above 6 is rewritten as 6 in both stores and the untouched i of 6
            // is returned. For example 9 gives 6 and 4 gives 4. Values of 6 or below, negatives
            // included, pass through unchanged.
            if(i2 > 6) {
                setEveningTime(context, 6);
            } else {
                i = i2;
            }
            return i;
        }
        try {
            // A failed file read returns 0 at once, before any default is written.
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_evening_time");
        } catch (Exception e) {
            return 0;
        }
        try {
            // -1 is an unset key, so 0 is saved and returned. Above 6 is capped and saved, for
            // example 8 becomes 6.
            if (i2 == -1) {
                setEveningTime(context, 0);
                return 0;
            } else if(i2 > 6) {
                setEveningTime(context, 6);
                return 6;
            } else {
                return i2;
            }
        } catch (Exception e) {
            // Reached only when one of the setters above throws. The value is capped the same way
            // but not saved, and a -1 read comes back as -1.
            return i2 > 6 ? 6 : i2;
        }
    }

    public static void setMorningTime(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_morning_time", i);
        DataUpdateService.putIntValue("setting_key_morning_time", i);
    }

    /**
     * Same rules as getEveningTime under its own key: a cap of 6 that is written back, and 0 for
     * an unset key or a failed read.
     */
    public static int getMorningTime(Context context) {
        int i = 6;
        int i2 = DataUpdateService.getIntValue("setting_key_morning_time");
        if (i2 != -1234) {
            if(i2 > 6) {
                setMorningTime(context, 6);
            } else {
                i = i2;
            }
            return i;
        }
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_morning_time");
        } catch (Exception e) {
            return 0;
        }
        try {
            if (i2 == -1) {
                setMorningTime(context, 0);
                return 0;
            } else if(i2 > 6) {
                setMorningTime(context, 6);
                return 6;
            } else {
                return i2;
            }
        } catch (Exception e) {
            return i2 > 6 ? 6 : i2;
        }
    }

    public static void setWeatherProvider(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weather_provider", i);
        DataUpdateService.putIntValue("setting_key_weather_provider", i);
    }

    /**
     * Default 0 for an unset key, which is saved through setWeatherProvider, and also when the
     * file read throws.
     */
    public static int getWeatherProvider(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_weather_provider");
        if (i != -1234) {
            return i;
        }
        i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weather_provider");
            if (i == -1) {
                setWeatherProvider(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setInfoStyle(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_info_style", i);
        DataUpdateService.putIntValue("setting_key_info_style", i);
    }

    public static int getInfoStyle(Context context) {
        return 0;
    }

    /**
     * True only for 0. That is also the default getComfort saves, so comfort counts as shown until
     * another value is set.
     */
    public static boolean isComfortShown(Context context) {
        int comfort = getComfort(context);
        return comfort == 0;
    }

    public static void setComfort(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_comfort", i);
        DataUpdateService.putIntValue("setting_key_comfort", i);
    }

    /**
     * Mirror first, then the file; an unset key is saved as 0 and a failed read also yields 0.
     */
    public static int getComfort(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_comfort");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_comfort");
            if (i2 == -1) {
                setComfort(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    /**
     * Writes only the file. getSensorValue reads only the file too, so the pair agree without the
     * mirror.
     */
    public static void setSensorValue(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_value", i);
    }

    /**
     * Returns -1 both for an unset key and when the read throws, and saves no default, so -1
     * stands for no value here.
     */
    public static int getSensorValue(Context context) {
        int i;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_value");
            return i == -1 ? -1 : i;
        } catch (Exception e) {
            i = -1;
        }
        return i;
    }

    /**
     * Writes only the file, which is the only place isFirstRun reads.
     */
    public static void setFirstRun(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run", i);
    }

    /**
     * The first read of an unset key saves 0 and reports true. Because a stored 0 also yields
     * true, this keeps returning true on later calls until setFirstRun saves a non-zero value. A
     * failed read leaves i at 0 and so also reports true.
     */
    public static boolean isFirstRun(Context context) {
        int i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run");
            if (i == -1) {
                PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_first_run", 0);
                return true;
            }
        } catch (Exception e) {

        }
        return i == 0;
    }

    /**
     * True is saved as 1 and false as 0, in both stores.
     */
    public static void setTracking(Context context, boolean z) {
        if (z) {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking", 1);
            DataUpdateService.putIntValue("setting_key_tracking", 1);
            return;
        }
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking", 0);
        DataUpdateService.putIntValue("setting_key_tracking", 0);
    }

    /**
     * Returns the raw int rather than a boolean. An unset key becomes 1 through setTracking(true),
     * and a failed read leaves the initial 1.
     */
    public static int getTracking(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_tracking");
        if (i != -1234) {
            return i;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_tracking");
            if (i == -1) {
                setTracking(context, true);
                return 1;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setAlerts(Context context, boolean z) {
        if (z) {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts", 1);
            DataUpdateService.putIntValue("setting_key_alerts", 1);
            return;
        }
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts", 0);
        DataUpdateService.putIntValue("setting_key_alerts", 0);
    }

    /**
     * Only 1 counts as enabled, in both the mirror and the file. An unset key is saved as 0
     * through setAlerts(false) and reported off. A failed read also reports off.
     */
    public static boolean isAlertsEnabled(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_alerts");
        if (i != -1234) {
            return i == 1;
        }
        try {
            int i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alerts");
            if (i2 != -1) {
                return i2 == 1;
            }
            setAlerts(context, false);
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * File only, with no mirror; getActiveCity reads the file directly.
     */
    public static void setActiveCity(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_active_city", i);
    }

    /**
     * An unset key is saved as 0 and returned; a failed read returns the initial 0.
     */
    public static int getActiveCity(Context context) {
        int i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_active_city");
            if (i != -1) {
                return i;
            }
            setActiveCity(context, 0);
            return 0;
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Not stored. It follows the device's 24-hour setting on each call: 0 for 24-hour and 1 for
     * 12-hour.
     */
    public static int getTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? 0 : 1;
    }

    /**
     * File only. Like setTracking it stores 1 for true and 0 for false, but it does not touch the
     * mirror.
     */
    public static void setTimeCorrect(Context context, boolean z) {
        if (z) {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 1);
        } else {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 0);
        }
    }

    /**
     * The default of 1 is written straight through PreferenceStore.putInt, since setTimeCorrect
     * takes a boolean. A failed read returns 0.
     */
    public static int getTimeCorrect(Context context) {
        int i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct");
            if (i != -1) {
                return i;
            }
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_correct", 1);
            return 1;
        } catch (Exception e) {
        }

        return i;
    }

    public static void setTimeCurrent(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_current", i);
        DataUpdateService.putIntValue("setting_key_time_current", i);
    }

    /**
     * Mirror first, then the file; an unset key is saved as 0 through setTimeCurrent.
     */
    public static int getTimeCurrent(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_time_current");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_time_current");
            if (i2 == -1) {
                setTimeCurrent(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setTempProvider(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp_provider", i);
        DataUpdateService.putIntValue("setting_key_temp_provider", i);
    }

    /**
     * Default 0, saved through setTempProvider when the key is unset.
     */
    public static int getTempProvider(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_temp_provider");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp_provider");
            if (i2 == -1) {
                setTempProvider(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setIcons(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_icons", i);
        DataUpdateService.putIntValue("setting_key_icons", i);
    }

    /**
     * Default 0, saved through setIcons when the key is unset.
     */
    public static int getIcons(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_icons");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_icons");
            if (i2 == -1) {
                setIcons(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setQuality(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_quality", i);
        DataUpdateService.putIntValue("setting_key_quality", i);
    }

    /**
     * An unset key saves and returns 2 through setQuality.
     */
    public static int getQuality(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_quality");
        if (i != -1234) {
            return i;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_quality");
            if (i == -1) {
                setQuality(context, 2);
                return 2;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setLoadingTexture(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_loading_texture", i);
        DataUpdateService.putIntValue("setting_key_loading_texture", i);
    }

    /**
     * Default 2, saved through setLoadingTexture when the key is unset; a failed read also leaves
     * 2.
     */
    public static int getLoadingTexture(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_loading_texture");
        if (i != -1234) {
            return i;
        }
        i = 2;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_loading_texture");
            if (i == -1) {
                setLoadingTexture(context, 2);
                return 2;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static void setAtmosphere(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_atmosphere", i);
        DataUpdateService.putIntValue("setting_key_atmosphere", i);
    }

    /**
     * Default 0, saved through setAtmosphere when the key is unset.
     */
    public static int getAtmosphere(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_atmosphere");
        if (i != -1234) {
            return i;
        }
        i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_atmosphere");
            if (i == -1) {
                setAtmosphere(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i;
    }

    public static boolean isAnimationEnabled() {
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        // Without a current activity there is no Context to read with, so animation counts as
        // off.
        return rootActivity != null && getAnimation(rootActivity) == 0;
    }

    public static void setAnimation(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_animation", i);
        DataUpdateService.putIntValue("setting_key_animation", i);
    }

    /**
     * isAnimationEnabled treats 0 as on. Since 0 is also the default saved here, animation stays
     * on until another value is set.
     */
    public static int getAnimation(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_animation");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_animation");
            if (i2 == -1) {
                setAnimation(context, 0);
                return 0;
            }
        } catch (Exception e) {

        }
        return i2;
    }

    public static long animatedDelay(long j) {
        // While animation is off, the delay is reduced to 1; the given delay is used only when
        // animation is on. When no activity is current, isAnimationEnabled is false, so 1 is
        // returned.
        return !isAnimationEnabled() ? 1L : j;
    }

    public static void setSound(Context context, boolean z) {
        if (z) {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound", 1);
            DataUpdateService.putIntValue("setting_key_sound", 1);
            return;
        }
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound", 0);
        DataUpdateService.putIntValue("setting_key_sound", 0);
    }

    /**
     * Only 1 counts as on. An unset key is saved through setSound(true). A failed read leaves i at
     * 1 and so also reports on.
     */
    public static boolean isSoundEnabled(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_sound");
        if (i != -1234) {
            return i == 1;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sound");
            if (i == -1) {
                setSound(context, true);
                return true;
            }
        } catch (Exception e) {
        }
        return i == 1;
    }

    public static void setTemp(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp", i);
        DataUpdateService.putIntValue("setting_key_temp", i);
    }

    /**
     * The default is chosen from the default locale's language at the first read: 1 for English,
     * otherwise 0. That choice is saved, so a later change of locale does not alter it.
     */
    public static int getTemp(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_temp");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_temp");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? 1 : 0;
                setTemp(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setPeriod(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_period", i);
        DataUpdateService.putIntValue("setting_key_period", i);
    }

    /**
     * Default index 2, saved through setPeriod when the key is unset.
     */
    public static int getPeriod(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_period");
        if (i != -1234) {
            return i;
        }
        i = 2;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_period");
            if (i == -1) {
                setPeriod(context, 2);
                return 2;
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Maps the stored index to hours: 0 gives 1, 1 gives 2, 2 gives 4, 3 gives 6. Any other index,
     * negatives included, gives 1. The default index 2 therefore gives 4.
     */
    public static int getUpdatePeriodHours(Context context) {
        switch (getPeriod(context)) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 4;
            case 3:
                return 6;
            default:
                return 1;
        }
    }

    public static void setLayerAlpha(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_layer_alpha", i);
        DataUpdateService.putIntValue("setting_key_layer_alpha", i);
    }

    /**
     * The value is snapped to one of four steps on every read, on both the mirror path and the
     * file path. The snapped value is never written back, so the stores keep whatever was set.
     */
    public static int getLayerAlpha(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_layer_alpha");
        if (i2 != -1234) {
            // 0 to 25 gives 25, 26 to 50 gives 50, 51 to 75 gives 75, and above 75 gives 100. For
            // example 40 gives 50 and 90 gives 100. A negative value falls through every test and
            // is returned unchanged.
            return (i2 < 0 || i2 > 25) ? (i2 <= 25 || i2 > 50) ? (i2 <= 50 || i2 > 75) ? i2 > 75 ? 100 : i2 : 75 : 50 : 25;
        }
        // 75 is the fallback when the read throws, and it snaps to itself.
        i2 = 75;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_layer_alpha");
            if (i2 == -1) {
                setLayerAlpha(context, 75);
                return 75;
            }
        } catch (Exception e) {
        }
        // Same snapping as the mirror path, applied to the value read from the file.
        return (i2 < 0 || i2 > 25) ? (i2 <= 25 || i2 > 50) ? (i2 <= 50 || i2 > 75) ? i2 > 75 ? 100 : i2 : 75 : 50 : 25;
    }

    /**
     * The value is a string, so SharedPreferences is used directly on the same file name instead
     * of PreferenceStore. A null argument removes the key, and commit() writes synchronously
     * before returning.
     */
    public static void setNotificationId(Context context, String str) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0).edit();
        if (str == null) {
            edit.remove("setting_notification_id");
        } else {
            edit.putString("setting_notification_id", str);
        }
        edit.commit();
    }

    /**
     * Returns null when the key was never set or was removed by setNotificationId(null).
     */
    public static String getNotificationId(Context context) {
        return context.getSharedPreferences("com.deluxeware.weathernow.datasettingsv5", 0).getString("setting_notification_id", null);
    }

    public static boolean isAlwaysEnabled(Context context) {
        return true;
    }

    public static void setNotifyIcon(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_icon", i);
        DataUpdateService.putIntValue("setting_key_notify_icon", i);
    }

    /**
     * Default 0, saved through setNotifyIcon when the key is unset.
     */
    public static int getNotifyIcon(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_notify_icon");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_icon");
            if (i2 == -1) {
                setNotifyIcon(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setNotifyStyle(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_style", i);
        DataUpdateService.putIntValue("setting_key_notify_style", i);
    }

    /**
     * Default 0, saved through setNotifyStyle when the key is unset.
     */
    public static int getNotifyStyle(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_notify_style");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_style");
            if (i2 == -1) {
                setNotifyStyle(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setNotifyBgColor(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_bg_color", i);
        DataUpdateService.putIntValue("setting_key_notify_bg_color", i);
    }

    /**
     * Default 0, saved through setNotifyBgColor when the key is unset.
     */
    public static int getNotifyBgColor(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_notify_bg_color");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_notify_bg_color");
            if (i2 == -1) {
                setNotifyBgColor(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setWindSpeed(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_wind_speed_2", i);
        DataUpdateService.putIntValue("setting_key_wind_speed_2", i);
    }

    /**
     * The locale rule is the same as in getTemp, but English gets 2 and other languages 0; the
     * choice is saved on first read.
     */
    public static int getWindSpeed(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_wind_speed_2");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_wind_speed_2");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? 2 : 0;
                setWindSpeed(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setDist(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_dist_2", i);
        DataUpdateService.putIntValue("setting_key_dist_2", i);
    }

    /**
     * English gets 1 and other languages 0 on the first read of an unset key, and the choice is
     * saved.
     */
    public static int getDist(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_dist_2");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_dist_2");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? 1 : 0;
                setDist(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setPressure(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_pressure_2", i);
        DataUpdateService.putIntValue("setting_key_pressure_2", i);
    }

    /**
     * English gets 6 and other languages 0 on the first read of an unset key, and the choice is
     * saved.
     */
    public static int getPressure(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_pressure_2");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_pressure_2");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("en") ? 6 : 0;
                setPressure(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setAltitude(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alt", i);
        DataUpdateService.putIntValue("setting_key_alt", i);
    }

    /**
     * Here the test is for Russian: "ru" gets 0 and every other language gets 1. The choice is
     * saved on first read.
     */
    public static int getAltitude(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_alt");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_alt");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("ru") ? 0 : 1;
                setAltitude(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setSensor2(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_2", i);
        DataUpdateService.putIntValue("setting_key_sensor_2", i);
    }

    /**
     * Default 0, saved through setSensor2 when the key is unset.
     */
    public static int getSensor2(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_sensor_2");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_sensor_2");
            if (i2 == -1) {
                setSensor2(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    /**
     * True is saved as 1 and false as 0, in both stores.
     */
    public static void setShare(Context context, boolean z) {
        if (z) {
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share", 1);
            DataUpdateService.putIntValue("setting_key_share", 1);
            return;
        }
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share", 0);
        DataUpdateService.putIntValue("setting_key_share", 0);
    }

    /**
     * Only 1 counts as on. An unset key is saved through setShare(true), and a failed read leaves
     * the initial 1, which also reports on.
     */
    public static boolean isShareEnabled(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_share");
        if (i != -1234) {
            return i == 1;
        }
        i = 1;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_share");
            if (i == -1) {
                setShare(context, true);
                return true;
            }
        } catch (Exception e) {
        }

        return i == 1;
    }

    public static void setCrimea(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_crimea", i);
        DataUpdateService.putIntValue("setting_key_crimea", i);
    }

    /**
     * Same locale rule as getAltitude: "ru" gives 0, anything else 1, saved on first read.
     */
    public static int getCrimea(Context context) {
        int i;
        int i2 = DataUpdateService.getIntValue("setting_key_crimea");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_crimea");
            if (i2 == -1) {
                i = Locale.getDefault().getLanguage().equalsIgnoreCase("ru") ? 0 : 1;
                setCrimea(context, i);
                return i;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setMobile(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_mobile", i);
        DataUpdateService.putIntValue("setting_key_mobile", i);
    }

    /**
     * First reads the string resource found by name through ResourceLookup. When that text is null
     * or empty, 1 is returned without consulting either store. Otherwise the usual
     * mirror-then-file lookup runs, with a saved default of 1.
     */
    public static int getMobile(Context context) {
        String string = context.getResources().getString(ResourceLookup.getStringId(context, "wifi_seting_enable"));
        if (string != null && !string.equalsIgnoreCase("")) {
            int i = DataUpdateService.getIntValue("setting_key_mobile");
            if (i != -1234) {
                return i;
            }
            i = 1;
            try {
                i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_mobile");
                if (i == -1) {
                    setMobile(context, 1);
                    return 1;
                }
            } catch (Exception e) {

            }
            return i;
        }
        return 1;
    }

    public static void setRate(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_rate", i);
        DataUpdateService.putIntValue("setting_key_rate", i);
    }

    /**
     * Default index 2, saved through setRate when the key is unset.
     */
    public static int getRate(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_rate");
        if (i != -1234) {
            return i;
        }
        i = 2;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_rate");
            if (i == -1) {
                setRate(context, 2);
                return 2;
            }
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Maps the stored index to seconds, from 0 giving 1800 (30 minutes) to 5 giving 21600 (6
     * hours). Any other index, and any Exception or OutOfMemoryError thrown while reading, falls
     * out of the switch to 1800. The default index 2 gives 7200.
     */
    public static long getRateSeconds(Context context) {
        try {
            switch (getRate(context)) {
                case 0:
                    return 1800;
                case 1:
                    return 3600;
                case 2:
                    return 7200;
                case 3:
                    return 10800;
                case 4:
                    return 14400;
                case 5:
                    return 21600;
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        return 1800;
    }


    public static void setMapEarth(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_earth", i);
        DataUpdateService.putIntValue("setting_key_map_earth", i);
    }

    /**
     * Default 0, saved through setMapEarth when the key is unset.
     */
    public static int getMapEarth(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_map_earth");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_earth");
            if (i2 == -1) {
                setMapEarth(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    public static void setMapLayerOwm(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_owm", i);
        DataUpdateService.putIntValue("setting_key_map_layer_owm", i);
    }

    /**
     * Default 0, saved through setMapLayerOwm when the key is unset.
     */
    public static int getMapLayerOwm(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_map_layer_owm");
        if (i2 != -1234) {
            return i2;
        }
        i2 = 0;
        try {
            i2 = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_owm");
            if (i2 == -1) {
                setMapLayerOwm(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return i2;
    }

    /**
     * Writes the file and then the mirror, like the other int setters.
     */
    public static void setMapLayerWtv(Context context, int i) {
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_layer_wtv", i);
        DataUpdateService.putIntValue("setting_key_map_layer_wtv", i);
    }

    /**
     * The key is chosen by the caller. 0 is also what getTimestamp returns for an unset key, so a
     * reset timestamp reads the same as one never set.
     */
    public static void resetTimestamp(Context context, String str) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", str, 0);
    }

    public static void setTimestampAfter(Context context, String str, long delay) {
        // Stores an absolute moment delay units after Clock.currentTimeSeconds(), in the same units as
        // Clock.currentTimeSeconds().
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", str, Clock.currentTimeSeconds() + delay);
    }

    /**
     * Keys are passed in by the caller. An unset key is saved as 0 and 0 is returned, and a failed
     * read also returns 0. Values saved by setTimestampAfter are on the Clock.currentTimeSeconds()
     * scale, so callers can compare the result against it.
     */
    public static long getTimestamp(Context context, String str) {
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", str);
            if (j != -1) {
                return j;
            }
            PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", str, 0);
            return 0;
        } catch (Exception e) {
            return j;
        }
    }

    public static boolean isCodeCheckDue(Context context) {
        // The current time is read before the stored values, so the same moment is used both for
        // the comparison and for the saved check time.
        long a = Clock.currentTimeSeconds();
        int codeVersion = getCodeVersion(context);
        long codeTime = getCodeTime(context);

        // While no version has been saved, every call returns true. getCodeTime, on an unset key,
        // saves the current time but returns 0, so the first call is due and a second call soon
        // after is not.
        if(codeVersion == 0 || codeTime == 0) return true;

        // 86400 is one day if Clock.currentTimeSeconds() counts seconds; for example, a check 3600 later returns
        // false.
        if(a - codeTime < 86400) return false;

        // Saves now as the last check, so the next true comes no sooner than 86400 later. For
        // example, with codeTime 1000, a now of 87399 gives a gap of 86399 and false, while 87400
        // gives true and saves 87400.
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", a);
        return true;
    }

    /**
     * The time is saved along with the version, so storing a version also restarts the waiting
     * window in isCodeCheckDue.
     */
    public static void setCodeVersion(Context context, int i) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", Clock.currentTimeSeconds());
        PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v", i);
    }

    /**
     * An unset key is saved as 0 and 0 is returned; a failed read returns 0 as well.
     * isCodeCheckDue treats 0 as no version.
     */
    public static int getCodeVersion(Context context) {
        int i = 0;
        try {
            i = PreferenceStore.getInt2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v");
            if (i != -1) {
                return i;
            }
            PreferenceStore.putInt(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_v", 0);
            return 0;
        } catch (Exception e) {
            return i;
        }
    }

    /**
     * On an unset key, the current time is saved while 0 is returned. A failed read returns the
     * initial 0.
     */
    public static long getCodeTime(Context context) {
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t");
            if (j != -1) {
                return j;
            }
            PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_code_t", Clock.currentTimeSeconds());
            return 0;
        } catch (Exception e) {
            return j;
        }
    }

    /**
     * The file holds a long of 1 or 0 while the mirror holds an int. isForegroundServiceEnabled
     * reads the file back with getLong2, so writer and reader both keep to the long calls.
     */
    public static void setForegroundService(Context context, boolean z) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_3", z ? (long) 1 : 0);
        DataUpdateService.putIntValue("setting_key_foreground_service_3", z ? 1 : 0);
    }

    /**
     * Only 1 counts as on. For an unset key the default depends on the API level: off on 25 and
     * above, on below that. Either choice is saved through setForegroundService.
     */
    public static boolean isForegroundServiceEnabled(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_foreground_service_3");
        if (i != -1234) {
            return i == 1;
        }
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_3");
            if (j == -1) {
                if (Build.VERSION.SDK_INT >= 25) {
                    setForegroundService(context, false);
                    return false;
                }
                setForegroundService(context, true);
                return true;
            }
        } catch (Exception e) {
        }
        return j == 1;
    }

    public static void setForegroundServiceVisible(Context context, boolean z) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_visible_3", z ? (long) 1 : 0);
        DataUpdateService.putIntValue("setting_key_foreground_service_visible_3", z ? 1 : 0);
    }

    /**
     * Only 1 counts as visible. For an unset key, API level 24 and above saves true and lower
     * levels save false.
     */
    public static boolean isForegroundServiceVisible(Context context) {
        int i = DataUpdateService.getIntValue("setting_key_foreground_service_visible_3");
        if (i != -1234) {
            return i == 1;
        }
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_foreground_service_visible_3");
            if (j == -1) {
                if (Build.VERSION.SDK_INT >= 24) {
                    setForegroundServiceVisible(context, true);
                } else {
                    setForegroundServiceVisible(context, false);
                }
                // the stored default takes effect from the next call on
                return false;
            }
        } catch (Exception e) {
        }
        return j == 1;
    }


    /**
     * Saved as a long in the file and as an int in the mirror; getMapProvider reads the long and
     * narrows it.
     */
    public static void setMapProvider(Context context, int i) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_provider", (long) i);
        DataUpdateService.putIntValue("setting_key_map_provider", i);
    }

    /**
     * The cast to int keeps any value that setMapProvider wrote, since it came from an int. An
     * unset key is saved as 0.
     */
    public static int getMapProvider(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_map_provider");
        if (i2 != -1234) {
            return i2;
        }
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_map_provider");
            if (j == -1) {
                setMapProvider(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return (int) j;
    }

    public static void setWeekends(Context context, int i) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weekends", (long) i);
        DataUpdateService.putIntValue("setting_key_weekends", i);
    }

    /**
     * Same long storage as getMapProvider. An unset key is saved as 0, and a failed read gives 0
     * through the cast.
     */
    public static int getWeekends(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_weekends");
        if (i2 != -1234) {
            return i2;
        }
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_weekends");
            if (j == -1) {
                setWeekends(context, 0);
                return 0;
            }
        } catch (Exception e) {
        }
        return (int) j;
    }

    public static void setGlobeFix(Context context, int i) {
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_globe_fix", (long) i);
        DataUpdateService.putIntValue("setting_key_globe_fix", i);
    }

    /**
     * Stored as a long and narrowed to int on return. An unset key is saved as 0 through
     * setGlobeFix.
     */
    public static int getGlobeFix(Context context) {
        int i2 = DataUpdateService.getIntValue("setting_key_globe_fix");
        if (i2 != -1234) {
            return i2;
        }
        long j = 0;
        try {
            j = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_globe_fix");
            if (j == -1) {
                setGlobeFix(context, 0);
                return 0;
            }
        } catch (Exception e) {

        }
        return (int) j;
    }
}

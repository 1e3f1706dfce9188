/*
 * Turns the data held in a CityData object into the strings, indexes, icon names and paint colors
 * that the weather widgets draw, and adds canvas helpers for rounded backgrounds. It reads three
 * sources: current values, the list from getForecast48 (read as consecutive hours) and the list
 * from getForecast15 (read as consecutive days). Hourly readers go through forecastIndex, which
 * takes the city's current local hour (formatForecastTime → formatTimestamp with a "GMT"+offset
 * zone) and turns it into a position relative to the first entry's hour. Daily readers find today
 * or tomorrow with todayIndex/tomorrowIndex by matching "d MMMM" date labels.
 * IconMapper.useCurrentConditions, driven by AppSettings, decides whether a current value beats
 * the hourly one. Most lookups catch their own exceptions and return placeholders such as "--", ""
 * or "empty", and no mutable state is kept between calls.
 */
package app.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Build;

import ada.sun.SunCalculator;
import app.coords.DecimalPair;
import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.util.Clock;
import app.util.DeviceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting helpers for the weather values, dates and times shown by the widgets.
 */
public class WeatherFormatter2 {

    // =========================================================================
    // CONSTANTS
    // =========================================================================

    /** Forecast slot hours (local hour). */
    private static final int SLOT_NIGHT     = 2;
    /**
     * The four slot hours are six hours apart. nextSlotHour, hoursUntilSlot and timeOfDayLabel
     * compare against them, and the constant 26 in hoursUntilSlot is SLOT_NIGHT plus 24, i.e. the
     * night slot of the following day.
     */
    private static final int SLOT_MORNING   = 8;
    private static final int SLOT_AFTERNOON = 14;
    private static final int SLOT_EVENING   = 20;

    // =========================================================================
    // STRING UTILITIES
    // =========================================================================

    /**
     * Replace the "###" placeholder in a text with the quoted app name.
     * The text is returned unchanged if context is null.
     */
    public static String insertAppName(String updateText, Context context) {
        // Without a context the app name resource cannot be looked up, so the text passes through
        // unchanged. A null updateText with a non-null context throws NullPointerException from
        // replace.
        if (context != null) {
            return updateText.replace(
                    "###",
                    "\u201c"
                            + context.getResources()
                                    .getString(ResourceLookup.getStringId(context, "app_name"))
                            + "\u201c");
        }
        return updateText;
    }

    // =========================================================================
    // SLOT HOURS
    // =========================================================================

    /** The first slot hour (2, 8, 14 or 20) not before the given hour; after 20 it is 2. */
    public static int nextSlotHour(int hour) {
        // The bounds are tested in ascending order, so the first slot the hour does not exceed
        // wins. Hour 9 fails 2 and 8 and returns 14. Hour 20 returns 20 itself. Hour 21 passes
        // every bound and wraps to 2, the night slot of the next day.
        if (hour <= SLOT_NIGHT) {
            return SLOT_NIGHT;
        }
        if (hour <= SLOT_MORNING) {
            return SLOT_MORNING;
        }
        if (hour <= SLOT_AFTERNOON) {
            return SLOT_AFTERNOON;
        }
        if (hour <= SLOT_EVENING) {
            return SLOT_EVENING;
        }
        return SLOT_NIGHT;
    }

    /** Hours from the given hour to the next slot hour; after 20 it counts to 2 of the next day. */
    public static int hoursUntilSlot(int hour) {
        // Uses the same ladder as nextSlotHour but returns the gap instead of the slot. Hour 9
        // gives 14 - 9 = 5, hour 8 gives 0, and hour 0 gives 2.
        if (hour <= SLOT_NIGHT) {
            return Math.abs(SLOT_NIGHT - hour);
        }
        if (hour <= SLOT_MORNING) {
            return Math.abs(SLOT_MORNING - hour);
        }
        if (hour <= SLOT_AFTERNOON) {
            return Math.abs(SLOT_AFTERNOON - hour);
        }
        if (hour <= SLOT_EVENING) {
            return Math.abs(SLOT_EVENING - hour);
        }
        // After 20 the next slot is 2 on the following day, which is hour 26 on today's scale.
        // Hour 21 gives 26 - 21 = 5, and hour 23 gives 3.
        return Math.abs(26 - hour);
    }

    // =========================================================================
    // DATE PARSING
    // =========================================================================

    /**
     * Parse an ISO8601 date string or epoch-millisecond string into a Date.
     * Handles fractional seconds and timezone offsets.
     */
    public static Date parseDate(String isoDate) {
        Locale locale = new Locale(DeviceUtils.getLanguage2());
        // Starts as the current time, so an ISO string that fails to parse yields "now" rather
        // than null. Callers therefore cannot tell a parse failure from a real current timestamp.
        Date date = new Date();
        // A string with no '-' is treated as epoch milliseconds. Long.parseLong throws
        // NumberFormatException for anything non-numeric; that exception is not caught here and
        // reaches the caller.
        if (!isoDate.contains("-")) {
            date = new Date(Long.parseLong(isoDate));
        } else {
            try {
                SimpleDateFormat sdfInput;
                // A '.' marks fractional seconds and selects the pattern with the "SS" field. Both
                // patterns expect the literal 'T' and a "Z" offset after the seconds.
                if (isoDate.contains(".")) {
                    sdfInput = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSZ", locale);
                } else {
                    sdfInput = new SimpleDateFormat(
                            "yyyy-MM-dd'T'HH:mm:ssZ", locale);
                }
                // Only ParseException is caught, and it leaves date at the current time set above.
                date = sdfInput.parse(isoDate);
            } catch (ParseException ignored) {
            }
        }
        return date;
    }

    // =========================================================================
    // HOURLY FORECAST TIME HELPERS
    // =========================================================================

    /**
     * Returns a time pattern string based on AppSettings 12/24-hour preference.
     * 0 = 24h: HH / mm / "" / HH / HH:mm
     * else 12h: h / mm / a / HH / h:mm
     */
    public static String hourPattern(Context context, int style) {
        // Styles with no case keep the empty pattern, and SimpleDateFormat formats an empty
        // pattern to an empty string.
        String pattern = "";
        // Time-format setting 0 selects the 24-hour patterns. In that mode style 2 (the am/pm
        // marker) has no case, so callers receive "" and leave the marker out of their labels.
        if (AppSettings.getTimeFormat(context) == 0) {
            switch (style) {
                case 0: pattern = "HH";   break;
                case 1: pattern = "mm";   break;
                // Style 3 is "HH" in both modes. This lets forecastIndex and resolveIcon parse a
                // 0–23 hour whatever the user's 12/24-hour setting.
                case 3: pattern = "HH";   break;
                case 4: pattern = "HH:mm"; break;
            }
        } else {
            switch (style) {
                case 0: pattern = "h";    break;
                case 1: pattern = "mm";   break;
                case 2: pattern = "a";    break;
                case 3: pattern = "HH";   break;
                case 4: pattern = "h:mm"; break;
            }
        }
        return pattern;
    }

    /**
     * Format an epoch-millisecond string into a human-readable time using the given pattern.
     */
    public static String formatTimestamp(String epochMs, String timeZoneOffset, String pattern) {
        // Any failure, such as a non-numeric epochMs or an invalid pattern, returns "--" instead
        // of throwing. This is why callers check for "--" rather than null.
        try {
            Locale locale = new Locale(DeviceUtils.getLanguage2());
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);

            // A null offset means the device's default zone. Otherwise the offset is appended to
            // "GMT" to build a custom zone ID, so "+05:30" gives "GMT+05:30". TimeZone.getTimeZone
            // falls back to GMT for an ID it cannot parse.
            if (timeZoneOffset == null) {
                sdf.setTimeZone(TimeZone.getDefault());
            } else {
                sdf.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneOffset));
            }
            // The epoch string is converted with Long.valueOf. A non-numeric value throws
            // NumberFormatException, which lands in the catch below.
            return sdf.format(new Date(Long.valueOf(epochMs)));
        } catch (Exception ex) {
            return "--";
        }
    }

    /** Current time at the city in the hourPattern style `idx`; the flag comes from AppSettings. */
    public static String formatForecastTime(Context context, CityData cityData, int idx) {
        // A time-current setting of 0 turns on the device-offset override for location-flagged
        // cities in formatForecastTimeFlag.
        return formatForecastTimeFlag(context, cityData, idx, AppSettings.getTimeCurrent(context) == 0);
    }

    /**
     * Current time at the city in the hourPattern style `idx`, upper-cased.
     * With flag set, a location-flagged city uses the device's current offset.
     */
    public static String formatForecastTimeFlag(Context context, CityData cityData, int idx, boolean flag) {
        String timeString = "--";
        if (cityData == null) {
            return timeString;
        }
        try {
            // Only whether the name is null matters here. With no name, the offset stays null and
            // formatTimestamp falls back to the device zone.
            String cid = cityData.getName();
            Calendar c = Calendar.getInstance();
            // The instant being formatted is the current moment; only the zone and the pattern
            // vary, so the result is the city's current local time in the chosen style.
            String trimmedDateTimeString = String.valueOf(c.getTimeInMillis());
            String timeZoneOffset = (cid == null) ? null : cityData.getLocalTimeOffset(context);
            // For a location-flagged city with flag set, the device's own current offset replaces
            // the stored city offset. Pattern "Z" gives a form such as "+0200", which
            // formatTimestamp turns into the zone ID "GMT+0200".
            if (CityStore.isLocationFlagged(cityData) && flag) {
                Date dCurrentTime = c.getTime();
                SimpleDateFormat sdfOffset = new SimpleDateFormat("Z");
                timeZoneOffset = sdfOffset.format(dCurrentTime);
            }
            String fcTextTmp = formatTimestamp(
                    trimmedDateTimeString, timeZoneOffset, hourPattern(context, idx));
            // Upper-casing affects letters such as the am/pm marker from style 2; digits from the
            // other styles are unchanged.
            if (fcTextTmp != null) {
                fcTextTmp = fcTextTmp.toUpperCase();
            }
            // formatTimestamp already maps its errors to "--", and that placeholder passes through
            // the upper-casing unchanged.
            timeString = "" + fcTextTmp;
        } catch (Exception ignored) {
        }
        return timeString;
    }

    /** Today's date at the city, formatted with the given pattern. */
    public static String formatForecastDay(Context context, CityData cityData, String pattern) {
        return formatDayAt(context, cityData, pattern, 0);
    }

    /** The date `dayAhead` days from now at the city, formatted with the given pattern. */
    public static String formatDayAt(Context context, CityData cityData, String pattern, int dayAhead) {
        // Returns a single space, not "--", when the city is null or formatting fails. dayLabel
        // passes this through, so it never matches a real date label.
        String dayText = " ";
        try {
            if (cityData == null) {
                return " ";
            }
            // Each day ahead adds 86,400,000 ms (86,400 s × 1,000) to the current time, so
            // dayAhead 1 gives tomorrow's date at the city's offset. The text is then title-cased,
            // and any ".." in it is collapsed to ".".
            String locale_format = DeviceUtils.toTitleCase(
                    formatTimestamp(
                            String.valueOf((86400 * dayAhead * 1000) + Calendar.getInstance().getTimeInMillis()),
                            cityData.getLocalTimeOffset(context),
                            pattern))
                    .replace("..", ".");
            dayText = "" + locale_format;
        } catch (Exception ignored) {
        }
        return dayText;
    }

    // =========================================================================
    // FORMATDATE (widget date/time spans)
    // =========================================================================

    /**
     * Reformat an ISO8601 date string into a locale-formatted string, shifted by dateOffset
     * milliseconds, in the given GMT offset.
     */
    public static String formatDate(
            String pattern, String isoDate, String timeZoneOffset, long dateOffset, Context context) {
        // Passing a null paint skips the weekday check, so only the formatted text is produced.
        return formatDateColored(pattern, isoDate, timeZoneOffset, dateOffset, context, null);
    }

    /**
     * Like formatDate; if a paint is given, it is colored for weekend days
     * according to AppSettings.getWeekends().
     */
    public static String formatDateColored(
            String pattern,
            String isoDate,
            String timeZoneOffset,
            long dateOffset,
            Context context,
            Paint textPaint) {
        // The output locale comes from the device language, so month and weekday names follow it.
        Locale locale = new Locale(DeviceUtils.getLanguage2());
        SimpleDateFormat sdfOutput = new SimpleDateFormat(pattern, locale);
        // The offset string is appended to "GMT". The output zone is therefore fixed at that
        // offset and follows no daylight-saving rules of its own.
        sdfOutput.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneOffset));
        // The ISO string is parsed to an instant and then shifted by dateOffset milliseconds.
        // Daily callers pass idx × 86,400,000 to step whole days from one base entry.
        Long tsLong = (parseDate(isoDate)).getTime() + dateOffset;
        Date dActualDate = new Date(tsLong);

        // Apply weekend coloring if paint is available
        if (textPaint == null) {
            // With no paint to color, the weekday computation below is not needed.
            return sdfOutput.format(dActualDate);
        }

        // A calendar set to the same GMT offset gives the weekday as seen at the city. Near
        // midnight this can differ from the device's weekday.
        Calendar actualTimeStamp = new GregorianCalendar();
        actualTimeStamp.setTimeZone(TimeZone.getTimeZone("GMT" + timeZoneOffset));
        actualTimeStamp.setTimeInMillis(tsLong);
        // Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7, so the tests below read
        // 1 as Sunday, 6 as Friday and 7 as Saturday.
        int day = actualTimeStamp.get(Calendar.DAY_OF_WEEK);
        int weekendC = Color.argb(255, 255, 87, 107);
        int textC = Color.argb(255, 255, 255, 255);

        // Weekend setting 0, and any value without a case (through default, which falls into case
        // 0), marks Saturday and Sunday. Setting 1 marks Friday and Saturday; setting 2 marks
        // Friday through Sunday. The caller's paint is changed in place, and weekdays reset it to
        // opaque white, so a weekend color never carries over to the next label.
        switch (AppSettings.getWeekends(context)) {
            default:
            case 0: {
                if ((day == 1) || (day == 7)) {
                    textPaint.setColor(weekendC);
                } else {
                    textPaint.setColor(textC);
                }
                break;
            }
            case 1: {
                if ((day == 7) || (day == 6)) {
                    textPaint.setColor(weekendC);
                } else {
                    textPaint.setColor(textC);
                }
                break;
            }
            case 2: {
                if ((day == 1) || (day == 7) || (day == 6)) {
                    textPaint.setColor(weekendC);
                } else {
                    textPaint.setColor(textC);
                }
                break;
            }
        }

        return sdfOutput.format(dActualDate);
    }

    /** Local hour of the first hourly forecast entry, or -1. */
    private static int localHourIndex(CityData cityData, Context context) {
        // Returns -1 for a missing city, an empty list, or any failure such as an entry without
        // "iso8601". forecastIndex's modulo loop accepts -1 as a starting hour.
        int result = -1;
        if (cityData == null) return result;
        ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
        if (forecast48 == null || forecast48.size() == 0) return result;
        try {
            String iso = forecast48.get(0).get("iso8601");
            // The first entry's instant is formatted as "HH" in the city's offset and parsed, so
            // an entry at 07:00 local time gives 7.
            result = Integer.parseInt(formatDate("HH", iso, cityData.getLocalTimeOffset(context), 0, context));
        } catch (Exception ignored) {}
        return result;
    }

    // =========================================================================
    // WIND TEXT (abbreviation, e.g. "NNW")
    // =========================================================================

    /** Current wind abbreviation, or the hourly one for the current hour. */
    public static String windText(Context context, CityData cityData) {
        if (cityData == null) {
            return "";
        }
        try {
            // The current abbreviation is returned only when current conditions are preferred and
            // it is not one of the placeholders "-", "--" or "".
            String result = cityData.getWindShort();
            int forecastIndex;
            ArrayList<HashMap<String, String>> hourly;
            if (IconMapper.useCurrentConditions(context, cityData)
                    && (result != null)
                    && !result.equalsIgnoreCase("-")
                    && !result.equalsIgnoreCase("")
                    && !result.equalsIgnoreCase("--")) {
                return result;
            }
            // Otherwise the hourly entry for the city's current hour is read. An index past the
            // end of the list throws, and the catch returns "".
            forecastIndex = forecastIndex(context, cityData);
            hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("wind_short");
                if ((val != null)
                        && !val.equalsIgnoreCase("")
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")) {
                    return val;
                }
            }
            // An empty string, not "--", signals that no wind text exists; windTextUpper passes it
            // on as "".
            return "";
        } catch (Exception exc) {
            return "";
        }
    }

    /** Formatted wind speed, current or from the hourly forecast. */
    public static String windSpeed(Context cont, CityData cityData) {
        return formatWindSpeed(cont, cityData, IconMapper.useCurrentConditions(cont, cityData));
    }

    /**
     * Formatted wind speed. With preferCurrent the current value is used when present,
     * otherwise the hourly value for the current hour.
     */
    private static String formatWindSpeed(Context context, CityData cityData, boolean preferCurrent) {
        if (cityData == null) {
            return "--";
        }
        try {
            // The current value is formatted before the placeholder test. The test therefore sees
            // WindFormatter's output ("--" or "-") rather than the raw stored speed.
            String result = WeatherFormatter.WindFormatter.formatWindSpeed(cityData.getWindSpeed(), context);
            int forecastIndex;
            ArrayList<HashMap<String, String>> hourly;
            if (preferCurrent && !result.equalsIgnoreCase("--") && !result.equalsIgnoreCase("-")) {
                return result;
            }
            // Fallback to the hourly entry for the current hour. It is reached when current values
            // are not preferred or the formatted current speed is a placeholder.
            forecastIndex = forecastIndex(context, cityData);
            hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                // The raw hourly "wind_speed" goes through the same WindFormatter, so both paths
                // return the same display format.
                String val = WeatherFormatter.WindFormatter.formatWindSpeed(
                        hourly.get(forecastIndex).get("wind_speed"), context);
                if ((val != null) && !val.equalsIgnoreCase("-") && !val.equalsIgnoreCase("--")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // UV INDEX
    // =========================================================================

    public static String uvIndex(Context context, CityData cityData) {
        // Reads the UV index for the city's current hour from the hourly list only, returning the
        // raw string. A null city, a placeholder, an empty list or an out-of-range index gives
        // "--". An empty string is not filtered here and is returned as is.
        if (cityData == null) {
            return "--";
        }
        try {
            int forecastIndex = forecastIndex(context, cityData);
            ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("uv_index");
                if ((val != null)
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // GEOMAG
    // =========================================================================

    public static String geomagnetic(Context context, CityData cityData) {
        // Same hourly lookup as uvIndex, for the "geomag" key, with the same "--" results for
        // missing data.
        if (cityData == null) {
            return "--";
        }
        try {
            int forecastIndex = forecastIndex(context, cityData);
            ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("geomag");
                if ((val != null)
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // AIR QUALITY
    // =========================================================================

    /** Air quality, if an hourly entry falls on today's date. */
    public static String airQuality(Context context, CityData cityData) {
        if (cityData == null) {
            return "--";
        }
        try {
            // Today's label uses the device's default zone and locale with "d MMMM". Each entry's
            // label comes from Clock.formatDateColored in the city's offset. Matching ignores
            // case, and, since the pattern has no year, the year too.
            String todayLabel =
                    new SimpleDateFormat("d MMMM").format(new Date());
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast48();
            // A null list throws NullPointerException on size() and ends in the "--" catch. Null
            // entries are skipped.
            for (int i = 0; (i < forecast.size()); i++) {
                HashMap<String, String> dayData = forecast.get(i);
                if (dayData == null) {
                    continue;
                }
                if (Clock.formatDateColored(
                                "d MMMM",
                                dayData.get("iso8601"),
                                cityData.getLocalTimeOffset(context),
                                0,
                                context,
                                null)
                        .equalsIgnoreCase(todayLabel)) {
                    // The first entry that falls on today returns the city-level air quality
                    // value, not a value stored in that entry.
                    return cityData.getAirQuality();
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // TEMPERATURE
    // =========================================================================

    private static String temperatureText(Context context, CityData cityData) {
        // Current conditions are preferred only when IconMapper says so; otherwise
        // temperatureValue goes straight to the hourly list.
        return temperatureValue(context, cityData, IconMapper.useCurrentConditions(context, cityData));
    }

    /**
     * Here shouldFormat decides whether the current temperature may be used. When it is false, or
     * the current value is null, "--", "-" or "", the raw hourly "temperature" at forecastIndex is
     * returned. Unit formatting happens later in temperatureFormatted.
     */
    private static String temperatureValue(Context context, CityData cityData, boolean shouldFormat) {
        if (cityData == null) {
            return "--";
        }
        try {
            String result = cityData.getTemperature();
            if (shouldFormat
                    && (result != null)
                    && !result.equalsIgnoreCase("--")
                    && !result.equalsIgnoreCase("-")
                    && !result.equalsIgnoreCase("")) {
                return result;
            }
            int forecastIndex = forecastIndex(context, cityData);
            ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("temperature");
                if ((val != null)
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")
                        && !val.equalsIgnoreCase("")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // DEW POINT
    // =========================================================================

    private static String dewPointText(Context context, CityData cityData) {
        // Delegates with the same current-versus-hourly choice used for temperature.
        return dewPointValue(context, cityData, IconMapper.useCurrentConditions(context, cityData));
    }

    /**
     * Follows the same current-then-hourly fallback as temperatureValue, using getDewPoint and the
     * hourly "dew_point" key. The result is raw; dewPointFormatted applies the unit conversion.
     */
    private static String dewPointValue(Context context, CityData cityData, boolean shouldFormat) {
        if (cityData == null) {
            return "--";
        }
        try {
            String result = cityData.getDewPoint();
            if (shouldFormat
                    && (result != null)
                    && !result.equalsIgnoreCase("--")
                    && !result.equalsIgnoreCase("-")
                    && !result.equalsIgnoreCase("")) {
                return result;
            }
            int forecastIndex = forecastIndex(context, cityData);
            ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("dew_point");
                if ((val != null)
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")
                        && !val.equalsIgnoreCase("")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // COMFORT
    // =========================================================================

    private static String comfortText(Context context, CityData cityData) {
        // Delegates with the same current-versus-hourly choice used for temperature.
        return comfortValue(context, cityData, IconMapper.useCurrentConditions(context, cityData));
    }

    /**
     * Follows the same current-then-hourly fallback as temperatureValue, using getComfort and the
     * hourly "comfort" key. The result is raw; comfortFormatted applies the unit conversion.
     */
    private static String comfortValue(Context context, CityData cityData, boolean shouldFormat) {
        if (cityData == null) {
            return "--";
        }
        try {
            String result = cityData.getComfort();
            if (shouldFormat
                    && (result != null)
                    && !result.equalsIgnoreCase("--")
                    && !result.equalsIgnoreCase("-")
                    && !result.equalsIgnoreCase("")) {
                return result;
            }
            int forecastIndex = forecastIndex(context, cityData);
            ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
            if ((hourly != null) && (hourly.size() > 0)) {
                String val = hourly.get(forecastIndex).get("comfort");
                if ((val != null)
                        && !val.equalsIgnoreCase("-")
                        && !val.equalsIgnoreCase("--")
                        && !val.equalsIgnoreCase("")) {
                    return val;
                }
            }
            return "--";
        } catch (Exception exc) {
            return "--";
        }
    }

    // =========================================================================
    // HOURLY INDEX
    // =========================================================================

    /**
     * Index of the hourly forecast entry for the city's current hour,
     * counted from the hour of the first entry (0 if there is none before it).
     */
    public static int forecastIndex(Context context, CityData cityData) {
        // Style 3 is "HH" in both 12- and 24-hour modes, so this is the city's current hour, 0–23.
        // The "--" placeholder (null city or a formatting error) counts as hour 0.
        String hour = formatForecastTime(context, cityData, 3);
        int nextHour;
        if (!hour.equalsIgnoreCase("--")) {
            nextHour = Integer.parseInt(hour);
        } else {
            nextHour = 0;
        }
        // firstHour is the local hour of entry 0, or -1 when that hour cannot be determined.
        int firstHour = localHourIndex(cityData, context);
        // Counting runs to the hour after the current one and subtracts one at the end, so the
        // result is the index of the entry for the current hour. Example: current hour 9, first
        // entry at 7 gives target 10, three steps (7→8→9→10), and a result of 2, the entry for 9.
        nextHour++;
        int targetHour = nextHour % 24;
        int steps = 0;
        // firstHour starts in -1..23 and wraps modulo 24 while targetHour is in 0..23, so the loop
        // takes at most 24 steps. With firstHour -1 the count is target + 1, so the returned index
        // equals the current hour.
        for (; firstHour != targetHour; firstHour++, firstHour %= 24) {
            steps++;
        }
        // If the first entry is already one hour past now (zero steps), the pre-decrement gives -1
        // and the index is clamped to 0.
        return --steps >= 0 ? steps : 0;
    }

    // =========================================================================
    // NESTED: RoundedDrawer
    // =========================================================================

    /**
     * Static canvas-drawing helpers for rounded rectangles.
     * API 19 and later use Path.op; earlier versions draw the parts separately.
     */
    public static class RoundedDrawer {

        /** Rounded rect with a darker band of height `mod` at the bottom. */
        public static void drawShadowedRect(
                Context context, Canvas canvas, int width, int height, int radius, int alpha, int mod) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The upper fill uses half the given alpha and the bottom band 81% of it, truncated to
            // int. For example, alpha 200 gives 100 for the upper part and 162 for the darker
            // band.
            int aFull = (int) (alpha * 0.50f);
            int aFull2 = (int) (alpha * 0.81f);

            // Path.op exists only from API level 19, so older devices take the branch that draws
            // the two parts separately.
            if (Build.VERSION.SDK_INT >= 19) {

                // Upper part (without the bottom band)
                Path rectF = buildRoundedPath(
                        0, 0, width, height - mod, radius, radius, true, true, true, true);

                // XOR of the full rounded rect with the upper rounded rect leaves the bottom band
                // plus the slivers beside the upper rect's rounded lower corners. That region is
                // filled first at the darker alpha.
                Path rectF2 = buildRoundedPath(
                        0, 0, width, height, radius, radius, true, true, true, true);
                Path pathXOR = new Path();
                pathXOR.op(rectF2, rectF, Path.Op.XOR);
                paint.setARGB(aFull2, 0, 0, 0);
                canvas.drawPath(pathXOR, paint);

                // The upper part is drawn second, at the lighter alpha, with all four corners
                // rounded.
                paint.setARGB((int) (aFull), 0, 0, 0);
                canvas.drawPath(rectF, paint);
            } else {
                // Upper part with rounded top corners only
                Path rectF = buildRoundedPath(
                        0, 0, width, height - mod, radius, radius, true, true, false, false);
                // Bottom band with rounded bottom corners only
                Path rectF2 = buildRoundedPath(
                        0, height - mod, width, height, radius, radius, false, false, true, true);
                // Below API 19 the band and the upper part meet at height - mod with square edges.
                // buildRoundedPath clamps the band's vertical radius to mod / 2, so mod 10 with
                // radius 16 gives a vertical radius of 5.
                paint.setARGB(aFull2, 0, 0, 0);
                canvas.drawPath(rectF2, paint);

                paint.setARGB(aFull, 0, 0, 0);
                canvas.drawPath(rectF, paint);
            }
        }

        /** Filled rounded rect. */
        public static void drawRoundedRect(
                Context context, Canvas canvas, int width, int height, int radius, int alpha) {
            drawRoundedRectFlags(context, canvas, width, height, radius, alpha, true, true, true, true);
        }

        /** Filled rounded rect; each flag selects whether that corner is rounded. */
        public static void drawRoundedRectFlags(
                Context context,
                Canvas canvas,
                int width,
                int height,
                int radius,
                int alpha,
                boolean topLeft,
                boolean topRight,
                boolean bottomRight,
                boolean bottomLeft) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // alpha is taken as given and passed to setARGB, whose alpha channel expects 0–255.
            float alphaF = alpha;

            // Both branches fill the same outline with black at the given alpha.
            if (Build.VERSION.SDK_INT >= 19) {
                Path path = buildRoundedPath(0, 0, width, height, radius, radius,
                        topLeft, topRight, bottomRight, bottomLeft);
                canvas.drawPath(new Path(), paint);
                paint.setARGB((int) (alphaF), 0, 0, 0);
                canvas.drawPath(path, paint);
            } else {
                Path path = buildRoundedPath(0, 0, width, height, radius, radius,
                        topLeft, topRight, bottomRight, bottomLeft);
                paint.setARGB((int) (alphaF), 0, 0, 0);
                canvas.drawPath(path, paint);
            }
        }

        /**
         * Builds the outline counter-clockwise, starting on the right edge just below the
         * top-right corner. It goes through the top-right corner, the top edge, top-left, the left
         * edge, bottom-left, the bottom edge, bottom-right and back up the right edge. Each flag
         * chooses a curved or square corner.
         */
        private static Path buildRoundedPath(
                float left,
                float top,
                float right,
                float bottom,
                float radX,
                float radY,
                boolean topLeft,
                boolean topRight,
                boolean bottomRight,
                boolean bottomLeft) {

            Path path = new Path();

            // Clamp radii to valid range
            if (radX < 0) radX = 0;
            if (radY < 0) radY = 0;
            float w = right - left;
            float h = bottom - top;
            // Radii are clamped to between zero and half the side, so the straight segments never
            // get a negative length. Width 100, height 40 and radius 30 give radX 30, radY 20, a
            // 40-unit top edge and a zero-length side edge.
            if (radX > w / 2) radX = (float) (w / 2);
            if (radY > h / 2) radY = (float) (h / 2);

            float widthMinusCorners = (w - (2 * radX));
            float heightMinusCorners = (h - (2 * radY));

            // Every later move is relative. The outline returns to this start point because each
            // edge and corner pair adds up to exactly the width and the height.
            path.moveTo(right, (float) (top + radY));

            if (topRight) {
                // A rounded corner is one quadratic curve whose control point is the corner
                // itself. A square corner goes to the corner and then along the next edge, which
                // covers the same displacement (-radX, -radY), so either choice keeps the outline
                // aligned.
                path.rQuadTo(0, (float) -radY, (float) -radX, (float) -radY);
            } else {
                path.rLineTo(0, (float) -radY);
                path.rLineTo((float) -radX, 0);
            }

            // The top edge spans the width left between the two corner radii.
            path.rLineTo((float) -widthMinusCorners, 0);

            if (topLeft) {
                path.rQuadTo((float) -radX, 0, (float) -radX, (float) radY);
            } else {
                path.rLineTo((float) -radX, 0);
                path.rLineTo(0, (float) radY);
            }

            // The left edge spans the height left between the top and bottom radii; it is zero
            // when radY was clamped to half the height.
            path.rLineTo(0, (float) heightMinusCorners);

            if (bottomLeft) {
                path.rQuadTo(0, (float) radY, (float) radX, (float) radY);
            } else {
                path.rLineTo(0, (float) radY);
                path.rLineTo((float) radX, 0);
            }

            path.rLineTo((float) widthMinusCorners, 0);

            if (bottomRight) {
                path.rQuadTo((float) radX, 0, (float) radX, (float) -radY);
            } else {
                path.rLineTo((float) radX, 0);
                path.rLineTo(0, (float) -radY);
            }

            path.rLineTo(0, (float) -heightMinusCorners);

            // Closing joins the end of the right edge back to the start point, which coincides
            // with it after the relative moves.
            path.close();
            return path;
        }
    }

    // =========================================================================
    // INNER UTILITY CLASS: Icon Mapper
    // =========================================================================

    private static class IconMapper {

        /**
         * Whether current conditions are preferred over the hourly forecast.
         * The result depends only on AppSettings.getTempProvider().
         */
        public static boolean useCurrentConditions(Context context, CityData cityData) {
            // Cities not flagged as the device location go straight to the temperature-provider
            // setting, where 0 means current conditions are preferred.
            if (!CityStore.isLocationFlagged(cityData)) {
                return (AppSettings.getTempProvider(context) == 0);
            }

            // For a flagged city the coordinates are parsed and the device's best location is
            // read. Any Exception or OutOfMemoryError, such as a null location or an unparsable
            // latitude, is swallowed, and the same provider setting then decides.
            try {
                double cityLat  = Double.valueOf(cityData.getLatitude());
                double cityLong = Double.valueOf(cityData.getLongitude());

                Location location  = DataUpdateService.getBestLocation();
                double deviceLat   = location.getLatitude();
                double deviceLong  = location.getLongitude();

                // Haversine distance between the city and the device; computed but not used.
                double GPS  = Math.PI * cityLat  / 180.0;
                double DEV  = Math.PI * deviceLat / 180.0;
                double asi  = Math.PI * cityLong  / 180.0;
                double coss = Math.PI * deviceLong / 180.0;
                double earthDist = 6378.137;

                double dpa1 = (Math.sin((DEV - GPS) / 2.0) * Math.sin((DEV - GPS) / 2.0))
                        + ((Math.cos(GPS) * Math.cos(DEV)) *
                           (Math.sin((coss - asi) / 2.0) * Math.sin((coss - asi) / 2.0)));
                double dv = 2.0 * Math.atan2(Math.sqrt(dpa1), Math.sqrt(1.0 - dpa1));

                dv = earthDist * dv * 1000.0; // meters

            } catch (Exception | OutOfMemoryError ignored) {
            }

            return (AppSettings.getTempProvider(context) == 0);
        }

        /** Extract the trailing "±HH:mm" or "±HHmm" offset from an ISO8601 string. */
        public static String trimTimeSuffix(String isoTime) {
            // The last six characters hold the "+HH:mm" form when the offset has a colon.
            // Otherwise the last five are the "+HHmm" form, so "…T10:45+0200" gives "+0200". A
            // string shorter than six characters throws StringIndexOutOfBoundsException.
            String tmp = isoTime.substring(isoTime.length() - 6);
            if (!tmp.contains(":")) {
                tmp = isoTime.substring(isoTime.length() - 5);
            }
            return tmp;
        }

        /** Replace a night-time icon name with its day-time counterpart. */
        public static String toDayIcon(String nightValue) {
            // null becomes the no-report icon. Names not listed, including every day name, are
            // returned unchanged.
            if (nightValue == null) {
                nightValue = "cw_no_report_icon";
            } else if (nightValue.equalsIgnoreCase("night_c")) {
                nightValue = "sunny";
            } else if (nightValue.equalsIgnoreCase("night_clear")) {
                nightValue = "sunny";
            } else if (nightValue.equalsIgnoreCase("night_high_clouds")) {
                nightValue = "high_clouds";
            } else if (nightValue.equalsIgnoreCase("night_mc")) {
                nightValue = "mostly_cloudy";
            } else if (nightValue.equalsIgnoreCase("night_mostly_clear")) {
                nightValue = "mostly_sunny";
            } else if (nightValue.equalsIgnoreCase("night_mostly_cloudy")) {
                nightValue = "cloudy";
            } else if (nightValue.equalsIgnoreCase("night_partly_cloudy")) {
                nightValue = "partly_cloudy";
            } else if (nightValue.equalsIgnoreCase("night_sprinkles")) {
                nightValue = "sprinkles";
            } else if (nightValue.equalsIgnoreCase("night_thunderstorms")) {
                nightValue = "tstorms";
            }
            return nightValue;
        }

        /** Replace a day-time icon name with its night-time counterpart. */
        public static String toNightIcon(String dayValue) {
            // null becomes the no-report icon, as do early_fog and sandstorm. Names not listed,
            // including night names, are returned unchanged.
            if (dayValue == null) {
                dayValue = "cw_no_report_icon";
            } else if (dayValue.equalsIgnoreCase("cloudy")) {
                dayValue = "night_mostly_cloudy";
            } else if (dayValue.equalsIgnoreCase("early_fog")) {
                dayValue = "cw_no_report_icon";
            } else if (dayValue.equalsIgnoreCase("high_clouds")) {
                dayValue = "night_high_clouds";
            } else if (dayValue.equalsIgnoreCase("mostly_cloudy")) {
                dayValue = "night_mostly_cloudy";
            } else if (dayValue.equalsIgnoreCase("mostly_sunny")) {
                dayValue = "night_mostly_clear";
            } else if (dayValue.equalsIgnoreCase("partly_cloudy")) {
                dayValue = "night_partly_cloudy";
            } else if (dayValue.equalsIgnoreCase("passing_clouds")) {
                dayValue = "night_high_clouds";
            } else if (dayValue.equalsIgnoreCase("sandstorm")) {
                dayValue = "cw_no_report_icon";
            } else if (dayValue.equalsIgnoreCase("showers")) {
                dayValue = "night_sprinkles";
            } else if (dayValue.equalsIgnoreCase("sprinkles")) {
                dayValue = "night_sprinkles";
            } else if (dayValue.equalsIgnoreCase("sunny")) {
                dayValue = "night_clear";
            } else if (dayValue.equalsIgnoreCase("tstorms")) {
                dayValue = "night_thunderstorms";
            }
            return dayValue;
        }
    }

    // =========================================================================
    // PUBLIC INNER CLASS: Weather Display
    // =========================================================================

    /**
     * Pre-formatted strings for the weather widget views.
     */
    public static class WeatherDisplay {

        // =====================================================================
        // DAY LOOKUP
        // =====================================================================

        /** Date ("d MMMM") `idx` days from now at the city. */
        public static String dayLabel(Context cont, CityData cityData, int idx) {
            // formatDayAt already returns " " for a null city or a formatting failure. That value
            // never matches a real date label in todayIndex or tomorrowIndex.
            String dayLabel = "";
            try {
                dayLabel = formatDayAt(cont, cityData, "d MMMM", idx);
            } catch (Exception ignored) {
            }
            return dayLabel;
        }

        /** Date ("d MMMM") of the first daily forecast entry shifted by `idx` days. */
        public static String dayDate(Context context, CityData cityData, int idx) {
            // Stays null when the daily list is missing or empty or the base entry has no date;
            // todayIndex and tomorrowIndex skip null labels. Each idx adds idx × 86,400,000 ms to
            // entry 0's date, so these labels assume the daily entries are consecutive days.
            String dayLabel = null;
            try {
                String isoDate = cityData.getForecast15().get(0).get("iso8601");
                dayLabel = Clock.formatDateColored(
                        "d MMMM", isoDate, cityData.getLocalTimeOffset(context), 86400 * idx * 1000, context, null);
            } catch (Exception ignored) {
            }
            return dayLabel;
        }

        /** Index of today's entry in the daily forecast, or -1. */
        public static int todayIndex(Context context, CityData cityData) {
            int todayIndex = -1;
            try {
                // Today's label is the current date at the city. Each daily slot is labelled from
                // entry 0's date plus i days, and the first match wins. Comparison ignores case
                // and, since the pattern has no year, the year.
                String todayLabel = dayLabel(context, cityData, 0);
                // A null city or daily list throws here, and the catch leaves -1.
                int fcCount = cityData.getForecast15().size();
                for (int i = 0; (i < fcCount); i++) {
                    String dayDate = dayDate(context, cityData, i);
                    if ((todayLabel != null)
                            && (dayDate != null)
                            && todayLabel.equalsIgnoreCase(dayDate)) {
                        todayIndex = i;
                        break;
                    }
                }
            } catch (Exception ignored) {
            }
            return todayIndex;
        }

        /** Index of tomorrow's entry in the daily forecast, or -1. */
        public static int tomorrowIndex(Context context, CityData cityData) {
            int tomorrowIndex = -1;
            try {
                int fcCount = cityData.getForecast15().size();
                // Tomorrow's label is the city date one day ahead. Only indexes 0 to fcCount - 2
                // are tested, so the last daily entry is never returned as tomorrow.
                String tomorrowLabel = dayLabel(context, cityData, 1);
                int i = 0;
                while (i < (fcCount - 1)) {
                    String dayDate = dayDate(context, cityData, i);
                    if ((tomorrowLabel != null)
                            && (dayDate != null)
                            && tomorrowLabel.equalsIgnoreCase(dayDate)) {
                        return i;
                    }
                    i++;
                }
            } catch (Exception ignored) {
            }
            return tomorrowIndex;
        }

        // =====================================================================
        // TOMORROW
        // =====================================================================

        /** Icon name for tomorrow's forecast entry. */
        public static String tomorrowIcon(Context context, CityData cityData) {
            // When no entry matches, tomorrowIndex returns -1. dailyIcon then throws on get(-1)
            // inside its own try and returns "empty".
            return WeatherDisplay.dailyIcon(cityData, tomorrowIndex(context, cityData));
        }

        public static String tomorrowDescription(Context context, CityData cityData) {
            int tomorrowIndex = tomorrowIndex(context, cityData);
            // Unlike the other tomorrow accessors, this one tests for -1 before the daily lookup
            // and returns "--" directly.
            return tomorrowIndex == -1
                    ? "--"
                    : WeatherDisplay.dailyDescriptionText(context, cityData, tomorrowIndex);
        }

        /** Tomorrow's high temperature. */
        public static String tomorrowHighTemp(Context context, CityData cityData, boolean convert) {
            // With no match, -1 passes the size check in dailyHighTemp, get(-1) throws, and the
            // catch returns "--".
            return WeatherDisplay.dailyHighTemp(context, cityData, tomorrowIndex(context, cityData), convert);
        }

        /** Tomorrow's low temperature. */
        public static String tomorrowLowTemp(Context context, CityData cityData, boolean convert) {
            return WeatherDisplay.dailyLowTemp(context, cityData, tomorrowIndex(context, cityData), convert);
        }

        /** Tomorrow's precipitation probability. */
        public static String tomorrowPrecipProb(Context context, CityData cityData) {
            // With no match, get(-1) throws inside dailyPrecipProb's try, which yields "--".
            return WeatherDisplay.dailyPrecipProb(cityData, tomorrowIndex(context, cityData));
        }

        /** Tomorrow's formatted wind speed. */
        public static String tomorrowWindSpeed(Context context, CityData cityData) {
            // With no match, dailyWindSpeed's catch turns the failed get(-1) into "0".
            return WeatherDisplay.dailyWindSpeed(context, cityData, tomorrowIndex(context, cityData));
        }

        /** Tomorrow's short wind text. */
        public static String tomorrowWindText(Context context, CityData cityData) {
            // When no entry matches, dailyWindShort yields "". StringUtils.capitalize leaves ""
            // and null unchanged and upper-cases only the first character otherwise.
            return org.apache.commons.lang3.StringUtils.capitalize(
                    WeatherDisplay.dailyWindShort(context, cityData, tomorrowIndex(context, cityData)));
        }

        /** Tomorrow's long wind text. */
        public static String tomorrowWindLong(Context context, CityData cityData) {
            return org.apache.commons.lang3.StringUtils.capitalize(
                    WeatherDisplay.dailyWindLong(context, cityData, tomorrowIndex(context, cityData)));
        }

        public static String tomorrowPressure(Context context, CityData cityData) {
            return WeatherFormatter.formatDayPressure(cityData, context, tomorrowIndex(context, cityData));
        }

        // =====================================================================
        // TODAY
        // =====================================================================

        /** Icon name for today's forecast entry. */
        public static String todayIconName(Context context, CityData cityData) {
            return WeatherDisplay.dailyIcon(cityData, todayIndex(context, cityData));
        }

        /** Description text for today's forecast entry. */
        public static String todayDescription(Context context, CityData cityData) {
            // todayIndex runs twice, and each run rescans and reformats every daily label. A null
            // city already makes todayIndex return -1, so the first test catches that case before
            // the null check.
            return (todayIndex(context, cityData) == -1 || cityData == null)
                    ? "--"
                    : WeatherDisplay.dailyDescriptionText(context, cityData, todayIndex(context, cityData));
        }

        /** Today's high temperature. */
        public static String todayHighTemp(Context context, CityData cityData, boolean convert) {
            // A -1 index from todayIndex leads dailyHighTemp to "--".
            return WeatherDisplay.dailyHighTemp(context, cityData, todayIndex(context, cityData), convert);
        }

        /** High temperature of the entry before today's. */
        public static String yesterdayHighTemp(Context context, CityData cityData, boolean convert) {
            // Returns "--" when today's index is 0 or -1. The index then becomes -1 or -2, and the
            // lookup throws inside dailyHighTemp's try.
            return WeatherDisplay.dailyHighTemp(context, cityData, todayIndex(context, cityData) - 1, convert);
        }

        /** Today's precipitation probability. */
        public static String todayPrecipProb(Context context, CityData cityData) {
            // A -1 index from todayIndex leads dailyPrecipProb to "--".
            return WeatherDisplay.dailyPrecipProb(cityData, todayIndex(context, cityData));
        }

        /** Today's formatted wind speed. */
        public static String todayWindSpeed(Context context, CityData cityData) {
            // A -1 index from todayIndex leads dailyWindSpeed to "0".
            return WeatherDisplay.dailyWindSpeed(context, cityData, todayIndex(context, cityData));
        }

        /** Today's short wind text. */
        public static String todayWindText(Context context, CityData cityData) {
            return org.apache.commons.lang3.StringUtils.capitalize(
                    WeatherDisplay.dailyWindShort(context, cityData, todayIndex(context, cityData)));
        }

        /** Today's long wind text. */
        public static String todayWindLong(Context context, CityData cityData) {
            return org.apache.commons.lang3.StringUtils.capitalize(
                    WeatherDisplay.dailyWindLong(context, cityData, todayIndex(context, cityData)));
        }

        public static String todayPressure(Context context, CityData cityData) {
            return WeatherFormatter.formatDayPressure(cityData, context, todayIndex(context, cityData));
        }

        // =====================================================================
        // DAY LABELS
        // =====================================================================

        /** Short weekday label ("EEE") for the daily slot at idx. */
        public static String dayLabelShort(Context context, CityData cityData, int idx) {
            // A null paint skips weekend coloring, so only the weekday text is returned.
            return dayLabelColored(context, cityData, idx, null);
        }

        /** Short weekday label ("EEE") for the daily slot at idx, coloring the paint for weekends. */
        public static String dayLabelColored(Context context, CityData cityData, int idx, Paint textPaint) {
            return formatDayColored(context, cityData, idx, textPaint, "EEE");
        }

        /**
         * Date of the first daily forecast entry shifted by `idx` days, formatted with the
         * given pattern via formatDateColored().
         */
        public static String formatDayColored(Context context, CityData cityData, int idx, Paint textPaint, String pattern) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            // The size check uses idx, but the date comes from entry 0 shifted by idx days. An idx
            // at or beyond the list size therefore returns "--" even though a date could be
            // computed for it.
            if ((forecast15 == null) || (forecast15.size() <= idx)) {
                return "--";
            }
            try {
                String isoDate = forecast15.get(0).get("iso8601");
                // idx × 86,400,000 ms steps whole days from entry 0. textPaint, when given, is
                // recolored for weekends by formatDateColored.
                return formatDateColored(
                        pattern,
                        isoDate,
                        cityData.getLocalTimeOffset(context),
                        86400 * idx * 1000,
                        context,
                        textPaint);
            } catch (Exception ignored) {
                return "--";
            }
        }

        // =====================================================================
        // TIME LABELS
        // =====================================================================

        /**
         * Returns "Night", "Morning", "Afternoon", or "Evening" for the slot hours 2, 8, 14 and 20;
         * an empty string for other hours.
         */
        public static String timeOfDayLabel(int idx, Context cont) {
            // idx is reduced modulo 24 so hour counts past a day map back: 26 gives 2 and the
            // night label. A negative idx keeps a negative remainder and gets "".
            int idx2 = idx % 24;
            if (idx2 == SLOT_NIGHT) {
                return cont.getResources().getString(ResourceLookup.getStringId(cont, "widget_night"));
            } else if (idx2 == SLOT_MORNING) {
                return cont.getResources().getString(ResourceLookup.getStringId(cont, "widget_morning"));
            } else if (idx2 == SLOT_AFTERNOON) {
                return cont.getResources().getString(ResourceLookup.getStringId(cont, "widget_afternoon"));
            } else if (idx2 == SLOT_EVENING) {
                return cont.getResources().getString(ResourceLookup.getStringId(cont, "widget_evening"));
            }
            return "";
        }

        // =====================================================================
        // HOURLY FORECAST
        // =====================================================================

        /** Hourly temperature for the slot at idx. */
        public static String hourTemperature(
                CityData cityData, int idx, Context context, boolean formatForDisplay) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
            if ((forecast48 == null) || (forecast48.size() == 0)) {
                return "--";
            }
            // Clamp: if idx exceeds forecast size, use the last available entry.
            int actualIndex = (idx >= forecast48.size()) ? (forecast48.size() - 1) : idx;
            // A negative idx passes the clamp unchanged; get then throws, and the catch returns
            // "--".
            try {
                String val = forecast48.get(actualIndex).get("temperature");
                if (val == null) {
                    return "--";
                }
                // formatForDisplay sends the raw value through TemperatureFormatter; otherwise the
                // stored string is returned as is.
                return formatForDisplay ? WeatherFormatter.TemperatureFormatter.formatTemperature(val, context) : val;
            } catch (Exception ignored) {
                return "--";
            }
        }

        /** Hourly comfort (feels-like) for the slot at idx. */
        public static String hourComfort(
                CityData cityData, int idx, Context context, boolean formatForDisplay) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
            if ((forecast48 == null) || (forecast48.size() == 0)) {
                return "--";
            }
            // Clamp: if idx exceeds forecast size, use the last available entry.
            int actualIndex = (idx >= forecast48.size()) ? (forecast48.size() - 1) : idx;
            try {
                String val = forecast48.get(actualIndex).get("comfort");
                if (val == null) {
                    return "--";
                }
                // As in hourTemperature, formatForDisplay selects TemperatureFormatter output over
                // the stored string.
                return formatForDisplay ? WeatherFormatter.TemperatureFormatter.formatTemperature(val, context) : val;
            } catch (Exception ignored) {
                return "--";
            }
        }

        /** Local hour of the first hourly forecast entry, or -1. */
        public static int currentHourIndex(CityData cityData, Context context) {
            // Gives the same result as the private localHourIndex: entry 0's instant formatted as
            // "HH" in the city's offset and parsed, or -1 on any failure.
            if (cityData == null) {
                return -1;
            }
            ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
            if ((forecast48 == null) || (forecast48.size() == 0)) {
                return -1;
            }
            try {
                String curHour = formatDate(
                        "HH",
                        forecast48.get(0).get("iso8601"),
                        cityData.getLocalTimeOffset(context),
                        0,
                        context);
                return (curHour == null) ? (-1) : (Integer.parseInt(curHour));
            } catch (Exception ignored) {
                return -1;
            }
        }

        /**
         * Hourly icon name for slot idx, clamped to the last entry and lower-cased. A missing
         * city, list or key, or a negative idx, gives "empty".
         */
        public static String hourIcon(CityData cityData, int idx) {
            if (cityData == null) {
                return "empty";
            }
            ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
            if ((forecast48 == null) || (forecast48.size() == 0)) {
                return "empty";
            }
            // Clamp: if idx exceeds forecast size, use the last available entry.
            int actualIndex = (idx >= forecast48.size()) ? (forecast48.size() - 1) : idx;
            try {
                String iconName = forecast48.get(actualIndex).get("icon_name");
                return (iconName == null) ? "empty" : iconName.toLowerCase();
            } catch (Exception ignored) {
                return "empty";
            }
        }

        /**
         * Builds the hour label for hourly slot idx, clamped to the last entry, in the city's
         * offset; missing data or any failure gives "--".
         */
        public static String hourTimeLabel(CityData cityData, int idx, Context context) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast48 = cityData.getForecast48();
            if ((forecast48 == null) || (forecast48.size() == 0)) {
                return "--";
            }
            // Clamp: if idx exceeds forecast size, use the last available entry.
            int actualIndex = (idx >= forecast48.size()) ? (forecast48.size() - 1) : idx;
            try {
                String isoDate = forecast48.get(actualIndex).get("iso8601");
                if (isoDate == null) {
                    return "--";
                }
                // The ISO date is turned back into an epoch-millisecond string because
                // formatTimestamp only accepts epoch input.
                String dateString = String.valueOf(parseDate(isoDate).getTime());
                // hh uses style 0 ("HH" or "h"), and aa uses style 2, the am/pm marker, which is
                // "" in 24-hour mode.
                String hh = formatTimestamp(dateString, cityData.getLocalTimeOffset(context),
                        hourPattern(context, 0));
                String aa = formatTimestamp(dateString, cityData.getLocalTimeOffset(context),
                        hourPattern(context, 2));
                // A leading zero is stripped except from "00". In 24-hour mode "09" becomes "9"
                // while midnight stays "00"; 12-hour "h" has no leading zero.
                if ((hh != null) && (hh.length() == 2) && hh.startsWith("0") && !hh.equalsIgnoreCase("00")) {
                    hh = hh.substring(1);
                }
                // With a marker the label reads like "9 AM"; in 24-hour mode it becomes "9:00", or
                // "00:00" at midnight. The whole label is upper-cased.
                String result = (aa != null && !aa.equalsIgnoreCase("")) ? hh + " " + aa : hh + ":00";
                return result.toUpperCase();
            } catch (Exception ignored) {
                return "--";
            }
        }

        /**
         * Returns the Beaufort-scale number for hourly slot idx without clamping. An idx at or
         * past the list size, a null city or a converter exception gives 0.
         */
        public static int hourlyWindSpeedValue(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast48();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return 0;
            }
            try {
                return WeatherFormatter.WindSpeedConverter.toBeaufortScale(
                        "" + forecast.get(idx).get("wind_speed"));
            } catch (Exception ignored) {
                return 0;
            }
        }

        // =====================================================================
        // DAILY FORECAST
        // =====================================================================

        public static String dailyIcon(CityData cityData, int idx) {
            if (cityData == null) {
                return "empty";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            // A negative idx, such as -1 from todayIndex, passes this check. The
            // IndexOutOfBoundsException from get is caught, and the method returns "empty".
            if ((forecast15 != null) && (forecast15.size() > idx)) {
                try {
                    String iconName = forecast15.get(idx).get("icon_name");
                    return (iconName == null) ? "empty" : iconName.toLowerCase();
                } catch (Exception ignored) {
                }
            }
            return "empty";
        }

        /**
         * Reads the daily "high_temp" at idx, formatted through TemperatureFormatter when convert
         * is set. A missing city, list or index, or any exception, gives "--".
         */
        public static String dailyHighTemp(Context context, CityData cityData, int idx, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return "--";
            }
            try {
                String val = "" + forecast.get(idx).get("high_temp");
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception ignored) {
                return "--";
            }
        }

        /** Daily formatted wind speed; "0" if unavailable. */
        public static String dailyWindSpeed(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return "0";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            if ((forecast15 == null) || (forecast15.size() <= idx)) {
                return "0";
            }
            try {
                String val = WeatherFormatter.WindFormatter.formatWindSpeed(
                        "" + forecast15.get(idx).get("wind_speed"), context);
                // A null or "-" result from WindFormatter becomes "0", matching the value used for
                // a missing entry.
                return ((val == null) || val.equalsIgnoreCase("-")) ? "0" : val;
            } catch (Exception ignored) {
                return "0";
            }
        }

        /**
         * The empty-string concatenation turns a missing key into the text "null", which parseInt
         * rejects. A missing direction therefore gives 0, like any other failure.
         */
        public static int dailyWindDirection(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return 0;
            }
            try {
                return Integer.parseInt("" + forecast.get(idx).get("wind_dir"));
            } catch (Exception ignored) {
                return 0;
            }
        }

        /**
         * Raw daily "wind_short" at idx. A missing city or list, an idx beyond the list, or an
         * exception (including a negative idx) gives "".
         */
        public static String dailyWindShort(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return "";
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return "";
            }
            try {
                return "" + forecast.get(idx).get("wind_short");
            } catch (Exception ignored) {
                return "";
            }
        }

        /**
         * Raw daily "wind_long" at idx, with the same "" results as dailyWindShort.
         */
        public static String dailyWindLong(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return "";
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return "";
            }
            try {
                return "" + forecast.get(idx).get("wind_long");
            } catch (Exception ignored) {
                return "";
            }
        }

        /**
         * Beaufort-scale number for daily slot idx, with the same 0 results as the hourly version.
         */
        public static int dailyWindSpeedValue(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return 0;
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return 0;
            }
            try {
                return WeatherFormatter.WindSpeedConverter.toBeaufortScale(
                        "" + forecast.get(idx).get("wind_speed"));
            } catch (Exception ignored) {
                return 0;
            }
        }

        /** Daily comfort (feels-like) for the slot at idx. */
        public static String dailyComfort(Context context, CityData cityData, int idx, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            if ((forecast15 == null) || (forecast15.size() <= idx)) {
                return "--";
            }
            try {
                // Reads the stored daily "comfort" value; with convert set it goes through
                // TemperatureFormatter like the high and low temperatures.
                String val = "" + forecast15.get(idx).get("comfort");
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception ignored) {
                return "--";
            }
        }

        /** Daily precipitation probability as stored. */
        public static String dailyPrecipProb(CityData cityData, int idx) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            if ((forecast15 != null) && (forecast15.size() > idx)) {
                try {
                    String val = "" + forecast15.get(idx).get("precip_prob");
                    return val;
                } catch (Exception ignored) {
                }
            }
            return "--";
        }

        /** "Updated" label followed by the time of the last data update. */
        public static String updateTimeText(Context context, CityData cityData) {
            // The label is read before the null check. A null city therefore gets the label joined
            // directly to "--:--", with no title-casing or space.
            String label = context.getResources().getString(ResourceLookup.getStringId(context, "key_update_active2"));
            if (cityData == null) {
                return label + "--:--";
            }
            try {
                label = DeviceUtils.toTitleCase(label);
                String updateTime = cityData.getLastUpdateKey();
                // An update key of "0" means no update has been recorded.
                if (updateTime.equalsIgnoreCase("0")) {
                    return label + "--:--";
                }
                if (cityData.getName() == null) {
                    return label + "--:--";
                }
                // The key is treated as epoch seconds, and appending "000" makes it milliseconds,
                // so "1234" becomes "1234000".
                String updateMillis = updateTime + "000";
                // The offset is the device's current one, cut to "+HHmm" by trimTimeSuffix. The
                // update time is therefore shown in device-local time, not in the city's time.
                String offset = IconMapper.trimTimeSuffix(
                        new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ").format(new Date()));
                // Style 4 gives "HH:mm" or "h:mm". Style 2 gives the marker, which is "" in
                // 24-hour mode and then left out of the result.
                String time = formatTimestamp(updateMillis, offset, hourPattern(context, 4));
                String amPm = formatTimestamp(updateMillis, offset, hourPattern(context, 2));
                String result = label + " " + time;
                if (amPm != null && !amPm.equalsIgnoreCase("")) {
                    result = result + " " + amPm.toUpperCase();
                }
                return result;
            } catch (Exception exc) {
                return label + "--:--";
            }
        }

        /** Daily description: air text, else temperature text, else the description. */
        public static String dailyDescriptionText(Context context, CityData cityData, int idx) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast15 = cityData.getForecast15();
            if ((forecast15 == null) || (forecast15.size() <= idx)) {
                return "--";
            }
            try {
                HashMap<String, String> day = forecast15.get(idx);
                // StringUtils.capitalize returns null for a null description, which leads to "--"
                // before any fallback is tried.
                String desc = org.apache.commons.lang3.StringUtils.capitalize(day.get("description"));
                if (desc == null) {
                    return "--";
                }
                String dsAir  = day.get("description_air");   if (dsAir  != null) { dsAir  = org.apache.commons.lang3.StringUtils.capitalize(dsAir); }
                String dsTemp = day.get("description_temp");  if (dsTemp != null) { dsTemp = org.apache.commons.lang3.StringUtils.capitalize(dsTemp); }
                // Air text wins over temperature text, and whichever is used gets a trailing
                // period; the plain description is returned without one. A value of "-" or ""
                // counts as absent.
                return (dsAir  != null && !dsAir.equalsIgnoreCase("-")  && !dsAir.equalsIgnoreCase("")) ? dsAir + "."  :
                       (dsTemp != null && !dsTemp.equalsIgnoreCase("-") && !dsTemp.equalsIgnoreCase("")) ? dsTemp + "." :
                       desc;
            } catch (Exception ignored) {
                return "--";
            }
        }

        public static String dailyLowTemp(Context context, CityData cityData, int idx, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            ArrayList<HashMap<String, String>> forecast = cityData.getForecast15();
            if ((forecast == null) || (forecast.size() <= idx)) {
                return "--";
            }
            try {
                // Reads the daily "low_temp" at idx, formatted only when convert is set; missing
                // data and any exception give "--".
                String val = "" + forecast.get(idx).get("low_temp");
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception ignored) {
                return "--";
            }
        }

        // =====================================================================
        // CURRENT DESCRIPTIONS
        // =====================================================================

        /** Current air text, else temperature text, else the description. */
        public static String descriptionSummary(CityData cityData) {
            // Returns "" for a null city, "--" when there is no description, and null if a lookup
            // throws, so callers can see three different empty forms.
            if (cityData == null) {
                return "";
            }
            String dayDescription;
            try {
                dayDescription = cityData.getCurrentValue("description");
                if (dayDescription == null) {
                    return "--";
                }

                String dsAir = cityData.getCurrentValue("description_air");
                String dsTemp = cityData.getCurrentValue("description_temp");

                // Follows the same priority as dailyDescriptionText, but for current values and
                // without capitalizing.
                if (dsAir != null && !dsAir.equalsIgnoreCase("-") && !dsAir.equalsIgnoreCase("")) {
                    return dsAir + ".";
                }
                if (dsTemp != null && !dsTemp.equalsIgnoreCase("-") && !dsTemp.equalsIgnoreCase("")) {
                    return dsTemp + ".";
                }
                return dayDescription;
            } catch (Exception ignored) {
                return null;
            }
        }

        /** Current precipitation text, else sky text, else the description. */
        public static String precipSummary(CityData cityData) {
            // Returns "" for a null city, "--" when there is no description, and null if a lookup
            // throws.
            if (cityData == null) {
                return "";
            }
            String dayDescription;
            try {
                dayDescription = cityData.getCurrentValue("description");
                if (dayDescription == null) {
                    return "--";
                }

                String dsPrecip = cityData.getCurrentValue("description_precip");
                String dsSky = cityData.getCurrentValue("description_sky");

                // Precipitation text wins over sky text, and either gets a trailing period; "-"
                // and "" count as absent.
                if (dsPrecip != null && !dsPrecip.equalsIgnoreCase("-") && !dsPrecip.equalsIgnoreCase("")) {
                    return dsPrecip + ".";
                }
                if (dsSky != null && !dsSky.equalsIgnoreCase("-") && !dsSky.equalsIgnoreCase("")) {
                    return dsSky + ".";
                }
                return dayDescription;
            } catch (Exception ignored) {
                return null;
            }
        }

        /**
         * Current precipitation (or else sky) text, preceded by the temperature text when present;
         * the description if neither is present.
         */
        public static String combinedSummary(CityData cityData) {
            if (cityData == null) {
                return "--";
            }
            String dayDescription;
            try {
                dayDescription = cityData.getCurrentValue("description");
                if (dayDescription == null) {
                    return "--";
                }

                cityData.getCurrentValue("description_air");
                String dsDTemp = cityData.getCurrentValue("description_temp");
                String dsDPrecip = cityData.getCurrentValue("description_precip");
                String dsDSky = cityData.getCurrentValue("description_sky");

                String titleText;
                // With temperature text "Warm" and precipitation text "Light rain" the result is
                // "Warm. Light rain."; without temperature text it is just "Light rain.". Sky text
                // is used the same way only when precipitation text is absent.
                if (dsDPrecip != null && !dsDPrecip.equalsIgnoreCase("-") && !dsDPrecip.equalsIgnoreCase("")) {
                    // Precip available: show precip (and temp if available)
                    titleText = (dsDTemp != null && !dsDTemp.equalsIgnoreCase("-") && !dsDTemp.equalsIgnoreCase(""))
                            ? (dsDTemp + ". " + dsDPrecip + ".")
                            : (dsDPrecip + ".");
                } else if (dsDSky != null && !dsDSky.equalsIgnoreCase("-") && !dsDSky.equalsIgnoreCase("")) {
                    // No precip, sky available: show sky (and temp if available)
                    titleText = (dsDTemp != null && !dsDTemp.equalsIgnoreCase("-") && !dsDTemp.equalsIgnoreCase(""))
                            ? (dsDTemp + ". " + dsDSky + ".")
                            : (dsDSky + ".");
                } else {
                    titleText = dayDescription;
                }
                return titleText;
            } catch (Exception ignored) {
                return "--";
            }
        }

        // =====================================================================
        // WIND
        // =====================================================================

        /** Wind abbreviation in upper case. */
        public static String windTextUpper(Context context, CityData cityData) {
            if (cityData == null) {
                return "--";
            }
            try {
                // windText returns "" when no abbreviation is available, so this method yields ""
                // rather than "--" in that case.
                String result = windText(context, cityData);
                return (result == null) ? "--" : result.toUpperCase();
            } catch (Exception exc) {
                return "--";
            }
        }

        /** Formatted wind speed, "--" if unavailable. */
        public static String windTextSafe(Context context, CityData cityData) {
            if (cityData == null) {
                return "--";
            }
            try {
                // windSpeed already maps missing data and exceptions to "--".
                String val = windSpeed(context, cityData);
                return (val == null) ? "--" : val;
            } catch (Exception exc) {
                return "--";
            }
        }

        // =====================================================================
        // COMFORT / TEMPERATURE / DEW POINT
        // =====================================================================

        public static String comfortFormatted(Context context, CityData cityData, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            try {
                // comfortText picks the current or the hourly comfort value. With convert set, the
                // value is passed to formatTemperature even when it is the "--" placeholder from
                // the lookup.
                String val = comfortText(context, cityData);
                if (val == null) {
                    return "--";
                }
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception exc) {
                return "--";
            }
        }

        public static String temperatureFormatted(Context context, CityData cityData, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            try {
                // temperatureText picks the current or the hourly temperature. convert controls
                // only whether TemperatureFormatter is applied.
                String val = temperatureText(context, cityData);
                if (val == null) {
                    return "--";
                }
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception exc) {
                return "--";
            }
        }

        public static String dewPointFormatted(Context context, CityData cityData, boolean convert) {
            if (cityData == null) {
                return "--";
            }
            try {
                // dewPointText picks the current or the hourly dew point. convert controls only
                // whether TemperatureFormatter is applied.
                String val = dewPointText(context, cityData);
                if (val == null) {
                    return "--";
                }
                if (convert) {
                    val = WeatherFormatter.TemperatureFormatter.formatTemperature(val, context);
                }
                return val;
            } catch (Exception exc) {
                return "--";
            }
        }

        // =====================================================================
        // HUMIDITY
        // =====================================================================

        public static String humidityText(Context context, CityData cityData) {
            return WeatherDisplay.humidityValue(context, cityData, IconMapper.useCurrentConditions(context, cityData));
        }

        /** Hourly humidity for the current hour; there is no current value to prefer. */
        public static String humidityValue(Context context, CityData cityData, boolean shouldFormat) {
            if (cityData == null) {
                return "--";
            }
            try {
                String result = "-";
                int forecastIndex;
                ArrayList<HashMap<String, String>> hourly;
                if (shouldFormat
                        && (result != null)
                        && !"-".equalsIgnoreCase("-")
                        && !"-".equalsIgnoreCase("--")
                        && !"-".equalsIgnoreCase("")) {
                    return result;
                }
                // The raw hourly "humidity" at forecastIndex is returned. "", "-", "--" and an
                // out-of-range index all give "--".
                forecastIndex = forecastIndex(context, cityData);
                hourly = cityData.getForecast48();
                if ((hourly != null) && (hourly.size() > 0)) {
                    String val = hourly.get(forecastIndex).get("humidity");
                    if ((val != null)
                            && !val.equalsIgnoreCase("")
                            && !val.equalsIgnoreCase("-")
                            && !val.equalsIgnoreCase("--")) {
                        return val;
                    }
                }
                return "--";
            } catch (Exception exc) {
                return "--";
            }
        }

        // =====================================================================
        // VISIBILITY
        // =====================================================================

        public static String visibilityText(Context context, CityData cityData) {
            return WeatherDisplay.visibilityValue(context, cityData, IconMapper.useCurrentConditions(context, cityData));
        }

        public static String visibilityValue(Context context, CityData cityData, boolean shouldFormat) {
            if (cityData == null) {
                return "--";
            }
            try {
                // The current visibility is formatted by formatDistanceCompact before the
                // placeholder test, so the test sees formatted output.
                String result = WeatherFormatter.formatDistanceCompact(cityData.getVisibility(), context);
                int forecastIndex;
                ArrayList<HashMap<String, String>> hourly;
                if (shouldFormat
                        && !result.equalsIgnoreCase("--")
                        && !result.equalsIgnoreCase("-")) {
                    return result;
                }
                forecastIndex = forecastIndex(context, cityData);
                hourly = cityData.getForecast48();
                if ((hourly != null) && (hourly.size() > 0)) {
                    String val = WeatherFormatter.formatDistanceCompact(
                            hourly.get(forecastIndex).get("visibility"), context);
                    // A formatted hourly value of "0" is also rejected, so zero visibility from
                    // the hourly list shows "--".
                    if ((val != null)
                            && !val.equalsIgnoreCase("0")
                            && !val.equalsIgnoreCase("-")
                            && !val.equalsIgnoreCase("--")) {
                        return val;
                    }
                }
                return "--";
            } catch (Exception exc) {
                return "--";
            }
        }

        // =====================================================================
        // PRECIPITATION CHANCE
        // =====================================================================

        /** Hourly precipitation probability for the current hour. */
        public static String precipChance(Context context, CityData cityData) {
            if (cityData == null) {
                return "--";
            }
            try {
                int forecastIndex = forecastIndex(context, cityData);
                ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
                if ((hourly != null) && (hourly.size() > 0)) {
                    // "" is not filtered here, so an empty stored probability is returned as is.
                    String val = hourly.get(forecastIndex).get("precip_prob");
                    if ((val != null)
                            && !val.equalsIgnoreCase("-")
                            && !val.equalsIgnoreCase("--")) {
                        return val;
                    }
                }
                return "--";
            } catch (Exception exc) {
                return "--";
            }
        }

        // =====================================================================
        // ICON
        // =====================================================================

        /**
         * Returns the icon resource name for the current conditions,
         * or "empty" if unavailable.
         */
        public static String iconNameForNow(CityData cityData, Context context) {
            return resolveIcon(cityData, context, IconMapper.useCurrentConditions(context, cityData));
        }

        /**
         * Icon name for the current conditions (or the hourly entry for the current hour),
         * switched to its day or night variant by comparing the city's time with the sun times.
         */
        public static String resolveIcon(CityData cityData, Context context, boolean preferCurrent) {
            if (cityData == null) {
                return "empty";
            }
            String result = null;
            try {
                // The current icon is kept only when preferCurrent is set and the icon is neither
                // null, "" nor the no-report icon. Otherwise the hourly entry's icon is used, and
                // a missing one returns "empty" without any day/night adjustment.
                result = cityData.getIconName();
                if (!preferCurrent
                        || (result == null)
                        || result.equalsIgnoreCase("")
                        || result.equalsIgnoreCase("cw_no_report_icon")) {
                    // Fall back to the hourly entry for the current hour.
                    int forecastIndex = forecastIndex(context, cityData);
                    ArrayList<HashMap<String, String>> hourly = cityData.getForecast48();
                    if ((hourly == null) || (hourly.size() <= 0)) {
                        return "empty";
                    }
                    // The hourly icon name is used as stored, with no lower-casing, unlike
                    // hourIcon.
                    result = hourly.get(forecastIndex).get("icon_name");
                    if ((result == null)
                            || result.equalsIgnoreCase("")
                            || result.equalsIgnoreCase("cw_no_report_icon")) {
                        return "empty";
                    }
                }
            } catch (Exception exc) {
                return "empty";
            }
            try {
                // Styles 3 and 1 give the city's current "HH" and "mm". If either is unavailable,
                // the icon is returned without day/night adjustment.
                String hh = formatForecastTime(context, cityData, 3); // HH
                if (hh.equalsIgnoreCase("--") || hh.equalsIgnoreCase("")) {
                    return result;
                }

                String mm = formatForecastTime(context, cityData, 1); // mm
                if (mm.equalsIgnoreCase("--") || mm.equalsIgnoreCase("")) {
                    return result;
                }

                Calendar calendarNow = Calendar.getInstance();
                String timeZone = cityData.getLocalTimeOffset(context);
                DecimalPair decimalPair = new DecimalPair(cityData.getLatitude(), cityData.getLongitude());
                // SunCalculator receives the city's coordinates and the same "GMT"+offset zone
                // used for hh and mm. Its sunrise and sunset strings are split on ':' into hours
                // and minutes.
                SunCalculator sunCalculator = new SunCalculator(decimalPair, "GMT" + timeZone);

                String timeString = sunCalculator.getSunrise(calendarNow); // time of sunrise
                String[] timeSplit = timeString.split(":");
                String timeString3 = sunCalculator.getSunset(calendarNow); // time of sunset
                String[] timeSplit3 = timeString3.split(":");

                if (timeString3.equalsIgnoreCase("99:99")
                        || timeString.equalsIgnoreCase("99:99")) {
                    return result; // no sun times available
                }

                // All three times are compared as minutes since local midnight, so 07:30 is 450.
                int localMinutes = (Integer.parseInt(hh) * 60) + Integer.parseInt(mm);
                int sunRiseMinutes = (Integer.parseInt(timeSplit[0]) * 60) + Integer.parseInt(timeSplit[1]);
                int sunSetMinutes = (Integer.parseInt(timeSplit3[0]) * 60) + Integer.parseInt(timeSplit3[1]);

                // In the usual case sunset is later than sunrise, and day lies strictly between
                // them. With sunrise 06:15 (375), sunset 19:40 (1180) and now 450, the result is
                // the day icon. Exactly at sunrise or sunset counts as night.
                if (sunSetMinutes > sunRiseMinutes) {
                    if (localMinutes > sunRiseMinutes && localMinutes < sunSetMinutes) {
                        result = IconMapper.toDayIcon(result);
                    } else {
                        result = IconMapper.toNightIcon(result);
                    }
                } else if (localMinutes <= sunRiseMinutes && localMinutes >= sunSetMinutes) {
                    result = IconMapper.toNightIcon(result);
                } else {
                    result = IconMapper.toDayIcon(result);
                }

            } catch (Exception exc) {
                // Keep the icon resolved above
            }

            // Any parse or calculation failure after the icon was chosen leaves it in its
            // unadjusted form.
            return result;
        }
    }
}

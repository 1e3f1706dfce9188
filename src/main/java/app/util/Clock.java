package app.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import app.weather.AppSettings;
import app.weather.CityStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class Clock {

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Parse the date as epoch millis when it has no '-', otherwise as an ISO 8601 timestamp.
     * An unparsable timestamp gives the current time.
     *
     * @param date millis timestamp or timestamp formatted per ISO 8601
     * @return parsed date
     */
    public static Date parseDate(String date) {
        Locale locale = new Locale(DeviceUtils.getLanguage2());
        Date result;

        // Any '-' routes to the ISO branch, so a negative epoch value is parsed as a timestamp. A
        // non-numeric string without '-' throws NumberFormatException, which is not caught here.
        if (!date.contains("-")) {
            long dtms = Long.parseLong(date);
            result = new Date(dtms);
        } else {
            // Preset so that a ParseException leaves the current time as the result.
            result = new Date();

            SimpleDateFormat sdf;
            try {
                // Only a '.' selects the pattern with fractional seconds. Both patterns expect a
                // trailing offset such as -0500.
                if (date.contains(".")) {
                    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", locale);
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
                }

                result = sdf.parse(date);
            } catch (ParseException pe) {
                // keep the current time
            }
        }

        return result;
    }

    /**
     * Format the time in its own GMT offset; "HH:mm" becomes "h a" when the 12 hour setting is on.
     */
    public static String formatDateInZone(String time, String id, long offset, Context context, String format) {
        int hrFmt = AppSettings.getTimeFormat(context);
        String fmt = format;
        // Only an exact "HH:mm" (any case) switches to 12-hour form. Other patterns keep 24-hour
        // fields whatever the setting.
        if (format.equalsIgnoreCase("HH:mm") && hrFmt != 0) {
            fmt = "h a";
        }
        Locale locale = new Locale(DeviceUtils.getLanguage2());
        String offset2 = extractOffset(time);

        Date dt = parseDate(time);

        SimpleDateFormat df = new SimpleDateFormat(fmt, locale);
        // For example, an offset of "-0500" gives the zone ID "GMT-0500". An ID that TimeZone does
        // not recognize falls back to GMT.
        df.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));

        // Upper-casing turns the "h a" marker into forms like "9 AM".
        return df.format(dt).toUpperCase();
    }

    /**
     * Format the minutes of an epoch value in the given GMT offset, or in the device's TimeZone
     * when no offset is given
     *
     * @param time input time as UTC epoch millis value as string
     * @param id   GMT offset, or null for the device's TimeZone
     * @return String formatted minutes
     */
    public static String formatMinuteOffset(String time, String id) {
        return formatEpoch(time, id, "mm");
    }

    public static String formatHourOffset(String time, String id) {
        return formatEpoch(time, id, "HH");
    }

    /**
     * Format an epoch millis value with the pattern, in the given GMT offset or the device's TimeZone
     *
     * @param time epoch millis value as string
     * @param id   GMT offset, or null for the device's TimeZone
     * @param ptn  date pattern
     */
    public static String formatEpoch(String time, String id, String ptn) {
        String result;
        Locale loc = Locale.getDefault();
        SimpleDateFormat sdf = new SimpleDateFormat(ptn, loc);

        if (id == null) {
            sdf.setTimeZone(TimeZone.getDefault());
        } else {
            // A null id uses the device zone. Otherwise the id must be an offset such as "+02:00".
            sdf.setTimeZone(TimeZone.getTimeZone("GMT" + id));
        }
        // A non-numeric time throws NumberFormatException.
        result = sdf.format(new Date(Long.valueOf(time)));
        return result;
    }

    public static String extractOffset(String time) {
        // "...09:00:00-05:00" gives "-05:00". Without a colon, the last five characters are used
        // instead, so "...-0500" gives "-0500". Input shorter than five characters throws.
        String offset = time.substring(time.length() - 6);
        if (!offset.contains(":")) {
            offset = time.substring(time.length() - 5);
        }

        return offset;
    }

    /**
     * Get the hour of the timestamp in its own offset (such as -0600).
     */
    public static String formatHour(String time, Context context) {//time =  2013-07-15T09:00:00-0500

        Locale locale = new Locale(DeviceUtils.getLanguage2());
        String offset = extractOffset(time);

        Date dt = parseDate(time);

        SimpleDateFormat df = new SimpleDateFormat("HH", locale);
        df.setTimeZone(TimeZone.getTimeZone("GMT" + offset));

        return df.format(dt);
    }


    public static String formatDayColored(String ptn, String time, String id, long offset, Paint paint) {

        Locale locale = new Locale(DeviceUtils.getLanguage2());
        String offset2 = id;

        SimpleDateFormat df = new SimpleDateFormat(ptn, locale);
        df.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));

        Date dt = parseDate(time);
        Long mls = dt.getTime();
        // The offset is in milliseconds and is added before formatting. Both the printed date and
        // the weekday use the shifted instant.
        mls += offset;
        dt = new Date(mls);
        Calendar c = new GregorianCalendar();

        c.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));
        c.setTimeInMillis(mls);
        c.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));
        int dy = c.get(Calendar.DAY_OF_WEEK);

        // setup paint and calendar to measure day and style properly, color saturdays and sundays different than other days
        int dateTextColor = Color.argb(0xff, 0xff, 0x57, 0x6b);
        int mutedTextColor = Color.argb(0x99, 0xff, 0xff, 0xff);

        if (paint != null) {
            // Saturday and Sunday get the accent color and other days the translucent one. A null
            // paint still returns the formatted text.
            if (dy == Calendar.SATURDAY || dy == Calendar.SUNDAY) {
                paint.setColor(dateTextColor);
            } else {
                paint.setColor(mutedTextColor);
            }
        }

        return df.format(dt);
    }

    public static String lastUpdateText(Context context) {
        String txt = "No update time";
        // The placeholder is returned when there is no context, no saved cities, a stored time of
        // 0, or any failure while reading it.
        if (context == null || CityStore.loadCities(context).isEmpty()) {
            return txt;
        }

        long updt = 0;
        try {
            updt = AppSettings.getLastAllUpdateTime(context);
            if (updt == 0) {
                return txt;
            }
        } catch (Exception | OutOfMemoryError e) {
            return txt;
        }

        // The stored value is in seconds, so 90 becomes 90000 ms.
        updt = updt * 1000; // to MILLIS

        Locale locale = new Locale(DeviceUtils.getLanguage2());
        SimpleDateFormat df = new SimpleDateFormat("d MMM hh:mm a", locale);
        // A time format of 0 selects 24-hour output. Any other value keeps the 12-hour pattern
        // with AM/PM.
        if (AppSettings.getTimeFormat(context) == 0) {
            df = new SimpleDateFormat("d MMM HH:mm", locale);
        }

        // check if GMT to apply approriate DST bias
        TimeZone tz = TimeZone.getDefault();
        df.setTimeZone(tz);

        // The DST savings are added only when the device zone ID is exactly "GMT" (any case).
        updt = tz.getID().equalsIgnoreCase("GMT") ? updt += tz.getDSTSavings() : updt;
        txt = df.format(updt);

        return txt;
    }

    /**
     * Format the shifted time, coloring saturdays and sundays differently when a paint is given
     */
    public static String formatDateColored(String ptn, String time, String id, long offset, Context context, Paint paint) {
        Locale locale = new Locale(DeviceUtils.getLanguage2());
        String offset2 = id;

        SimpleDateFormat df = new SimpleDateFormat(ptn, locale);
        df.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));

        Date dt = parseDate(time);
        Long mls = dt.getTime();
        mls += offset;
        dt = new Date(mls);
        String formated = "0";

        if (paint == null) {
            formated = df.format(dt);
        } else {
            Calendar c = new GregorianCalendar();

            c.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));
            c.setTimeInMillis(mls);
            c.setTimeZone(TimeZone.getTimeZone("GMT" + offset2));
            int dy = c.get(Calendar.DAY_OF_WEEK);

            // setup paint and calendar to measure day and style properly, color saturdays and sundays different than other days
            int dateTextColor = Color.argb(0xff, 0xff, 0x57, 0x6b);
            // Unlike formatDayColored, weekdays here are drawn fully opaque.
            int mutedTextColor = Color.argb(0xff, 0xff, 0xff, 0xff);
            if (dy == Calendar.SATURDAY || dy == Calendar.SUNDAY) {
                paint.setColor(dateTextColor);
            } else {
                paint.setColor(mutedTextColor);
            }
            formated = df.format(dt);
        }

        return formated;
    }
}

package app.globe;

import app.AppConstants;
import app.util.DeviceUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class SolarPosition {

    public static float declination;
    public static float solarHourAngle;

    /**
     * Fills declination and solarHourAngle, both in degrees, from the current UTC time.
     */
    public static void computeSolarPosition() {

        // save the existing TimeZone.
        TimeZone savedZone = TimeZone.getDefault();
        // use "GMT" time for calculations involving longitude
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));

        Calendar thetime = Calendar.getInstance();

        int year = thetime.get(1); // current year
        int jmon = thetime.get(2) + 1; // current month: 1-12
        float daynum = (float) thetime.get(6); // current day of the year
        int jday = thetime.get(5); // current day in month
        int jhrs = thetime.get(11); // current hour of the day
        int jmin = thetime.get(12); // current minute
        int jsec = thetime.get(13); // current second

        // Hours as a decimal, e.g. 13:30:36 gives 13 + 0.5 + 0.01 = 13.51.
        float dctime = (float) jhrs * 1f + (float) jmin / 60f + (float) jsec / 3600f;

        float glon = 0;

        // day of the year as an angle in degrees, including the time of day
        float days = 360 * daynum / (float) (year % 4 == 0 ? 365 + 1 : 365)
                + (jhrs + jmin * 0.016666668f + 0.00027777778f * jsec + 1.0f - 4 * (15 - glon) / 60f) / 24f;

        // Declination in degrees
        declination = (0.3948f - 23.2559f * (float) Math.cos(DeviceUtils.toRadians(9.1f + days))
                - 0.3915f * (float) Math.cos(DeviceUtils.toRadians(5.4f + 2f * days))
                - 0.1764f * (float) Math.cos(DeviceUtils.toRadians(26f + 3f * days)));

        solarHourAngle = (float) (eclipticLongitude(jday, jmon, year, dctime)) - 180f;

        // restore original TimeZone
        TimeZone.setDefault(savedZone);
    }

    /**
     * jmon is 1-12 and retime is decimal hours in UTC. The result is in degrees.
     */
    static float eclipticLongitude(int jday, int jmon, int iyr, double retime) {
        double od2r = AppConstants.PI_DOUBLE / 180.0;

        // Approximate day count from year, month and day; the branches below correct for month
        // lengths and leap years.
        long ndays = iyr * 365 + jday + jmon * 31 - 46;

        if (jmon < 3) {
            ndays = ndays + (iyr - 1) / 4; // LEAP year correction
        } else {
            ndays = ndays - (int) (.4 * jmon + 2.3) + (int) (iyr / 4.0);
        }

        double dayFraction = retime / 24.0;
        // mean anomaly of the sun in radians
        double meanAnomaly = ((ndays + dayFraction - 722449.0) * 0.98564734 + 279.306) * od2r;
        // periodic correction series, scaled to degrees below
        double correction = -104.55 * Math.sin(meanAnomaly) - 429.266 * Math.cos(meanAnomaly)
                + 595.63 * Math.sin(2.0 * meanAnomaly) - 2.283 * Math.cos(2.0 * meanAnomaly)
                + 4.6 * Math.sin(3.0 * meanAnomaly) + 18.7333 * Math.cos(3.0 * meanAnomaly)
                - 13.2 * Math.sin(4.0 * meanAnomaly) - Math.cos(5.0 * meanAnomaly)
                - Math.sin(5.0 * meanAnomaly) / 3.0;
        // The correction series is divided by 240 to turn it into degrees, and
        // 360*(dayFraction+0.5) adds the rotation for the time of day.
        double slong = (Math.sin(meanAnomaly * 6.0) * 0.5 + correction + 0.231) / 240.0 + 360.0 * (dayFraction + 0.5);
        // Only one wrap is applied, so the result stays in (0, 360] only while slong is below 720.
        return (float) (slong > 360.0 ? slong - 360.0 : slong);
    }
}

package ada.sun;

import app.coords.DecimalPair;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;

import java.util.Calendar;

/**
 * Official sunrise and sunset as "HH:mm" for a position (latitude, longitude) and a time zone
 * id such as "GMT+0300"; "99:99" when the sun does not rise or set that day.
 */
public class SunCalculator {
    private final SunriseSunsetCalculator calculator;

    public SunCalculator(DecimalPair position, String timeZone) {
        calculator = new SunriseSunsetCalculator(
                new Location(position.start().toPlainString(), position.end().toPlainString()), timeZone);
    }

    public String getSunrise(Calendar date) {
        return calculator.getOfficialSunriseForDate(date);
    }

    public String getSunset(Calendar date) {
        return calculator.getOfficialSunsetForDate(date);
    }
}

package app.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

/** The service sends F, mph and inches of mercury; the settings choose what is shown. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void temperatureFollowsTheSetting() {
        AppSettings.setTemp(context, 0);
        assertEquals("10", WeatherFormatter.TemperatureFormatter.formatTemperature("50", context));
        assertEquals("--", WeatherFormatter.TemperatureFormatter.formatTemperature("-", context));
        AppSettings.setTemp(context, 1);
        assertEquals("50", WeatherFormatter.TemperatureFormatter.formatTemperature("50", context));
    }

    @Test
    public void windSpeedFollowsTheSetting() {
        String[] expected = {"9", "32", "20", "17", "5"};
        for (int unit = 0; unit < expected.length; unit++) {
            AppSettings.setWindSpeed(context, unit);
            assertEquals(expected[unit], WeatherFormatter.WindFormatter.formatWindSpeed("20", context));
        }
        assertEquals("--", WeatherFormatter.WindFormatter.formatWindSpeed("-", context));
    }

    @Test
    public void pressureFollowsTheSetting() {
        AppSettings.setAltitude(context, 1);
        String[] expected = {"762", "1016", "101", "1.04", "1.00", "14.73", "30.00", "1015"};
        for (int unit = 0; unit < expected.length; unit++) {
            AppSettings.setPressure(context, unit);
            assertEquals(expected[unit], WeatherFormatter.formatPressure("30.00", context, false, null, null, null));
        }
        assertEquals("--", WeatherFormatter.formatPressure("-", context, false, null, null, null));
    }

    @Test
    public void theDeviceBarometerIsReadOnlyOnceItHasAReading() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PRESSURE));
        AppSettings.setAltitude(context, 1);
        AppSettings.setPressure(context, 1);
        assertEquals("1016", WeatherFormatter.formatPressure("30.00", context, true, null, null, null));
        AppSettings.setSensorValue(context, 1009);
        assertEquals("1009", WeatherFormatter.formatPressure("30.00", context, true, null, null, null));
    }
}

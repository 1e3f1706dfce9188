package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import app.DataUpdate.DataUpdateReceiver;
import app.RootActivity;
import app.Screens.ScreenCities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppRun;

/** Search, forecast fetch and the city list against the weather service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    private static List<String> names(List<CityData> cities) {
        List<String> names = new ArrayList<>();
        for (CityData city : cities) names.add(city.getName());
        return names;
    }

    private static Location at(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    @Test
    public void searchesByNameAndByPosition() {
        RootActivity activity = AppRun.start().get();
        CitySearch.search("new");
        AppRun.settleUntil(() -> ScreenCities.searchResults.size() == 2, 5000);
        assertEquals(List.of("New York", "Newark"), names(ScreenCities.searchResults));
        CitySearch.search("zzz");
        AppRun.settleUntil(() -> ScreenCities.searchResults.isEmpty(), 5000);
        assertTrue(ScreenCities.searchResults.isEmpty());
        assertNull(CitySearch.searchByName(""));

        List<CityData> near = CitySearch.searchByLocation(activity, at(40.73, -74.17), false);
        assertEquals(10, near.size());
        assertEquals(List.of("Newark", "New York"), names(near).subList(0, 2));
        assertEquals("0.7", near.get(0).getDistance());
        assertEquals(List.of("Newark"), names(CitySearch.searchByLocation(activity, at(40.73, -74.17), true)));
    }

    @Test
    public void fetchesAndStoresAForecast() {
        RootActivity activity = AppRun.start().get();
        AppSettings.setAlerts(activity, true);
        CityStore.addCity(CitySearch.searchByName("Toronto").get(0), false, activity);
        AppRun.settleUntil(() -> CityStore.getCity("CAXX0504", activity).getForecast15() != null, 10000);
        CityData city = CityStore.getCity("CAXX0504", activity);
        assertEquals(15, city.getForecast15().size());
        assertEquals(48, city.getForecast48().size());
        assertEquals("Mostly cloudy", city.getDescription());
        assertEquals("-0500", city.getLocalTimeOffset(activity));
        assertEquals("Snowfall Warning", city.getAlerts().get(0).get("description"));
        assertTrue(city.getForecast15().get(0).get("iso8601").endsWith("T07:00:00-0500"));

        // updated a minute ago: not due, nothing fetched; three hours ago: fetched again
        long now = System.currentTimeMillis() / 1000;
        city.setLastUpdateKey(String.valueOf(now - 60));
        CityStore.saveCity(city, activity);
        CitySearch.fetchCityUpdate("CAXX0504", activity, RequestHeaders.AppType.APP, 5000, 5000);
        assertEquals(String.valueOf(now - 60), CityStore.getCity("CAXX0504", activity).getLastUpdateKey());
        city.setLastUpdateKey(String.valueOf(now - 3 * 3600));
        CityStore.saveCity(city, activity);
        CitySearch.fetchCityUpdate("CAXX0504", activity, RequestHeaders.AppType.APP, 5000, 5000);
        assertTrue(Long.parseLong(CityStore.getCity("CAXX0504", activity).getLastUpdateKey()) >= now);
    }

    @Test
    public void anErrorReplyOrAnUnreachableServerLeavesTheCityAsItWas() {
        RootActivity activity = AppRun.start().get();
        CityData unknown = new CityData();
        unknown.setCityId("XXXX0000");
        unknown.put("name", "Nowhere");
        CityStore.addCity(unknown, false, activity);
        AppRun.settle(2000);
        assertEquals("0", CityStore.getCity("XXXX0000", activity).getLastUpdateKey());
        String url = "https://www.skyinfo.example/wn/18.0/forecast.php?v=1&city=";
        assertFalse(DataUpdateReceiver.CityLoader.loadCityWithRetry(activity, "XXXX0000", url + "XXXX0000"));

        String server = System.getProperty("weather.server");
        System.setProperty("weather.server", "127.0.0.1:1");
        try {
            assertFalse(DataUpdateReceiver.CityLoader.loadCityWithRetry(activity, "XXXX0000", url + "CAXX0504"));
        } finally {
            System.setProperty("weather.server", server);
        }
        assertNull(CityStore.getCity("XXXX0000", activity).getForecast48());
    }

    @Test
    public void keepsUpToTenCitiesAndOneLocation() {
        RootActivity activity = AppRun.start().get();
        List<CityData> near = CitySearch.searchByLocation(activity, at(48.85, 2.35), false);
        assertEquals(1, CityStore.addCity(near.get(0), false, activity));
        assertEquals(-1, CityStore.addCity(near.get(0), false, activity));
        for (int i = 1; i < 10; i++) assertEquals(i + 1, CityStore.addCity(near.get(i), false, activity));
        assertEquals(-1, CityStore.addCity(CitySearch.searchByName("Tokyo").get(0), false, activity));

        AppSettings.setActiveCity(activity, 1);
        CityStore.moveCity(0, 2);
        assertEquals(near.get(0).getCityId(), CityStore.loadCities(activity).get(2).getCityId());
        assertEquals(near.get(1).getCityId(), CityStore.loadCities(activity).get(0).getCityId());
        assertEquals(3, AppSettings.getActiveCity(activity));

        CityData paris = CityStore.getCity("FRXX0076", activity);
        paris.setNameAlt("Home");
        CityStore.saveCity(paris, activity);
        assertEquals("Home", CityStore.getCity("FRXX0076", activity).getName());

        CityStore.removeCity(2, activity);
        assertEquals(9, CityStore.loadCities(activity).size());
        assertNull(CityStore.getCity("FRXX0076", activity));

        // the tracked city goes first and replaces the earlier one, beyond the limit of ten
        CityStore.addCity(near.get(0), false, activity);
        assertEquals(11, CityStore.addCity(CitySearch.searchByName("Oslo").get(0), true, activity));
        assertEquals(11, CityStore.addCity(CitySearch.searchByName("Rome").get(0), true, activity));
        assertTrue(CityStore.loadCities(activity).get(0).isLocation());
        assertEquals("ITXX0067", CityStore.getCity("location", activity).getCityId());
    }

    private static String reply(String offset, long serverTime) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "{\"reporting_city\":\"Oslo\",\"reporting_state\":\"Oslo\",\"reporting_country\":\"Norway\",\"local_time_offset\":\""
                + offset + "\",\"server_time\":\"" + utc.format(new Date(serverTime)) + "\",\"current\":{\"temperature\":\"27\"},\"hourly_48\":[]}";
    }

    @Test
    public void parserRefusesErrorsAndBadDataAndMendsTheOffset() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        CityData city = new CityData();
        city.setCityId("NOXX0029");
        CityStore.saveCity(city, context);
        long now = System.currentTimeMillis();

        assertEquals("unknown city", WeatherParser.applyForecast("XXXX0000", reply("+0100", now), context));
        assertEquals("no such city", WeatherParser.applyForecast("NOXX0029", "{\"error\":\"no such city\"}", context));
        assertEquals("bad data", WeatherParser.applyForecast("NOXX0029", "{\"reporting_city\":", context));
        assertEquals("bad data", WeatherParser.applyForecast("NOXX0029", reply("+0100", now).replace("\"server_time\"", "\"time\""), context));
        assertEquals("0", CityStore.getCity("NOXX0029", context).getLastUpdateKey());

        // the offset is the server's clock against this one, wrapped into a day and rounded to
        // quarter hours: 13 h 20 min ahead reads as 10 h 40 min behind; 5 h 54 min behind as -0600
        String[][] cases = {{"+0000", "800", "-1045"}, {"+0000", "-680", "+1245"}, {"-0500", "-54", "-0600"}, {"+0530", "5", "+0530"}};
        for (String[] c : cases) {
            assertNull(WeatherParser.applyForecast("NOXX0029", reply(c[0], now + Long.parseLong(c[1]) * 60000), context));
            assertEquals(c[2], CityStore.getCity("NOXX0029", context).get("local_time_offset_correct"));
        }
    }
}

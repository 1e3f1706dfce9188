package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.DataUpdate.DataUpdateService;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSettings;
import app.weather.AppSettings;
import app.weather.CityStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.AppRun;

/** The start: onboarding on a first run, the first screen on a later one, and the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheOnboardingAndItsButtonLeadsToTheCities() {
        RootActivity activity = AppRun.start().get();
        AppRun.settle(2000);
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Weather for where you are, at a glance") && texts.contains("Start"));
        assertEquals(NavTypes.Screen.SCREEN_RUN, ScreenState.currentScreen);

        AppRun.tap(activity, "id:run_root_btn");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AppRun.tap(activity, "deny");
        AppRun.settle(1000);
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertNotNull(ScreenCities.get());
        assertNull(activity.findViewById(ResourceLookup.getIdId(activity, "run_root")));
        assertFalse(AppSettings.isFirstRun(activity));
    }

    @Test
    public void locationAllowedWithAFixAddsTheNearestCityAndOpensHome() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.88);
        here.setLongitude(-87.63);
        here.setTime(System.currentTimeMillis());
        RootActivity activity = AppRun.start().get();
        Robolectric.buildService(DataUpdateService.class).create(); // its start alarm has fired, as the system does
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppRun.settle(2000);
        AppRun.tap(activity, "id:run_root_btn");
        AppRun.tap(activity, "allow");
        AppRun.settle(2000);
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        assertNotNull(ScreenHome.get());
        assertEquals("Chicago", CityStore.getCurrentCity(activity).get("name"));
    }

    @Test
    public void laterRunWithoutACityOpensTheCities() {
        AppRun.firstRun("");
        RootActivity activity = AppRun.start().get();
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertNotNull(ScreenCities.get());
        assertNull(activity.findViewById(ResourceLookup.getIdId(activity, "run_root")));
    }

    @Test
    public void laterRunOpensHomeAndEachTabOpensItsScreen() {
        AppRun.firstRun("Chicago");
        RootActivity activity = AppRun.start().get();
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        assertNotNull(ScreenHome.get());

        AppRun.tap(activity, "tab:forecast");
        assertEquals(NavTypes.Screen.SCREEN_FORECAST, ScreenState.currentScreen);
        assertNotNull(ScreenForecast.get());
        assertNull(ScreenHome.get());
        AppRun.tap(activity, "tab:maps");
        assertEquals(NavTypes.Screen.SCREEN_MAPS, ScreenState.currentScreen);
        assertNotNull(ScreenMap.get());
        AppRun.tap(activity, "tab:cities");
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertNotNull(ScreenCities.get());
        AppRun.tap(activity, "tab:settings");
        assertEquals(NavTypes.Screen.SCREEN_SETTINGS, ScreenState.currentScreen);
        assertNotNull(ScreenSettings.get());
        AppRun.tap(activity, "tab:home");
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        assertNotNull(ScreenHome.get());
        assertNull(ScreenSettings.get());
    }
}

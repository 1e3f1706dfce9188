package app.Screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import ada.Addons.PreferenceStore;
import app.RootActivity;
import app.DataUpdate.DataUpdateService;
import app.Wallpaper.MyWallpaper_Service;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppRun;
import testsupport.WallpaperManagerShadow;

/** The settings screen as a user meets it: its sections, the pick popup, the hidden and system-bound rows, the links. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Context context = RuntimeEnvironment.getApplication();
    RootActivity activity;

    /** Stores the cities (id:name, as a search finds them) through the app's update code, starts the app and taps the settings tab. */
    void open(String... cities) {
        AppRun.startServer();
        for (String idName : cities) {
            String id = idName.split(":")[0];
            CityData city = new CityData();
            city.setCityId(id);
            city.put("name", idName.split(":")[1]);
            CityStore.addCity(city, false, context);
            CitySearch.fetchCityUpdate(id, context, RequestHeaders.AppType.APP, 5000, 5000);
        }
        activity = AppRun.start().get();
        AppRun.tap(activity, "tab:settings");
        assertNotNull("settings shown", ScreenSettings.get());
    }

    int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    View row(String name) {
        return ScreenSettings.get().findViewById(id(name));
    }

    String value(String name) {
        return ((TextView) row(name).findViewById(id("item_down"))).getText().toString();
    }

    /** Whether the row's title shows (the code hides a row or the layer inside it). */
    boolean shown(String name) {
        return row(name).findViewById(id("item_up")).isShown();
    }

    /** Taps a row: the pick popup opens with its choices. */
    List<String> tap(String name) {
        row(name).performClick();
        AppRun.settle(1000);
        assertNotNull("popup open", ScreenSettingsContext.get());
        List<String> texts = new ArrayList<>();
        for (ChoiceRow choice : ScreenSettingsContext.items) texts.add(choice.getText().toString());
        return texts;
    }

    /** The choice the popup marks as current. */
    String marked() {
        for (ChoiceRow choice : ScreenSettingsContext.items) if (choice.radioButton.isChecked()) return choice.getText().toString();
        return null;
    }

    /** Touches a choice in the open popup, as a finger on its list. */
    void pick(String text) {
        int index = -1;
        for (int i = 0; i < ScreenSettingsContext.items.size(); i++) if (ScreenSettingsContext.items.get(i).getText().toString().equals(text)) index = i;
        assertTrue(text + " offered", index >= 0);
        View popup = ScreenSettingsContext.get();
        int height = ((android.view.ViewGroup) popup.findViewById(id("context_scrollview_root"))).getChildAt(0).getHeight();
        float y = index * (height + 1) + height / 2f;
        View touch = popup.findViewById(id("touch"));
        long now = SystemClock.uptimeMillis();
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, y, 0));
        AppRun.settle(1000);
        assertNull("popup closed", ScreenSettingsContext.get());
    }

    /** Scrolls the screen until the named view is at the top; returns the texts then on screen. */
    List<String> scrollTo(String name) {
        View view = ScreenSettings.get().findViewById(id(name));
        View scroll = ScreenSettings.get().findViewById(id("settingScroll"));
        int y = 0;
        for (View v = view; v.getParent() != scroll; v = (View) v.getParent()) y += v.getTop();
        scroll.scrollTo(0, y);
        AppRun.settle(200);
        return AppRun.visibleTexts(activity);
    }

    /** The user finds the row's title on screen with the value under it. */
    void assertRow(String name, String title, String value) {
        List<String> texts = scrollTo(name);
        assertTrue(title + " in " + texts, texts.contains(title));
        assertEquals(value, texts.get(texts.indexOf(title) + 1));
    }

    @Test
    public void eachSectionShowsItsRowsWithTheStoredValues() {
        AppSettings.setDist(context, 0);
        AppSettings.setWindSpeed(context, 3);
        AppSettings.setPressure(context, 7);
        AppSettings.setNotificationId(context, "USNY0996");
        AppSettings.setNotifyStyle(context, 2);
        AppSettings.setQuality(context, 0);
        AppSettings.setIcons(context, 2);
        AppSettings.setPeriod(context, 0);
        AppSettings.setWeekends(context, 2);
        AppSettings.setRate(context, 4);
        AppSettings.setMapProvider(context, 0);
        open("USNY0996:New York");
        String[][] sections = {{"settings_units_all", "UNITS"}, {"settings_bar_all", "NOTIFICATION BAR"}, {"settings_graphics_all", "GRAPHICS"},
                {"settings_forecast_all", "FORECAST"}, {"settings_add_all", "ADDITIONAL"}, {"settings_info_all", "INFO"}};
        for (String[] section : sections) assertEquals(section[1], scrollTo(section[0]).get(0));
        assertRow("item_layer_distance", "Distance", "Kilometres");
        assertRow("item_layer_wind", "Wind speed", "knots");
        assertRow("item_layer_pressure", "Pressure", "hPa");
        assertRow("item_layer_city", "City", "New York");
        assertRow("item_layer_style", "Style", "Detailed");
        assertRow("item_layer_quality", "Quality", "Low");
        assertRow("item_layer_icons", "Weather icons", "Icon pack 3");
        assertRow("item_layer_period", "Forecast step", "1 hour");
        assertRow("item_layer_weekends", "Weekends", "Friday to Sunday");
        assertRow("item_layer_rate", "Update rate", "Every 4 hours");
        assertRow("item_map_provider", "Map provider", "Windy");
        assertRow("item_layer_version", "Version", "1.0.0.4");
        assertRow("item_layer_site", "Website", "meteoscope.example");
        // Rows the code hides: Crimea outside Russian, the map layer with the Windy maps, the old info style.
        assertFalse(shown("item_layer_crimea"));
        assertFalse(shown("item_layer_alpha"));
        assertFalse(shown("item_layer_info_style"));
    }

    @Test
    public void aPickInThePopupIsStoredShownAndApplied() {
        AppSettings.setWindSpeed(context, 2);
        open("USNY0996:New York");
        assertEquals(List.of("m/s", "km/h", "mph", "knots", "Beaufort"), tap("item_layer_wind"));
        assertEquals("mph", marked());
        pick("km/h");
        assertEquals(1, AppSettings.getWindSpeed(context));
        assertEquals("km/h", value("item_layer_wind"));
        AppRun.tap(activity, "tab:home");
        assertTrue(ScreenHomeImage.windValue, ScreenHomeImage.windValue.startsWith("19 "));
        AppRun.tap(activity, "tab:settings");

        // The notification city: New York's notification is posted.
        assertEquals(List.of("Not selected", "New York"), tap("item_layer_city"));
        pick("New York");
        assertEquals("USNY0996", AppSettings.getNotificationId(context));
        assertEquals("New York", value("item_layer_city"));
        assertEquals(1, ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length);

        tap("item_layer_alpha");
        pick("50%");
        assertEquals(50, AppSettings.getLayerAlpha(context));
        tap("item_layer_rate");
        pick("Every hour");
        assertEquals(3600, AppSettings.getRateSeconds(context));
        assertEquals("Every hour", value("item_layer_rate"));

        // The system context menu: RootActivity builds it with the current item checked and applies the choice.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, row("item_layer_temperature"), null);
        assertEquals(2, menu.size());
        int current = AppSettings.getTemp(context);
        assertTrue(menu.getItem(current).isChecked());
        activity.onContextItemSelected(menu.getItem(1 - current));
        activity.onContextMenuClosed(menu);
        assertEquals(1 - current, AppSettings.getTemp(context));
        assertEquals(current == 0 ? "Fahrenheit (°F)" : "Celsius (°C)", value("item_layer_temperature"));
    }

    @Test
    public void sixHeaderTapsTrackingAndTheLiveWallpaper() throws Exception {
        AppSettings.setForegroundServiceVisible(context, false);
        AppSettings.setTracking(context, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        open("USNY0996:New York");
        Robolectric.buildService(DataUpdateService.class).create(); // the system runs the service the app asks for

        // Five quick taps on the header leave the service row hidden; the sixth shows it.
        View header = row("settings_add_all").findViewById(id("header_layout"));
        for (int i = 0; i < 5; i++) header.performClick();
        assertFalse(shown("item_layer_service"));
        header.performClick();
        assertTrue(shown("item_layer_service"));

        // Tracking on finds the city where the device is and stores it as "location"; off removes it.
        tap("item_layer_tracking");
        assertEquals("Off", marked());
        pick("On");
        for (int i = 0; i < 50 && CityStore.getCity("location", context) == null; i++) AppRun.settle(100);
        assertNotNull(CityStore.getCity("location", context));
        assertEquals(1, AppSettings.getTracking(context));
        assertEquals("On", value("item_layer_tracking"));
        tap("item_layer_tracking");
        pick("Off");
        assertNull(CityStore.getCity("location", context));
        assertEquals("Off", value("item_layer_tracking"));

        // Live wallpaper on opens the system chooser for this app's wallpaper; the label follows what the user did there.
        tap("item_layer_wallpaper");
        pick("On");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", chooser.intent.getAction());
        assertEquals(5555, chooser.requestCode);
        assertEquals(new ComponentName(activity, MyWallpaper_Service.class),
                chooser.intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Off", value("item_layer_wallpaper"));
        tap("item_layer_wallpaper");
        pick("On");
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        WallpaperManagerShadow.info = new WallpaperInfo(activity, activity.getPackageManager().resolveService(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(activity.getPackageName()), PackageManager.GET_META_DATA));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("On", value("item_layer_wallpaper"));
        tap("item_layer_wallpaper");
        assertEquals("On", marked());
        pick("Off");
        assertNull(WallpaperManagerShadow.info);
        assertEquals("Off", value("item_layer_wallpaper"));
    }

    @Test
    public void infoRowsOpenTheirLinks() {
        open();
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        String[][] links = {{"item_layer_privacy", "https://meteoscope.example/privacy"}, {"item_layer_term", "https://meteoscope.example/terms"},
                {"item_layer_site", "http://meteoscope.example"}, {"item_layer_support", "http://meteoscope.example/support"}};
        for (String[] link : links) {
            scrollTo(link[0]);
            row(link[0]).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        row("item_layer_version").performClick();
        row("item_layer_maps").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowsFollowTheirRules() {
        AppSettings.setMapProvider(context, 0);
        AppSettings.setIcons(context, 2);
        open("USNY0996:New York", "ZZXX0000:Nowhere", "USCA0638:Los Angeles");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A listed city whose data is gone gets no row; the rows after it still pick their own city.
        PreferenceStore.removeKey(context, "com.deluxeware.weathernow.datascitysv3", "ZZXX0000");
        DataUpdateService.removeTask("ZZXX0000");

        // Without a notification city only the city row of the bar shows; a city brings the others, "Not selected" takes them away.
        assertTrue(shown("item_layer_city"));
        assertFalse(shown("item_layer_style"));
        assertEquals(List.of("Not selected", "New York", "Los Angeles"), tap("item_layer_city"));
        pick("Los Angeles");
        assertEquals("USCA0638", AppSettings.getNotificationId(context));
        assertTrue(shown("item_layer_style"));
        assertTrue(shown("item_layer_notification_evening_time"));
        tap("item_layer_city");
        assertEquals("Los Angeles", marked());
        pick("Not selected");
        assertNull(AppSettings.getNotificationId(context));
        assertFalse(shown("item_layer_style"));
        AppRun.settle(1000);
        assertEquals(0, notifications.getActiveNotifications().length);

        // The map layer row shows only with the classic radar maps.
        assertFalse(shown("item_layer_alpha"));
        tap("item_map_provider");
        pick("Classic radar");
        assertTrue(shown("item_layer_alpha"));

        // The update rate lists its six steps in order; the last one stores six hours.
        assertEquals(List.of("Every 30 minutes", "Every hour", "Every 2 hours", "Every 3 hours", "Every 4 hours", "Every 6 hours"), tap("item_layer_rate"));
        pick("Every 6 hours");
        assertEquals(21600, AppSettings.getRateSeconds(context));

        // Three icon packs for the three stored values, in the popup and in the system menu.
        assertEquals(List.of("Icon pack 1", "Icon pack 2", "Icon pack 3"), tap("item_layer_icons"));
        assertEquals("Icon pack 3", marked());
        pick("Icon pack 1");
        assertEquals(0, AppSettings.getIcons(context));
        AppSettings.setIcons(context, 2);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, row("item_layer_icons"), null);
        assertEquals(3, menu.size());
        assertTrue(menu.getItem(2).isChecked());

        // The weekends popup offers all three choices.
        assertEquals(List.of("Saturday and Sunday", "Friday and Saturday", "Friday to Sunday"), tap("item_layer_weekends"));
        pick("Friday to Sunday");
        assertEquals(2, AppSettings.getWeekends(context));

        // A touch outside the list closes the popup and changes nothing.
        int distance = AppSettings.getDist(context);
        tap("item_layer_distance");
        View popup = ScreenSettingsContext.get();
        long now = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        AppRun.settle(1000);
        assertNull(ScreenSettingsContext.get());
        assertEquals(distance, AppSettings.getDist(context));
    }
}

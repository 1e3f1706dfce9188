package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.DataUpdate.DataUpdateHelper;
import app.ResourceLookup;
import app.RootActivity;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import java.util.HashMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import testsupport.AppRun;

/** The ongoing weather notification, the daily reports and the freezing-point alerts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private static RootActivity startWith(String... names) {
        RootActivity activity = AppRun.start().get();
        for (String name : names) {
            CityData city = CitySearch.searchByName(name).get(0);
            CityStore.addCity(city, false, activity);
            AppRun.settleUntil(() -> CityStore.getCity(city.getCityId(), activity).getTemperature() != null, 10000);
        }
        return activity;
    }

    private static String text(View view, RootActivity activity, String id) {
        return ((TextView) view.findViewById(ResourceLookup.getIdId(activity, id))).getText().toString();
    }

    @Test
    public void ongoingNotificationShowsTheCityInEachStyle() {
        RootActivity activity = startWith("Toronto");
        ShadowNotificationManager manager = shadowOf(activity.getSystemService(NotificationManager.class));
        AppSettings.setTemp(activity, 1);
        String temperature = CityStore.getCity("CAXX0504", activity).getTemperature();
        String[] layouts = {"app_notification_3", "app_notification_1", "app_notification_2"};
        for (int style = 0; style < 3; style++) {
            AppSettings.setNotifyStyle(activity, style);
            DataUpdateHelper.updateCity(activity, "CAXX0504");
            Notification notification = manager.getNotification(1);
            assertEquals(ResourceLookup.getLayoutId(activity, layouts[style]), notification.contentView.getLayoutId());
            View view = notification.contentView.apply(activity, null);
            assertEquals("Toronto", text(view, activity, "textCityName"));
            assertTrue(text(view, activity, "textTemperature").startsWith(temperature));
        }
        assertEquals("72%", text(manager.getNotification(1).contentView.apply(activity, null), activity, "info_data_hum"));
        DataUpdateHelper.disableUpdates(activity, false);
        assertNull(manager.getNotification(1));
    }

    /** The name of the drawable file the notification's small icon resolves to, and the name it was asked by. */
    private static String icon(RootActivity activity, Notification notification) {
        TypedValue value = new TypedValue();
        activity.getResources().getValue(notification.getSmallIcon().getResId(), value, true);
        String file = value.string.toString();
        return file.substring(file.lastIndexOf('/') + 1) + " as " + activity.getResources().getResourceEntryName(notification.getSmallIcon().getResId());
    }

    @Test
    public void statusBarIconIsTheWeatherFamilysPlaceholder() {
        RootActivity activity = startWith("Moscow", "Mumbai");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        AppSettings.setTemp(activity, 0); // Celsius: Moscow is below zero, Mumbai about 30
        String[][] cities = {{"RUXX0063", "__snow_.png as __snow__"}, {"INXX0096", "__fog_.png as __fog_"}};
        for (String[] city : cities) {
            DataUpdateHelper.updateCity(activity, city[0]); // the notification city, as its settings row sets it
            manager.cancelAll();
            DataUpdateHelper.requestUpdate(activity, city[0], false); // the app's own update posts it again
            AppRun.settleUntil(() -> shadowOf(manager).getNotification(1) != null, 10000);
            String icon = icon(activity, shadowOf(manager).getNotification(1));
            assertTrue(icon, icon.startsWith(city[1]) && Character.isDigit(icon.charAt(icon.length() - 1)));
        }
        // The "Status bar icon" setting: the temperature alone.
        AppSettings.setNotifyIcon(activity, 1);
        manager.cancelAll();
        WeatherNotification.refreshNotification(activity);
        AppRun.settleUntil(() -> shadowOf(manager).getNotification(1) != null, 10000);
        String icon = icon(activity, shadowOf(manager).getNotification(1));
        assertTrue(icon, icon.startsWith("__empty_.png as __empty_"));
    }

    private static void setClock(int hour) {
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 15) * 60000L - now % 86400000L), "report"));
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static void fetchWithTemperature(RootActivity activity, String id, String temperature) {
        CityData city = CityStore.getCity(id, activity);
        ((HashMap<String, String>) city.get("current")).put("temperature", temperature);
        city.setLastUpdateKey("0");
        CityStore.saveCity(city, activity);
        CitySearch.fetchCityUpdate(id, activity, RequestHeaders.AppType.APP, 5000, 5000);
    }

    @Test
    public void reportsAtTheChosenHoursAndAlertsOnFreezingPointCrossings() {
        RootActivity activity = startWith("Moscow", "Mumbai");
        ShadowNotificationManager manager = shadowOf(activity.getSystemService(NotificationManager.class));
        DataUpdateHelper.updateCity(activity, "RUXX0063");
        TimeZone zone = TimeZone.getDefault();
        try {
            AppSettings.setMorningTime(activity, 3); // 7 h
            setClock(7);
            WeatherNotifier.checkDailyReports(activity);
            AppRun.settleUntil(() -> manager.getNotification(10) != null, 10000);
            assertEquals("Today in Moscow", title(manager.getNotification(10)));
            AppSettings.setEveningTime(activity, 2); // 20 h
            setClock(20);
            WeatherNotifier.checkDailyReports(activity);
            AppRun.settleUntil(() -> manager.getNotification(11) != null, 10000);
            Notification evening = manager.getNotification(11);
            assertEquals("Tomorrow in Moscow", title(evening));
            assertTrue(evening.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("Chance of precipitation 60%"));
        } finally {
            TimeZone.setDefault(zone);
        }

        // 40 F before, about 18 F now: the notification city dropped below freezing
        AppSettings.setNotifyZero(activity, 0);
        fetchWithTemperature(activity, "RUXX0063", "40");
        assertEquals("The temperature has dropped below freezing", manager.getNotification(13).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        fetchWithTemperature(activity, "INXX0096", "20"); // not the notification city
        assertNull(manager.getNotification(12));
        DataUpdateHelper.updateCity(activity, "INXX0096");
        fetchWithTemperature(activity, "INXX0096", "20");
        assertEquals("Mumbai", title(manager.getNotification(12)));
    }
}

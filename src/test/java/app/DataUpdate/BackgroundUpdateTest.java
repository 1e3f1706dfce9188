package app.DataUpdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import app.RootActivity;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import testsupport.AppRun;

/** The update service, its alarms and its broadcasts fetch the cities that are due. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {

    /** The scheduled alarm whose intent goes to the given class. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, Class<?> target) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) return alarm;
        }
        throw new AssertionError("no alarm for " + target.getSimpleName());
    }

    /** Fires that alarm and returns its intent. */
    private static Intent fire(ShadowAlarmManager alarms, Class<?> target) throws PendingIntent.CanceledException {
        PendingIntent operation = alarm(alarms, target).operation;
        operation.send();
        return shadowOf(operation).getSavedIntent();
    }

    /** The services started since the last look. */
    private static List<String> started(RootActivity activity) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static void stamp(RootActivity activity, String id, long seconds) {
        CityData city = CityStore.getCity(id, activity);
        city.setLastUpdateKey(String.valueOf(seconds));
        CityStore.saveCity(city, activity);
    }

    private static long updated(RootActivity activity, String id) {
        return Long.parseLong(CityStore.getCity(id, activity).getLastUpdateKey());
    }

    @Test
    public void serviceAlarmsAndBroadcastsFetchTheDueCities() throws Exception {
        RootActivity activity = AppRun.start().get();
        for (String name : new String[] {"Toronto", "Oslo"}) {
            CityData city = CitySearch.searchByName(name).get(0);
            CityStore.addCity(city, false, activity);
            AppRun.settleUntil(() -> updated(activity, city.getCityId()) > 0, 10000);
        }
        long now = System.currentTimeMillis() / 1000;
        stamp(activity, "CAXX0504", now - 3 * 3600); // due
        stamp(activity, "NOXX0029", now - 60); // updated within the rate

        // the app's start asked for the service through an alarm
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        Intent start = fire(alarms, DataUpdateService.class);
        assertEquals(List.of(DataUpdateService.class.getName()), started(activity));
        Robolectric.buildService(DataUpdateService.class, start).create().startCommand(0, 1);
        assertTrue(started(activity).contains(ForegroundNotificationService.class.getName()));
        AppRun.settleUntil(() -> updated(activity, "CAXX0504") >= now, 10000);
        assertTrue(updated(activity, "CAXX0504") >= now);
        assertEquals(now - 60, updated(activity, "NOXX0029"));

        // the 40-minute alarm re-arms itself and makes sure the service runs
        assertEquals(40 * 60 * 1000, alarm(alarms, MyAlarmReceiver.class).getIntervalMs());
        stamp(activity, "CAXX0504", now - 3 * 3600);
        fire(alarms, MyAlarmReceiver.class);
        AppRun.settle(500);
        fire(alarms, DataUpdateService.class);
        assertTrue(started(activity).contains(DataUpdateService.class.getName()));

        // update_all fetches the due city; update_once fetches the named one whatever its age
        activity.sendBroadcast(new Intent("dataupdateserviceWNA07action_update_all"));
        AppRun.settleUntil(() -> updated(activity, "CAXX0504") >= now, 10000);
        assertTrue(updated(activity, "CAXX0504") >= now);
        assertEquals(now - 60, updated(activity, "NOXX0029"));
        DataUpdateService.sendUpdateBroadcast(activity, "NOXX0029", false);
        AppRun.settleUntil(() -> updated(activity, "NOXX0029") >= now, 10000);
        assertTrue(updated(activity, "NOXX0029") >= now);
    }
}

package app.Widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.RootActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import testsupport.AppRun;

/** The launcher's part is played by Robolectric's AppWidgetManager; the app runs against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {
    private static final String ACTION = "com.deluxeware.weathernow.action";
    private Context ctx;
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        host = shadowOf(AppWidgetManager.getInstance(ctx));
        // As on a launcher, a full update replaces what earlier updates showed.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        AppRun.startServer();
    }

    @Test
    public void updateDrawsEachWidgetFromItsCitysForecastOrStatusAndTapsReachTheirHooks() throws Exception {
        for (int n = 1; n <= 9; n++) {
            place(n);
            if (n != 5) WidgetStorage.saveSettings(ctx, n, "USNY0996", 200, n + 1);
        }
        // The system starts the update service the widgets ask for; with no forecast stored yet,
        // each configured widget shows its status, whose taps ask for a refresh.
        Robolectric.buildService(DataUpdateService.class).create();
        settle();
        // W5 has no config activity: once the launcher sizes it, it shows its no-settings status.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClassName(ctx, "app.Widget.Widgets.W5.W5"));
        settle();
        for (int n = 1; n <= 9; n++) assertEquals("W" + n, ACTION + "nullcity_" + n, tap(n, n == 1 ? "image" : n == 2 ? "image_r" : "image_lu"));
        Object status = bitmap(9, "data_1");
        tap(9, "image_d");
        settle();
        assertNotSame("refresh redraws the status", status, bitmap(9, "data_1"));

        storeCity(40.71, -74.0);
        for (int n = 1; n <= 9; n++) {
            if (n == 5) continue;
            String[] parts = n <= 4 ? new String[] {"root"} : n == 6 || n == 9 ? new String[] {"data_0", "data_1"}
                    : n == 7 ? new String[] {"data_0", "data_1", "data_2", "data_3", "data_4", "data_5"}
                    : new String[] {"data_0", "data_1", "data_2", "data_3", "data_4"};
            for (String part : parts) assertNotNull("W" + n + " " + part, bitmap(n, part));
        }

        // Each kind of tap reaches its widget's hook.
        assertEquals(ACTION + "config_9", tap(9, "image_lu"));
        assertConfigStarted("W9.W9_Config", 9);
        assertEquals(ACTION + "all_1", tap(1, "image"));
        assertConfigStarted("W1.W1_Config", 1);
        assertEquals(ACTION + "right_2", tap(2, "image_r"));
        assertConfigStarted("W2.W2_Config", 2);
        assertEquals(ACTION + "rightup_4", tap(4, "image_ru"));
        assertConfigStarted("W4.W4_Config", 4);
        assertEquals(ACTION + "down_3", tap(3, "image_d"));
        assertEquals("forecast cycles to hourly", 1, WidgetStorage.loadSettings(3, ctx).getForecastId());
        assertEquals(ACTION + "medium_7", tap(7, "image_m"));
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("key_IntentHome", 0));
    }

    @Test
    public void placingAWidgetOpensItsConfigWhereTheChosenCityAndAlphaAreApplied() throws Exception {
        Robolectric.buildService(DataUpdateService.class).create();
        settle();
        storeCity(40.71, -74.0);
        String london = storeCity(51.5, -0.12);
        ComponentName configure = place(3);

        Activity config = Robolectric.buildActivity(Class.forName(configure.getClassName()).asSubclass(Activity.class),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3)).setup().get();
        AppRun.settle(500);
        for (String preview : new String[] {"wdg_image_size", "wdg_image_fon", "wdg_image_info"}) assertNotNull(preview, ((ImageView) view(config, preview)).getDrawable());
        SeekBar alpha = view(config, "wdg_fon_seek");
        assertEquals(128, alpha.getProgress());
        assertEquals("New York", ((TextView) view(config, "wdg_city_name")).getText().toString());

        alpha.setProgress(200);
        view(config, "wdg_city_root").performClick();
        AppRun.settle(1000);
        ListView cities = view(config, "widget_listview");
        assertEquals(2, cities.getAdapter().getCount());
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 0);
        AppRun.settle(1000);
        assertEquals("London", ((TextView) view(config, "wdg_city_name")).getText().toString());
        view(config, "wdg_button_apply").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(3, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(config.isFinishing());
        WidgetSettings settings = WidgetStorage.loadSettings(3, ctx);
        assertEquals(Arrays.asList(london, 200, 4), Arrays.asList(settings.getCity(), settings.getAlpha(), settings.getStyle()));
        settle();
        assertEquals(ACTION + "config_3", tap(3, "image_lu"));
    }

    /** Places widget Wn as the launcher does: binds id n to the provider described by xml/widget_n. */
    private ComponentName place(int n) throws Exception {
        XmlResourceParser xml = ctx.getResources().getXml(ctx.getResources().getIdentifier("widget_" + n, "xml", ctx.getPackageName()));
        while (xml.next() != XmlPullParser.START_TAG) { }
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(ctx, "app.Widget.Widgets.W" + n + ".W" + n);
        if (configure != null) info.configure = new ComponentName(ctx, configure);
        host.addBoundWidget(n, info);
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {n}));
        return info.configure;
    }

    /** Taps a zone of widget id; returns the action it broadcast, or null. */
    private String tap(int id, String zone) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = sent.size();
        host.getViewFor(id).findViewById(ResourceLookup.getIdId(ctx, zone)).performClick();
        AppRun.settle(100);
        return sent.size() > before ? sent.get(before).getAction() : null;
    }

    private void assertConfigStarted(String config, int id) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("app.Widget.Widgets." + config, started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    private Object bitmap(int id, String part) {
        ImageView view = host.getViewFor(id).findViewById(ResourceLookup.getIdId(ctx, part));
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(ResourceLookup.getIdId(activity, id));
    }

    /** Adds the city the stand-in service finds nearest to the point, as the app's search does, and waits for its forecast. */
    private String storeCity(double lat, double lon) {
        Location point = new Location("test");
        point.setLatitude(lat);
        point.setLongitude(lon);
        CityData city = CitySearch.searchByLocation(ctx, point, false).get(0);
        CityStore.addCity(city, false, ctx);
        settle();
        assertNotNull(CityStore.getCity(city.getCityId(), ctx).getForecast48());
        return city.getCityId();
    }

    /** Lets the app run until its update threads, which fetch and draw the widgets, are done. */
    private static void settle() {
        long end = System.currentTimeMillis() + 60000;
        do {
            AppRun.settle(300);
            assertTrue("timed out", System.currentTimeMillis() < end);
        } while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().startsWith("app.DataUpdate.DataUpdateReceiver$UpdateHandler$"))));
    }
}

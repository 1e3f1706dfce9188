package app.Wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import app.weather.CityData;
import app.weather.CityStore;
import app.weather.CityStore.CityEntry;
import app.weather.WallpaperSettings;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WallpaperService.Engine engine;

    /** Stores cities as the cities screen does; a null latitude leaves the city's data unsaved. */
    private void saveCities(String... idLatLon) {
        ArrayList<CityEntry> list = new ArrayList<>();
        for (int i = 0; i < idLatLon.length; i += 3) {
            CityEntry entry = new CityEntry();
            entry.setCityId(idLatLon[i]);
            list.add(entry);
            if (idLatLon[i + 1] == null) continue;
            CityData city = new CityData();
            city.setCityId(idLatLon[i]);
            city.put("name", "City " + idLatLon[i]);
            city.put("lat", idLatLon[i + 1]);
            city.put("long", idLatLon[i + 2]);
            CityStore.saveCity(city, context);
        }
        CityStore.saveCities(context, list);
    }

    /**
     * Creates the engine as the wallpaper host does on an ES 2 device, and plays the GL thread's part
     * (the host has no EGL display, so the thread the engine starts never gets a surface).
     */
    private WallpaperRenderer startEngine() {
        ConfigurationInfo es2 = new ConfigurationInfo();
        es2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(es2);
        MyWallpaper_Service service = Robolectric.setupService(MyWallpaper_Service.class);
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        Object glView = ReflectionHelpers.getField(engine, "glView");
        assertNotNull(ReflectionHelpers.getField(glView, "mGLThread"));
        WallpaperRenderer renderer = ReflectionHelpers.getField(glView, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        return renderer;
    }

    private static float angle(String name) {
        return ReflectionHelpers.<Float>getStaticField(WallpaperRenderer.class, name);
    }

    private static void frames(WallpaperRenderer renderer, int n) {
        for (int i = 0; i < n; i++) renderer.onDrawFrame(null);
    }

    @Test
    public void engineRendersTheStoredCityAndTurnsAtTheStoredSpeed() throws Exception {
        saveCities("USNY0996", "40.7128", "-74.0060");
        WallpaperSettings.setWallpaperId(context, "USNY0996");
        WallpaperSettings.setAnim(context, 1);
        WallpaperSettings.setSpeedX(context, 3);
        WallpaperSettings.setSpeedY(context, 1);
        WallpaperRenderer renderer = startEngine();

        assertTrue(WallpaperRenderer.initialized);
        assertEquals(480, WallpaperRenderer.surfaceWidth);
        assertEquals(40.7128f, angle("baseYaw"), 1e-4);
        // Ten frames: pitch rises by 3*3*0.1/3 and yaw falls by 1*1*0.1/3 per frame.
        frames(renderer, 10);
        assertEquals(-74.006f + 3f, angle("pitch"), 1e-3);
        assertEquals(40.7128f - 1f / 3f, angle("yaw"), 1e-3);

        // Animation off: the globe stays on the city (pitch mirrored); no city: no location.
        WallpaperSettings.setAnim(context, 0);
        WallpaperRenderer.dirty = true;
        frames(renderer, 3);
        assertEquals(180f + 74.006f, angle("pitch"), 1e-3);
        assertEquals(40.7128f, angle("yaw"), 1e-4);
        WallpaperSettings.setWallpaperId(context, null);
        WallpaperRenderer.dirty = true;
        frames(renderer, 1);
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(WallpaperRenderer.class, "hasLocation"));
        assertEquals(0f, angle("baseYaw"), 0);

        // Hidden, then removed: the engine ends the GL thread it started.
        Thread glThread = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "glView"), "mGLThread");
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        glThread.join(2000);
        assertFalse(glThread.isAlive());
    }

    /** Taps the row, then the menu item with this title, as the user does in the context menu. */
    private static void choose(MyWallpaper_Settings activity, String row, String item) {
        activity.findViewById(activity.getResources().getIdentifier(row, "id", activity.getPackageName())).performClick();
        AppRun.settle(200);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = menu.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(item)) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                AppRun.settle(200);
                return;
            }
        }
        fail("no menu item " + item + " under " + row);
    }

    @Test
    public void settingsScreenShowsStoresAndTheEngineFollows() {
        // The middle city's data is missing, so the menu skips it.
        saveCities("USNY0996", "40.7128", "-74.0060", "XX0000", null, null, "UKXX0085", "51.5074", "-0.1278");
        WallpaperSettings.setAnim(context, 1);
        WallpaperSettings.setSpeedX(context, 3);
        WallpaperSettings.setSpeedY(context, 0);
        WallpaperSettings.setQuality(context, 0);
        WallpaperRenderer renderer = startEngine();
        MyWallpaper_Settings activity = Robolectric.buildActivity(MyWallpaper_Settings.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("[SETTINGS, Animation, On, Atmosphere, On, Quality, Low, ROTATION SPEED, Horizontal speed]",
                AppRun.visibleTexts(activity).toString());
        ScrollView scroll = (ScrollView) activity.findViewById(activity.getResources().getIdentifier("all", "id", activity.getPackageName())).getParent();
        scroll.scrollTo(0, 1000);
        AppRun.settle(100);
        assertEquals("[Quality, Low, ROTATION SPEED, Horizontal speed, 3, Vertical speed, 0, City, Not selected]",
                AppRun.visibleTexts(activity).toString());

        choose(activity, "item_layer_city", "City UKXX0085");
        assertEquals("UKXX0085", WallpaperSettings.getWallpaperId(context));
        frames(renderer, 1);
        assertEquals(51.5074f, angle("baseYaw"), 1e-4);

        choose(activity, "wallpaper_speed_horizontal", "1");
        assertEquals(1, WallpaperSettings.getSpeedX(context));
        frames(renderer, 3);
        // The change restarts the scene at the city, then it turns by 1*1*0.1/3 a frame.
        assertEquals(-0.1278f + 0.1f, angle("pitch"), 1e-4);

        choose(activity, "wallpaper_speed_vertical", "2");
        choose(activity, "settings_quality", "High");
        choose(activity, "settings_atmosphere", "Off");
        assertEquals(2, WallpaperSettings.getSpeedY(context));
        assertEquals(2, WallpaperSettings.getQuality(context));
        assertEquals(0, WallpaperSettings.getAtmos(context));

        choose(activity, "wp_animation", "Off");
        assertEquals(0, WallpaperSettings.getAnim(context));
        frames(renderer, 1);
        assertEquals(180f + 0.1278f, angle("pitch"), 1e-3);
        assertEquals("[SETTINGS, Animation, Off, Atmosphere, Off, Quality, High, City, City UKXX0085]",
                AppRun.visibleTexts(activity).toString());
    }
}

package app.Screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.RootActivity;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarButtonsCitys;
import app.globe.MapViewHost;
import app.globe.TouchCamera;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import testsupport.AppRun;

/** The home screen as a user meets it: current weather, info bars, city carousel, badge and share, globe, alerts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.DrawnSurface.class)
public class HomeTest {

    /** The host's part for the city carousel's SurfaceView: a surface that is created on attach, takes the view's size and draws into a bitmap. */
    @Implements(className = "app.carousel.Carousel$CarouselView", isInAndroidSdk = false)
    public static class DrawnSurface extends ShadowSurfaceView {
        @RealObject SurfaceView real;
        final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            int height;

            @Override
            public Canvas lockCanvas(android.graphics.Rect dirty) {
                if (real.getHeight() != height) { // laid out: the surface takes the view's size
                    height = real.getHeight();
                    for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceChanged(this, android.graphics.PixelFormat.TRANSPARENT, real.getWidth(), height);
                }
                return new Canvas(Bitmap.createBitmap(Math.max(1, real.getWidth()), Math.max(1, real.getHeight()), Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted = canvas;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        }
    }

    /** The carousel's last posted frame. */
    static volatile Canvas posted;

    ActivityController<RootActivity> controller;
    RootActivity activity;

    static final String NEW_YORK = "latitude=40.7128&longitude=-74.0060", LOS_ANGELES = "latitude=34.0522&longitude=-118.2437";

    /** Stores the cities found at these places through the app's search and update code, then starts the app, which opens home. */
    void startWith(String... places) {
        // A fresh process: no screen shown yet (the statics outlive the previous test's activity).
        app.ScreenState.currentScreen = app.ScreenState.previousScreen = app.NavTypes.Screen.SCREEN_NONE;
        AppRun.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.setFirstRun(context, 1); // a returning user: no intro
        for (String place : places) {
            CityData city = CitySearch.searchNearby(place, RequestHeaders.AppType.APP, context, false).get(0);
            CityStore.addCity(city, false, context);
            CitySearch.fetchCityUpdate(city.getCityId(), context, RequestHeaders.AppType.APP, 5000, 5000);
        }
        controller = AppRun.start();
        activity = controller.get();
        frames(5);
        assertNotNull("home is shown", ScreenHome.get());
    }

    /** Lets the app run and draws the window each 100 ms, as the display would. */
    void frames(int n) {
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < n; i++) {
            AppRun.settle(100);
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    /** The texts a view draws on its canvas. */
    static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    View view(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone's screen: the details panel is open
    public void homeShowsTheCurrentCityInTheChosenUnits() {
        startWith(NEW_YORK);
        // The stand-in sends New York at 38 F, 65 % humidity, 12 mph from 300 degrees, 10 miles, 30.00 inHg.
        assertEquals("65%", ScreenHomeImage.humidityValue);
        assertNotEquals("--", ScreenHomeImage.feelsLike);
        assertNotEquals("--", ScreenHomeImage.dewpointValue);
        assertTrue(ScreenHomeImage.windValue, ScreenHomeImage.windValue.matches("\\d+ \\S+"));
        assertNotEquals("--", ScreenHomeImage.visibilityValue);
        assertNotEquals("--", ScreenHomeImage.pressureValue);
        assertTrue(ScreenHomeImage.sunriseValue, ScreenHomeImage.sunriseValue.matches(".*\\d:\\d\\d.*"));
        assertTrue(ScreenHomeImage.sunsetValue, ScreenHomeImage.sunsetValue.matches(".*\\d:\\d\\d.*"));
        // The details panel shows them: its image is on screen whole, not pushed below the panel.
        View panel = view("rdHomeDetailed").findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(panel.getGlobalVisibleRect(shown));
        assertEquals(panel.getHeight(), shown.height());

        // Metric units, then back to home: the same weather in km/h, km and hPa/mbar.
        AppSettings.setTemp(activity, 0);
        AppSettings.setWindSpeed(activity, 1);
        AppSettings.setPressure(activity, 1);
        AppSettings.setDist(activity, 0);
        AppRun.tap(activity, "tab:forecast");
        AppRun.tap(activity, "tab:home");
        assertEquals("19 " + ScreenHomeImage.windValue.split(" ")[1], ScreenHomeImage.windValue);
        assertTrue(ScreenHomeImage.windLabel, ScreenHomeImage.windLabel.contains(activity.getString(activity.getResources().getIdentifier("key_kmh", "string", activity.getPackageName()))));
        assertTrue(ScreenHomeImage.visibilityValue, ScreenHomeImage.visibilityValue.startsWith("16"));
        assertEquals("1016", ScreenHomeImage.pressureValue);
    }

    @Test
    public void infoBarsShowCityTemperatureAndPrecipitation() {
        AppSettings.setAlerts(RuntimeEnvironment.getApplication(), true);
        startWith(NEW_YORK);
        List<String> top = drawn(BarInfo.get().image);
        assertTrue(top.toString(), top.contains("New York"));
        assertTrue(top.toString(), top.contains(app.weather.WeatherFormatter2.WeatherDisplay.temperatureFormatted(activity, CityStore.getCurrentCity(activity), true)));
        List<String> strip = drawn(ScreenHome.get().barInfoImage);
        assertTrue(strip.toString(), strip.contains("20%"));
        assertEquals(1f, view("home_alert").getAlpha(), 0f);
    }

    @Test
    public void swipingTheCarouselMakesTheNextCityCurrent() {
        startWith(NEW_YORK, LOS_ANGELES);
        assertEquals("New York", CityStore.getCurrentCity(activity).getName());
        // A swipe to the left over the carousel brings the next city to the middle.
        View carousel = ((android.view.ViewGroup) view("barCitiesBG")).getChildAt(0);
        carousel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 20));
        for (int x = 230; x >= 50; x -= 20) carousel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 20));
        carousel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 20));
        frames(20);
        assertEquals("Los Angeles", CityStore.getCurrentCity(activity).getName());
        assertTrue(drawn(BarInfo.get().image).contains("Los Angeles"));
        assertEquals("45%", ScreenHomeImage.humidityValue);
    }

    @Test
    public void badgeSpinsDuringAnUpdateAndShareStarts() {
        startWith(NEW_YORK);
        HomeUpdateWidget badge = ScreenHome.get().shareController;
        BarButtonsCitys.setActiveUpdateButton(true);
        frames(10);
        assertEquals(1f, badge.updateImage.getAlpha(), 0f);
        assertEquals(0f, badge.shareImage.getAlpha(), 0f);
        BarButtonsCitys.setActiveUpdateButton(false);
        frames(10);
        assertEquals(0f, badge.updateImage.getAlpha(), 0f);
        assertEquals(1f, badge.shareImage.getAlpha(), 0f);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view("home_share_touch").performClick();
        AppRun.settle(500);
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("wait dialog while the picture is taken", wait.isShowing());
        // The picture starts with the globe, read on the GL thread through EGL10, which the host lacks
        // (UnsatisfiedLinkError there), so the chooser is not reached here. The text it sends:
        String text = ada.Addons.ShareHelper.buildShareText();
        assertTrue(text, text.startsWith("New York "));
        assertTrue(text, text.contains("NW 12 mph"));
        assertTrue(text, text.contains("20%"));
        // Back from the share chooser, the wait dialog is gone.
        controller.pause();
        controller.resume();
        AppRun.settle(100);
        assertFalse(wait.isShowing());
    }

    @Test
    public void globeFollowsTheLifecycleAndDragsMoveTheCamera() {
        startWith(NEW_YORK);
        assertNotNull(MapViewHost.glView);
        assertSame(view("gl_view_parent"), MapViewHost.glView.getParent());
        // The host has no EGL surface: play the GL thread's part, sizing the surface and drawing frames.
        MapViewHost.glView.renderer.onSurfaceChanged(null, 320, 470);
        for (int i = 0; i < 30; i++) MapViewHost.glView.drawFrame();
        float yaw = TouchCamera.getYaw(), pitch = TouchCamera.getPitch();
        View home = ScreenHome.get();
        home.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
        for (int i = 1; i <= 5; i++) home.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 20 * i, 200 + 10 * i));
        home.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 250));
        for (int i = 0; i < 30; i++) MapViewHost.glView.drawFrame();
        assertNotEquals(yaw, TouchCamera.getYaw(), 0.01f);
        assertNotEquals(pitch, TouchCamera.getPitch(), 0.01f);
        controller.pause();
        controller.resume();
        assertNotNull(MapViewHost.glView);
    }

    @Test
    public void alertIconOpensTheCityAlertsAndDoneClosesThem() {
        AppSettings.setAlerts(RuntimeEnvironment.getApplication(), true);
        startWith(NEW_YORK, LOS_ANGELES);
        // The carousel draws both cities' flags and New York's alert badge.
        String frame = shadowOf(posted).getDescription();
        assertEquals(frame, 3, frame.split("\nBitmap", -1).length - 1);
        view("home_alert").performClick();
        frames(5);
        assertNotNull(ScreenAlerts.get());
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Issued By: National Weather Service"));
        assertTrue(texts.toString(), texts.contains("Brief Description: Winter Storm Watch"));
        AppRun.tap(activity, "text:Done");
        assertNull(ScreenAlerts.get());

        // Los Angeles has no alert: the icon hides and a tap opens nothing.
        AppSettings.setActiveCity(activity, 2);
        CityStore.refreshScreen();
        frames(5);
        assertEquals(0f, view("home_alert").getAlpha(), 0f);
        view("home_alert").performClick();
        frames(5);
        assertNull(ScreenAlerts.get());
    }
}

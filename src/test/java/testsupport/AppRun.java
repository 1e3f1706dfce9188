package testsupport;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.AppConstants;
import app.RootActivity;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.HostRedirect;
import standin.WeatherServer;

/** Runs the app as the host does, against the weather service stand-in; shared by tests and the launcher. */
public final class AppRun {
    private static WeatherServer server;

    private AppRun() {}

    /** Starts the stand-in server on a free port (once per JVM) and points the app's hosts at it. */
    public static synchronized void startServer() {
        if (server != null) return;
        try {
            server = new WeatherServer(new File("stubs/data"));
            System.setProperty("weather.server", "127.0.0.1:" + server.start(0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        HostRedirect.install();
    }

    /** The launcher's part: builds RootActivity from the manifest, creates, resumes, focuses it and lets it run. */
    public static ActivityController<RootActivity> start() {
        startServer();
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class).setup();
        controller.get().onWindowFocusChanged(true);
        run(3000, 100); // the first screen opens from a java.util.Timer (RunActivity, 2 s), which keeps real time
        return controller;
    }

    /** Lets worker threads and the main looper run for about this much app time (a fifth of it in real time). */
    public static void settle(long millis) {
        run(millis, 20);
    }

    private static void run(long millis, long realPerStep) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(realPerStep);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host();
        }
    }

    private static Application hostApp;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The system's part: the services the app starts are created and started, its due alarms fire. */
    private static void host() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != hostApp) {
            hostApp = app;
            services.clear();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            final Intent started = intent;
            try {
                Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type, started).create())
                        .withIntent(started).startCommand(0, services.size());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wall = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) alarms.fireAlarm(alarm);
        }
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the window into a PNG (needs native graphics mode). */
    public static void png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * One user step, then a settle of 2 s: tab:home|forecast|maps|cities|settings (the tab bar),
     * id:NAME (the view with that id), text:TEXT (the visible view showing that text), back,
     * allow / deny (the answer to the pending permission request, the system dialog's part).
     */
    public static void tap(Activity activity, String step) {
        String[] kv = step.split(":", 2);
        if (kv[0].equals("back")) {
            activity.onBackPressed();
        } else if (kv[0].equals("allow") || kv[0].equals("deny")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null) throw new IllegalArgumentException("no permission request to " + step);
            int[] results = new int[request.requestedPermissions.length];
            if (kv[0].equals("allow")) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else {
            String name = kv[0].equals("tab") ? "tabBarItem_" + Character.toUpperCase(kv[1].charAt(0)) + kv[1].substring(1) : kv[1];
            View view = kv[0].equals("text") ? findText(activity.getWindow().getDecorView(), kv[1])
                    : activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            if (view == null) throw new IllegalArgumentException("nothing to tap for " + step);
            view.performClick();
        }
        settle(2000);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) return v;
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Makes the next start a later run: a first run through the onboarding (its button, location
     * denied, so the cities screen), then CITY (none when empty) found and added through the app's
     * own search, add and update code, then the app closed.
     */
    public static void firstRun(String city) {
        ActivityController<RootActivity> controller = start();
        RootActivity activity = controller.get();
        settle(2000);
        tap(activity, "id:run_root_btn");
        tap(activity, "deny");
        if (!city.isEmpty()) {
            CityData found = CitySearch.searchByName(city).get(0);
            CityStore.addCity(found, false, activity);
            CitySearch.fetchCityUpdate(found.getCityId(), activity, RequestHeaders.AppType.APP, AppConstants.cacheTimeoutMs, AppConstants.maxCacheAgeMs);
        }
        controller.pause().stop().destroy();
    }

    /** Settles in steps of 100 ms until done holds (worker threads that fetch), at most maxMillis. */
    public static void settleUntil(java.util.function.BooleanSupplier done, long maxMillis) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 100) run(100, 50);
    }
}

package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.RootActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        settle(3000);
        return controller;
    }

    /** Lets timers, worker threads and the main looper run for about this much app time. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The texts shown on screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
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
}

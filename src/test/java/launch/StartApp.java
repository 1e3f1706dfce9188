package launch;

import app.RootActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppRun;

/**
 * Starts the app as the host does (README, "Start the app") on a phone-sized screen, takes the
 * steps -Dtaps names (wait:MS lets it run that long), prints the visible texts and writes the
 * window as a PNG. A first run unless -Dcity=NAME (a later run with that city) or -Dfresh=false
 * (a later run with no city). Not a test: the normal suite skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi") // a phone-sized screen
public class StartApp {
    @Test
    public void start() throws Exception {
        String city = System.getProperty("city", "");
        if (!city.isEmpty() || !Boolean.parseBoolean(System.getProperty("fresh", "true"))) AppRun.firstRun(city);
        RootActivity activity = AppRun.start().get();
        AppRun.settle(2000);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.trim().startsWith("wait:")) AppRun.settle(Long.parseLong(tap.trim().substring(5)));
            else if (!tap.isEmpty()) AppRun.tap(activity, tap.trim());
        }
        System.out.println("Visible texts: " + AppRun.visibleTexts(activity));
        File png = new File(System.getProperty("png", "target/start.png"));
        AppRun.png(activity, png);
        System.out.println("Window: " + png.getAbsolutePath());
    }
}

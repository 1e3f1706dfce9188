/*
 * Loads a start-up interstitial and removes the run root view when the ad finishes or a six-second
 * window ends. loadInterstitial sets loaded, stamps loadTime and starts a watcher thread that
 * polls until maxAgeSeconds have passed, then calls onAdFinished. The listener shows the ad on
 * load only within that window, and calls onAdFinished on failure, open and close. onAdFinished
 * clears loaded before posting its UI work, so later calls do nothing.
 */
package ada.Addons;

import android.app.Activity;
import android.os.SystemClock;

import app.RootActivity;
import app.RunActivity;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.globe.MapViewHost;
import app.util.Clock;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds  {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    static long loadTime = 0;
    static long showDelayMs = 6000;
    /**
     * Length in seconds, counted from loadTime, of the window in which the ad may show; the
     * watcher thread ends it.
     */
    static long maxAgeSeconds = 6;

    /**
     * Set when a load is started and cleared by onAdFinished; it gates both showIfReady and
     * onAdFinished.
     */
    static volatile boolean loaded = false;
    static volatile boolean dismissed = false;
    static InterstitialAd interstitialAd = null;


    public static void loadInterstitial(RootActivity activity) {
        try {
            AdManager.initMobileAds(activity);

            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("YOUR_STARTUP_INTERSTITIAL_AD_UNIT_ID");
            interstitialAd.setAdListener(adListener);

            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);
            loaded = true;
            loadTime = Clock.currentTimeSeconds();
        } catch (Exception | OutOfMemoryError e) {
            // The timer below still needs onAdFinished to act when the request could not be made.
            loaded = true;
        }

        // Once the show window has passed, finish regardless of the ad's outcome.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms, e.g. loaded at 1000 s, the loop ends at 1006 s. If the
                // request threw before loadTime was stamped, the gap is measured from the old
                // value and the loop may end at once.
                while(Clock.currentTimeSeconds() - InterstitialAds.loadTime < InterstitialAds.maxAgeSeconds) {
                    SystemClock.sleep(500);
                }
               InterstitialAds.onAdFinished();
            }
        });

        t.start();
    }

    public static void showIfReady() {
        try {
            // Shows only while loaded is true and under maxAgeSeconds have passed; with loadTime
            // 1000 and now 1007 the gap of 7 is not < 6, so nothing shows.
            if (!(Clock.currentTimeSeconds() - loadTime < maxAgeSeconds) || !loaded)
                return;
            interstitialAd.show();
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    static AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            RootActivity activity = WeatherApp.getCurrentActivity();
            // With another ad activity already on top, this ad is not shown and only the map
            // resumes.
            if(activity != null && !(AdManager.isAdActivityShowing(activity))) {
                InterstitialAds.showIfReady();

            } else {
                try {MapViewHost.resume();} catch (Exception e) {}
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            onAdFinished();
        }

        @Override
        public void onAdOpened() {

            // Opening counts as finished, so the run root is removed while the ad is on screen.
            onAdFinished();
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClosed() {
            onAdFinished();

            BarInfo.refreshImage();

            try {MapViewHost.resume();} catch (Exception e) {}
        }
    };

    /**
     * Acts only while loaded is true and an activity exists, clearing loaded first. The map resume
     * and run-root removal then run on the UI thread.
     */
    public static void onAdFinished() {
        if (loaded) {
            try {
                RootActivity currentActivity = WeatherApp.getCurrentActivity();
                if (currentActivity != null) {
                    InterstitialAds.loaded = false;
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MapViewHost.resume();
                                RunActivity.RunAnimations.removeRunRoot();
                            } catch (Exception | OutOfMemoryError e) {

                            }
                        }
                    });
                }
            } catch (Exception | OutOfMemoryError e) {

            }
        }
    }
}

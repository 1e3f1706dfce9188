/*
 * Drives the app's AdMob banner and interstitial through static fields that every method shares.
 * setupAds puts one SMART_BANNER view inside the app_root layout and creates an interstitial wired
 * to interstitialListener. onScreenChange and adjustForScreen then decide, screen by screen,
 * whether the banner is visible and how far app_root's bottom margin rises. showWaitScreen covers
 * the container with a wait overlay and starts a WaitTask timeout. It also starts a one-second
 * thread that either shows a ready interstitial or asks for one to be shown once loaded. The
 * listener, the timeout and restoreScreens then remove the overlay and return to the forecast
 * screen.
 */
package ada.Addons;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

import ada.animation.AnimationSettings;
import app.log.Log2;
import app.NavTypes;
import app.RootActivity;
import app.ResourceLookup;
import app.ScreenNavigator;
import app.ScreenState;
import app.WeatherApp;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSettings;
import app.globe.MapViewHost;
import app.util.Clock;
import app.util.ScreenScaler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.meteoscope.free.R;
import com.woxthebox.draglistview.DragListView;

public class AdManager {

    /**
     * Set true when an interstitial is shown or opened, and cleared on load failure, on leaving
     * the app, before a reload in showWaitScreen and in pauseAds. The delayed check in
     * showWaitScreen only shows a loaded ad while this is false.
     */
    public static boolean adShowing = false;

    // Waits up to ten half-second steps, then restores the screens if the ad never showed.
    public static class WaitTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Counts t from 0 to 10 with a 500 ms sleep per step, so the task lasts about five
         * seconds. isCancelled() is checked once per step, so a cancel takes effect within about
         * half a second.
         */
        protected Void runWaitLoop(String... strs) {
            int t = 0;
            try {
                while (t != 10 && !isCancelled()) {
                    t += 1;
                    SystemClock.sleep(500L);
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute for a cancelled task, so
            // onWaitFinished never runs. Clearing the field lets the next showWaitScreen start a
            // fresh task.
            AdManager.waitTask = null;
        }

        protected void onWaitFinished(Void result) {
            // Restores only if the ad is still awaited and at least 5 seconds have passed since
            // showWaitScreen stamped lastLoadTime. For example, stamped at 100 and finishing at
            // 105 gives 5 >= 5 and restores; if the ad opened meanwhile, waitingForAd is false and
            // nothing happens.
            if (waitingForAd && Clock.currentTimeSeconds() - lastLoadTime >= 5L) {
                restoreScreens();
            }
            // With the reference dropped, showWaitScreen and onAdOpened see no running task to
            // cancel.
            waitTask = null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return runWaitLoop(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onWaitFinished(result);
        }
    }

    /**
     * Set true by the banner listener and by onScreenChange for maps, cities and settings; cleared
     * wherever the screen logic calls hideAds.
     */
    static boolean bannerLoaded = false;

    /**
     * Needs bannerView to be non-null, and must run before loadBanner because an AdView needs its
     * ad unit id before its first request.
     */
    public static void  setBannerAdUnit() {
        bannerView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    }

    /**
     * True from setupAds until destroyAds nulls the banner.
     */
    public static boolean hasBanner() {
        return bannerView != null;
    }

    static volatile boolean pendingLoad = false;
    /**
     * Initializes the Mobile Ads SDK with the application context; the methods here call it again
     * before loads and shows, so it runs many times.
     */
    public static void initMobileAds(RootActivity activity) {
        MobileAds.initialize(activity.getApplicationContext(), "YOUR_ADMOB_APP_ID");
    }

    /**
     * Same initialization for any Activity, used by addBannerTo.
     */
    public static void initMobileAdsForActivity(Activity activity) {
        MobileAds.initialize(activity.getApplicationContext(), "YOUR_ADMOB_APP_ID");
    }

    /**
     * Created in setupAds; loadInterstitial does nothing while it is null.
     */
    static InterstitialAd interstitialAd = null;
    /**
     * The app_root layout captured in setupAds, which the banner view is added to.
     */
    static RelativeLayout rootLayout = null;

    /**
     * Sets app_root's bottom margin for the given screen so content clears the bottom controls,
     * the thumb strip and, on some screens, the badge and footer, then shows or hides the banner.
     * Does nothing without a current activity, without a banner, or when checkRunCountExpired is
     * false.
     */
    public static void adjustForScreen(NavTypes.Screen currentScreen) {
        Activity currentActivity = WeatherApp.getCurrentActivity();
        if(currentActivity == null) {
            return;
        }
        if(AdManager.bannerView != null && WeatherApp.checkRunCountExpired(currentActivity)) {
            RelativeLayout appRoot = (RelativeLayout)currentActivity.findViewById(R.id.app_root);
            if (appRoot != null) {
                appRoot.bringToFront();
            }

            // The controls height comes from the activity's counter field and is part of every
            // margin below.
            int controllsHeight = WeatherApp.getCurrentActivity().counter;
            RelativeLayout.LayoutParams lp2;
            RelativeLayout.LayoutParams lp1;
            final int H;

            // SCREEN_F_ON reserves only the controls height; the banner view is shown but
            // bannerContainer is hidden again straight after.
            if (currentScreen == NavTypes.Screen.SCREEN_F_ON) {
                lp2 = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                lp2.bottomMargin = controllsHeight + 0;
                lp2.setMargins(0, 0, 0, controllsHeight + 0);
                appRoot.setLayoutParams(lp2);

                AdManager.showAds();
                if (bannerContainer != null) {
                    bannerContainer.setVisibility(View.GONE);
                }
            } else if (currentScreen == NavTypes.Screen.SCREEN_F_OFF) {
                // SCREEN_F_OFF hides the banners and leaves the margins as they were.
                AdManager.bannerLoaded = false;
                AdManager.hideAds();
            } else {
                H = ScreenScaler.getThumbHeight();
                if (currentScreen == NavTypes.Screen.SCREEN_MAPS) {
                    ScreenMap scr = app.Screens.ScreenMap.get();
                    if(scr != null) {
                        // chnet is badge plus thumb, plus the footer when Windy is off. With badge
                        // 40, thumb 60, footer 50 and controls 100, the margin is 250 without
                        // Windy and 200 with it.
                        int chnet = ScreenScaler.getBadgeHeight() + H;
                        if(!ScreenMap.isWindyEnabled()) {
                            chnet += ScreenScaler.getFooterHeight();
                        }
                        lp2 = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                        lp2.bottomMargin = chnet + controllsHeight;
                        lp2.setMargins(0, 0, 0, chnet + controllsHeight);
                        appRoot.setLayoutParams(lp2);
                    }

                    // Skipped when ScreenMap.get() returned null.
                    if(scr != null && ScreenMap.isWindyEnabled()) {
                        // With Windy on, the itemsLayoutW panel is raised by badge plus thumb plus
                        // the standard 50 dp banner height, which AdSize.BANNER converts to pixels
                        // for this display.
                        RelativeLayout wh = (RelativeLayout) scr.findViewById(ResourceLookup.getIdId("itemsLayoutW"));
                        lp1 = (RelativeLayout.LayoutParams) wh.getLayoutParams();

                        lp1.bottomMargin = ScreenScaler.getBadgeHeight();
                        lp1.bottomMargin += ScreenScaler.getThumbHeight();
                        lp1.bottomMargin += AdSize.BANNER.getHeightInPixels(currentActivity);
                        wh.setLayoutParams(lp1);
                    }
                    AdManager.showAds();
                } else if(currentScreen == NavTypes.Screen.SCREEN_CITIES) {
                    DragListView dragListView = null;
                    ScreenCities scr = ScreenCities.get();
                    if (scr != null) {
                        dragListView = (DragListView) scr.findViewById(R.id.scrollviewcitys);

                        RelativeLayout.LayoutParams lp4 =
                                (RelativeLayout.LayoutParams) dragListView.getLayoutParams();
                        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();


                        // Cities uses thumb plus controls plus badge, e.g. 60 + 100 + 40 = 200
                        // pixels.
                        lp3.setMargins(0, 0, 0, H + controllsHeight + ScreenScaler.getBadgeHeight() );

                        appRoot.setLayoutParams(lp3);
                    }

                    AdManager.showAds();
                } else if(currentScreen == NavTypes.Screen.SCREEN_SETTINGS) {
                    ScreenSettings scr = ScreenSettings.get();
                    if(scr != null) {
                        ScrollView sv = (ScrollView) scr.findViewById(R.id.settingScroll);
                        lp1 = (RelativeLayout.LayoutParams) sv.getLayoutParams();

                        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) appRoot.getLayoutParams();
                        // Settings uses thumb plus controls and no badge, e.g. 60 + 100 = 160.
                        lp3.bottomMargin = H + controllsHeight;
                        lp3.setMargins(0, 0, 0, H + controllsHeight);

                        appRoot.setLayoutParams(lp3);
                    }
                    AdManager.showAds();
                }
            }
        }
    }
    /**
     * Requests a fresh banner for the existing view; the result arrives through the listener set
     * on bannerView. Does nothing when there is no banner.
     */
    public static void loadBanner() {
        try {
            if (bannerView == null) return;

            AdRequest adRequest = new AdRequest.Builder().build();
            AdManager.bannerView.loadAd(adRequest);
        } catch (Exception |  OutOfMemoryError e) {

        }
    }
    /**
     * If checkRunCountExpired passes and the layout with rootId exists, adds a SMART_BANNER to it,
     * picks the ad unit by reverse, and loads it with the caller's listener. Always returns null,
     * so callers reach the view only through the layout or the listener.
     */
    public static AdView addBannerTo(Activity activity, int rootId, final AdListener listener , boolean reverse) {
        if(WeatherApp.checkRunCountExpired(activity)) {
            try {
                try {
                    AdManager.initMobileAdsForActivity(activity);


                    RelativeLayout parent = (RelativeLayout)activity.findViewById(rootId);
                    if (parent != null) {
                        AdView avv = new AdView(activity);
                        avv.setAdSize(AdSize.SMART_BANNER);
                        if(reverse)
                            avv.setAdUnitId("YOUR_REVERSE_BANNER_AD_UNIT_ID");
                        else
                            avv.setAdUnitId("YOUR_EXTRA_BANNER_AD_UNIT_ID");

                        parent.addView(avv);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        avv.setAdListener(listener);
                        avv.loadAd(adRequest);
                    }
                } catch (Exception e) {

                }
            } catch (OutOfMemoryError e) {

            }
        }
        return null;
    }

    /**
     * Starts an asynchronous load; the outcome comes back to interstitialListener's onAdLoaded or
     * onAdFailedToLoad.
     */
    private static void loadInterstitial() {
        if(interstitialAd == null) return;
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);

    }

    /**
     * Moves the interstitial state by updating waitingForAd, showAfterLoad, interstitialFailed and
     * adShowing, which showWaitScreen and WaitTask read.
     */
    static AdListener interstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            RootActivity activity = WeatherApp.getCurrentActivity();
            // When no ad activity is on top, the ad is shown here only if showWaitScreen asked for
            // a show after load; otherwise it stays loaded for that method's one-second check.
            if(activity != null && !(isAdActivityShowing(activity))) {
                interstitialFailed = false;
                if (showAfterLoad) {
                    showAfterLoad = false;
                    waitingForAd = false;

                    AdManager.initMobileAds(WeatherApp.getCurrentActivity());

                    interstitialAd.show();
                    // Unpauses the animations that showWaitScreen paused.
                    AnimationSettings.setAnimationsPaused(false);
                }
            } else {
                // An ad activity is already showing, so this ad is not shown; another is requested
                // for later and the map resumes.
                Log2.log("111 ad allready");
                interstitialFailed = false;

                AdManager.loadInterstitial();
                waitingForAd = false;
                try {MapViewHost.resume();} catch (Exception e) {}
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            interstitialFailed = true;
            adShowing = false;
            waitingForAd = false;
            // A failed load removes the overlay at once instead of waiting out WaitTask's timeout.
            restoreScreens();
        }

        @Override
        public void onAdOpened() {
            interstitialFailed = false;
            adShowing = true;
            // The screens are restored behind the open ad, and the pending timeout is cancelled so
            // it cannot restore a second time.
            AdManager.restoreScreens();


            if(AdManager.waitTask != null) {
                waitingForAd = false;
                AdManager.waitTask.cancel(true);
                AdManager.waitTask = null;
            }

        }

        @Override
        public void onAdLeftApplication() {
            waitingForAd = false;
            interstitialFailed = false;
            adShowing = false;
        }

        @Override
        public void onAdClosed() {
            interstitialFailed = false;
            // Preloads the next interstitial so a later showWaitScreen can show it without
            // waiting.
            AdManager.loadInterstitial();
            waitingForAd = false;
            try {MapViewHost.resume();} catch (Exception e) {}
        }
    };

    /**
     * The app_root_add layout, shown and hidden together with the banner by showAds and hideAds.
     */
    static RelativeLayout bannerContainer = null;
    /**
     * Written by bannerListener: true after a banner load fails, false after one succeeds.
     */
    static boolean bannerFailed = false;
    /**
     * True after an interstitial load fails; showWaitScreen's delayed check will not show an ad
     * while it is set.
     */
    static boolean interstitialFailed = false;

    /**
     * Returns early once a banner exists, so repeated calls do nothing. Builds the banner and the
     * interstitial, starts loading both, and leaves the banner hidden until showAds or
     * adjustForScreen reveals it. Only runs when checkRunCountExpired passes.
     */
    public static void setupAds(RootActivity activity) {
        if(WeatherApp.checkRunCountExpired(activity)) {
            if (AdManager.bannerView != null) {
                return;
            }

            try {
                AdManager.initMobileAds(activity);

                AdManager.rootLayout = (RelativeLayout) activity.findViewById(R.id.app_root);

                AdManager.bannerView = new AdView(activity);
                AdManager.bannerView.setAdSize(AdSize.SMART_BANNER);
                // The ad unit is set before loadBanner below, since the AdView needs it before its
                // first request.
                setBannerAdUnit();

                rootLayout.addView(AdManager.bannerView);

                AdManager.adShowing = false;
                AdManager.interstitialFailed = false;
                AdManager.interstitialAd = new InterstitialAd(activity);
                AdManager.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                AdManager.interstitialAd.setAdListener(interstitialListener);

                AdManager.loadInterstitial();
                AdManager.loadBanner();

                AdManager.bannerView.setAdListener(bannerListener);

                AdManager.bannerLoaded = false;
                AdManager.bannerContainer = (RelativeLayout)activity.findViewById(R.id.app_root_add);
                RelativeLayout bannerButton = (RelativeLayout)activity.findViewById(R.id.app_root_add_button);
                if (bannerButton != null) {
                    bannerButton.setVisibility(View.INVISIBLE);
                    bannerButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                AdManager.hideAds();
            } catch (Exception e) {

            }
        }
    }


    /**
     * Set by showWaitScreen when no ad was ready after its one-second wait; onAdLoaded then shows
     * the ad and clears it.
     */
    public static boolean showAfterLoad = false;

    /**
     * Finds the "container" view of the current activity by resource name. Returns null when there
     * is no activity or no such view, or when the lookup or cast throws.
     */
    public static RelativeLayout getRootLayout()
    {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if(activity == null) return null;
            RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));
            if (container == null) {
                return  null;
            }
            return container;
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Looks for the wait overlay inside container; null when it is not attached, which tells
     * restoreScreens there is nothing to remove.
     */
    public static RelativeLayout getWaitLayout()
    {
        try {
            RelativeLayout container = getRootLayout();
            if(container == null) return null;


            return (RelativeLayout) container.findViewById(ResourceLookup.getIdId("wait_root"));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Clock seconds stamped when showWaitScreen starts waiting; WaitTask measures its 5-second
     * rule from it.
     */
    static long lastLoadTime = 0;
    /**
     * True from showWaitScreen until the ad shows, fails, closes or leaves the app, or until its
     * wait is replaced.
     */
    public static boolean waitingForAd = false;
    /**
     * The one running timeout task; showWaitScreen cancels the old one before starting another.
     */
    public static WaitTask waitTask = null;

    /**
     * Removes the wait overlay and returns the UI to the forecast screen. Once the overlay has
     * been removed, later calls return early.
     */
    public static void restoreScreens() {
        try {
            final RelativeLayout container = getRootLayout();
            final RelativeLayout rLayout = getWaitLayout();

            if (rLayout == null) return;
            if (container == null) return;

            RootActivity activity = WeatherApp.getCurrentActivity();

            // Posted to the UI thread so all view changes happen there whichever caller started
            // it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Leaving home turns off the map host's GL and sets render mode 0 before the
                    // forecast is shown.
                    if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME) {
                        MapViewHost.setGlEnabled(false);
                        MapViewHost.setRenderMode(0);
                    }
                    container.removeView(rLayout);

                    BarInfo.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);
                    BarCities.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);

                    // Forecast slides right-to-left when the previous screen was home and
                    // left-to-right otherwise.
                    if (ScreenState.previousScreen == NavTypes.Screen.SCREEN_HOME) {
                        ScreenForecast.show(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, true);
                    } else {
                        ScreenForecast.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);
                    }

                    ScreenSettings.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);
                    ScreenHome.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, true);
                    app.Screens.ScreenCities.updateScreen(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);
                    ScreenMap.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, true);

                    // currentScreen is forced to forecast before the button bar and navigator are
                    // reset, so both work from the new screen.
                    ScreenState.currentScreen = NavTypes.Screen.SCREEN_FORECAST;
                    ScreenNavigator.navigating = false;
                    BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, true);
                    ScreenNavigator.resetScreens();
                }
            });
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    // Covers the screen with a wait overlay and shows the interstitial a second later, or requests it to show once loaded.
    public static void showWaitScreen() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if(activity == null) return;

            // An ad activity already on top means an ad is visible, so no overlay is added over
            // it.
            if(isAdActivityShowing(activity))
                return;


            RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));
            if (container == null) return;
            if (!(WeatherApp.checkRunCountExpired(activity)))
                return;
            {

                // Animations stay paused during the wait and resume when the ad is shown, here or
                // in onAdLoaded.
                AnimationSettings.setAnimationsPaused(true);

                RelativeLayout rLayout = (RelativeLayout) container.findViewById(ResourceLookup.getIdId("wait_root"));
                // An overlay that is still attached is reused, so repeated calls never stack
                // overlays.
                if (rLayout == null) {
                    LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rLayout = (RelativeLayout) vi.inflate(ResourceLookup.getLayoutId(WeatherApp.getCurrentActivity(), "wait_root"), container, false);

                    // An empty click listener makes the overlay clickable, so taps are consumed
                    // instead of reaching the screens beneath.
                    rLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    container.addView(rLayout);
                }

                hideAds(); //hide banners

                // Replaces any running timeout so only the newest wait can restore the screens.
                if (AdManager.waitTask != null) {
                    waitingForAd = false;
                    AdManager.waitTask.cancel(true);
                    AdManager.waitTask = null;
                }

                waitTask = new WaitTask();

                // Stamped before the task starts so its 5-second check counts from this call.
                AdManager.lastLoadTime = Clock.currentTimeSeconds();

                AdManager.waitingForAd = true;
                waitTask.execute();

                final RelativeLayout waitLayout = rLayout;
                // Waits one second on a worker thread, then decides on the UI thread whether to
                // show now or mark showAfterLoad and load.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1000);
                        try {
                            WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows only a loaded ad that is not already showing and whose
                                    // last load did not fail. Otherwise the flags are reset and a
                                    // new load is requested, and WaitTask restores the screens if
                                    // nothing opens within its wait.
                                    if (AdManager.interstitialAd != null && AdManager.interstitialAd.isLoaded() && !adShowing && !interstitialFailed) {
                                        adShowing = true;

                                        AdManager.initMobileAds(WeatherApp.getCurrentActivity());

                                        interstitialAd.show();
                                        waitLayout.setAlpha(1f);
                                        AnimationSettings.setAnimationsPaused(false);
                                    } else {
                                        waitLayout.setAlpha(1f);
                                        interstitialFailed = false;
                                        adShowing = false;
                                        AdManager.showAfterLoad = true;
                                        AdManager.loadInterstitial();
                                    }
                                }
                            });
                        } catch (Exception e) {
                        } catch (OutOfMemoryError er) {
                        }
                    }
                });

                t.start();
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError er) {
        }
    }

    /**
     * GONE removes the banner and its container from layout; the AdView is not paused.
     */
    public static void hideAds() {
        try {
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * With no current activity the run-count check is skipped and the banner is still shown. With
     * an activity, the banner shows only when checkRunCountExpired is true. It also resumes the
     * AdView, undoing pauseAds.
     */
    public static void showAds() {
        try {

            RootActivity activity = WeatherApp.getCurrentActivity();
            if(activity == null) {

            } else {
                if (!(WeatherApp.checkRunCountExpired(activity))) {
                    return;
                }
            }
            if (bannerView != null) {
                bannerView.setVisibility(View.VISIBLE);
                bannerView.resume();
            }
            if (bannerContainer != null) {
                bannerContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }


    /**
     * Passes true for hideWindy, so opening the forecast screen starts the wait overlay and the
     * interstitial.
     */
    public static void onScreenOpened(NavTypes.Screen screen) {
        onScreenChange(screen,true);
    }

    /**
     * The shared banner: null until setupAds and again after destroyAds.
     */
    public static AdView bannerView = null;


    static AdListener bannerListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            bannerLoaded = true;
            AdManager.bannerFailed = false;
            // Re-runs the screen logic for the current screen; if that is the forecast, a banner
            // load also starts showWaitScreen.
            AdManager.onScreenOpened(ScreenState.currentScreen);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            bannerLoaded = false;
            AdManager.bannerFailed = true;

        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLeftApplication() {
            // When a banner click leaves the app, the current activity is finished.
            bannerLoaded = false;
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onAdClosed() {
            bannerLoaded = false;
        }
    };


    /**
     * Calls setupAds first if there is no banner, and stops if it still fails. Banners are hidden
     * for run, home, forecast, search, alerts and none. Maps, cities and settings only get
     * bannerLoaded set, and other screens are left untouched.
     */
    public static void onScreenChange(NavTypes.Screen screen, boolean hideWindy) {
        try {
            if (WeatherApp.getCurrentActivity() == null) return;
            if (AdManager.bannerView == null) {
                AdManager.setupAds(WeatherApp.getCurrentActivity());
                if (AdManager.bannerView == null) return;
            }

            // On forecast with hideWindy, the overlay and interstitial flow start before the
            // banners are hidden.
            if (screen == NavTypes.Screen.SCREEN_FORECAST) {
                if (hideWindy) {
                    showWaitScreen();
                }
                AdManager.bannerLoaded = false;
                AdManager.hideAds();
            }
            switch (screen) {
            default:
                break;
        case SCREEN_RUN:
        case SCREEN_HOME:
        case SCREEN_FORECAST:
        case SCREEN_SEARCH:
        case SCREEN_ALERTS_IN:
        case SCREEN_ALERTS_OUT:
        case SCREEN_NONE:
            AdManager.bannerLoaded = false;
            AdManager.hideAds();
            break;

        case SCREEN_MAPS:
        case SCREEN_CITIES:
        case SCREEN_SETTINGS:
                bannerLoaded = true;
            break;
        }
     } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * Clears adShowing so a later showWaitScreen can show an interstitial again, and pauses the
     * banner.
     */
    public static void pauseAds(Activity activity) {
        AdManager.adShowing = false;
        try {
            if(AdManager.bannerView != null) {
                AdManager.bannerView.pause();
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * Resumes the banner's activity after pauseAds; does nothing without a banner.
     */
    public static void resumeAds(Activity activity) {
        try {
            if(AdManager.bannerView != null) {
                AdManager.bannerView.resume();
            }
        } catch (Exception | OutOfMemoryError e) {

        }
    }

    /**
     * The field is nulled even if destroy throws, so the next onScreenChange rebuilds the banner
     * through setupAds.
     */
    public static void destroyAds(Activity activity) {
        try {
            if (AdManager.bannerView != null) {
                AdManager.bannerView.destroy();
            }
            AdManager.bannerView = null;
        } catch (Exception | OutOfMemoryError e) {

        }
    }


    // True when the ads SDK's full-screen activity is on top of one of the running tasks.
    public static boolean isAdActivityShowing(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Checks up to 10 running tasks and compares each top activity's short class name without
        // regard to case.
        List< ActivityManager.RunningTaskInfo > taskInfo = am .getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo task : taskInfo)
        {
            int id = task.id;
            CharSequence desc = task.description;
            String name = task.topActivity.getShortClassName();
            if(name == null) continue;
            if(name.equalsIgnoreCase("com.google.android.gms.ads.AdActivity")) return true;
        }
        return false;
    }
}

/*
 * Shows a first-run intro overlay ("run_root") on top of the main container, then hands the user
 * to the home or cities screen. `showRunRoot` builds the overlay and records the screen size in
 * `screenWidth` and `screenHeight`, which the slide animators later read. `RunAnimations` then
 * runs a chain in which each animator's end listener starts the next step: background fade, icon
 * slide, text slide, a button tap, text slide-out, then `loadLocationScreen`. `loadLocationScreen`
 * resolves a city from the last known location, or falls back to the cities screen, and every
 * outcome goes through `switchScreen`, which fades the overlay out and removes it. Views are
 * looked up by resource name on whatever `WeatherApp.getCurrentActivity` returns at each step.
 */
package app;

import ada.Addons.AddonsHelper;
import ada.Addons.InterstitialAds;
import ada.Addons.PermissionHelper;
import ada.Addons.RewardedAds;
import app.carousel.Carousel;
import app.log.Log2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Screens.Items.BarButtons;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.globe.MapViewHost;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.LocationChecker;
import app.weather.RequestHeaders;
import app.Widget.config.ConfigActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RunActivity {

    public static volatile boolean running = false;
    /**
     * Pixel size of the display, captured in showRunRoot. Each slide animation runs from these
     * offsets down to 0, so the values stay 0 and the slides cover no distance until showRunRoot
     * has run.
     */
    static int screenWidth=0; static int screenHeight=0;
    public static void prepareRun(Context context){
    }

    /**
     * Returns false when no activity is registered; otherwise reports whether the run_root overlay
     * is in the current view tree, which startRun uses to avoid showing it twice.
     */
    public static boolean isRunVisible(){
        RootActivity activity = WeatherApp.getCurrentActivity();
        if(activity==null) return false;
        return activity.findViewById(ResourceLookup.getIdId(activity,"run_root")) != null;
    }

	/**
	 * Adds the button bar and the run_root layout, each only if none exists yet. The previous and
	 * current screen are both set to SCREEN_RUN, so a back step lands on this screen too.
	 */
	public static void showRun(final RootActivity activity){
		prepareRun(activity);
        WindowUtils.applyFlag(true,activity);

		// Moved to SCREEN_RUN before any view lookup, so code that checks ScreenState during
		// inflation already sees the run screen.
		MapViewHost.create(activity);
        // Screen
		ScreenState.previousScreen = ScreenState.currentScreen = NavTypes.Screen.SCREEN_RUN;
		RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"container"));
		// The bar is inflated on every call but attached only when BarButtons.get() finds none, so
		// repeated calls do not stack bars.
		BarButtons bar = (BarButtons) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceLookup.getLayoutId(activity,"bar_buttons"), container, false);
		if(BarButtons.get()==null) container.addView(bar);

		// Looking up the existing overlay first keeps a second call from adding another run_root
		// layer.
		RelativeLayout screen = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root"));
		if(screen==null){
			screen = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceLookup.getLayoutId(activity,"run_root"), container, false);
			container.addView(screen);
		}

		// An empty click listener makes the overlay clickable, so taps are consumed here instead
		// of reaching the screens underneath.
		screen.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {} });
		// Returning false lets each touch continue to the normal click handling, which the empty
		// listener above then consumes.
		screen.setOnTouchListener(new View.OnTouchListener() {  public boolean onTouch(View v, MotionEvent event) { return false; } });


        ActivityLayout.applyBottomMargin(activity, -1, true);
	}

    /**
     * Each call creates its own Timer that fires once after 2000 ms on a background thread. The
     * work is posted to the UI thread because views may only be touched there; if no activity is
     * registered when it fires, nothing happens.
     */
    public static void scheduleStartRun(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run(){
                final RootActivity activity = WeatherApp.getCurrentActivity();
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() { public void run() { startRun(); }});
                }
            }
        }, 2000);
    }

    /**
     * No-op while the overlay is visible. On any of the listed screens it only applies the window
     * flag; on any other screen (for example SCREEN_RUN or an unset value) it shows the overlay
     * and opens a screen underneath it.
     */
    public static void startRun(){
        if (!RunActivity.isRunVisible()) {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if(activity==null) return;
			switch (ScreenState.currentScreen) {
                case SCREEN_ALERTS_IN:
                case SCREEN_ALERTS_OUT:
                case SCREEN_CITIES:
                case SCREEN_CITIES_FROM_SEARCH:
                case SCREEN_FORECAST:
                case SCREEN_HOME: case SCREEN_SEARCH:
                case SCREEN_SETTINGS:
                case SCREEN_MAPS:
                    WindowUtils.applyFlag(true,activity);
                    break;
                default:
                    showRun(activity);
					int currentCityIndex = CityStore.getCurrentCityIndex(activity);
                    try{
                        RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"container"));
                        if(container!=null) container.setBackgroundResource(ResourceLookup.getDrawableId(activity,"fon_bg"));
                        // A current city index of 0 opens the cities list; any other index opens
                        // home, e.g. index 2 leads to SCREEN_HOME.
                        if(currentCityIndex==0){
                            WeatherApp.openScreen(NavTypes.Screen.SCREEN_CITIES,false);
                        }else{
                            WeatherApp.openScreen(NavTypes.Screen.SCREEN_HOME,false);
                        }
                        // isRunPending is true only when more than 3 days have passed since the
                        // stored run-count time, and checking it also writes to preferences. When
                        // it is false the overlay is faded out and removed right away; when it is
                        // true the overlay stays and ads are preloaded.
                        if(!WeatherApp.isRunPending()) {
                            RunAnimations.removeRunRoot();
                        } else {
                            // Preload interstitial and rewarded ads
							InterstitialAds.loadInterstitial(activity);
                            RewardedAds.initRewarded(activity);
                        }
                    } catch (Exception | OutOfMemoryError ex) {
                        Log2.log("");
                    }
                    break;
            }
        }
    }

    /**
     * Same one-shot 2000 ms Timer pattern as scheduleStartRun, but it targets the full animated
     * intro.
     */
    public static void scheduleShowRunRoot(){
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run(){
                final RootActivity activity = WeatherApp.getCurrentActivity();
                if(activity!=null){
                    activity.runOnUiThread(new Runnable() { public void run() {
                        RunActivity.showRunRoot();
                    }});
                }
            }
        }, 2000);
    }

    /**
     * Acts only when no run_root exists yet. It builds the overlay, parks the icon and text off
     * screen, and starts the animation chain. Calling it again while the overlay is up does
     * nothing.
     */
    public static void showRunRoot(){
        RootActivity activity = WeatherApp.getCurrentActivity();
        if(activity==null) return;
		RelativeLayout screen = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root"));
		if(screen==null){
            showRun(activity);
            try{ 
				RelativeLayout container = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"container")); 
				if(container!=null) container.setBackgroundResource(ResourceLookup.getDrawableId(activity,"fon_bg"));
				RelativeLayout bRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_bg"));
				ImageView iRunIn = (ImageView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_icon"));
				RelativeLayout tRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_text"));
				// Tracking is switched on before the user chooses anything. Every failure path in
				// loadLocationScreen switches it back off.
				AppSettings.setTracking(activity, true);
				bRunIn.setBackgroundResource(ResourceLookup.getDrawableId(activity,"____bg"));
				iRunIn.setImageResource(ResourceLookup.getDrawableId(activity,"____bg_icon"));
				tRunIn.setBackgroundResource(ResourceLookup.getDrawableId(activity,"____bg_text"));
				// These sizes must be stored before the chain starts, because slideInRunIcon and
				// slideInRunText read them as their start values.
				DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
				screenWidth = displayMetrics.widthPixels;
				screenHeight = displayMetrics.heightPixels;
				//icon
				RelativeLayout.LayoutParams paramsIcon =(RelativeLayout.LayoutParams) iRunIn.getLayoutParams();
				// A top margin of screenHeight paired with an equal negative bottom margin shifts
				// the icon down without shrinking it. For example, with a height of 1920 the
				// margins are 1920 and -1920, which puts the icon just below the screen.
				paramsIcon.setMargins(0,screenHeight,0,-screenHeight);
				iRunIn.setLayoutParams(paramsIcon);
				//text
				RelativeLayout.LayoutParams paramsText =(RelativeLayout.LayoutParams) tRunIn.getLayoutParams();
				// Same technique on the horizontal axis: the text is pushed right by exactly one
				// screen width.
				paramsText.setMargins(screenWidth,0,-screenWidth,0);
				tRunIn.setLayoutParams(paramsText);
				// Starts the chain fade-in, icon slide, text slide; each step's end listener
				// launches the next one.
				RunAnimations.fadeInRunBackground();
               
            } catch (Exception | OutOfMemoryError ex) {}
        }
    }

    public static long getRunTime(Context context){
        return AppSettings.getCodeTime(context);
    }

    public static boolean isRunAllowed(Context context){
        return DeviceUtils.isOnWifiOrMobile(context);
    }

    public static void updateRunWidget(Context context){
        ConfigActivity.initViews(context);
    }

    public static void onRunEvent(String eventId, final Context activity){
    }

    /**
     * Returns 0 when reading the stored value throws.
     */
    public static int getRunCount(Context context){
        int credits = 0;
        try{ credits = AppSettings.getCodeVersion(context); } catch(Exception ex) {}
        return credits;
    }

    /**
     * Chained animation steps for the intro overlay. Each step re-finds its views by name on the
     * current activity, so if there is no activity the step throws inside its own try block and
     * the chain stops.
     */
    public static class RunAnimations {

        /**
         * Fades the background from alpha 0 to 1 over 500 ms after a 500 ms delay, then starts the
         * icon slide.
         */
        static void fadeInRunBackground(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final RelativeLayout bRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_bg"));
                ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
                fadeAnim.addListener(new AnimatorListenerAdapter() { @Override public void onAnimationEnd(Animator animator) { RunAnimations.slideInRunIcon(); }});
                fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            // ofFloat animators deliver Float values, so the cast is valid.
                            bRunIn.setAlpha((float) animation.getAnimatedValue());
                            bRunIn.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                fadeAnim.setDuration(500);
				fadeAnim.setStartDelay(500);
				fadeAnim.start();
                // Called right after start(), so the splash fades during the background's start
                // delay, before the background itself appears.
                fadeOutSplash();
            }catch(Exception | OutOfMemoryError ex) {}
        }

        /**
         * Slides the icon from screenHeight up to margin 0 over 500 ms while fading it in, then
         * starts the text slide.
         */
        static void slideInRunIcon(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final ImageView iRunIn = (ImageView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_icon"));
                ValueAnimator slideAnimator = ValueAnimator.ofInt(screenHeight, 0);
                slideAnimator.addListener(new AnimatorListenerAdapter() {  @Override public void onAnimationEnd(Animator animation) { RunAnimations.slideInRunText(); } });
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            RelativeLayout.LayoutParams iRunInslot =(RelativeLayout.LayoutParams) iRunIn.getLayoutParams();
                            int icounter=(Integer) animation.getAnimatedValue();
                            iRunInslot.setMargins(0,icounter,0,-icounter);
                            iRunIn.setLayoutParams(iRunInslot);
							// Alpha rises as the offset shrinks. With screenHeight 2000 and an
							// offset of 500, alpha is 1 - 500/2000 = 0.75; at offset 0 it is 1.
							float alphafloat = 1-((float)icounter/(float)screenHeight);
                            iRunIn.setAlpha(alphafloat);
                            iRunIn.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                slideAnimator.setDuration(500);
                slideAnimator.start();
            }catch(Exception ex) {
				Log.e("E:",ex.getMessage());
				}catch(OutOfMemoryError ex) {
				Log.e("E:",ex.getMessage());
			}
        }

        /**
         * Slides the text from a left margin of screenWidth to 0 over 500 ms after a 100 ms delay.
         * The button only receives its click listener when the slide ends, so taps during the
         * slide do nothing.
         */
        static void slideInRunText(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final RelativeLayout tRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_text"));
				final TextView tRunInBTN = (TextView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_btn"));
                ValueAnimator slideAnimator = ValueAnimator.ofInt(screenWidth, 0);
                slideAnimator.addListener(new AnimatorListenerAdapter() {  @Override public void onAnimationEnd(Animator animation) {
					try{
						tRunInBTN.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try{
									// Clearing the listener before sliding out means a second tap
									// cannot start slideOutRunText again.
									tRunInBTN.setOnClickListener(null);
								}catch (Exception | OutOfMemoryError ex) {}
								RunAnimations.slideOutRunText();
							}
						});
					}catch(Exception | OutOfMemoryError ex) {}
				} });
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            RelativeLayout.LayoutParams tRunInslot =(RelativeLayout.LayoutParams) tRunIn.getLayoutParams();
							tRunInslot.setMargins((Integer) animation.getAnimatedValue(),0,-(Integer) animation.getAnimatedValue(),0);
                            tRunIn.setLayoutParams(tRunInslot);
                            tRunIn.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                slideAnimator.setDuration(500);
				slideAnimator.setStartDelay(100);
				slideAnimator.start();
            }catch(Exception | OutOfMemoryError ex) {}
        }

        /**
         * Action 1111 starts the location flow. Action 1112 searches by location only when
         * cancelTracking is false, and then passes false on. Any other code is ignored.
         */
        public static void handleRunAction(int action, boolean cancelTracking) {
            switch (action) {
                case 1111:
                    loadLocationScreen();
                    break;
                case 1112:
                    if (!cancelTracking) ScreenCities.searchByLocation(cancelTracking);
                    break;
            }
        }

        public static void dispatchRunAction(int action, boolean cancelTracking) {
            handleRunAction(action, cancelTracking);
        }

        /**
         * Hides the button and its background through alpha 0 only, so they keep their layout
         * space. It then hands two callbacks to PermissionHelper: the first resolves a city from
         * the last location, the second turns tracking off and goes to the cities screen.
         */
        public static void loadLocationScreen(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                RelativeLayout tRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_text"));
                TextView tRunInBTN = (TextView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_btn"));
                ImageView tRunInBTNBG = (ImageView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_btn_bg"));
                tRunInBTN.setAlpha(0f);tRunInBTN.requestLayout();tRunInBTNBG.setAlpha(0f);tRunInBTNBG.requestLayout();
                PermissionHelper.requestLocationPermission(
                new Runnable() {
                    @Override
                    public void run() {
                        RootActivity activity11 = WeatherApp.getCurrentActivity();
                        // If no activity is registered when the callback runs, nothing happens and
                        // the overlay stays.
                        if(activity11!=null){
                            // With no location provider enabled, tracking is turned off and the
                            // user is sent to the cities list.
                            if(!LocationChecker.isAnyProviderEnabled(activity11)){
                                AppSettings.setTracking(WeatherApp.getCurrentActivity(), false); 
                                switchScreen(NavTypes.Screen.SCREEN_CITIES);
                            }else{
                                try{
                                    Location location = LocationChecker.getLastLocation(activity11);
                                    if(location == null){ 
                                        AppSettings.setTracking(activity11, false);
                                        switchScreen(NavTypes.Screen.SCREEN_CITIES);
                                    }else{
					   				    // Look up the city for the current location
                                        AddonsHelper.showProgressSafely("",activity11.getResources().getString(ResourceLookup.getStringId(activity11,"key_wait_search")),activity11);
                                        // Only the first match is used. A null or empty result
                                        // falls through to the cities screen with tracking off,
                                        // and every branch dismisses the progress dialog before
                                        // switching screens.
                                        ArrayList<CityData> citiesArray = CitySearch.searchByLocation(activity11,location,false);
                                        if(citiesArray!=null && citiesArray.size()>0){
                                            CityData CityData = citiesArray.get(0);
                                            CityStore.addCity(CityData,true,activity11);
                                            CitySearch.fetchCityUpdate("location",activity11, RequestHeaders.AppType.APP, AppConstants.cacheTimeoutMs, AppConstants.maxCacheAgeMs);
                                            AddonsHelper.dismissProgressOnMain();
                                            switchScreen(NavTypes.Screen.SCREEN_HOME);
                                        }else{ 
                                            AppSettings.setTracking(activity11, false);
                                            AddonsHelper.dismissProgressOnMain();
                                            switchScreen(NavTypes.Screen.SCREEN_CITIES);
                                        }
                                    }
                                }catch (Exception | OutOfMemoryError ex) {
                                    AddonsHelper.dismissProgressOnMain();
                                    AppSettings.setTracking(activity11, false);
                                    switchScreen(NavTypes.Screen.SCREEN_CITIES);
                                }
                            }
                        } }
                    }, new Runnable() { @Override public void run() { AppSettings.setTracking(WeatherApp.getCurrentActivity(), false); switchScreen(NavTypes.Screen.SCREEN_CITIES); } }
                );
            }catch(Exception ex) {}
        }

        /**
         * Reverse of slideInRunText: the left margin goes from 0 to -screenWidth while the right
         * margin grows equally, moving the text off to the left. When it ends, the location flow
         * starts through action 1111.
         */
        static void slideOutRunText(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final RelativeLayout tRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_text"));
                ValueAnimator slideAnimator = ValueAnimator.ofInt(0, screenWidth);
                slideAnimator.addListener(new AnimatorListenerAdapter() {  @Override public void onAnimationEnd(Animator animation) {
                    RunAnimations.dispatchRunAction(1111, false);
                } });
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        try{
                            RelativeLayout.LayoutParams tRunInslot =(RelativeLayout.LayoutParams) tRunIn.getLayoutParams();
                            tRunInslot.setMargins((-(Integer) animation.getAnimatedValue()),0,(Integer) animation.getAnimatedValue(),0);
                            tRunIn.setLayoutParams(tRunInslot);
                            tRunIn.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                slideAnimator.setDuration(500);
				slideAnimator.setStartDelay(100);
				slideAnimator.start();
            }catch(Exception | OutOfMemoryError ex) {}
        }

        /**
         * fadeOutRunScreen creates a Handler on the calling thread, so it must run on the main
         * looper. If switchScreen is called from another thread, the call is posted there instead.
         */
        public static void switchScreen(final NavTypes.Screen actionId) {
            if (Looper.getMainLooper().equals(Looper.myLooper())) {
                fadeOutRunScreen(actionId);
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    public void run() {
                        RunAnimations.fadeOutRunScreen(actionId);
                    }
                });
            }
        }
       
        /**
         * Opens the target screen at once underneath the overlay. After 1000 ms it fades the
         * background and icon from 1 to 0 over 500 ms, then removes the overlay and records the
         * first run as done.
         */
        public static void fadeOutRunScreen(final NavTypes.Screen actionId){
            WeatherApp.openScreen(actionId,false);
			
            new Handler().postDelayed(new Runnable() {
                public void run(){
					try{
						RootActivity activity = WeatherApp.getCurrentActivity();
						final RelativeLayout bRunIn = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_bg"));
						final ImageView iRunIn = (ImageView) activity.findViewById(ResourceLookup.getIdId(activity,"run_root_icon"));
						ValueAnimator fadeAnim = ValueAnimator.ofFloat(1f, 0f);
						fadeAnim.addListener(new AnimatorListenerAdapter() { @Override public void onAnimationEnd(Animator animator) {
							RunAnimations.removeRunRoot();
							AppSettings.setFirstRun(activity, 1);
						}});
						fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								try{
									bRunIn.setAlpha((float) animation.getAnimatedValue());
									bRunIn.requestLayout();
									iRunIn.setAlpha((float) animation.getAnimatedValue());
									iRunIn.requestLayout();
								}catch(Exception | OutOfMemoryError ex) {}
							}
						});
						fadeAnim.setDuration(500);
						fadeAnim.start();
					}catch(Exception | OutOfMemoryError ex) {}
                }
            }, 1000);
        }

        /**
         * Fades the whole run_root from 1 to 0 over 500 ms and then detaches it from the
         * container.
         */
        public static void removeRunRoot(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final View screen = activity.findViewById(ResourceLookup.getIdId(activity,"run_root"));
                ValueAnimator removeRunRootAnimator = ValueAnimator.ofFloat(1f, 0f);
                removeRunRootAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try{
                            RelativeLayout parent = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"container"));
                            parent.removeView(screen);
                            parent.requestLayout();
							BarInfo.setInfo(false);
                            // fadeOutSplash returns false only when no splash view exists; in that
                            // case the carousel is paused here, because the splash's own end
                            // listener will never run.
                            if(!fadeOutSplash())
                            Carousel.setPaused(true);
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                removeRunRootAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try{
                            screen.setAlpha((float) valueAnimator.getAnimatedValue());
                            screen.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                removeRunRootAnimator.setDuration(500);
                removeRunRootAnimator.start();
            }catch(Exception | OutOfMemoryError ex) {}
		}

        /**
         * Returns false only when splash_bg is absent. Otherwise it starts a 500 ms fade and
         * returns true, including when an exception was caught along the way.
         */
        public static boolean fadeOutSplash(){
            try{
                RootActivity activity = WeatherApp.getCurrentActivity();
                final RelativeLayout splashScreen = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"splash_bg"));
                if(splashScreen == null) return false;
                ValueAnimator removeSplashAnimator = ValueAnimator.ofFloat(1f, 0f);
                removeSplashAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try{
                            RelativeLayout parent = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity,"root_container"));
                            parent.removeView(splashScreen);
                            parent.requestLayout();
							BarInfo.setInfo(false);
                            Carousel.setPaused(true); Carousel.onProgress(1f);
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                removeSplashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        try{
                            float AlphaVal = (float) valueAnimator.getAnimatedValue();
                            // Carousel progress mirrors the fade: at alpha 0.25 it receives 0.75,
                            // reaching 1 as the splash disappears.
                            Carousel.onProgress(1-AlphaVal);
                            splashScreen.setAlpha(AlphaVal);
                            splashScreen.requestLayout();
                        }catch(Exception | OutOfMemoryError ex) {}
                    }
                });
                removeSplashAnimator.setDuration(500);
                removeSplashAnimator.start();
            }catch(Exception | OutOfMemoryError ex) {}
            return true;
        }
    }
}

/*
 * Application subclass that holds a weak reference to the current `RootActivity`, which the screen
 * code reads through `getCurrentActivity`. It also keeps time-based checks, stored in seconds in
 * preferences, that decide when a notice is due and when the run-count period has expired. A
 * lifecycle tracker reacts to the ad activity and `RootActivity` being created, resumed, destroyed
 * or saving state, loading interstitials, resuming the map view and possibly finishing the
 * activity. `openScreen` notifies the ad manager before passing navigation to the screen
 * navigator.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.InterstitialAds;
import ada.Addons.MyFabric;
import ada.Addons.PreferenceStore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import app.globe.GlRenderer;
import app.globe.MapViewHost;
import app.util.Clock;
import app.util.DeviceUtils;
import app.util.ScreenScaler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class WeatherApp extends Application {

    /**
     * Stores the current time in seconds as the reference point for shouldShowNeedSee.
     */
    public static void saveNeedSeeTime(Context context){
        long TIME = Clock.currentTimeSeconds();
        PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_see", TIME);
    }

    /**
     * A stored value of -1 is treated as no reference yet: the current time is saved and false is
     * returned. Otherwise it returns true when more than 172800 s (2 days) have passed or when the
     * clock is earlier than the stored time. For example, stored 1000 and now 200000 give 199000 >
     * 172800, so true. Any exception returns false.
     */
    public static boolean shouldShowNeedSee(Context context) {
        try {
            long timeCurrent = Clock.currentTimeSeconds();
            long timeCurrentNeedSee = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_see");
            if (timeCurrentNeedSee == -1) {
                PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_need_see", timeCurrent);
                return false;
            } else {
                long diff = timeCurrent - timeCurrentNeedSee;
                long seconds = diff;
                long minutes = seconds - (seconds % 60);
                long hours = minutes - ((minutes % 3600) / 60) * 60;
                long days = hours - ((hours % 86400) / 3600) * 3600;
                days = days / 86400;
                if (timeCurrent - timeCurrentNeedSee > 2 * 24 * 60 * 60) {
                    return true;
                } else if (timeCurrent < timeCurrentNeedSee) {
                    return true;
                } else {
                    return false;
                }
            }
        }catch(Exception ex) { return false; }
    }

    public static String getNeedSeeText(Context context) {
        return context.getResources().getString(ResourceLookup.getStringId(context, "key_need_see"));
    }

    /**
     * Same scheme as shouldShowNeedSee with a 259200 s (3 days) limit, but the first expiry writes
     * 0 to the key. From then on every call measures against 0, sees a gap far beyond 3 days, and
     * returns true again. isRunPending and the lifecycle tracker both call this, so either call
     * can trigger that write.
     */
    public static boolean checkRunCountExpired(Context context) {
        try {
            long timeCurrent = Clock.currentTimeSeconds();
            long timeCurrentNeedSee = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_run_count_time_");
            if (timeCurrentNeedSee == -1) {
                PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_run_count_time_", timeCurrent);
                return false;
            } else {
                long diff = timeCurrent - timeCurrentNeedSee;
                long seconds = diff;
                long minutes = seconds - (seconds % 60);
                long hours = minutes - ((minutes % 3600) / 60) * 60;
                long days = hours - ((hours % 86400) / 3600) * 3600;
                days = days / 86400;
                if (timeCurrent - timeCurrentNeedSee > 3 * 24 * 60 * 60) { // 3 days here
                    PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_key_run_count_time_", 0);
                    return true;
                } else {
                    return false;
                }
            }
        } catch(Exception ex) { return false; }
    }

    /**
     * A weak reference lets a destroyed activity be collected, so every caller of
     * getCurrentActivity has to handle null.
     */
    private static WeakReference<RootActivity> activityRef = null;
    public static void setCurrentActivity(RootActivity activity) {
        activityRef = new WeakReference<RootActivity>(activity);
    }

    public static RootActivity getCurrentActivity() {
        if (activityRef == null) return null;
        return activityRef.get();
    }

    @Override
    public void onCreate() {
		super.onCreate();
        GlRenderer.destroyed = true;
		// check_screen is an integer resource that can differ per screen-size qualifier. Values 1
		// and 3 both report Large, and any failure is ignored.
		reportScreenSize();
		ScreenScaler.initFontScale(this);
		registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenScaler.initFontScale(this);
        DeviceUtils.updateOrientationFromDisplay(this);
        ScreenNavigator.refreshHomeScreen();
    }

	// analytics
	private void reportScreenSize() { 
		try {
			switch(getResources().getInteger(ResourceLookup.getIntegerId(this,"check_screen"))){
				case 0: MyFabric.send("Screen","Normal",null); break;
				case 1:
				case 3: MyFabric.send("Screen","Large",null); break;
				case 2: MyFabric.send("Screen","xLarge",null); break;
				default: MyFabric.send("Screen","NoData",null);
			}
		}catch(Exception | OutOfMemoryError ex) {} 
	}
	
	/**
	 * resumePending links two callbacks: it is set when RootActivity saves its state while no ad
	 * is showing and the screen is not search. The next RootActivity resume then calls
	 * InterstitialAds.onPause once and clears it. Destroying the ad activity also clears it.
	 */
	private static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
		boolean resumePending = false;
		
		public void onActivityCreated(Activity activity, Bundle savedInstanceState){ 
			// The ad activity lives outside the app package, so getLocalClassName returns its
			// fully qualified name, which this comparison relies on.
			if (activity.getLocalClassName().equalsIgnoreCase("com.google.android.gms.ads.AdActivity")) {
				AdManager.adShowing = true;
			}
		}
		public void onActivityDestroyed(Activity activity){ 
			if (activity.getLocalClassName().equalsIgnoreCase("com.google.android.gms.ads.AdActivity")) { 
				AdManager.adShowing = false;
				resumePending = false;
			} 
			if (activity.getLocalClassName().equalsIgnoreCase("app.RootActivity")) {
				MapViewHost.resume();
			}
			String className = activity.getLocalClassName();
			if (className.endsWith("W6_Config") || className.endsWith("W7_Config"));
			else if (className.endsWith("W8_Config")){
			}
		}
		public void onActivityPaused(Activity activity){ 
		}
		public void onActivityResumed(Activity activity){ 
			if( activity.getLocalClassName().equalsIgnoreCase("app.RootActivity") ){  
				MapViewHost.resume();
				
				if( resumePending ) {
					InterstitialAds.onPause(activity);
					resumePending = false;
				}
			}
		}
		public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState){
			if( activity.getLocalClassName().equalsIgnoreCase("app.RootActivity") ){ 
				if( !AdManager.adShowing ){
					// An interstitial is loaded on every state save of RootActivity while no ad is
					// showing, even on the search screen.
					InterstitialAds.loadInterstitial((RootActivity) activity);
					if(ScreenState.currentScreen != NavTypes.Screen.SCREEN_SEARCH){
						// When the run-count period has expired the activity is finished, yet
						// resumePending is still set on the next line.
						if(checkRunCountExpired(activity)) { 
							activity.finish(); 
						}
						resumePending = true;
					} 
				}
				
			}
		} 
		public void onActivityStarted(Activity activity){ 
		}
		public void onActivityStopped(Activity activity){ 
		} 
    }

	
    public static AdView createAdView(Activity activity, int screen, AdListener listener, boolean test) {
        return AdManager.addBannerTo(activity, screen, listener, test);
    }

    public static void notifyScreenChange(NavTypes.Screen screen) {
        AdManager.adjustForScreen(screen);
    }


    public static boolean isRunPending(){
        RootActivity activity = WeatherApp.getCurrentActivity();
        if(activity == null) return false;
        if(WeatherApp.checkRunCountExpired(activity)) return true;
        return false;
    }

    /**
     * AdManager always hears about the screen first. Ads are hidden only when the current screen
     * is cities or settings and the target is one of the five listed screens, because the if
     * statement governs the whole switch.
     */
    public static void openScreen(NavTypes.Screen screen, boolean flag) {
        AdManager.onScreenOpened(screen);
		if(ScreenState.currentScreen == NavTypes.Screen.SCREEN_CITIES || ScreenState.currentScreen == NavTypes.Screen.SCREEN_SETTINGS)
		switch (screen) {
            case SCREEN_HOME:
			case SCREEN_FORECAST:
			case SCREEN_MAPS: 
			case SCREEN_CITIES: 
            case SCREEN_SETTINGS: 
				AdManager.hideAds();
				break;
		}
        ScreenNavigator.showScreen(screen,flag);
    }

}

/*
 * Configures and triggers the app-rating prompt. showRateDialog picks the store to send users to
 * from the installer source and records a launch with fixed timing rules. showRateIfNeeded later
 * asks the rater, on the UI thread, whether the prompt is due yet.
 */
package ada.Addons;

import android.app.Activity;
import android.content.Context;

import app.rate.AppRater;
import app.rate.AppStore;
import app.rate.RateListener;

import app.log.Log2;

import app.RootActivity;
import app.WeatherApp;

public class RateDialog {

	/**
	 * Reset by showRateDialog and increased by each showRateIfNeeded call.
	 */
	static int showCount = 0;
	
	/**
	 * An installer source of 2 selects the Amazon store, and every other value selects Google
	 * Play. Both paths use the same rules: at least 7 days and 5 launches before prompting, and a
	 * 7-day wait after "remind later". The chain ends with recordLaunch, so each call counts as
	 * one launch.
	 */
	public static void showRateDialog(Activity activity){
		
		try{
			showCount = 0;
			
			int inAppStoreState = StoreDetector.getInstallerSource(activity);
			
			if(inAppStoreState == 2){
				AppRater.getInstance((Context) activity).setStore(AppStore.AMAZON).setDaysBeforePrompt(7).setLaunchesBeforePrompt(5).setRemindDays(7).setCancelable(true).setForceShow(false).setShowOnlyOnce(false).setListener(new RateListener() {
		            @Override
		            public void onClickButton(int rating) {

		            }
		        }).recordLaunch();
				
			}else if(inAppStoreState == 1){
				AppRater.getInstance((Context) activity).setStore(AppStore.GOOGLEPLAY).setDaysBeforePrompt(7).setLaunchesBeforePrompt(5).setRemindDays(7).setCancelable(true).setForceShow(false).setShowOnlyOnce(false).setListener(new RateListener() {
		            @Override
		            public void onClickButton(int rating) {

		            }
		        }).recordLaunch();
				
			}else{
				AppRater.getInstance((Context) activity).setStore(AppStore.GOOGLEPLAY).setDaysBeforePrompt(7).setLaunchesBeforePrompt(5).setRemindDays(7).setCancelable(true).setForceShow(false).setShowOnlyOnce(false).setListener(new RateListener() {
		            @Override
		            public void onClickButton(int rating) {

		            }
		        }).recordLaunch();
			}
		}catch(Exception e){}catch(OutOfMemoryError e2){}
	}
	
	/**
	 * Whether the prompt actually appears depends on the rater's own counters from recordLaunch.
	 * Nothing happens if there is no current activity.
	 */
	public static void showRateIfNeeded(){
		
		Log2.log("myrate show");
		showCount++;
		
		try{
			final RootActivity activity = WeatherApp.getCurrentActivity();
			
			if(activity != null){
				// Callers run on worker threads; the dialog must be built on the main thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							AppRater.showIfNeeded(activity);
						}catch(Exception e){}
					}
				});
			}
		}catch(Exception e){}
	}
}

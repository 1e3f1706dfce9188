package ada.Addons;

import android.app.Activity;
import android.content.Context;

import a.a.a.a_2;
import a.a.a.e;
import a.a.a.h;

import app.log.Log2;

import app.RootActivity;
import app.WeatherApp;

/**
 * Shows the in-app rating dialog, choosing the Amazon or Google Play store by StoreDetector's
 * result.
 */
public class RateDialog {

	static int showCount = 0;
	
	public static void showRateDialog(Activity activity){
		
		try{
			showCount = 0;
			
			int inAppStoreState = StoreDetector.getStoreType(activity);
			
			// Store type 2 selects Amazon; 1 and any other value select Google Play with the same
			// settings.
			if(inAppStoreState == 2){
				a_2.a((Context) activity).a(h.AMAZON).b(7).a(5).c(7).a(true).c(false).b(false).a(new e() {
		            @Override
		            public void a(int rating) {

		            }
		        }).a();
				
			}else if(inAppStoreState == 1){
				a_2.a((Context) activity).a(h.GOOGLEPLAY).b(7).a(5).c(7).a(true).c(false).b(false).a(new e() {
		            @Override
		            public void a(int rating) {

		            }
		        }).a();
				
			}else{
				a_2.a((Context) activity).a(h.GOOGLEPLAY).b(7).a(5).c(7).a(true).c(false).b(false).a(new e() {
		            @Override
		            public void a(int rating) {

		            }
		        }).a();
			}
		}catch(Exception e){}catch(OutOfMemoryError e2){}
	}
	
	/**
	 * Counts calls since the last showRateDialog, which resets the count to 0; the count itself is
	 * not read here.
	 */
	public static void showRateIfNeeded(){
		
		Log2.log("myrate show");
		showCount++;
		
		try{
			RootActivity activity = WeatherApp.getCurrentActivity();
			
			if(activity != null){
				a_2.a(activity);
			}
		}catch(Exception e){}
	}
}

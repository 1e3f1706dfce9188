/*
 * Finds out whether Google Play services or Amazon's maps services are available and keeps the
 * answer in two static flags for the rest of the app to read. checkAllServices resets both flags,
 * tests Google first and tests Amazon only when Google fails. checkPlayServices re-tests Google
 * alone and can show Google's error dialog for problems the user can fix.
 */
package ada.Addons;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;

import app.WeatherApp;

import com.amazon.geo.mapsv2.dialog.PlayServicesHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServices {

	/**
	 * Both flags start false and keep their last value until one of the check methods runs again.
	 */
	static boolean playServicesAvailable = false;
	static boolean amazonServicesAvailable = false;

	public static boolean isPlayServicesAvailable(){
		return playServicesAvailable;
	}

	public static boolean isAmazonServicesAvailable(){
		return amazonServicesAvailable;
	}
	
	/**
	 * Sets the Google flag on success but never clears it, so an earlier true survives a later
	 * failure. The error dialog is shown only for the four fixable status codes, and only when
	 * Amazon services were not already found.
	 */
	public static void checkPlayServices(Context context) {
		  GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		  int response = instance.isGooglePlayServicesAvailable(context);
		  
		  if(response == ConnectionResult.SUCCESS){
			  playServicesAvailable = true;
		  }
		  
          if (!amazonServicesAvailable &&
              (response == ConnectionResult.SERVICE_MISSING ||
			    response == ConnectionResult.SERVICE_DISABLED ||
			    response == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
			    response == ConnectionResult.SERVICE_INVALID)) {
			  
			  Dialog errorDialog = instance.getErrorDialog(WeatherApp.getCurrentActivity(), response, 0, new OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
				    }
			  });
			  
			  errorDialog.show();
		  }
		}
	
	/**
	 * Both flags are reset first. When Google reports success the method returns early, so at most
	 * one flag is true afterward. Amazon counts as available when its helper reports error code 0;
	 * an exception leaves that flag false.
	 */
	public static void checkAllServices(Context context){
		
		playServicesAvailable = false;
		amazonServicesAvailable = false;
		
		// is google available
		
		try{
	    	GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
			int result = googleAPI.isGooglePlayServicesAvailable(context);
			
			if(result == ConnectionResult.SUCCESS) {
				// PlayServices are available
				playServicesAvailable = true;
				return;
			} 
		}catch(Exception e){
			playServicesAvailable = false;
		}catch(OutOfMemoryError e2){
			playServicesAvailable = false;
		}
		
		
		// is amazon available
		if(!playServicesAvailable){
			try{
				boolean isAvail = PlayServicesHelper.getErrorCode(WeatherApp.getCurrentActivity()) == 0;
				
				if(isAvail){
					amazonServicesAvailable = true;
				}
				
			}catch(Exception e){
				amazonServicesAvailable = false;
			}catch(OutOfMemoryError e2){
				amazonServicesAvailable = false;
			}
		}
	}
}

/*
 * Asks for runtime permissions for storage and location and runs caller-supplied callbacks when
 * permission is granted or denied. The request methods store the callbacks in a singleton, keyed
 * by request code, and then either run the granted callback at once, show a rationale dialog, or
 * ask the system directly. The host activity must forward its permission results to
 * onRequestPermissionsResult, which looks up the stored callback by code. init must run first, and
 * every callback runs on a new background thread, not on the UI thread.
 */
package ada.Addons;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;

import java.util.HashMap;

public class PermissionHelper {
	/**
	 * Created by init; until then it is null, and the resulting exception inside requestPermission
	 * is swallowed, so no callback is stored or run.
	 */
	private static PermissionHelper instance;
    /**
     * One callback per request code; a newer request with the same code replaces the older
     * callback, and entries stay in place after they have fired.
     */
    private HashMap<Integer, Runnable> grantedActions = new HashMap<Integer, Runnable>();
    private HashMap<Integer, Runnable> deniedActions = new HashMap<Integer, Runnable>();

    public static void init ( Activity activity ) {
        instance = new PermissionHelper();
    }

    /**
     * Only the first entry of grantResults is checked. A null array counts as denied, while an
     * empty array throws inside the try block and is silently ignored, so neither callback runs. A
     * request code with no stored callback does nothing.
     */
    public static void onRequestPermissionsResult ( final int requestCode, String permissions[], int[] grantResults ) {
    	try{
	        if ( ! (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {
	            if ( instance.deniedActions.containsKey( requestCode ) ) {
	            	Runnable runnable = instance.deniedActions.get( requestCode );
	            	
	            	if(runnable != null){
	            		new Thread(runnable).start();
	            		
	            		
	            	}
	            }
	        } else {
	        	
	            if ( instance.grantedActions.containsKey( requestCode ) ) {
	                
	            	Runnable runnable = instance.grantedActions.get( requestCode );
	            	
	            	if(runnable != null){
	            		new Thread(runnable).start();
	            		
	            		
	            	}
	            }
	        }
    	}catch(Exception e){
    		
    	}catch(OutOfMemoryError e2){
    		
    	}
    }

    /**
     * Uses request code 16248523, which differs from the location code so the two sets of
     * callbacks never overwrite each other. The rationale and button texts are looked up by
     * resource name, and nothing happens if there is no current activity.
     */
    public static void requestStoragePermission(Runnable grantedCallback, Runnable deniedCallback) {
    	try{
	    	RootActivity activity = WeatherApp.getCurrentActivity();
	    	
	    	if(activity != null){
	    		Resources res = activity.getResources();
	    		String permissionMessage = res.getString(ResourceLookup.getStringId(activity, "key_permission_message_write"));
	        	String ok = res.getString(ResourceLookup.getStringId(activity, "key_permission_ok"));
	        	String cancel = res.getString(ResourceLookup.getStringId(activity, "key_permission_cancel"));
	    		
	    		requestPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionMessage, ok, cancel,
	    				16248523, grantedCallback, deniedCallback );
	    	}
    	}catch(Exception e){
    		
    	}catch(OutOfMemoryError e2){    		
    	}
    }

    /**
     * Same flow as the storage request, but uses code 16248522 and the location rationale text.
     */
    public static void requestLocationPermission(Runnable grantedCallback, Runnable deniedCallback) {
    	try{
	    	RootActivity activity = WeatherApp.getCurrentActivity();
	    	
	    	if(activity != null){
	    		Resources res = activity.getResources();
	    		String permissionMessage = res.getString(ResourceLookup.getStringId(activity, "key_permission_message_location"));
	        	String ok = res.getString(ResourceLookup.getStringId(activity, "key_permission_ok"));
	        	String cancel = res.getString(ResourceLookup.getStringId(activity, "key_permission_cancel"));
	    		
	    		requestPermission( Manifest.permission.ACCESS_FINE_LOCATION, permissionMessage, ok, cancel,
                    16248522, grantedCallback, deniedCallback );
	    	}
    	}catch(Exception e){
    		
    	}catch(OutOfMemoryError e2){
    		
    	}
    }


    /**
     * Callbacks are stored before the permission check, so a result that arrives later can still
     * find them. If permission is already held, the granted callback runs at once. Otherwise a
     * rationale dialog is shown when the system says one is needed, or the request goes straight
     * to the system.
     */
    private static void requestPermission(final String permission, String rationale, String ok, String cancel, final int requestCode, final Runnable grantedCallback, final Runnable deniedCallback) {
    	try{
	    	RootActivity activity = WeatherApp.getCurrentActivity();
	    	
	    	if(activity != null){
	    		
	    		if ( grantedCallback != null )
	                 instance.grantedActions.put( requestCode, grantedCallback );
	
	             if ( deniedCallback != null )
	                 instance.deniedActions.put( requestCode, deniedCallback );
		
		        // Проверяем установлено ли разрешение
		        if ( android.support.v4.content.ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED ) {
		            // Проверяем, нужно ли показать пояснение к запросу разрешения
		            if ( ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ) {
		            	
		            	// The Material dialog theme is used from API 23 up, with Holo light below
		            	// that.
		            	int alertThemeId = android.R.style.Theme_Material_Light_Dialog_Alert;
		            	if(Build.VERSION.SDK_INT < 23){
		            		alertThemeId = AlertDialog.THEME_HOLO_LIGHT;
		            	}
		            	
		                AlertDialog alert = new AlertDialog.Builder( activity, alertThemeId)
		                    .setMessage( rationale )
		                    .setPositiveButton( ok, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick ( DialogInterface dialog, int which ) {
		                            try{
		                            	// The current activity is looked up again at click time
		                            	// because the one captured earlier may have been replaced
		                            	// while the dialog was open.
		                            	RootActivity activity = WeatherApp.getCurrentActivity();
		                            	
		                            	if(activity != null){
		                            		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode );	
		                            	}
		                            	
		                            }catch(Exception e){
		                        		
		                    		}catch(OutOfMemoryError e2){
		                    			
		                    		}
		                        }
		                    } )
		                    .setNegativeButton( cancel, new DialogInterface.OnClickListener() {
		                        @Override
		                        public void onClick ( DialogInterface dialog, int which ) {
		                        	try{
		                        		if ( deniedCallback != null ) {
		                        			// Cancelling the rationale never reaches the system,
		                        			// so the denied callback is run here directly instead
		                        			// of through onRequestPermissionsResult.
		                        			new Thread(deniedCallback).start();
		                        		}
		                        	}catch(Exception e){
		                        		
		                    		}catch(OutOfMemoryError e2){
		                    			
		                    		}
		                        }
		                    } )
		                    .setCancelable( false )
		                    .create();
		                alert.show();
		                
		            } else {
		            	// The answer arrives later through onRequestPermissionsResult, which runs
		            	// the stored callback for this request code.
		            	ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode );
		            }
		        } else {
		            // Уже все доступно, поэтому запускаем действие по умолчанию
		            if ( grantedCallback != null ) {
		    			new Thread(grantedCallback).start();
		            }
		        }
	    	}
    	}catch(Exception e){
    		
    	}catch(OutOfMemoryError e2){
    		
    	}
    }
    
    public static boolean hasLocationPermission(){
    	return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }
    
    /**
     * Returns false when there is no current activity or the check throws, so "unknown" and
     * "denied" look the same to callers.
     */
    private static boolean checkPermission(String p){
    	boolean result = false;
    	
    	try{
	    	RootActivity activity = WeatherApp.getCurrentActivity();
	    	
	    	if(activity != null){
	    		result = activity.checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
	    	}
    	}catch(Exception e){
    		
    	}catch(OutOfMemoryError e2){
    		
    	}
    	
    	return result;
    }
}

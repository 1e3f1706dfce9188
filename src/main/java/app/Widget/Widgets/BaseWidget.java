/*
 * Base AppWidgetProvider that keeps the data update service alive and routes widget broadcasts to
 * overridable hooks. onReceive first makes sure the service is running, ignores the rest while the
 * screen is off, redraws on unlock or a size change through refreshWidgets, and splits custom
 * actions of the form prefix_widgetId to the matching empty hook. The static helpers read
 * per-widget stored settings (city position, transparency) for the config screen and scale layouts
 * to the display. pushLocationUpdate sends a city update through whichever service instance
 * exists. onDeleted removes stored settings for each deleted widget.
 */
package app.Widget.Widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.DataUpdate.DataUpdateService;
import app.DataUpdate.ForegroundNotificationService;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;

public class BaseWidget extends AppWidgetProvider {
	
	/**
	 * Empty hook for subclasses to redraw their widgets; onReceive calls it with retry false.
	 */
	public void refreshWidgets(Context context, boolean retry) {
		
	}
	 
	
	/**
	 * Returns the position of the widget's saved city in the stored city list, where a location
	 * entry matches the literal "location". Example: for a list London, location, Paris and a
	 * saved value of "LOCATION", the result is 1. An id of -1, missing settings or no match all
	 * give 0, the same as the first city.
	 */
	public static int findCityIndex(int id,Context context){
		WidgetSettings settings =WidgetStorage.loadSettings(id, context);
		
		int defIndex=0;
		
		if(id==-1 || settings ==null) 
			return	defIndex;
		int index=0; //city entry index
		int finalIndex=0;
		String savedCity=settings.getCity();		 
		ArrayList<CityStore.CityEntry> cityEntries = CityStore.loadCities(context);
   
        
        for (CityStore.CityEntry entry : cityEntries) {
        	
            String cityId = entry.getCityId();
            
            if (entry.isLocation()) {
                cityId = "location";
            }
            
            if(cityId.equalsIgnoreCase(savedCity)){
            	
            	finalIndex=index;
            	return finalIndex;
            }
        	
            index++;
        	
        }
		
		return finalIndex;
		
	}
	/**
	 * Falls back to 128 when the id is -1 or no settings are stored; settings are loaded before
	 * the id is checked.
	 */
	public static int getTransparency(int id,Context context) {
		
		int defAlpha=128;
		
		WidgetSettings settings=WidgetStorage.loadSettings(id, context);
		
		if(id==-1)	return defAlpha;
		
		if(settings==null) 
			return defAlpha;
		
		
		defAlpha=settings.getAlpha();
		
		return defAlpha;
	}
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    	
        super.onDeleted(context, appWidgetIds);
        
        for (int widgetId : appWidgetIds) {
            WidgetStorage.removeSettings(widgetId, context);
        }    
    }
    
    @Override
    public void onEnabled(Context context) {
    	
        super.onEnabled(context);
        
    }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        
    }
    
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
    	
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        
    }
    
    
    /**
     * Only starts the service; when the screen is on, nothing more happens here either.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	 
    	super.onUpdate(context, appWidgetManager, appWidgetIds);
    	
    	DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(context);
    	
    	boolean screenOff=DeviceUtils.isScreenOff(context);
   
    	if(screenOff){
    		
    		return;
    	}
    	
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        super.onReceive(context, intent);
      
        
        try{
        	
        	// This check runs on every broadcast before the screen-off test, so the service is
        	// kept alive even when nothing is redrawn; a failure here does not drop the broadcast.
        	if (!DeviceUtils.DataUpdateServiceStarter.isServiceRunning(DataUpdateService.class, context)) {
        		
        		DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(context);
    			
    		} else {
    			// When the service is already running, this only makes sure the foreground
    			// notification is up.
    			ForegroundNotificationService.startIfNeeded(context);
    			
    		} 
        }catch(Exception er){
        }
        // Any exception in this block is swallowed, including one from a broadcast with no action.
        try{
        	
        	boolean isOff=DeviceUtils.isScreenOff(context);
        	if(isOff){
        		return;
        	} 
        	
            final String action = intent.getAction();
            
            // Unlock or a size change restarts updates, re-registers the pressure sensor and redraws
            // the widgets.
            if (    
            		action.equals(Intent.ACTION_USER_PRESENT)
            		|| action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
            		
            		) {  
            	
              DataUpdateService.startUpdates();
        	  
				DeviceUtils.registerPressureSensor(context);
				
				DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(context);
				
				refreshWidgets(context, false);
            	
            }
            else if(action.startsWith("com.deluxeware.weathernow.action")){
            	
            // Stays -1 unless the action holds exactly one underscore:
            // "com.deluxeware.weathernow.actionleft_42" gives 42. A non-numeric suffix throws, and
            // the catch skips both the service check and the dispatch.
            int widgetId=-1;

            	String[] pits=action.split("_");
            	 if(pits!=null && pits.length==2){
            		 if(pits[1]!=null){
            		 widgetId=Integer.parseInt(pits[1]);
            	 	  }   	 
            	 }
            	 
            	 DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(context);
     	    
            	 // Only the part before the underscore is compared, exactly and ignoring case,
            	 // while the right-up test checks the whole action with startsWith.
            	 if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionconfig")){
                	showConfigActivity(context, widgetId);
                }else 
                if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionleftup")){
                	onLeftUpAction(context, widgetId);
                }else
                if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionleft")){
                	onLeftAction(context, widgetId);
                }else
                    if(action.startsWith("com.deluxeware.weathernow.actionrightup")){
                    	onRightUpAction(context, widgetId);
                    }else
                    if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionright")){
                    	onRightAction(context, widgetId);
                    }else 
                    if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actiondown")){
                    	onDownAction(context, widgetId);
                    }else
                    if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionmedium")){
                    	onMediumAction(context, widgetId);
                    }else
                    if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionall")){
                    	onAllAction(context, widgetId);
                    }else  
                    if(pits[0].equalsIgnoreCase( "com.deluxeware.weathernow.actionnullcity")){
                    	onNullCityAction(context, widgetId);
                    }
            	 
            }
        
        }catch(Exception er){
        }
        
    }
    

    /**
     * Empty action hooks that subclasses override for their buttons; the widget id may be -1.
     */
    public void onNullCityAction(Context context, int widgetId) {
		 
		
	}

	public void onAllAction(Context context, int widgetId) {
		 
		
	}

	public void onMediumAction(Context context, int widgetId) {
		 
		
	}

	public void onDownAction(Context context, int widgetId) {
		 
		
	}

	public void onRightAction(Context context, int widgetId) {
		 	
		
	}

	public void onRightUpAction(Context context, int widgetId) {
		 
		
	}

	public void onLeftAction(Context context, int widgetId) {
		 
		
	}

	public void onLeftUpAction(Context context, int widgetId) {
		 
		
	}
	
	/**
	 * Divides the longer screen side by desa and caps the result at 4: a 1920-pixel side gives 2.4
	 * for desa 800 and 4.0 for desa 480. A desa of 0 yields float infinity, which the cap also
	 * turns into 4.
	 */
	public static float getScaleFactor(Context ctx,float desa){
		
		  DisplayMetrics displayMetrics = new DisplayMetrics();
		  ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
		          .getDefaultDisplay()
		          .getMetrics(displayMetrics);
       
		  float scale=1;
	        
	        int width = displayMetrics.widthPixels;
	        int height = displayMetrics.heightPixels;
	        
	        // use the longer side of the screen
	        if(height>width){
	        	
	        	width=height;
	        	
	        }
	        
	        scale=width/desa;
	   
	     if(scale>4.0f)
	    	 scale=4.0f; 
	      
	        return scale;
	}
	
	
    public void showConfigActivity(Context context, int id) {
    		
    		try {
    			AppWidgetManager manager = AppWidgetManager.getInstance(context);
				if(manager!=null){

				    // getAppWidgetInfo returns null for an unknown id, and the resulting exception
				    // is caught, so nothing opens.
				    AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
    		
				    if (info.configure != null) {
				        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
				        intent.setComponent(info.configure);
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
				        
				        
				        // Extra values tell the config screen which city and transparency to
				        // preselect.
				        int cityIndex=BaseWidget.findCityIndex(id, context); 
				        intent.putExtra("EXTRA_APPWIDGET_INDEX", cityIndex);  
				        
				        int alpha=BaseWidget.getTransparency(id, context);
				        intent.putExtra("EXTRA_APPWIDGET_TR", alpha);
				        
				        context.startActivity(intent); 
				    } 
    		
				}
    		} catch (Exception e) {
    		}
    	}
    	
    
    
    /**
     * Sends through the foreground notification service when it has an instance, otherwise through
     * the update service's instance, and falls back to the caller's context. In each case it
     * passes the same city id and location flag, and a null city throws before anything is sent.
     */
    public static void pushLocationUpdate(Context context,CityData city) {
        
    	if(ForegroundNotificationService.getInstance()!=null){
    		
    		DataUpdateService.sendUpdateBroadcast(ForegroundNotificationService.getInstance(),city.getCityId(),CityStore.isLocationFlagged(city) );  
    		
    	}else{ 
    		if(DataUpdateService.getInstance()!=null){
        		DataUpdateService.sendUpdateBroadcast(DataUpdateService.getInstance(),city.getCityId(),CityStore.isLocationFlagged(city) );  
            	
        	}else{
        		DataUpdateService.sendUpdateBroadcast(context,city.getCityId(),CityStore.isLocationFlagged(city)  );  
        		 
        	}
    	}
       
    }
	
}

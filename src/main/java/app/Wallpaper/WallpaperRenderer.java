/*
 * Drives a live-wallpaper globe drawn by the native InfoLib scene through the GLSurfaceView
 * renderer callbacks. onSurfaceChanged stores the surface size and calls initScene, which reads
 * the saved city's coordinates and the wallpaper settings, passes the current UTC date to
 * InfoLib.sun and builds the scene. onDrawFrame rebuilds the scene when the static dirty flag is
 * set, sleeps to hold a target frame rate, and updates the view angles, either by stepping them
 * with the speed settings or by pinning them to the city. It then pushes render flags and quality
 * to InfoLib and renders. The angles, flags and surface size are static and shared by every
 * instance, and only initScene takes the class lock.
 */
package app.Wallpaper;

import ada.Addons.AddonManager;
import ada.Info.InfoLib;
import app.log.Log2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import app.globe.SolarPosition;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WallpaperSettings;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer  {

	/**
	 * Set by the constructor; every settings getter below reads through it, so a renderer must be
	 * constructed before any of them run.
	 */
	public static Context appContext=null;
	
	/**
	 * Cleared at the start of initScene and set only after the scene is built, so onDrawFrame
	 * draws nothing while a rebuild is in progress or has failed.
	 */
	static boolean initialized=false;
	
	private static boolean hasLocation=false;
	 
	private static boolean followDevice=false;
	
	/**
	 * Nothing shown assigns this, so while it stays 0 the divisor in rotate is 0*15-3 = -3.
	 */
	private static float sensitivity=0;  
	/**
	 * yaw and pitch are the live view angles sent to renderdatawp; baseYaw and basePitch hold the
	 * city's latitude and longitude.
	 */
	private static float yaw = 0.0f;
	private static float pitch = 0.0f;
	private static float baseYaw=0;
	private static float basePitch=0;
	
	 /**
	  * Squares the raw setting and scales it by 0.1, so a setting of 2 gives 0.4 and the setting's
	  * sign is lost; a setting of 0 stays exactly 0, which onDrawFrame tests to mean no motion.
	  */
	 static float getSpeedX(){
	    	float x=WallpaperSettings.getSpeedX(appContext);
	    	x=x*x*0.1f;	
	    	return x;
	    }
	
	static float getSpeedY(){
    	float y=WallpaperSettings.getSpeedY(appContext);
    	y=y*y*0.1f;	
    	return y;
    }
	
	/**
	 * Raw quality setting; onDrawFrame maps it in reverse onto InfoLib's quality levels.
	 */
	static int getQuality(){
		int ret=app.weather.WallpaperSettings.getQuality(appContext);
    	return ret;
    }
	static boolean isAtmosphereEnabled(){
		int ret=app.weather.WallpaperSettings.getAtmos(appContext);
		return ret==1;
		
    }
	 
	
	/**
	 * Public so other code can request a rebuild; the next onDrawFrame runs initScene before
	 * drawing, and initScene clears it.
	 */
	public static boolean dirty=false;
	 public WallpaperRenderer(Context context)
	    {
		 appContext=context ;
	    }
	/**
	 * Defaults used only until onSurfaceChanged stores the real size.
	 */
	static int surfaceWidth=800;
	static int surfaceHeight=1024;
    
	
	 private boolean sceneReady = false;


	    /**
	     * Builds from the static surfaceWidth and surfaceHeight, which onSurfaceChanged sets
	     * before calling this.
	     */
	    public void initScene(int width,int height){
	    	
	    	synchronized (WallpaperRenderer.class){
	    		
	    		dirty=false;
	    	
	    		initialized=false;
	    		
	    		
	    		if(getSpeedX()==0)
		    		 pitch =0;
		    	 if(getSpeedY()==0)
		    		 yaw =0;
	    		
	    		CityData cd;
	    		hasLocation=false;
	    		cd =  CityStore.getCity(WallpaperSettings.getWallpaperId(appContext),appContext); 
	    		   
	    		baseYaw=0;
	    		basePitch=0;
	    	    
	    		// Latitude becomes baseYaw and longitude basePitch; a coordinate string that
	    		// Float.parseFloat rejects throws out of initScene, leaving initialized false.
	    		if(cd!=null  ){
	    			baseYaw= Float.parseFloat(cd.getLatitude())  ; 
	    			
	    			basePitch= Float.parseFloat(cd.getLongitude())  ;
	    			
	    			hasLocation=true;
	    		}
	    		
	    		// Both branches start from the city angles; only followDevice differs, and it
	    		// decides whether each frame calls rotate or applyAngles.
	    		if(WallpaperSettings.getAnim(appContext)==1){
	    			followDevice=true;
	    			yaw = baseYaw;
	    			pitch = basePitch; 
	    		}else{	    			
	    			followDevice=false;
	    			yaw = baseYaw;
	    			pitch = basePitch;
	    			
	    		}
			
						InfoLib.createAssetManager(appContext.getAssets());
						
						 // Calendar.getInstance binds the default zone when it is created, so the
						 // fields read below stay in GMT even after the default is restored.
						 TimeZone origZone = TimeZone.getDefault();
						 
						 // Set the global offset to 0, as we want Zulu/GMT calendar
						 TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
						 Calendar calendar = Calendar.getInstance();
					        
					        int dateYear = calendar.get(Calendar.YEAR);
					        
					        int dateMonth = calendar.get(Calendar.MONTH)+1; // Calendar months start at 0
					        
					        int dateDayOfYeay= calendar.get(Calendar.DAY_OF_YEAR);
					        
					        int dateDay    = calendar.get(Calendar.DAY_OF_MONTH); //starts from 1
					        
					        int dateHour   = calendar.get(Calendar.HOUR_OF_DAY);
					        
					        int dateMinute = calendar.get(Calendar.MINUTE);
					        
					        int dateSecond = calendar.get(Calendar.SECOND);
					        
					        // return to the original zone after the call is over
							TimeZone.setDefault(origZone);
					       
							InfoLib.sun(dateYear,dateMonth,dateDayOfYeay,dateDay,dateHour,dateMinute,dateSecond);
							InfoLib.createwp(surfaceWidth, surfaceHeight,AddonManager.findDownloadedTexture(appContext));
							initialized=true;
							sceneReady=true;
							// Resets the throttle clock so the first frame after a rebuild is
							// timed from here and not from an older frame.
							lastFrameTime = System.currentTimeMillis();
			
	    	}
		

	    }
	    
	   
	    /**
	     * Resets the fps counters for the new surface; the scene itself waits for
	     * onSurfaceChanged.
	     */
	    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
	    	
	        GLES20.glDisable(GL10.GL_DITHER);
	        GLES20.glClearColor(0, 0, 0, 0);
	         frameCount=0; 
	         lastFpsTime = System.currentTimeMillis();  
	         SolarPosition.computeSolarPosition();
	    }
	    
	    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
	    	
	    	surfaceWidth=width;
	    	surfaceHeight=height;
	    	initScene(surfaceWidth,surfaceHeight);
	    	
	    }

	    public void onDrawFrame(GL10 gl) {
	    	
	    	// Runs before the readiness check so a pending rebuild happens on the GL thread before
	    	// this frame is drawn.
	    	if(dirty) initScene(surfaceWidth,surfaceHeight);
	    	if(!initialized  ||!sceneReady   )
					return;
	    
	    	
	    try{
	    
	    	// target frames per second
	    	long taxa=80;	
	    	
	    	// With a location the rate stays at 80. Otherwise it is 30, unless both speed settings match
	    	// one of the listed values, and 1 frame per second when neither moves.
	    	if(!hasLocation){
	    		
	    		taxa=30;
	    		
	    		if(getSpeedX()==0  && getSpeedY()==0)
	    			taxa=1;
	    		// These compare the raw settings, not the squared speeds; a later match overrides
	    		// an earlier one, so equal settings of 3 give 60.
	    		if(WallpaperSettings.getSpeedX(appContext)==1  && WallpaperSettings.getSpeedY(appContext)==1)
	    			taxa=24;
	    		if(WallpaperSettings.getSpeedX(appContext)==2  && WallpaperSettings.getSpeedY(appContext)==2)
	    			taxa=34;
	    		if(WallpaperSettings.getSpeedX(appContext)==3  && WallpaperSettings.getSpeedY(appContext)==3)
	    			taxa=60;
	    		
	    	}
	    	
	    	 frameStart = System.currentTimeMillis();
             frameDelta = frameStart - lastFrameTime;
             
             
             // 1000/taxa is integer division: at 30 fps the budget is 33 ms, so 10 ms since the
             // last frame sleeps 23 ms; at 1 fps it waits up to a full second.
             long wait = (1000 / taxa) - frameDelta ;
             if(frameDelta < (1000 / taxa) ){
            	 Thread.sleep(wait);
             }
             
		     lastFrameTime = System.currentTimeMillis();
		     
		     frameCount++; 
				if(  frameCount>=60 ){
					long currentTime = System.currentTimeMillis();
					// Averages over the last 60 frames, e.g. 60 frames in 2000 ms logs 30.0.
					float fps = (float)frameCount / (currentTime - lastFpsTime) * 1000.0f;
					Log2.log("fpswp:"+ fps);
					lastFpsTime = currentTime; 
					frameCount = 0; 
				}  
	
	        try{
	        	
	        	// The X speed goes into rotate's pitch argument and the Y speed into its yaw
	        	// argument.
	        	if(followDevice){
	        		float x=getSpeedX();
	        		float y=getSpeedY();
		        	rotate(x,y);
	        	
	        	}else{
	        		
	        		applyAngles(baseYaw,basePitch);
	        		
	        	}
	        	
	        	InfoLib.setSpecularwp(true);
	        	
	        	boolean atmosphere=isAtmosphereEnabled();
	        if( atmosphere){
	             
					InfoLib.setAtmospherewp(true);
	             }else{
	             
	        	 InfoLib.setAtmospherewp(  false);
	             }

	            InfoLib.setBumpwp(true);
	            
	            InfoLib.setCloudswp(true );
	            InfoLib.setCloudsNightwp(true);
	            InfoLib.setSkyboxwp(true);
	             
	            InfoLib.setSunwp(true);
	            
	            // Setting 0 selects InfoLib level 2 and setting 2 selects level 0; any other value
	            // leaves the last level set.
	            switch(getQuality()){
	            
	            case 0:
	            	InfoLib.setQualitywp(2);
	            	break;
	            case 1:
	            	InfoLib.setQualitywp(1);
	            	break;
	            case 2:
	            	InfoLib.setQualitywp(0);
	            	break;
	            default:
	            	break;
	            }
	            
	            InfoLib.renderdatawp(yaw,pitch,20800.0f  ,baseYaw,basePitch,0,0,1,hasLocation);
	            
	            InfoLib.renderwp();
	           
	        }catch(Exception fffa){
	        	// A failure inside rendering is logged; the outer catches also absorb
	        	// OutOfMemoryError, so a bad frame is skipped rather than ending the GL thread.
	        	Log.e("e:",fffa.getMessage());
	        	
	        }
	        
      }catch(Exception fg){

      }catch(OutOfMemoryError m){
    	  
      }
	    }
	    
	    static int frameCount=0;
	    static long lastFpsTime=0;
	    
    
	    /**
	     * Per-instance timing for the throttle, unlike the static fps counters above.
	     */
	    long lastFrameTime = 0;
	    long frameStart = 0;
	    long frameDelta = 0;
	    
	    /**
	     * Pitch is mirrored about 180 with no wrapping: longitude 30 gives 150, and longitude -30
	     * gives 210.
	     */
	    private void applyAngles(float yawi,float pitchi) {
			   yaw =yawi;
			   pitch =180-pitchi;
			   
		}
	    
	    /**
	     * Example: a speed setting of 2 gives 0.4, and 0.4 / -3 ≈ -0.133, so yaw falls by 0.133
	     * and pitch rises by 0.133 each frame. A single ±360 correction is enough because each
	     * step is small.
	     */
	    public void rotate(float pitchf,float yawf) {
	    
	        if(pitchf != 0 || yawf != 0) {
	        	
	        	pitchf=(float) (pitchf/(sensitivity*15.0-3.0));
	        	yawf=(float) (yawf/(sensitivity*15.0-3.0));
	        	
	        	yaw += yawf;
	            pitch -= pitchf ;
	            
	            // keep both angles within [-180, 180]
	            if(yaw > 180)
	            	yaw -= 360;
	            if(yaw < -180)
	            	yaw += 360;
	            if(pitch > 180)
	            	pitch -= 360;
	            if(pitch < -180)
	            	pitch += 360;
	           
	        }

	    }

}

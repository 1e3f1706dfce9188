/*
 * Keeps a static flag that initialize sets to true the first time it is called; release does
 * nothing.
 */
package ada.Addons;

import android.content.Context;

public class StartupGuard {

	static boolean initialized = false;
	
	public static void initialize(Context context){
		try{
			 if(!initialized){
		
				 initialized = true;
			 }
				
		}catch(Exception e){
			initialized = false;				
		}catch(OutOfMemoryError e2){
			initialized = false;
		}
	}
	
	public static void release(){
		
	}
}

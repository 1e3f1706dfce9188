/*
 * Returns typefaces for the app's text, preferring font files bundled in assets and falling back
 * to built-in system families when loading fails. The public weight getters all pass a style code
 * to getFontByStyle, which tries the matching asset first and then a system family. Errors,
 * including out-of-memory, are swallowed, so every getter returns a usable typeface rather than
 * throwing.
 */
package ada.Addons;

import android.content.Context;
import android.graphics.Typeface;

import app.log.Log2;

public class FontProvider {

	/**
	 * Gives "A" for true and an empty string for false.
	 */
	public static String getAccentMarker(boolean boolVal){
		if(boolVal)return "A";
		else return "";
	}

	/**
	 * If the asset cannot be loaded, the error is logged and the built-in thin sans-serif family
	 * is used instead.
	 */
	public static Typeface getDefaultFont(Context context){
		try{
			return Typeface.createFromAsset(context.getAssets(), "fonts/mf.ttf");
		}catch(Exception e){           Log2.log("e:"+e.getMessage());
		}catch(OutOfMemoryError e2){   Log2.log("e:"+e2.getMessage());}
		
		return Typeface.create("sans-serif-thin", Typeface.NORMAL);
	}
	
	public static Typeface getBoldFont(Context context){
		return getFontByStyle(6, context);
	}
	
    public static Typeface getRegularFont(Context context){
        return getFontByStyle(0, context);
    }
	
	public static Typeface getLightFont(Context context){
		return getFontByStyle(1, context);
	}

    public static Typeface getThinFont(Context context){
        return getFontByStyle(3, context);
    }

    public static Typeface getMediumFont(Context context){
        return getFontByStyle(4, context);
    }
	
	/**
	 * Style codes map as 0 regular, 1 light, 3 thin, 4 medium and 6 bold; any other code, for
	 * example 2 or 5, falls through to regular. Each case tries its asset font first and then a
	 * system family. If both fail, the plain sans-serif created on entry is returned, which is why
	 * it is built before the switch.
	 */
	private static Typeface getFontByStyle(int tStyle, Context context){
		Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
		
		switch (tStyle) {
		case 1:
			try{
				return Typeface.createFromAsset(context.getAssets(), "fonts/light.ttf");
			}catch(Exception e){
			}catch(OutOfMemoryError e2){}
				
			try{
				return typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
			}catch(Exception e){
            }catch(OutOfMemoryError e2){}
				
			return typeface;
			
		case 3:
			try{
				return Typeface.createFromAsset(context.getAssets(), "fonts/thin.ttf");
			}catch(Exception e){
		    }catch(OutOfMemoryError e2){}
			try{
				return typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
			}catch(Exception e){
            }catch(OutOfMemoryError e2){}
				
			return typeface;
			
		case 4:
			try{
				return Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf");
			}catch(Exception e){
		    }catch(OutOfMemoryError e2){}
			try{
				return typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
			}catch(Exception e){
            }catch(OutOfMemoryError e2){}
				
			return typeface;
		
		case 6:
			try{
				return Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
			}catch(Exception e){
		    }catch(OutOfMemoryError e2){}
			try{
				return typeface = Typeface.create("sans-serif", Typeface.BOLD);
			}catch(Exception e){
            }catch(OutOfMemoryError e2){}
				
			return typeface;
					
		// The default branch shares the regular asset with code 0, so unknown codes still return
		// the regular weight.
		case 0:		
		default:
			try{
				return Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
			}catch(Exception e){
			}catch(OutOfMemoryError e2){}
			try{
				return typeface = Typeface.create("sans-serif", Typeface.NORMAL);
			}catch(Exception e){
            }catch(OutOfMemoryError e2){}
				
			return typeface;
		}
	}
	
}

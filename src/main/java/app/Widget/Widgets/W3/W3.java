/*
 * Draws a weather widget laid out on a 294 by 146 unit grid into a bitmap and pushes it to the
 * home screen through RemoteViews. refreshWidgets and renderWidget decide per widget id whether to
 * show a text message or a full drawing. A full drawing goes through WidgetRefresher.redraw, which
 * calls drawWidget: a background card, the time block, the current-conditions block, and then one
 * of three bottom rows chosen by the stored forecast id. WidgetClickBinder attaches broadcasts
 * whose actions end with the widget id, and those broadcasts come back as onRightUpAction,
 * onDownAction and onNullCityAction. Nearly every method catches its own exceptions and
 * OutOfMemoryError, so a failure leaves the widget as it was.
 */
package app.Widget.Widgets.W3;

import ada.Addons.FontProvider;
import ada.Info.InfoLib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;
import app.util.DeviceUtils;

import java.util.ArrayList;

public class W3 extends BaseWidget{

	/**
	 * Used in three ways: to list this provider's widget ids, to check with WidgetStorage whether
	 * an id was placed as this widget type, and as the target of every click broadcast.
	 */
	static final Class widgetClass =  W3.class;

	/**
	 * Builds whole-widget bitmaps that do not need live weather drawing: text messages, the
	 * configuration preview and a plain background card.
	 */
	public static class WidgetBitmapRenderer{

		 /**
		  * Shortcut with the error, reload and needsee flags off. Passing true shows the
		  * app-update text and false shows the generic widget error text.
		  */
		 public static Bitmap createMessageBitmap(Context context, boolean update){
			
			 return createMessageBitmap(context,update,false,false);
			 
		 }
		 
		 public static Bitmap createMessageBitmap(Context context, boolean update, boolean error, boolean reload){
			 
			 return createMessageBitmap(context,update,error,reload,false);
			 
		 }
		 
		 /**
		  * The message flags are checked in the order update, error, reload, needsee, and each one
		  * that is set overwrites the text, so the last one set wins. For example, update=true
		  * with error=true shows the key_widget_sub text. Returns null on OutOfMemoryError or any
		  * other exception.
		  */
		 public static Bitmap createMessageBitmap(Context context, boolean update, boolean error, boolean reload, boolean needsee){
			 
			 	Bitmap bitmap =null;
				
			try{	

		        // All sizes are in units of a 294 by 146 design and are multiplied by the scale
		        // factor. For example, with scale 2.0 the bitmap is 588 by 292 pixels and the
		        // corner radius is 18 pixels.
		        float scale =BaseWidget.getScaleFactor(context, 294);
				int w = (int) (scale*294);
				int h = (int) (scale*146);
				
				// ARGB_4444 uses two bytes per pixel, half of ARGB_8888, which keeps these
				// full-widget bitmaps smaller.
				bitmap = Bitmap.createBitmap( w , h , Bitmap.Config.ARGB_4444);
				
				Canvas canvas = new Canvas(bitmap);
				
				Typeface light = FontProvider.getRegularFont(context);
				
				// The card is painted before any text so the message sits on top of it.
				WeatherFormatter2.RoundedDrawer.drawShadowedRect(context, canvas, w, h, (int) (scale*9), 255, 0);
                
				TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	    		paint.setStyle(Paint.Style.FILL);
	    		paint.setTypeface(light);
	    		paint.setColor(Color.parseColor("#FFFFFF"));
	    			
	    		String message = context.getResources()
	    				.getString(ResourceLookup.getStringId(context, "widget_error_text"));
	    		
	    		// Every branch below also sets 13 units, so the message type changes only the text
	    		// and never its size.
	    		paint.setTextSize(13*scale);	    		    
	    		
	    		if(update == true){
	    			message = context.getResources()
	    					.getString(ResourceLookup.getStringId(context, "widget_update_text"));
	    			message = WeatherFormatter2.insertAppName(message,context);
	    			paint.setTextSize(13*scale);
	    		}
	    		
	    		if(error==true){
	    			message = context.getResources()
    						.getString(ResourceLookup.getStringId(context, "key_widget_sub"));
	    			message = WeatherFormatter2.insertAppName(message,context);
	    			paint.setTextSize(13*scale);
	    		}
	    		
	    		if (reload) {
	    			message = context.getResources().getString(ResourceLookup.getStringId(context, "key_reload"));
	    			message = WeatherFormatter2.insertAppName(message, context);
	    			paint.setTextSize(13 * scale);
	    		}
	    		
	    		if (needsee) {
	    			message = WeatherApp.getNeedSeeText(context);
	    			
	    			paint.setTextSize(13 * scale);
	    		}

	    		// Lines wrap at the bitmap width minus 10 units and are centred inside that width.
	    		StaticLayout mTextLayout = new StaticLayout(message, paint, w-(int)(scale*10),Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
	        	
	        	final int height = mTextLayout.getHeight();
	        	final int width = mTextLayout.getWidth();        	
	        	
	        	// The layout width is the wrap width, so x is always 5 units. Both divisions are
	        	// integer divisions. For example, at scale 2 the result is (588 - 578) / 2 = 5,
	        	// and a 41 pixel tall text block gives y = (292 - 41) / 2 = 125.
	        	float x = (w - width) / 2;
	        	float y = (h-height) / 2;
	        	
	        	// The translate is undone by restore, so the layout draws at its own origin and
	        	// the canvas transform is left unchanged afterwards.
	        	canvas.save();
	            canvas.translate(x, y);
	            mTextLayout.draw(canvas);
	            canvas.restore();

			}catch (OutOfMemoryError out) {
				bitmap =null;
			} catch (Exception e) {
				bitmap =null;
			}
			
			return bitmap;
			
		 }
		 
		 /**
		  * Picks the city at ConfigActivity.widgetIndex in the stored city list. A location entry
		  * is looked up under the id "location" instead of its own id. Only OutOfMemoryError is
		  * caught here, so other exceptions reach the caller.
		  */
		 public static Bitmap createPreviewBitmap(Context context){
			 
			 Bitmap bitmap=null;
			 try {
						
				CityData city = null;				
				int index = ConfigActivity.widgetIndex;
				ArrayList<CityStore.CityEntry> list = CityStore.loadCities(context);
			
				// The index must lie inside the list. For example, index 3 in a three-entry list
				// fails this check, city stays null and the default message is shown.
				if (list != null && (index >= 0) && (list.size() > index)) {			
				
					CityStore.CityEntry entry = list.get(index);
					
					String id = entry.getCityId();
						
					if (entry.isLocation()) {
						
						id = "location";

					}
									
					city = CityStore.getCity(id, context);
				}			
				
				if(city==null){
					
					bitmap = W3.WidgetBitmapRenderer.createMessageBitmap(context,false);
				}else{    
					
					float scale = BaseWidget.getScaleFactor(context, 294);
					int w = (int) (scale * 294);
					int h = (int) (scale * 146);
					
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

					Canvas canvas = new Canvas(bitmap);
					
					// Passing update=false skips the background fill in drawWidget, so the preview
					// has no card behind it. Widget id -1 means settings are loaded for -1, and if
					// none exist the forecast row falls back to daily.
					W3.drawWidget(false, false, context, -1,bitmap, canvas, scale, city);
				}
			
			} catch (OutOfMemoryError out) {
				bitmap =null;
			}
			
			return bitmap;
			 
		 }
		 
		 /**
		  * A card filled at alpha 255 on a fully transparent bitmap. It returns null if the
		  * allocation runs out of memory.
		  */
		 public static Bitmap createBackgroundBitmap(Context context) {
			 Bitmap bitmap = null;
			try {

				float scale = BaseWidget.getScaleFactor(context, 294);

				int w = (int) (294 * scale);

				int h = (int) (146 * scale);

				bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, w, h, (int) (9 * scale), 255);
				
			} catch (OutOfMemoryError out) {
				bitmap = null;
			}

			return bitmap;
		}

	}

	/**
	 * Chooses between opening RootActivity and the configuration screen. The root activity opens
	 * when the id is -1, when there are no settings, when the city is gone and no cities are
	 * stored, when InfoLib reports one of its three states, or when the need-see check is true.
	 * Every other case opens the configuration screen.
	 */
	@Override
	public void onRightUpAction(Context context, int appWidgetId) {
		Intent intent = new Intent(context, RootActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context such as a
		// broadcast receiver. CLEAR_TOP reuses an existing RootActivity on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
       WidgetSettings settings = WidgetStorage.loadSettings(appWidgetId,context);
      
    if(appWidgetId==-1||settings==null){	
   	    context.startActivity(intent);   	
   	
	}else{
		
		CityData city = CityStore.getCity(settings.getCity(), context);
		
		ArrayList<CityStore.CityEntry> list = CityStore.loadCities(context);
		
	// A missing city with other cities still stored sends the user to pick one. With no cities at
	// all, the app itself opens.
	if(city==null){
		
		if (list != null && list.size() > 0) {
			super.showConfigActivity(context, appWidgetId);

		} else {
			context.startActivity(intent);
		}
		
	}else{
    
	    // init runs before getUpdateUrl on every path that reaches the call. The returned string
	    // is compared, ignoring case, with InfoLib's three marker strings, and a null result
	    // leaves all three flags false.
	    InfoLib.init(context);
	    	
	    String id =  InfoLib.getUpdateUrl(city.getCityId(),city.getLastUpdateKey(),context,AppSettings.isAlertsEnabled(context) );
	    
	    boolean update=false;
	    boolean sub=false;
	    boolean cor=false;
	    
	    if(id!=null){
	    	
	    	update = id.equalsIgnoreCase(InfoLib.upd());
		    sub = id.equalsIgnoreCase(InfoLib.sub());
			cor = id.equalsIgnoreCase(InfoLib.cor());
	    	
	    }
	
	if((id!=null&&update)||sub||cor) {
			context.startActivity(intent);
		}else{
			
		if (WeatherApp.shouldShowNeedSee(context)) {	
			
			context.startActivity(intent);

		} else {
			super.showConfigActivity(context, appWidgetId);
		}
		}
	}
	}
	}

	@Override
	public void refreshWidgets(Context context, boolean inter) {
		try{
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName widget = new ComponentName(context.getPackageName(), widgetClass.getName());
	    int[] widgetIds =manager.getAppWidgetIds(widget);
	    for(int i=0; i< widgetIds.length; i++) {
	    	
	    	if(WidgetStorage.isWidgetPlaced(context, widgetIds[i], widgetClass)){
	    		
	    		boolean update = false;
	    		boolean error = false;
	    		boolean corrupted = false;
	    	try{	
	    		// Missing settings or a missing city throw here. The inner catch swallows that, so
	    		// renderWidget still runs with all flags false and shows its own message for that
	    		// case.
	    		CityData city = CityStore.getCity(WidgetStorage.loadSettings(widgetIds[i],context).getCity(),context);
	    		InfoLib.init(context);
	    		String id =  InfoLib.getUpdateUrl(city.getCityId(),city.getLastUpdateKey(),context,AppSettings.isAlertsEnabled(context) );
	    		
	    		if(id!=null){
	    			
	    			update = id.equalsIgnoreCase(InfoLib.upd());
	    			error = id.equalsIgnoreCase(InfoLib.sub());
	    			corrupted = id.equalsIgnoreCase(InfoLib.cor());
	    		}
	    			
	    	}catch(Exception e){}
			
	    	renderWidget(context,widgetIds[i], update, error, corrupted, inter);
	    	
	    	}
	    }
	}catch (OutOfMemoryError out) {
		
	} catch (Exception e) {
		
	}	
		
	}

	// cycles the bottom forecast between daily, hourly and parts of the day
	@Override
	public void onDownAction(Context context, int appWidgetId) {
		if (WidgetStorage.isWidgetPlaced(context, appWidgetId, widgetClass)) {
			WidgetSettings settings = WidgetStorage.loadSettings(appWidgetId, context);
			if (settings != null) {
				int next;
				switch (settings.getForecastId()) {
				case 0:
					next = 1;
					break;
				case 1:
					next = 2;
					break;
				case 2:
					next = 0;
					break;
				default:
					next = 0;
					break;
				}
				// Any stored value outside 0 to 2 restarts the cycle at 0. The setting is saved
				// before the render because redraw reads the forecast id back from storage.
				settings.setForecastId(next);
				WidgetStorage.storeSettings(context, settings, appWidgetId);
				// All flags are false, so this re-render never shows a status message and, when
				// online, draws with inter false.
				renderWidget(context, appWidgetId, false, false, false, false);
			}
		}
	}

	@Override
	public void onNullCityAction(Context context, int appWidgetId) {
		try {
			if (WidgetStorage.isWidgetPlaced(context, appWidgetId, widgetClass)) {
				WidgetRefresher.refresh(context, appWidgetId);
			}
		} catch (OutOfMemoryError out) {

		} catch (Exception e) {

		}
	}
	
	/**
	 * First pushes a bare layout with the tap targets bound, then replaces it. The checks run in
	 * this order: no settings or a missing city gives the default message, need-see gives its
	 * text, then needUpdate, error and corrupted each give their own message, and otherwise the
	 * widget is fully redrawn. For id -1 only the bare layout is pushed.
	 */
	public static void renderWidget(Context context,
			int widgetIds, boolean needUpdate, boolean error,
			boolean corrupted, boolean inter){

	    int layoutId = ResourceLookup.getLayoutId(context, "app_widget_3");

	    final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
	    
	    // Binding before the first updateAppWidget means the regions respond to taps even if
	    // drawing later fails.
	    WidgetClickBinder.bindClicks(context, widgetIds, views);

	    AppWidgetManager.getInstance(context).updateAppWidget(widgetIds,views);
	    
	     try {
	      WidgetSettings settings = WidgetStorage.loadSettings(widgetIds,context);
	      
	     if(widgetIds!=-1){
	    	 
	        if(settings==null){
	   
	        	Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context,false);
				
				WidgetRefresher.showBitmap(bitmap,context, widgetIds, layoutId);
						
				} else  if (WeatherApp.shouldShowNeedSee(context)) {
					Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context, false, false, false, true);
					
					WidgetRefresher.showBitmap(bitmap, context, widgetIds, layoutId);
				} else {
					
				String cityId = settings.getCity();
				final CityData city = CityStore.getCity(cityId, context);			    	
				if(city==null){
				
					Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context,false);
					
					WidgetRefresher.showBitmap(bitmap,context, widgetIds, layoutId);
							
				}else{

					if(needUpdate){					
		
						Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context,true);
						
						WidgetRefresher.showBitmap(bitmap,context, widgetIds, layoutId);
								
						} else	if (error) {
							
						// Both update and error are set, and because error is checked after
						// update, the key_widget_sub text is shown.
						Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context,true, true, false);
						
						WidgetRefresher.showBitmap(bitmap,context, widgetIds, layoutId);
						
							}else if(corrupted){
								
								// reload overrides update here, so the key_reload text is shown.
								Bitmap bitmap = WidgetBitmapRenderer.createMessageBitmap(context,true, false, true);
								
								WidgetRefresher.showBitmap(bitmap,context, widgetIds, layoutId);
								
							}else{

					// When offline, needUpdate is forced false, so drawCurrent shows the stored
					// update time instead of the active-update text.
					if (!DeviceUtils.isOnWifiOrMobile(context)) {
						
						WidgetRefresher.redraw(context, widgetIds, false);

					} else {

						WidgetRefresher.redraw(context, widgetIds, inter);

					}
			 }
			}
	     }
	   }
	   }  catch (Exception e) {
				
		}
	     
	    }
	
	/**
	 * Draws in layers: the optional card, the time on the left, current conditions on the right,
	 * then the bottom forecast row. The card needs the settings' alpha, so only callers with
	 * stored settings pass update=true. Returns nothing; any failure stops drawing and leaves the
	 * canvas partly drawn.
	 */
	public static void drawWidget(boolean needUpdate,boolean update, Context context, int widgetId, Bitmap bitmap, Canvas canvas, float scale, CityData city) {
		
		try{
				    		    
		    WidgetSettings settings = WidgetStorage.loadSettings(widgetId,context);
	    			
	    	if(update){		
			
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);			
			WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, (int) (scale * 294), (int) (scale * 146), (int) (9 * scale), settings.getAlpha());			
			}
	    	
	    	WidgetForecastDrawer.drawTime(context,widgetId, bitmap, canvas, scale, city);	    		    	
	    	WidgetForecastDrawer.drawCurrent(context,widgetId, bitmap, canvas, scale, city, needUpdate);
	    	
			// 0 gives the daily row, 1 hourly and 2 parts of the day. Missing settings or any
			// other id fall back to daily.
			switch (settings != null ? settings.getForecastId() : 0) {

			case 0:
				WidgetForecastDrawer.drawDailyForecast(context,widgetId, bitmap, canvas, scale, city);
				break;

			case 1:
				WidgetForecastDrawer.drawHourlyForecast(context,widgetId, bitmap, canvas, scale, city);
				break;

			case 2:
				WidgetForecastDrawer.drawPartsOfDay(context,widgetId, bitmap, canvas, scale, city);
				break;

			default:
				WidgetForecastDrawer.drawDailyForecast(context,widgetId, bitmap, canvas, scale, city);
				break;

			}

		}catch(OutOfMemoryError out){

		}catch(Exception e){
		
		}
	    
	}
	
	/**
	 * Every coordinate is in 294 by 146 design units times scale. The top area ends at the faint
	 * line at y 83, and the bottom row from y 87 to 141 is split into five equal columns. Text is
	 * measured without a shadow, then drawn with SHADOW_COLOR offset by 1 unit.
	 */
	public static class WidgetForecastDrawer{

	    /**
	     * Roughly half-opaque black.
	     */
	    static final int SHADOW_COLOR = Color.parseColor("#88000000");
	    
	/**
	 * Draws the three parts returned by formatForecastTime at 54, 26 and 12 units, with a 26-unit
	 * colon after the first part. Under them it draws the date line, and below that the city name.
	 * Subtracting each bounds' left and top places a glyph's ink box, not its baseline, at the
	 * target point. For example, r.top = -40 at y = 8.3 gives a baseline at 48.3.
	 */
	public static void drawTime(Context context, int wIds, Bitmap bitmap, Canvas canvas,float scale,
    		final CityData city){

		    	try{
		    		
		    		Typeface thin = FontProvider.getThinFont(context);
		    		Typeface light = FontProvider.getLightFont(context);
		    		Typeface normal = FontProvider.getRegularFont(context);
		    		
		    		Rect r = new Rect();
			    	Paint p = new Paint();
			    	p.setAntiAlias(true);
				    p.setTextAlign(Paint.Align.LEFT);
				    p.setStyle(Paint.Style.FILL);
				    p.setColor(Color.WHITE);
				    p.clearShadowLayer();
				    
				    p.setTypeface(thin);
					p.setTextSize(54 * scale);
				    String time0 =WeatherFormatter2.formatForecastTime( context, city,0);	
					p.getTextBounds(time0, 0, time0.length(), r);
					float time0w = r.width();
					float time0t = r.top;
					float time0l = r.left;
					
					String time1 =":";	
					p.setTypeface(thin);
					p.setTextSize(26 * scale);
					p.getTextBounds(time1, 0, time1.length(), r);
					float time1w = r.width();
					float time1t = r.top;
					float time1l = r.left;
					
					p.setTypeface(light);
					p.setTextSize(26 * scale);
					String time2 = WeatherFormatter2.formatForecastTime(context, city, 1);
					p.getTextBounds(time2, 0, time2.length(), r);
					float time2w = r.width();
					float time2t = r.top;
					float time2l = r.left;
					
					p.setTypeface(light);
					p.setTextSize(12 * scale);
					String time3 = WeatherFormatter2.formatForecastTime(context, city, 2);	
					p.getTextBounds(time3, 0, time3.length(), r);
					float pmt = r.top;
					float pml = r.left;
					
					// The left margin is 13 units and the top of the tallest part is 8.3 units.
					float x = 13*scale;
				    float y = 8.3f*scale;
					
					p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
							
					p.setTypeface(thin);
					p.setTextSize(54 * scale);
					canvas.drawText(time0, x - time0l, y - time0t, p);
					
					// There is a gap of 3 units before the colon, 5.5 units before the second part
					// and 5.5 units before the third part. At scale 1 with a 50-unit first part,
					// the colon starts near x 66 and sits 3.5 units lower than the large text.
					float time0wd = 3*scale + time0w;
					
					p.setTypeface(thin);
					p.setTextSize(26 * scale);					
					canvas.drawText(time1, x + time0wd - time1l, 3.5f*scale + y - time1t, p);
					
					float x1 = x + time0wd;
					float time1wd = 5.5f*scale + time1w;
					
					p.setTypeface(light);
					p.setTextSize(26 * scale);					
					canvas.drawText(time2, x1 + time1wd - time2l, y - time2t, p);
					
					p.setTypeface(light);
					p.setTextSize(12 * scale);					
					canvas.drawText(time3, x1 + time1wd + (5.5f*scale + time2w) - pml, y - pmt, p);
									
					p.clearShadowLayer();
					
					String c = city.getName();
					float s=0;
					float l=0;
					
					// For a flagged location, an accent marker at 10 units is drawn first at y 71.
					// Its advance s and its left bearing l push the name to the right so the two
					// do not overlap.
					if(CityStore.isLocationFlagged(city)){
						
						 String marker = FontProvider.getAccentMarker(true);
						 p.setTypeface(FontProvider.getDefaultFont(context));
						 p.setTextSize(10 * scale);
						 p.clearShadowLayer();
						 s=p.measureText(marker);
						 p.getTextBounds(marker, 0, marker.length(), r);
						 
						 p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
						
						 l = r.left;
						 
						canvas.drawText(marker, x-l, 71 * scale
									- r.top, p);
						
						}
					p.setTypeface(light);
					p.setTextSize(10 * scale);
					
					TextPaint tp = new TextPaint(p);
					tp.setLinearText(true);
					
					// The name is cut with an ellipsis to fit 170 units minus the marker width. At
					// scale 2 with a 12 pixel marker, the limit is 328 pixels.
					c = TextUtils.ellipsize(c, tp, 170 * scale - s,
							TextUtils.TruncateAt.END).toString();
					
					p.clearShadowLayer();
					p.getTextBounds(c, 0, c.length(), r);				
										
					p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
					
					canvas.drawText(c, l + (s + (x - r.left)), 70 * scale - r.top, p);	
		                     
			                String dt = WeatherFormatter2.formatForecastDay(context, city, "EEE. d MMM");

			                // This makes the date line always end with a period, whatever the
			                // formatter returned for the "EEE. d MMM" pattern.
			                if (!dt.endsWith(".")) {

			                        dt = dt + ".";

			                }
		                
					p.setTypeface(normal);
					p.setTextSize(12 * scale);
					p.clearShadowLayer();
					p.getTextBounds(dt, 0, dt.length(), r);					
					
					p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
					canvas.drawText(dt, x - r.left, 54.5f * scale
							- r.top, p);
		    		
		    	}catch (Exception e) {
					
		    	}catch(OutOfMemoryError out){
		    		
		    	}
	    }
	
	/**
	 * Right-aligned current conditions. The degree sign sits at fixed x 282, the temperature ends
	 * at x 283, the icon ends 3 units before the temperature, the description ends at x 286, and
	 * the update line has a small round icon ending 3 units before its text. Always returns null.
	 */
	public static Bitmap drawCurrent(Context context, int wIds, Bitmap bitmap, Canvas canvas, float scale,
		    final CityData city , boolean update){
		    	
		    	try{
		    		
		    		Typeface thin = FontProvider.getThinFont(context);
		    		Typeface light = FontProvider.getLightFont(context);
		    		Typeface normal = FontProvider.getRegularFont(context);
		    		
		    		Rect r = new Rect();
			    	Paint p = new Paint();
			    	p.setAntiAlias(true);
				    p.setTextAlign(Paint.Align.LEFT);
				    p.setStyle(Paint.Style.FILL);
				    p.setColor(Color.WHITE);	
				    				    
				    p.setTypeface(light);
					p.setTextSize(20 * scale);
					p.clearShadowLayer();
					p.getTextBounds("\u00b0", 0,
							"\u00b0".length(), r);
					
					p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
					
					canvas.drawText("\u00b0", 282 * scale, 8 * scale
								- r.top, p);
				    
					 String temp =WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, city,true);	
					
					 p.setTypeface(thin);
					 p.setTextSize(54 * scale);
					 p.clearShadowLayer();
					 p.getTextBounds(temp, 0, temp.length(), r);
				     
					 p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
				     
				     // The "--" placeholder is drawn 22 units lower than a real temperature, at 30
				     // instead of 8, moving it down beside the icon.
				     if (temp.equalsIgnoreCase("--")){
				    	 
				    	 float l = p.measureText(temp);
						
						 canvas.drawText(temp,  283 * scale-l, 30 * scale - r.top, p);
				    	 
				     }else{
				    	 
				    	 float l = p.measureText(temp);
							
						 canvas.drawText(temp, 283 * scale-l, 8 * scale - r.top, p);
				    	 
				     }
					 
					String drawable =WeatherFormatter2.WeatherDisplay.iconNameForNow(city, context);
								
					// The paint still holds the 54-unit thin font, so this matches the drawn
					// temperature width. For example, at scale 1 a 60-unit temperature gives x =
					// 220, and the icon spans x 134 to 220 and y 5 to 53.
					float x = 280 * scale- p.measureText(temp);
									
					// The resource name is the device icon suffix plus the lower-cased icon name.
					// A drawable that cannot be used throws, and the catch ends the method, so the
					// description and update line are then skipped.
					String iconName = DeviceUtils.getIconSuffix(context) + drawable.toLowerCase();
					Drawable currentWeatherIcon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(iconName, "drawable",
							context.getPackageName()),context);
			
					currentWeatherIcon.setBounds((int) (x - 86.0 * scale), (int) (5.0 * scale), (int) x,
							(int) (53.0 * scale));
						
					currentWeatherIcon.draw(canvas);
			    	
					String descr = WeatherFormatter2.WeatherDisplay.combinedSummary(city);
					
					p.setTypeface(normal);
					p.setTextSize(12 * scale);
					p.clearShadowLayer();
					
					TextPaint tp = new TextPaint(p);
					tp.setLinearText(true);				
					
					// The description is cut to 206 units and then right-aligned by its ink width,
					// so its right edge lands on x 286.
					descr = TextUtils.ellipsize(descr, tp, 206 * scale,
							TextUtils.TruncateAt.END).toString();					
							
					p.getTextBounds(descr, 0, descr.length(), r);
					
					 p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
								
					canvas.drawText(descr, 286 * scale - r.width(), 54.5f * scale
							- r.top, p);
					
					String updated =WeatherFormatter2.WeatherDisplay.updateTimeText(context, city);
					
					// While an update is running, the text from key_update_active with "..."
					// removed replaces the last-update time.
					if (update) {
						
						updated = context.getResources().getString(
								ResourceLookup.getStringId(context, "key_update_active")).replace("...", "");

					} 
					
					p.setTypeface(light);
					p.setTextSize(10 * scale);
					p.clearShadowLayer();
					p.getTextBounds(updated, 0, updated.length(), r);
				      
					p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
					
					float length = p.measureText(updated);
					
					canvas.drawText(updated, 286 *scale  - length, 69.5f * scale - r.top, p);			
					
					// The round icon occupies 12 by 12 units from y 69 to 81. Its right edge is 3
					// units left of where the update text starts.
					float n = 283 * scale - p.measureText(updated);
								
					Drawable currentWeatherIcon2 = DeviceUtils.getIconDrawable(context.getResources().getIdentifier("wround", "drawable",
							context.getPackageName()),context);			
					
					 currentWeatherIcon2.setBounds((int) (n - 12.0 * scale), (int) (69.0 * scale), (int) n,
								(int) (81.0 * scale));
						
						currentWeatherIcon2.draw(canvas);
		    		
		    	}catch (Exception e) {
					
		    	}catch(OutOfMemoryError out){
		    		
		    	}
			    
		        return null;
		        
		    }
	    
	/**
	 * Shifts every column one day later when isYesterdayShown is false and the city's today index
	 * is at least 1. For example, a today index of 2 makes the columns read days 1 to 5 instead of
	 * 0 to 4. Always returns null.
	 */
	public static Bitmap drawDailyForecast(Context context, int wIds, Bitmap bitmap, Canvas canvas, float scale,
	final CityData city ){

         int yesterday = 0;

         try {
        
         // The index is checked against the city being drawn.
         boolean hasYesterday = ((!AppSettings.isYesterdayShown(context)) && (WeatherFormatter2.WeatherDisplay.todayIndex(context, city) - 1 >= 0)) ? true : false;

         if (hasYesterday) {
                 yesterday = 1;
         }
        
         // w is the exact, unrounded column width. At scale 1 it is 58.8, so the dividers start at
         // 58.3, 117.1, 175.9 and 234.7, each 1 unit wide and offset half a unit so it is centred
         // on a column boundary.
         int width = (int) (scale*294);
         float w = width/5.0f;
         float ow = 1 * scale;

	    	Paint p = new Paint();
	        p.setAntiAlias(true);
	        p.setTextAlign(Paint.Align.LEFT);
	        p.setStyle(Paint.Style.FILL);
	        // Alpha 25 white gives the faint separators. The horizontal line spans from 4 units in
	        // on each side at y 83 to 84.
	        p.setARGB(25, 255, 255, 255);
	        float otro = (4*scale);
	        float otro2 = (83*scale);
	    	float xr = width - (4*scale);
	    	
	    	float yr = (84*scale);
	    	    canvas.drawRect(otro, otro2, xr, yr, p);   
	    	
	            otro = (0 -(0.5f * scale)) + w ;
	            float ow2 = (87 * scale);
	            yr = (141 * scale);

	    		canvas.drawRect(otro, ow2, otro+ow, yr, p);

	            otro = otro + w ;
	            float ow3 = (87 * scale);
	            float ow4 = (141 * scale);

	                canvas.drawRect(otro, ow3, otro+ow,ow4, p);	

	            otro = otro + w ;
	            float ow5 = (87 * scale);
	            float ow6 = (141 * scale);

	                canvas.drawRect(otro, ow5, otro+ow,ow6, p);	    		

	            otro = otro + w;
	            float ow7 = (87 * scale);
	            float ow8 = (141 * scale);
	            
	                canvas.drawRect(otro, ow7, otro+ow,ow8, p);

	                // The three passes share one Paint: labels, then temperatures, then icons.
	                // Each helper sets the font, size and shadow it needs before drawing.
	                drawTodayBottomPerDay2(yesterday, 0, context, canvas, city, scale, p);
	                drawTodayBottomPerDay2(yesterday, 1, context, canvas, city, scale, p);
	                drawTodayBottomPerDay2(yesterday, 2, context, canvas, city, scale, p);
	                drawTodayBottomPerDay2(yesterday, 3, context, canvas, city, scale, p);
	                drawTodayBottomPerDay2(yesterday, 4, context, canvas, city, scale, p);

	                drawTodayBottomPerDay3(yesterday, 0, context, canvas, city, scale, p);
	                drawTodayBottomPerDay3(yesterday, 1, context, canvas, city, scale, p);
	                drawTodayBottomPerDay3(yesterday, 2, context, canvas, city, scale, p);
	                drawTodayBottomPerDay3(yesterday, 3, context, canvas, city, scale, p);
	                drawTodayBottomPerDay3(yesterday, 4, context, canvas, city, scale, p);
	   		
	                drawTodayBottomPerDay6(yesterday, 0, context, canvas, city, scale, p);
	                drawTodayBottomPerDay6(yesterday, 1, context, canvas, city, scale, p);
	                drawTodayBottomPerDay6(yesterday, 2, context, canvas, city, scale, p);
	                drawTodayBottomPerDay6(yesterday, 3, context, canvas, city, scale, p);
	                drawTodayBottomPerDay6(yesterday, 4, context, canvas, city, scale, p);

         } catch (Exception e) {

         } catch (OutOfMemoryError out) {

         }
	      
	        return null;
	        
	    }

	/**
	 * The label helper resets the colour to opaque white, which undoes the alpha 25 left by the
	 * separators before any text is drawn. The label is lower-cased and centred by ink width, and
	 * its baseline, not its ink top, sits at y 95.
	 */
	static void drawTodayBottomPerDay2(int yesterday, int bal, Context context, Canvas canvas, CityData city, float scale, Paint p){

                float wn = 294*scale/5.0f;
                
                float x = wn*bal;

                Typeface light   = FontProvider.getLightFont(context);

                p.setColor(Color.WHITE);
                p.setTypeface(light);
                p.setTextSize(12 * scale);
               
                String t = WeatherFormatter2.WeatherDisplay.dayLabelShort(context, city, bal + yesterday).toLowerCase();

                Rect r = new Rect();
                p.clearShadowLayer();
                p.getTextBounds(t, 0, t.length(), r);
                
                p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);

                x = x + ((wn - r.width()) / 2);
                float f = 95*scale;
                float xn = x -r.left;        
                
                canvas.drawText(t, xn,  f, p);

	}

	/**
	 * Draws high, a degree sign, a half-transparent bar, low and another degree sign as one run
	 * centred in the column. High and its degree sign use the medium font, and the rest use the
	 * light font. The gaps after each piece are 1, 2, 3 and 1 units.
	 */
	static void drawTodayBottomPerDay3(int yesterday, int bal, Context context, Canvas canvas, CityData city, float scale, Paint p){

                float wn = 294*scale/5.0f;
                
                float x = wn*bal;

                String f2 = WeatherFormatter2.WeatherDisplay.dailyHighTemp(context, city, bal + yesterday, true);
                String f3 = WeatherFormatter2.WeatherDisplay.dailyLowTemp(context, city, bal + yesterday, true);

                float width = wn;
                
                float xp = 0;
                float xp2 = 0;
                float xp3 = 0;
                float xp4 = 0;
                
                float xp5 = 1*scale;
                float xp6= 1*scale;
                float xp7 = 2*scale;
                float xp8 = 3*scale;
               
                float yi = 129*scale;

                Rect b = new Rect();

                Typeface bold = FontProvider.getMediumFont(context);
                Typeface light = FontProvider.getLightFont(context);
                
                p.clearShadowLayer();
                p.setTypeface(bold);
                p.setTextSize(12 * scale);
                
                p.getTextBounds("\u00b0", 0, "\u00b0".length(), b);
                xp = b.width();
                xp2 = b.left;
                xp3 = b.top;
                
                p.getTextBounds(f2, 0, f2.length(), b);
                xp4 = b.width();
                float xp9 = b.left;
                float xp10 = b.top;
                
                p.setTypeface(light);
                p.setTextSize(12 * scale);
                
                p.getTextBounds("|", 0, "|".length(), b);
                float xp11 = b.width();
                float xp12 = b.left;
                float xp19 = b.top;
                
                p.getTextBounds("\u00b0", 0, "\u00b0".length(), b);
                float xp13 = b.width();
                float xp14 = b.left;
                float xp15 = b.top;
                
                p.getTextBounds(f3, 0, f3.length(), b);
                float xp16 = b.width();
                float xp17 = b.left;
                float xp18 = b.top;
                
                // The margin is half of what remains of the column after all widths and gaps. For
                // example, a 40-unit run in a 58.8-unit column starts 9.4 units in.
                float yv = (width - (xp13 + (xp4 + xp5 + xp + xp7 + xp11 + xp8 + xp16 + xp6)))/2;
                
                float xn = x + yv;
               
                p.setTypeface(bold);
                p.setTextSize(12 * scale);        
                
                p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
                
                canvas.drawText(f2, xn-xp9, yi - xp10, p);   
               
                xn = xn +xp4+xp5;
               
                canvas.drawText("\u00b0", xn - xp2, yi - xp3, p);       
                
                xn = xn +xp+xp7;
               
                p.clearShadowLayer();
                p.setTypeface(light);
                p.setTextSize(12 * scale);     
               
                // The bar is drawn at alpha 128 with no shadow and 1 unit higher than the numbers.
                // Alpha goes back to 255 before the low value is drawn.
                p.setAlpha(128);
               
                canvas.drawText("|", xn - xp12, yi - xp19 - 1*scale, p);       
                
                p.setAlpha(255);
               
                xn = xn +xp11+xp8;
               
                p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
               
                canvas.drawText(f3, xn - xp17, yi - xp18, p);  
                
                xn = xn +xp16+xp6;
              
                canvas.drawText("\u00b0", xn - xp14, yi - xp15, p);      

	}

	static void drawTodayBottomPerDay6(int yesterday, int bal, Context context, Canvas canvas, CityData city, float scale, Paint p){

                  // column width is rounded down to whole pixels before dividing
                  float w = (int) (294*scale)/5;
                  // The integer division also drops the fraction. At scale 1.5, (int) 441 / 5
                  // gives 88, not 88.2, so the icon columns can drift from the float-width text
                  // columns. The 41 by 23 unit box is centred in its column, and a null drawable
                  // is skipped.
                  float x = bal*w;
                  float iconSize = 41*scale;
                  float margin = (w - iconSize)/2;
                  float top = 102*scale;
                  float bottom = 125*scale;
                  x = x+ margin;
                  
                  String icc =DeviceUtils.getIconSuffix(context) +WeatherFormatter2.WeatherDisplay. dailyIcon(city, bal + yesterday);

                  Drawable currentWeatherIcon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(icc, "drawable", context.getPackageName()), context);

                    if(currentWeatherIcon!=null){
                          currentWeatherIcon.setBounds((int) (x), (int) (top), (int) (x+iconSize),
                                                (int) (bottom));

                          currentWeatherIcon.draw(canvas);
                    }

	}

	/**
	 * Uses the same separator grid as the daily view, but the five columns show hourly entries
	 * starting at forecastIndex. For example, a start of 7 reads hours 7 to 11. Always returns
	 * null.
	 */
	public static Bitmap drawHourlyForecast(Context context, int wIds, Bitmap bitmap, Canvas canvas, float scale,
	final CityData city ){

	       int width = (int) (scale*294);
	       float w = width/5.0f;
	       float ow = 1 * scale;

	       try {
	               
	                      Paint p = new Paint();
	                  p.setAntiAlias(true);
	                  p.setTextAlign(Paint.Align.LEFT);
	                  p.setStyle(Paint.Style.FILL);
	                  p.setARGB(25, 255, 255, 255);
	                  float otro = (4*scale);
	                  float otro2 = (83*scale);
	                      float xr = width - (4*scale);
	                      
	                      float yr = (84*scale);
	                          canvas.drawRect(otro, otro2, xr, yr, p);   
	    
	                  otro = (0 -(0.5f * scale)) + w ;
	                  float ow2 = (87 * scale);
	                  yr = (141 * scale);

	                        canvas.drawRect(otro, ow2, otro+ow, yr, p);

	                  otro = otro + w ;
	                  float ow3 = (87 * scale);
	                  float ow4 = (141 * scale);

	                      canvas.drawRect(otro, ow3, otro+ow,ow4, p);     

	                  otro = otro + w ;
	                  float ow5 = (87 * scale);
	                  float ow6 = (141 * scale);

	                      canvas.drawRect(otro, ow5, otro+ow,ow6, p);             

	                  otro = otro + w;
	                  float ow7 = (87 * scale);
	                  float ow8 = (141 * scale);
	                  
	                      canvas.drawRect(otro, ow7, otro+ow,ow8, p);
	                       
	                      int day = WeatherFormatter2.forecastIndex(context, city);
	                      
	                      drawTodayBottomPerDayB2(0, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB2(1, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB2(2, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB2(3, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB2(4, context, canvas, city, scale, p, day);

	                      drawTodayBottomPerDayB3(0, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB3(1, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB3(2, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB3(3, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB3(4, context, canvas, city, scale, p, day);
	               
	                      drawTodayBottomPerDayB6(0, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB6(1, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB6(2, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB6(3, context, canvas, city, scale, p, day);
	                      drawTodayBottomPerDayB6(4, context, canvas, city, scale, p, day);

	       } catch (Exception e) {

	       } catch (OutOfMemoryError out) {

	       }
	               		    							 
	                return null;

	}

	/**
	 * The hour label is at 10 units in the regular font. Its ink top sits at y 88, because r.top
	 * is subtracted here unlike in the daily label, and x is truncated to whole pixels.
	 */
	static void drawTodayBottomPerDayB2(int bal, Context context, Canvas canvas, CityData city, float scale, Paint p, int hours){

                  float wn = 294*scale/5.0f;
                  
                  float x = wn*bal;

                  Typeface normal = FontProvider.getRegularFont(context);

                  p.setColor(Color.WHITE);
                  p.setTypeface(normal);
                  p.setTextSize(10 * scale);
                 
                  String t = WeatherFormatter2.WeatherDisplay.hourTimeLabel(city, bal  + hours, context);
                  p.clearShadowLayer();
                  Rect r = new Rect();
                  p.getTextBounds(t, 0, t.length(), r);
                  
                  p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);

                  x = (int) (x + ((wn - r.width()) / 2));
                  float f = 88*scale;
                  float xn = x -r.left;        
                  
                  canvas.drawText(t, xn,  f-r.top, p);

	}

	/**
	 * Null, "-" and "--" all become "--", drawn 4 units lower. Any other value gets a degree sign
	 * and no offset. The text is centred by ink width with its top at y 129.
	 */
	static void drawTodayBottomPerDayB3(int bal, Context context, Canvas canvas, CityData city, float scale, Paint p, int hours){

                  float wn = 294*scale/5.0f;
                  
                  float x = wn*bal;
               
                  float yi = 129*scale;
                  float yy = 4*scale;

                  Rect b = new Rect();

                  Typeface bold = FontProvider.getMediumFont(context);
                 
                  p.clearShadowLayer();
                  p.setTypeface(bold);
                  p.setTextSize(12 * scale);
                  
                  String t = WeatherFormatter2.WeatherDisplay. hourTemperature(city, bal + hours, context,true);

                  if ((t == null) || (t.equalsIgnoreCase("-") || (t.equalsIgnoreCase("--")))) {

                          t = "--";
                  } else {

                          yy=0;
                          t = t + "\u00b0";

                  }
                  
                  p.getTextBounds(t, 0, t.length(), b);
                  float xn = ((wn - b.width()) / 2) + x -b.left;
                 
                  p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
                  
                  canvas.drawText(t, xn, yi+yy - b.top, p);   

	}

	/**
	 * Same icon box and truncated column width as the daily icons, but the icon comes from
	 * hourIcon at index bal plus hours.
	 */
	static void drawTodayBottomPerDayB6(int bal, Context context, Canvas canvas, CityData city, float scale, Paint p, int hours){

                  float w = (int) (294*scale)/5;
                  float x = bal*w;
                  float iconSize = 41*scale;
                  float margin = (w - iconSize)/2;
                  float top = 102*scale;
                  float bottom = 125*scale;
                  x = x+ margin;
                  
                  String icc = DeviceUtils.getIconSuffix(context) + WeatherFormatter2.WeatherDisplay.hourIcon(city, bal  + hours);

                  Drawable currentWeatherIcon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(icc, "drawable", context.getPackageName()), context);

                    if(currentWeatherIcon!=null){
                          currentWeatherIcon.setBounds((int) (x), (int) (top), (int) (x+iconSize),
                                                (int) (bottom));

                          currentWeatherIcon.draw(canvas);
                    }

	}

	/**
	 * Columns step 6 hours apart. Labels read index to plus 6 times bal, while temperatures and
	 * icons read first plus 6 times bal. For example, first = 3 reads hours 3, 9, 15, 21 and 27.
	 * Always returns null.
	 */
	public static Bitmap drawPartsOfDay(Context context, int wIds, Bitmap bitmap, Canvas canvas, float scale,
	final CityData city ){

	        int width = (int) (scale*294);
	        float w = width/5.0f;
	        float ow = 1 * scale;

	        try {
	              
	                     Paint p = new Paint();
	                 p.setAntiAlias(true);
	                 p.setTextAlign(Paint.Align.LEFT);
	                 p.setStyle(Paint.Style.FILL);
	                 p.setARGB(25, 255, 255, 255);
	                 float otro = (4*scale);
	                 float otro2 = (83*scale);
	                     float xr = width - (4*scale);
	                     
	                     float yr = (84*scale);
	                         canvas.drawRect(otro, otro2, xr, yr, p);   
	   
	                 otro = (0 -(0.5f * scale)) + w ;
	                 float ow2 = (87 * scale);
	                 yr = (141 * scale);

	                       canvas.drawRect(otro, ow2, otro+ow, yr, p);

	                 otro = otro + w ;
	                 float ow3 = (87 * scale);
	                 float ow4 = (141 * scale);

	                     canvas.drawRect(otro, ow3, otro+ow,ow4, p);     

	                 otro = otro + w ;
	                 float ow5 = (87 * scale);
	                 float ow6 = (141 * scale);

	                     canvas.drawRect(otro, ow5, otro+ow,ow6, p);             

	                 otro = otro + w;
	                 float ow7 = (87 * scale);
	                 float ow8 = (141 * scale);
	                 
	                     canvas.drawRect(otro, ow7, otro+ow,ow8, p);
	         
	                      // Both the label start and the data start are derived from the same
	                      // current-hour index cc.
	                      int cc = WeatherFormatter2.WeatherDisplay.currentHourIndex(city, context);   
	                      
	                      int first = WeatherFormatter2. hoursUntilSlot(cc);               
	    
	                      int to = WeatherFormatter2.nextSlotHour(cc);
	                      
	                      drawTodayBottomPerDayD2(0, context, canvas, city, scale, p, to);
	                      drawTodayBottomPerDayD2(1, context, canvas, city, scale, p, to);
	                      drawTodayBottomPerDayD2(2, context, canvas, city, scale, p, to);
	                      drawTodayBottomPerDayD2(3, context, canvas, city, scale, p, to);
	                      drawTodayBottomPerDayD2(4, context, canvas, city, scale, p, to);

	                      drawTodayBottomPerDayD3(0, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD3(1, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD3(2, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD3(3, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD3(4, context, canvas, city, scale, p, first);
	                     
	                      drawTodayBottomPerDayD6(0, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD6(1, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD6(2, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD6(3, context, canvas, city, scale, p, first);
	                      drawTodayBottomPerDayD6(4, context, canvas, city, scale, p, first);

	        } catch (Exception e) {

	        } catch (OutOfMemoryError out) {

	        }
	              		    							         
	               return null;

	}

	/**
	 * The label from timeOfDayLabel is lower-cased, centred by ink width, and given its baseline
	 * at y 95, like the daily label. It also resets the opaque white colour after the separators.
	 */
	static void drawTodayBottomPerDayD2(int bal,Context context, Canvas canvas, CityData city, float scale, Paint p, int to){

                float wn = 294*scale/5.0f;
                
                float x = wn*bal;

                Typeface light = FontProvider.getLightFont(context);

                p.setColor(Color.WHITE);
                p.setTypeface(light);
                p.setTextSize(12 * scale);
                
                String t = WeatherFormatter2.WeatherDisplay.timeOfDayLabel(to + (bal * 6), context).toLowerCase();

                p.clearShadowLayer();
                Rect r = new Rect();
                p.getTextBounds(t, 0, t.length(), r);
                
                p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);

                x = x + ((wn - r.width()) / 2);
                float f = 95*scale;
                float xn = x -r.left;        
                
                canvas.drawText(t, xn,  f, p);

	}

	/**
	 * Unlike the hourly temperature, this one is centred by its advance width from measureText.
	 * The ink's left bearing is then subtracted when drawing.
	 */
	static void drawTodayBottomPerDayD3(int bal,Context context, Canvas canvas, CityData city, float scale, Paint p, int to){

                float wn = 294*scale/5.0f;
                
                float x = wn*bal;
             
                float yi = 129*scale;
                float yy = 4*scale;

                Rect b = new Rect();

                Typeface bold = FontProvider.getMediumFont(context);
                
                p.clearShadowLayer();
                p.setTypeface(bold);
                p.setTextSize(12 * scale);
                
                String t = WeatherFormatter2.WeatherDisplay.hourTemperature(city, (bal * 6) + to, context,true);

                if ((t == null) || (t.equalsIgnoreCase("-") || (t.equalsIgnoreCase("--")))) {

                        t = "--";
                } else {
                        yy =0;
                        t = t + "\u00b0";
                        
                }
                
                float xn =(wn - p.measureText(t)) / 2;
                xn = xn + x;               
                
                p.getTextBounds(t, 0, t.length(), b);
                
                p.setShadowLayer(2*scale, 1 * scale, 1 * scale, SHADOW_COLOR);
                
                canvas.drawText(t, xn-b.left, yi+yy - b.top, p);   

	}

	/**
	 * Same icon geometry as the other rows, with hourIcon read at bal times 6 plus to.
	 */
	static void drawTodayBottomPerDayD6(int bal, Context context, Canvas canvas, CityData city, float scale, Paint p, int to){

                  float w = (int) (294*scale)/5;
                  float x = bal*w;
                  float iconSize = 41*scale;
                  float margin = (w - iconSize)/2;
                  float top = 102*scale;
                  float bottom = 125*scale;
                  x = x+ margin;
                  
                  String icc =DeviceUtils.getIconSuffix(context) +WeatherFormatter2.WeatherDisplay. hourIcon(city, bal * 6 + to);

                  Drawable currentWeatherIcon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(icc, "drawable", context.getPackageName()), context);

                    if(currentWeatherIcon!=null){
                          currentWeatherIcon.setBounds((int) (x), (int) (top), (int) (x+iconSize),
                                                (int) (bottom));

                          currentWeatherIcon.draw(canvas);
                    }

	}
	
	}
	
	/**
	 * Helpers that push a message bitmap or a fresh drawing for one widget id.
	 */
	public static class WidgetRefresher{
		
		/**
		 * Does nothing for a null bitmap. Otherwise it puts the bitmap in new views, and
		 * bindMessageClicks pushes those views to the manager. The bitmap is recycled only after
		 * that push, so callers must not use it afterwards.
		 */
		public static void showBitmap(Bitmap bitmap, Context context, int wIds, int layoutId){
		
			try{
				
				if(bitmap!=null){
				
				 int rootWidget = ResourceLookup.getIdId(context, "root");
		         
		         if(AppWidgetManager.getInstance(context)!=null){
		        	 
		        	 final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		         
		        	 views.setImageViewBitmap(rootWidget,null);
		        	 views.setImageViewBitmap(rootWidget,bitmap);
		        	 
		        	 // With update set to true, all three regions lose their borders and send the
		        	 // same broadcast ending with the widget id.
		        	 W3.WidgetClickBinder.bindMessageClicks(context,wIds, true, views);
		        	 
		        	 bitmap.recycle();
		        	 
		         }
		         
			}
			}catch(OutOfMemoryError out){
	    		
	    	}catch(Exception e){
	    		
	    	}
				
			}
		
	    /**
	     * A stored message shows the update text, and a missing city shows the default message.
	     * Otherwise BaseWidget.pushLocationUpdate is called for the city and nothing is drawn
	     * here. Id -1 or missing settings do nothing.
	     */
	    public static void refresh(Context context, int wIds){
	    	
try{
	    	
	    int layoutId = ResourceLookup.getLayoutId(context, "app_widget_3");	   
		
    WidgetSettings settings = WidgetStorage.loadSettings(wIds, context);
   
  if(wIds!=-1){
	  
	  if(settings!=null){
	  
        if(settings.getMessage()!=null){
           
        	Bitmap bitmap = W3.WidgetBitmapRenderer.createMessageBitmap(context,true);

			W3.WidgetRefresher.showBitmap(bitmap,context, wIds, layoutId);
					
			}else{
			
		String cityId = settings.getCity();
	    final CityData city = CityStore.getCity(cityId, context);
	    
	    if(city==null){
	    	
	    	Bitmap bitmap = W3.WidgetBitmapRenderer.createMessageBitmap(context,false);
			
			WidgetRefresher.showBitmap(bitmap,context, wIds, layoutId);
	    	
		}else{
	    	
    		BaseWidget.pushLocationUpdate(context, city);
				
    		}
		}
	  }
   }

}catch(Exception e){
			
		}catch(OutOfMemoryError out){
	   		
	   	}	
	    	
	}
	
	    public static void redraw(Context context, int wIds, boolean needUpdate){
	        	
	try{
	    int layoutId = ResourceLookup.getLayoutId(context, "app_widget_3");	        	

        WidgetSettings settings = WidgetStorage.loadSettings(wIds,context);        
          
        // The message check comes before the city lookup, so a stored message always wins over a
        // drawing.
        if(settings.getMessage()!=null){
                        
        	Bitmap bitmap = W3.WidgetBitmapRenderer.createMessageBitmap(context,true);

			W3.WidgetRefresher.showBitmap(bitmap,context, wIds, layoutId);
						
				}else{
		                
		        final CityData city = CityStore.getCity(settings.getCity(), context);
		        
		        if(city==null){
		        	
		        	Bitmap bitmap = W3.WidgetBitmapRenderer.createMessageBitmap(context,false);

					W3.WidgetRefresher.showBitmap(bitmap,context, wIds, layoutId);
							
				}else{				 
				
				// Same 294 by 146 unit canvas as the message bitmaps, so a drawing and a message
				// fill the widget identically.
				float scale = BaseWidget.getScaleFactor(context, 294);
	            int w = (int) (scale*294);
				int h = (int) (scale*146);
				
				 Bitmap bitmap = Bitmap.createBitmap( w , h , Bitmap.Config.ARGB_4444);
			                    				                    				               
	             Canvas canvas = new Canvas(bitmap);
				 				 
	             // update=true clears the canvas and draws the card with the stored alpha.
	             // needUpdate only switches the update line to the active-update text.
	             W3.drawWidget(needUpdate,true, context, wIds, bitmap, canvas, scale, city);

				 // Passing true rebinds the normal tap actions on the new views before the push.
				 // The bitmap is recycled only after pushBitmap returns.
				 W3.pushBitmap(context,wIds,bitmap,true);
				
				 bitmap.recycle();

				}
			}
	  
}catch(OutOfMemoryError out){
		
	}catch(Exception e){
		
	}	
	    }
	  
	}
	
	/**
	 * Binds the three tap regions image_lu, image_ru and image_d to broadcasts sent back to this
	 * widget class.
	 */
	public static class WidgetClickBinder{
		
		/**
		 * First clears all three click intents and border backgrounds. When update is true, it
		 * binds all three to one broadcast whose action ends with the widget id. It creates views
		 * for the layout if none are given and always pushes them to the manager.
		 */
		static void bindMessageClicks(Context context, int wIds, boolean update, RemoteViews views) {
			
		try{	
		  int rightWidget = ResourceLookup.getIdId(context, "image_lu");
          int upWidget = ResourceLookup.getIdId(context, "image_ru");
          int last = ResourceLookup.getIdId(context, "image_d");
          
          int layoutId = ResourceLookup.getLayoutId(context, "app_widget_3");
        
  	    AppWidgetManager manager = AppWidgetManager.getInstance(context);
  	    
  	    if(manager!=null){
  	    	
  	    	if(views==null){
  	    		views = new RemoteViews(context.getPackageName(), layoutId);
  	    		
  	    	}
  	    	
  	    	views.setOnClickPendingIntent(rightWidget, null);
  			views.setOnClickPendingIntent(upWidget, null);
  			views.setOnClickPendingIntent(last, null);
  			views.setInt(rightWidget, "setBackgroundResource", 0);
  			views.setInt(upWidget, "setBackgroundResource", 0);
  			views.setInt(last, "setBackgroundResource", 0);
  			
  			if (update) {

  				Intent tim1 = new Intent(context, W3.widgetClass);
  				tim1.setAction("com.deluxeware.weathernow.actionnullcity_" + wIds);

  				// Request code 0 is shared by every widget, but the action contains the widget id,
  				// and PendingIntents are matched by action. That gives each widget its own
  				// PendingIntent instead of one overwritten by FLAG_UPDATE_CURRENT.
  				PendingIntent timePendingIntent1 = PendingIntent.getBroadcast(context, 0, tim1, PendingIntent.FLAG_UPDATE_CURRENT);

  				views.setOnClickPendingIntent(rightWidget, timePendingIntent1);
  				views.setOnClickPendingIntent(upWidget, timePendingIntent1);
  				views.setOnClickPendingIntent(last, timePendingIntent1);

  			}
  			
    	    manager.updateAppWidget(wIds, views);
  	    }
		}catch(OutOfMemoryError out){
		
		}catch(Exception e){
			
		}		}
		
		/**
		 * Left region goes to config, right-up region to onRightUpAction, and bottom region to
		 * onDownAction, each with a border background. It does not push the views, so the caller
		 * must call updateAppWidget afterwards.
		 */
		public static void bindClicks(Context context, int wIds, RemoteViews views) {
			
			 int rightWidget = ResourceLookup.getIdId(context, "image_lu");
	          int upWidget = ResourceLookup.getIdId(context, "image_ru");
	          int last = ResourceLookup.getIdId(context, "image_d");
	          
			try{
			Intent tim = new Intent(context, W3.widgetClass);
			tim.setAction("com.deluxeware.weathernow.actionconfig_" + wIds);

			PendingIntent timePendingIntent = PendingIntent.getBroadcast(context, 0, tim, PendingIntent.FLAG_UPDATE_CURRENT);

			views.setInt(rightWidget, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_left"));
			views.setOnClickPendingIntent(rightWidget, timePendingIntent);
			
		          Intent tim2 = new Intent(context, W3.widgetClass);
		          tim2.setAction("com.deluxeware.weathernow.actionrightup_" + wIds);

		          PendingIntent timePendingIntent2 = PendingIntent.getBroadcast(context, 0, tim2, PendingIntent.FLAG_UPDATE_CURRENT);

		          views.setInt(upWidget, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_right"));
				  views.setOnClickPendingIntent(upWidget, timePendingIntent2);
		          
				  Intent tim3 = new Intent(context, W3.widgetClass);
		          tim3.setAction("com.deluxeware.weathernow.actiondown_" + wIds);

		          PendingIntent timePendingIntent3 = PendingIntent.getBroadcast(context, 0, tim3, PendingIntent.FLAG_UPDATE_CURRENT);

		          views.setInt(last, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_right"));
				  views.setOnClickPendingIntent(last, timePendingIntent3);

				}catch(OutOfMemoryError out){
				
				}catch(Exception e){
					
				}			
				
		}
		
	}
	
	/**
	 * Pushes a single image into fresh views for the layout's root view. updateAppWidget replaces
	 * the whole RemoteViews, so with update false the pushed views carry no click intents.
	 */
	static void pushBitmap(Context context, int wIds, Bitmap bitmap, boolean update){
		try{
			
			int layoutId = ResourceLookup.getLayoutId(context, "app_widget_3");	       
			int rootWidget = ResourceLookup.getIdId(context, "root");
			
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			
			if(manager!=null){
			
		final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		
			views.setImageViewBitmap(rootWidget, null);
			views.setImageViewBitmap(rootWidget, bitmap);
			
			if(update){
			
				W3.WidgetClickBinder.bindClicks(context,wIds, views);
				
			}
			
			manager.updateAppWidget(wIds, views);
			}
		}catch(OutOfMemoryError out){

		}catch(Exception e){

		}

	}
	
}

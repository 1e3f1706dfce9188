/*
 * Renders a home-screen weather widget as a single bitmap sized 294 by 72 density-scaled units and
 * pushes it into the root image of the app_widget_2 layout through RemoteViews. refreshWidgets
 * walks the placed widget ids, asks InfoLib for a status string per widget, and passes the result
 * to renderWidget. renderWidget either shows a centred message bitmap from Previews or has Updater
 * draw the full content through drawContent and the Painter methods. ClickBinder attaches the tap
 * broadcasts for the left and right halves. Painter keeps static state, lastTextWidth, so
 * drawHeader must run before drawTemperature on the same canvas.
 */
package app.Widget.Widgets.W2;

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

import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2.RoundedDrawer;
import app.weather.WeatherFormatter2.WeatherDisplay;
import app.util.DeviceUtils;

import static app.ResourceLookup.getDrawableId;
import static app.ResourceLookup.getIdId;
import static app.ResourceLookup.getLayoutId;
import static app.ResourceLookup.getStringId;
import static app.util.DeviceUtils.getIconDrawable;
import static app.util.DeviceUtils.getIconSuffix;
import static app.weather.CityStore.isLocationFlagged;
import static app.weather.WeatherFormatter2.formatForecastDay;
import static app.weather.WeatherFormatter2.formatForecastTime;
import static app.weather.WeatherFormatter2.insertAppName;

import java.util.ArrayList;
import java.util.Calendar;

public class W2 extends BaseWidget
{

	/**
	 * Used as the component whose widget ids are listed and as the target class of every tap
	 * broadcast built in ClickBinder.
	 */
	static final Class widgetClass = W2.class;
	static final Class configClass = W2_Config.class;
	
	/**
	 * Chooses between opening RootActivity and showing the config screen, checked in this order.
	 * With no widget id or no saved settings, the app opens. With no stored city, the config
	 * screen opens if any saved cities exist, otherwise the app opens. If InfoLib reports one of
	 * its three status strings, or a need-see state is pending, the app opens. Only when none of
	 * these apply is the config screen shown.
	 */
	@Override
	public void onRightAction(Context context, int appWidgetId)
	{
		Intent intent1 = new Intent( context, RootActivity.class );
		// NEW_TASK is needed because the context here is not an Activity; CLEAR_TOP reuses an
		// existing RootActivity instead of stacking another.
		intent1.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
		
		WidgetSettings ws1 = WidgetStorage.loadSettings( appWidgetId, context );
		
		// An id of -1 stands for no real widget, as used by the preview path in loadPreview.
		if (appWidgetId == -1  ||  ws1 == null)
		{
			context.startActivity( intent1 );
			return;
		}
		
		CityData cd1 = CityStore.getCity( ws1.getCity(), context );
		ArrayList<CityStore.CityEntry> cities = CityStore.loadCities( context );
		
		if (cd1 == null)
		{
			if (cities != null  &&  cities.size() > 0)
				super.showConfigActivity( context, appWidgetId );
			else
				context.startActivity( intent1 );
			
			return;
		}
		
		// Both InfoLib call sites in this file initialise the library before asking for the update
		// status.
		InfoLib.init(context);
		
		final String infoLibResponse = InfoLib.getUpdateUrl( cd1.getCityId(), cd1.getLastUpdateKey(), context, AppSettings.isAlertsEnabled( context ) );
		
		if (infoLibResponse != null)
		{
			if (infoLibResponse.equalsIgnoreCase( InfoLib.upd() )  ||
					infoLibResponse.equalsIgnoreCase( InfoLib.sub() )  ||
					infoLibResponse.equalsIgnoreCase( InfoLib.cor() ))
			{
				context.startActivity( intent1 );
				
				return;
			}
		}
		
		if ( WeatherApp.shouldShowNeedSee( context ) )
		{
			context.startActivity( intent1 );
			
			return;
		}
		
		super.showConfigActivity( context, appWidgetId );
	}
	
	/**
	 * Only ids that WidgetStorage reports as placed for this class are redrawn. Each one gets its
	 * status flags from InfoLib before renderWidget runs. Errors are swallowed, and one thrown
	 * outside the inner try stops the loop for the remaining ids.
	 */
	@Override
	public void refreshWidgets(Context ctx, boolean isUpdating)
	{
		try
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( ctx );
			final ComponentName cn = new ComponentName( ctx.getPackageName(), widgetClass.getName() );
			
			int[] ids = appWidgetManager.getAppWidgetIds( cn );
			
			for (int id : ids)
			{
				if (WidgetStorage.isWidgetPlaced( ctx, id, widgetClass ))
				{
					// 1 -> update, 2 -> sub, 3 -> cor
					
					boolean needUpd = false, needSub = false, needRld = false;
					
					// Missing settings or a missing city throws a NullPointerException on the next
					// lines, which is caught here, so the widget is still rendered with all three
					// flags false.
					try
					{
						WidgetSettings ws = WidgetStorage.loadSettings( id, ctx );
						CityData cd = CityStore.getCity( ws.getCity(), ctx );
						
						InfoLib.init(ctx);
						
						final String infoLibResponse = InfoLib.getUpdateUrl( cd.getCityId(), cd.getLastUpdateKey(), ctx, AppSettings.isAlertsEnabled( ctx ) );
						
						if (infoLibResponse != null)
						{
							needUpd = infoLibResponse.equalsIgnoreCase( InfoLib.upd() );
							needSub = infoLibResponse.equalsIgnoreCase( InfoLib.sub() );
							needRld = infoLibResponse.equalsIgnoreCase( InfoLib.cor() );
						}
						else
						{
							needUpd = false;
							needSub = false;
							needRld = false;
						}					
					}
					catch (Exception e) { }
					
					renderWidget( ctx, id, needUpd, needSub, needRld, isUpdating );
				}
			}
		}
		catch (OutOfMemoryError e) {}
		catch (Exception e) {}
	}
	
	/**
	 * Redraws the widget through Updater.refreshWidget, but only if it is still placed for this
	 * class.
	 */
	@Override
	public void onNullCityAction(Context ctx, int appWidgetId)
	{
		try
		{
			if (WidgetStorage.isWidgetPlaced( ctx, appWidgetId, widgetClass ))
				Updater.refreshWidget( ctx, appWidgetId );
		}
		catch (OutOfMemoryError e) {}
		catch (Exception e) {}
	}
	
	
	/**
	 * Sends the bare layout with the config tap bindings first, so the widget responds to taps
	 * even if a later step throws. It then picks one bitmap, checked in this order: missing
	 * settings, need-see message, missing city, then the update, sub and reload status texts, and
	 * finally the full weather drawing. For example, if needUpd and needSub are both true, the
	 * update text is shown. For id -1, nothing is drawn after the first update.
	 */
	public static void renderWidget(Context context, int appWidgetId, boolean needUpd, boolean needSub, boolean needRld, boolean isUpdating)
	{
		final int layoutId = getLayoutId( context, "app_widget_2" );
		final RemoteViews views = new RemoteViews( context.getPackageName(), layoutId );
		
		ClickBinder.bindConfigClicks( context, appWidgetId, views );
		
		AppWidgetManager.getInstance( context ).updateAppWidget( appWidgetId, views );
		
		try
		{
			final WidgetSettings ws1 = WidgetStorage.loadSettings( appWidgetId, context );
			
			if (appWidgetId != -1)
			{
				if (ws1 == null)
					Updater.applyBitmap( Previews.createPreview( context, false ), context, appWidgetId, layoutId );
				else if (WeatherApp.shouldShowNeedSee( context ))
					Updater.applyBitmap( Previews.renderMessage( context, false, false, false, true ), context, appWidgetId, layoutId );
				else 
				{
					CityData cd1 = CityStore.getCity( ws1.getCity(), context );
			
					if (cd1 == null)
						Updater.applyBitmap( Previews.createPreview( context, false ), context, appWidgetId, layoutId );
					else if (needUpd)
						Updater.applyBitmap( Previews.createPreview( context, true ), context, appWidgetId, layoutId );
					else if (needSub)
						Updater.applyBitmap( Previews.createPreviewWithFlags( context, true, true, false ), context, appWidgetId, layoutId );
					else if (needRld)
						Updater.applyBitmap( Previews.createPreviewWithFlags( context, true, false, true ), context, appWidgetId, layoutId );
					else if ( DeviceUtils.isOnWifiOrMobile( context ))
						Updater.refreshWidgetWithState( context, appWidgetId, isUpdating );
					else
						Updater.refreshWidgetWithState( context, appWidgetId, false );
				}
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * With needContentUpdate set, the canvas is cleared and the rounded background is drawn with
	 * the widget's saved alpha. Then the header and the temperature column are drawn, in that
	 * order, because drawTemperature reads the label width that drawHeader stores. The settings
	 * are only read inside the background branch, so the preview path, which passes id -1 and
	 * false, never dereferences them.
	 */
	public static void drawContent(boolean isUpdating, boolean needContentUpdate, Context context, int appWidgetId, Bitmap bitmap, Canvas cv, float density, CityData cd1)
	{
		try
		{
			WidgetSettings ws1 = WidgetStorage.loadSettings( appWidgetId, context );
			
			if (needContentUpdate)
			{
				cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				
				// At density 2 this gives a 588 by 144 pixel rectangle with an 18 pixel corner
				// radius.
				final int w = (int) (294.0f * density);
				final int h = (int) (72.0f * density);
				final int r = (int) (  9.0f * density);
				
				int alpha = ws1.getAlpha();
				
				RoundedDrawer.drawRoundedRect(context, cv, w, h, r, alpha);
			}

			Painter.drawHeader( context, cv, density, cd1 );
			Painter.drawTemperature( context, cv, density, cd1, isUpdating );
		}
		catch (OutOfMemoryError e) {}
		catch (Exception e) {}
	}
	
	
	/**
	 * Builds fresh RemoteViews holding only the new root image, plus the config taps when
	 * bindClick is set, and sends them to the widget.
	 */
	static void pushBitmap(Context context, int appWidgetId, Bitmap bitmap, boolean bindClick)
	{
		try
		{
			final int layoutId = getLayoutId( context, "app_widget_2" );
			final int rootId = getIdId( context, "root" );
			
			final AppWidgetManager awm = AppWidgetManager.getInstance(context);
			
			if (awm == null)
				return;
			
			final RemoteViews views  = new RemoteViews( context.getPackageName(), layoutId);
			
			views.setImageViewBitmap( rootId, null );
			views.setImageViewBitmap( rootId, bitmap );
			
			if (bindClick)
				ClickBinder.bindConfigClicks( context, appWidgetId, views );
			
			awm.updateAppWidget( appWidgetId, views );
		}
		catch (OutOfMemoryError e) {}
		catch (Exception e) {}
	}
	
	
	public static class Previews
	{
		public static Bitmap createPreview(Context context, boolean isUpdating)
		{
			return createPreviewWithFlags( context, isUpdating, false, false );
		}
		
		public static Bitmap createPreviewWithFlags(Context context, boolean isUpdating, boolean needSub, boolean needRld)
		{
			return renderMessage( context, isUpdating, needSub, needRld, false );
		}
		
		/**
		 * Each later flag overwrites the message chosen by an earlier one, so the priority is
		 * isNeedSee, then needRld, then needSub, then isUpdating, then the default error text. For
		 * example, isUpdating together with needSub shows the sub text. Every branch uses the same
		 * 13-unit text size. On any error or out-of-memory condition it returns null, which
		 * applyBitmap ignores.
		 */
		public static Bitmap renderMessage(Context context, boolean isUpdating, boolean needSub, boolean needRld, boolean isNeedSee)
		{
			try
			{
				final float density = BaseWidget.getScaleFactor( context, 294 );
				final int w = (int) (294.0f * density);
				final int h = (int) (72.0f * density);
				
				// ARGB_4444 keeps each pixel at two bytes, half the memory of ARGB_8888.
				final Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444 );
				final Canvas cv = new Canvas(bitmap);
				final Typeface font = FontProvider.getRegularFont( context );
				
				final int r = (int) (  9.0f*density);
				
				RoundedDrawer.drawShadowedRect(context, cv, w, h, r, 0xff, 0 );
				
				final TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG );
				p.setStyle( Paint.Style.FILL );
				p.setTypeface( font );
				p.setColor( Color.parseColor("#FFFFFF") );
				
				String message = context.getResources().getString(getStringId(context, "widget_error_text_small"));
				
				p.setTextSize( 13*density );
				
				if ( isUpdating)
				{
					message = context.getResources().getString(getStringId(context, "widget_update_text_small"));
					p.setTextSize( 13*density );
				}
				
				if ( needSub)
				{
					// The string resource has the app name inserted by insertAppName before it is
					// shown.
					message = insertAppName( context.getResources().getString( getStringId( context, "key_widget_sub" ) ), context );
					p.setTextSize( 13*density );
				}
				
				if (needRld)
				{
					message = insertAppName(	context.getResources().getString(getStringId(context, "key_reload")), context);
					p.setTextSize( 13*density );
				}
				
				if (isNeedSee)
				{
					message = WeatherApp.getNeedSeeText( context );
					p.setTextSize( 13*density );
				}
				
				// The text wraps within the widget width less 10 units and is centred on each
				// line. The translate below then centres the whole block vertically and
				// horizontally.
				final StaticLayout sl = new StaticLayout( message, p, w - (int)(10*density), Layout.Alignment.ALIGN_CENTER, 1, 1, false );
				
				final int lH = sl.getHeight();
				final int lW = sl.getWidth();
				
				cv.save();
				cv.translate( (w - lW) /2, (h - lH ) / 2 );
				sl.draw( cv );
				cv.restore();
				
				
				return bitmap;
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
			
			return null;
		}
		
		/**
		 * Draws the city chosen in the config screen, taken from the static
		 * ConfigActivity.widgetIndex position in the saved city list. The index must be at least 0
		 * and less than the list size. A location entry is looked up under the id "location"
		 * instead of its own id. With no usable city, it falls back to the plain error preview.
		 * Only OutOfMemoryError is caught here.
		 */
		public static Bitmap loadPreview(Context context)
		{
			try
			{
				CityData cd1 = null;
				
				final int wi = ConfigActivity.widgetIndex;
				final ArrayList<CityStore.CityEntry> cities = CityStore.loadCities( context );
				
				if ( cities != null  &&
					 wi >= 0         &&
					 cities.size() > wi)
				{
					String cityId = cities.get( wi ).getCityId();
					
					if (cities.get( wi ).isLocation())
						cityId = "location";
					
					cd1 = CityStore.getCity( cityId, context );
				}
				
				if (cd1 == null)
				{
					return createPreview( context, false );
				}
				
				final float density = BaseWidget.getScaleFactor( context, 294 );
				final int w = (int) (294.0f * density);
				final int h = (int) (72.0f * density);
				final Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444 );
				final Canvas cv = new Canvas(bitmap);
				
				// needContentUpdate is false, so no background is drawn; only the text and icon
				// land on the transparent bitmap.
				drawContent( false, false, context, -1, bitmap, cv, density, cd1 );
				
				return bitmap;
			}
			catch (OutOfMemoryError e) {}
			
			return null;
		}
		
		/**
		 * Returns the rounded background at full alpha, 255, with no text, or null if memory runs
		 * out.
		 */
		public static Bitmap emptyPreview(Context context)
		{
			try
			{
				final float density = BaseWidget.getScaleFactor( context, 294 );
				final int w = (int) (294.0f * density);
				final int h = (int) (72.0f * density);
				
				final Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444 );
				final Canvas cv = new Canvas( bitmap );
				
				cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				
				final int r = (int) (  9.0f * density);
				
				RoundedDrawer.drawRoundedRect(context, cv, w, h, r, 255);
				
				return bitmap;
			}
			catch (OutOfMemoryError e) {}
			
			return null;
		}
	}
	
	public static class Updater
	{
		/**
		 * Places the bitmap in the root image, then hands the views to bindClicks with isUpdating
		 * true, which replaces both tap targets with the null-city broadcast and sends the update.
		 * The bitmap is recycled after that call returns. A null bitmap sends nothing.
		 */
		public static void applyBitmap(Bitmap bitmap, Context ctx, int appWidgetId, int layoutId)
		{
			try
			{
				int rootId = getIdId( ctx, "root" );
				
				if ( bitmap != null  &&  AppWidgetManager.getInstance( ctx ) != null )
				{
					RemoteViews views = new RemoteViews( ctx.getPackageName(), layoutId );
					views.setImageViewBitmap( rootId, null );
					views.setImageViewBitmap( rootId, bitmap );
					
					ClickBinder.bindClicks( ctx, appWidgetId, true, views );

					bitmap.recycle();
				}	
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
		}
		
		/**
		 * Does nothing for id -1 or missing settings. A stored message shows the update text. A
		 * missing city shows the error preview. Otherwise the city is passed to
		 * BaseWidget.pushLocationUpdate instead of being drawn here.
		 */
		public static void refreshWidget(Context ctx, int widgetId)
		{
			try
			{
				int layoutId = getLayoutId( ctx, "app_widget_2" );
				
				WidgetSettings ws = WidgetStorage.loadSettings( widgetId, ctx );
				
				if (widgetId == -1  ||  ws == null)
					return;
				
				if (ws.getMessage() != null)
					applyBitmap( Previews.createPreview( ctx, true ), ctx, widgetId, layoutId );
				else
				{
					CityData cd = CityStore.getCity( ws.getCity(), ctx );
					if (cd == null)
						applyBitmap( Previews.createPreview( ctx, false ), ctx, widgetId, layoutId );
					else
						BaseWidget.pushLocationUpdate( ctx, cd );
				}
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
		}
		
		/**
		 * Draws the full widget into a new bitmap, pushes it with the config taps, and then
		 * recycles it. Missing settings throw on getMessage and are caught, so nothing is drawn in
		 * that case.
		 */
		public static void refreshWidgetWithState(Context context, int appWidgetId, boolean isUpdating)
		{
			try
			{
				int layoutId = getLayoutId( context, "app_widget_2" );
				WidgetSettings ws = WidgetStorage.loadSettings( appWidgetId, context );
				
				if (ws.getMessage() != null)
					applyBitmap( Previews.createPreview( context, true ), context, appWidgetId, layoutId );
				else
				{
					CityData cd = CityStore.getCity( ws.getCity(), context );
					
					if (cd == null)
						applyBitmap( Previews.createPreview( context, false ), context, appWidgetId, layoutId );
					else
					{
						final float density = BaseWidget.getScaleFactor( context, 294 );
						final int w = (int) (294.0f * density);
						final int h = (int) (72.0f * density);
						final Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_4444 );
						final Canvas cv = new Canvas(bitmap);
						
						W2.drawContent( isUpdating, true, context, appWidgetId, bitmap, cv, density, cd );

						W2.pushBitmap( context, appWidgetId, bitmap, true );
						
						bitmap.recycle();
					}
				}
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
		}
	}
	
	public static class ClickBinder
	{
		/**
		 * Clears both tap targets and their border backgrounds first. When isUpdating is set, both
		 * halves then send the same null-city broadcast; otherwise the widget is left with no
		 * taps. With null views, a fresh layout is built. Unlike bindConfigClicks, this method
		 * sends the update itself.
		 */
		static void bindClicks(Context context, int appWidgetId, boolean isUpdating, RemoteViews views)
		{
			try
			{
				final int lId = getIdId( context, "image_l" );
				final int rId = getIdId( context, "image_r" );
				final int layoutId = getLayoutId( context, "app_widget_2" );
				
				final AppWidgetManager awm = AppWidgetManager.getInstance(context);
				
				if (awm == null)
					return;
				
				if (views == null)
					views = new RemoteViews( context.getPackageName(), layoutId );
				

				views.setOnClickPendingIntent( rId, null );
				views.setOnClickPendingIntent( lId, null );
				views.setInt( rId, "setBackgroundResource", 0 );
				views.setInt( lId, "setBackgroundResource", 0 );
				
				
				
				if (isUpdating)
				{
					
					final Intent intent = new Intent( context, widgetClass );
					// The widget id is part of the action because PendingIntent matching compares
					// actions. Without it, request code 0 and FLAG_UPDATE_CURRENT would make every
					// widget share and overwrite a single PendingIntent.
					final String actionRight = "com.deluxeware.weathernow.actionnullcity_" + appWidgetId;
					intent.setAction( actionRight );
					
					final PendingIntent pi = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
					
					views.setOnClickPendingIntent( rId, pi );
					views.setOnClickPendingIntent( lId, pi );
				}
					
				awm.updateAppWidget( appWidgetId, views );
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
		}
		
		/**
		 * Binds the left half to the config action and the right half to the right action, both
		 * suffixed with the widget id for the same matching reason as in bindClicks, and gives
		 * each half its border drawable. It does not send the views; the caller must call
		 * updateAppWidget. Null views throw, the exception is caught, and nothing is bound.
		 */
		public static void bindConfigClicks(Context context, int appWidgetId, RemoteViews views)
		{
			try
			{
				final int lId = getIdId( context, "image_l" );
				final int rId = getIdId( context, "image_r" );
				
				Intent intent = new Intent( context, widgetClass );
				intent.setAction( "com.deluxeware.weathernow.action"+"config"+"_" + appWidgetId );
				PendingIntent pi = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
				
				views.setInt( lId, "setBackgroundResource",  getDrawableId( context, "widget_item_border_left" ) );
				views.setOnClickPendingIntent( lId, pi );
				
				
				intent = new Intent( context, widgetClass );
				intent.setAction( "com.deluxeware.weathernow.action"+"right"+"_" + appWidgetId );
				pi = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
				
				views.setInt( rId, "setBackgroundResource",  getDrawableId( context, "widget_item_border_right" ) );
				views.setOnClickPendingIntent( rId, pi );
			}
			catch (OutOfMemoryError e) {}
			catch (Exception e) {}
		}
	}
	
	public static class Painter
	{
		/**
		 * Semi-transparent black with alpha 0x88, used as the drop shadow under all text.
		 */
		final static int SHADOW_COLOR = Color.parseColor("#88000000");
		
		/**
		 * Measures the three time parts from formatForecastTime, indexes 0, 1 and 2, and the
		 * separator before drawing. It then places them left to right from 8 units in: part 0 in
		 * thin 54-unit type, a colon lowered 3.5 units, part 1 at 26 units and part 2 at 12 units.
		 * The gaps are 3 units after part 0 and 5.5 units after the colon and after part 1.
		 */
		public static void drawHeader(Context context, Canvas cv, float density, CityData cd1)
		{
			try
			{
				final Typeface fontThin = FontProvider.getThinFont( context );
				final Typeface fontLight = FontProvider.getLightFont( context );
				final Typeface fontRegular = FontProvider.getRegularFont( context );
				final Rect r = new Rect();
				final Paint p = new Paint();
				
				p.setAntiAlias( true );
				p.setTextAlign( Paint.Align.LEFT );
				p.setStyle( Paint.Style.FILL );
				// -1 is 0xFFFFFFFF, opaque white.
				p.setColor( -1 );
				p.clearShadowLayer();

				p.setTypeface( fontThin );
				p.setTextSize( 54 * density );
				final String hTxt = formatForecastTime(context, cd1, 0);
				p.getTextBounds( hTxt, 0, hTxt.length(), r );
		
				final float hWidth = r.width();
				// r.top is negative above the baseline, so drawing at yOffset minus it puts the
				// glyph tops at yOffset instead of the baseline.
				final float hHeight = r.top;
				final float hLeftOfs = r.left;
				
				p.setTypeface( fontThin );
				p.setTextSize( 26 * density );
				p.getTextBounds( ":", 0, ":".length(), r );
		
				final float dWidth = r.width();
				final float dHeight = r.top;
				final float dLeftOfs = r.left;
				
				p.setTypeface( fontLight );
				p.setTextSize( 26 * density );
				final String mTxt = formatForecastTime(context, cd1, 1);
				p.getTextBounds( mTxt, 0, mTxt.length(), r );
		
				final float mWidth = r.width();
				final float mHeight = r.top;
				final float mLeftOfs = r.left;
				
				p.setTypeface( fontLight );
				p.setTextSize( 12 * density );
				final String sTxt = formatForecastTime(context, cd1, 2);
				p.getTextBounds( sTxt, 0, sTxt.length(), r );
		
				final float sWidth = r.width();
				final float sHeight = r.top;
				final float sLeftOfs = r.left;
				
				float xOffset = 0, lastMark = 0, markLeft = 0;
				float yOffset = 0;
				
				xOffset += 8 * density;
				yOffset += 8 * density + 0.3f * density;
				
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				p.setTypeface( fontThin );
				p.setTextSize( 54 * density );
				cv.drawText( hTxt, xOffset - hLeftOfs, 0 + yOffset - hHeight, p );
				
				xOffset += hWidth + 3 * density;
				p.setTypeface( fontThin );
				p.setTextSize( 26 * density );
				cv.drawText( ":", xOffset - dLeftOfs, 0 + yOffset + density * 3.5f - dHeight, p );
				
				xOffset += dWidth + 5.5f * density;
				p.setTypeface( fontLight );
				p.setTextSize( 26 * density );
				cv.drawText( mTxt, xOffset - mLeftOfs, 0 + yOffset - mHeight, p );
				
				xOffset += mWidth + 5.5f * density;
				p.setTypeface( fontLight );
				p.setTextSize( 12 * density );
				cv.drawText( sTxt, xOffset - sLeftOfs, 0 + yOffset - sHeight, p );

				
				p.clearShadowLayer();
				
				// For a flagged location, the accent marker is drawn at the bottom-left, and its
				// advance width is kept in lastMark so the city name starts after it and gets less
				// room.
				if (isLocationFlagged( cd1 ))
				{
					final String mt = FontProvider.getAccentMarker( true );
					
					p.setTypeface( FontProvider.getDefaultFont(context) );
					p.setTextSize( 12 * density );
					p.clearShadowLayer();
					
					lastMark = p.measureText( mt );
					
					p.getTextBounds( mt, 0, mt.length(), r );
					markLeft = r.left;
					xOffset = 8*density;
					yOffset = 48*density + 8*density;
					
					p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
					
					cv.drawText( mt, xOffset - r.left, yOffset - r.top, p );
				}
				
				
				final String label = cd1.getName();
				
				p.setTypeface( fontRegular );
				p.setTextSize( 12 * density );
				
				final TextPaint tp = new TextPaint( p );
				tp.setLinearText(true);
				
				// The name is cut with an ellipsis to 120 units minus the marker width. For
				// example, at density 2 with a 10 pixel marker, the limit is 230 pixels.
				final CharSequence cs = TextUtils.ellipsize( label, tp, 120 * density - lastMark, TextUtils.TruncateAt.END );
				final String out = cs.toString();
				
				xOffset = 8*density + lastMark + markLeft;
				yOffset = 48*density + 7*density;
				
				p.clearShadowLayer();
				p.getTextBounds( out, 0, out.length(), r );
				// Stores the drawn name width plus the marker width for drawTemperature, which
				// limits the summary on the same line with it.
				lastTextWidth = r.width() + lastMark;
				
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				cv.drawText( out, xOffset - r.left, yOffset - r.top, p );
			}
			catch (Exception e) {}
			catch (OutOfMemoryError e) {}
		}
		
		// Width used by the city label; limits the summary drawn on the same line
		static float lastTextWidth = 0;
		
		/**
		 * Draws the right-hand column onto the given canvas: the degree sign, the right-aligned
		 * temperature, the condition icon to its left, the summary, and a date or updating line.
		 * It always returns null.
		 */
		public static Bitmap drawTemperature(Context context, Canvas cv, float density, CityData cd1, boolean isUpdating)
		{
			try
			{
				final Typeface fontThin = FontProvider.getThinFont( context );
				final Typeface fontLight = FontProvider.getLightFont( context );
				final Typeface fontRegular = FontProvider.getRegularFont( context );
				final Rect r = new Rect();
				final Paint p = new Paint();
				
				p.setAntiAlias( true );
				p.setTextAlign( Paint.Align.LEFT );
				p.setStyle( Paint.Style.FILL );
				p.setColor( -1 );
				
				
				p.setTypeface( fontLight );
				p.setTextSize( 20 * density );
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				final String tmp = "°";
				p.getTextBounds( tmp, 0, tmp.length(), r );
				
				float xOffset = 281.5f * density;
				
				float yOffset = 8.5f * density;
				
				cv.drawText( tmp, xOffset, yOffset - r.top, p );
				
				
				p.setTypeface( fontThin );
				p.setTextSize( 36 * density );

				
				final String t = WeatherDisplay.temperatureFormatted(context, cd1, true);
				p.clearShadowLayer();
				p.getTextBounds( t, 0, t.length(), r );
				
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				// The "--" placeholder is drawn with its top at 32 units instead of 9, lower in
				// the column.
				if (t.equalsIgnoreCase( "--" ))
					cv.drawText( t, 279*density - r.width() - r.left, 32*density - r.top, p );
				else
					cv.drawText( t, 279*density - r.width() - r.left, 9*density - r.top, p );

				
				// The icon's right edge sits 10.5 units left of the temperature's right edge. For
				// example, at density 2 with bounds width 60 and left 2, startX is 475, and the
				// icon spans x 311 to 475 and y 9 to 103.
				final float startX = 268.5f*density - r.width() - r.left;
				final int wd = 82;
				
				final String ic = WeatherDisplay.iconNameForNow(cd1, context);
				
				// The drawable name is the icon suffix followed by the lowercased icon name;
				// getIdentifier returns 0 when no drawable has that name.
				final Drawable img = getIconDrawable( context.getResources().getIdentifier(  getIconSuffix(context) + ic.toLowerCase(), "drawable", context.getPackageName() ), context);
				img.setBounds( (int)(startX - (wd*density)), (int)(1.5*density + 3*density), (int)(startX), (int)(3*density + 18.5*density + 30*density) );
				img.draw( cv );
				
				final String fullSummary = WeatherDisplay.combinedSummary(cd1);
				
				p.setTypeface( fontRegular );
				p.setTextSize( 12 * density );
				
				final TextPaint tp = new TextPaint( p );
				tp.setLinearText(true);
				
				// The summary shares the name's line, so its room is 269 units less lastTextWidth.
				// For example, at density 2 with a width of 100, it gets 438 pixels. It is then
				// right-aligned to 285.5 units.
				final CharSequence cs = TextUtils.ellipsize( fullSummary, tp, 269*density - lastTextWidth, TextUtils.TruncateAt.END );
				final String out = cs.toString();
				
				yOffset = 48*density + 7*density;
				
				p.clearShadowLayer();
				p.getTextBounds( out, 0, out.length(), r );
				xOffset = 285.5f*density - r.width()-r.left;
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				cv.drawText( out, xOffset, yOffset - r.top, p );
				
				
				String timeNow;
				
				// While updating, the status string is shown with any "..." removed; otherwise the
				// forecast day is shown and is made to end in a period.
				if ( isUpdating )
				{
					final String
						key = context.getResources().getString( getStringId( context, "key_update_active" ) );
				
					timeNow = key.replace( "...", "" );
				}
				else
				{
					
					timeNow = formatForecastDay(context, cd1, "EEE. d MMM" );
					
					if (!timeNow.endsWith( "." ))
						timeNow += ".";
				}
				
				p.setTypeface( fontRegular );
				p.setTextSize( 10 * density );
				
				yOffset = 42.5f*density;
				
				p.clearShadowLayer();
				p.getTextBounds( timeNow, 0, timeNow.length(), r );
				xOffset = 285.5f*density - r.width()-r.left;
				p.setShadowLayer( 2 * density, 1 * density, 1 * density, SHADOW_COLOR );
				
				cv.drawText( timeNow, xOffset, yOffset - r.top, p );
				
			}
			catch (Exception e) {}
			catch (OutOfMemoryError er) {}
			
			return null;
		}
	}
}

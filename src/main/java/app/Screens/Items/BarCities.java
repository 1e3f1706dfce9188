/*
 * Shows the saved cities as a horizontal carousel bar inside the activity's container, with one
 * item per stored city entry. refreshCarousel rebuilds the items from CityStore. On its first call
 * it creates the Carousel starting at the current city index; on later calls it hands the carousel
 * the new list. The listener paints each item's name, optional location marker, country flag and
 * alert badge, and saves a swipe to a new index back into AppSettings. The static scale and font
 * are shared by every instance and by truncateLabel.
 */
package app.Screens.Items;

import ada.Addons.FontProvider;
import app.carousel.Carousel;
import app.carousel.Carousel.CarouselListener;
import app.carousel.CarouselItem;
import app.log.Log2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.NavTypes.SlideDirection;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.BaseScreen;
import app.WeatherApp;
import app.globe.TouchCamera;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.CityStore.CityEntry;

import com.meteoscope.free.R;

import java.util.ArrayList;
import java.util.List;

public class BarCities extends BaseScreen {

	
    /**
     * Starts the inherited animator of the bar that is on screen now, and does nothing if the bar
     * or its animator is absent.
     */
    public static void playAnimation(){
		BaseScreen bari = get();
		if(bari != null){
	        if(bari.animator != null){
	        	bari.animator.start();
	        }
		}
    }
    
    /**
     * Finds the bar through the current activity's container instead of holding a reference. It
     * returns null when either view is gone or the lookup throws, including on out-of-memory, so
     * every caller must check for null.
     */
    public static BarCities get(){
    	try{
            RootActivity activity=WeatherApp.getCurrentActivity();
            if(activity == null)return null;
            RelativeLayout root=(RelativeLayout) activity.findViewById(R.id.container);
            if(root == null)return null;
            BarCities bar = (BarCities) root.findViewById(R.id.bar_cities);
            if(bar != null)return bar;
    	}catch(Exception | OutOfMemoryError e){
    		
    	}
    	return null;
    }

	public static void reset(){

	}
	
	
	public BarCities(Context context) {
		super(context);
	}

	public BarCities(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarCities(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	RelativeLayout citiesBg=null;
	Carousel carousel=null;
	List<CarouselItem> items=new ArrayList<CarouselItem>();
	/**
	 * Shared across instances and read by the listener. refreshCarousel sets it to screen width
	 * over 1080, so a 720 px wide screen gives about 0.67.
	 */
	static double scale=1.0;
	/**
	 * Regular font, cached on the first draw. truncateLabel also uses it, measuring with whatever
	 * value it holds at that moment.
	 */
	static Typeface font=null;
	
	/**
	 * Clears and refills the same list object rather than replacing it. Indexes run from 0 in
	 * store order. The location entry gets the key "location" and every other entry reuses its
	 * city id. An empty store leaves the list empty.
	 */
	void rebuildItems(){
		items.clear();
		int idx=0;
        ArrayList<CityEntry> ce=CityStore.loadCities(WeatherApp.getCurrentActivity());
        for(int i=0;i<ce.size();i++){
           	 CityEntry e=ce.get(i);
           	 String cityID = e.getCityId();
           	 String irl=e.isLocation()?"location":cityID;
        	 CarouselItem item=new CarouselItem(idx++, "ru",cityID,irl,false);
        	 items.add(item);
        }
	}

	/**
	 * Rebuilds the items, then creates the Carousel only when none exists yet, starting at the
	 * current city index; afterwards it just passes the new list. Every failure, such as a missing
	 * activity, is swallowed, so the carousel may simply stay unchanged.
	 */
	public static void refreshCarousel(){
			try{
				BarCities bari=BarCities.get();
				if(bari != null){
					double w = (double)WeatherApp.getCurrentActivity().getResources().getDisplayMetrics().widthPixels;
					scale = (double)w/1080.0;
					float realSize = WeatherApp.getCurrentActivity().getResources().getDisplayMetrics().scaledDensity;
					Log2.log("screen w:"+w+", kfc:"+scale+", scale:"+realSize);
					
					bari.rebuildItems();

					RelativeLayout cityCar = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId("barCitiesBG"));
					if(bari != null){
						if(bari.carousel == null){
							int idx=CityStore.getCurrentCityIndex(WeatherApp.getCurrentActivity());
							// Items are hosted in the barCitiesBG view, and the shared listener is
							// passed so that drawing and index changes come back to this class.
							bari.carousel = new Carousel(WeatherApp.getCurrentActivity().getApplicationContext(), cityCar, bari.items, 1.7, 17, bari.listener,idx);
							bari.carousel.setItems(bari.items);
							// On creation the carousel is paused only when no splash_bg view is
							// present; while a splash is showing it is left running.
							RelativeLayout splash = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "splash_bg"));
							if(splash == null){
								Carousel.setPaused(true);
							}
						}else{
							bari.carousel.setItems(bari.items);
							// On every later refresh the carousel is paused after its items are
							// swapped.
							Carousel.setPaused(true);
						}
					}
				}
			}catch(Exception e){
				
			}
	}


	@Override
	public void setup() {
		// Assumes the parent is a RelativeLayout. Sets the bar height from ScreenScaler and pins
		// the bar above BarButtons when that bar exists, the same way in each device and
		// orientation branch.
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) this.getLayoutParams();
		lp.height = ScreenScaler.getBadgeHeight();
		
		BarButtons barb=BarButtons.get();
		
		if(!DeviceUtils.isTablet()){
			if(barb != null){
				lp.addRule(RelativeLayout.ABOVE,barb.getId());
			}
		}else if(DeviceUtils.isLandscapeOrientation()){
			if(barb != null){
				lp.addRule(RelativeLayout.ABOVE,barb.getId());
			}
		}else{
			if(barb != null){
				lp.addRule(RelativeLayout.ABOVE,barb.getId());
			}
		}
		setLayoutParams(lp);
		
		citiesBg = (RelativeLayout) this.findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "barCitiesBG"));
		// refreshCarousel finds this bar again through get(), so it acts on this instance only
		// while the bar sits in the container.
		refreshCarousel();
	}
	
	CarouselListener listener=new CarouselListener() {
		
		Paint stroke=new Paint();
		
		Rect r=new Rect(0,0,1,1);
		
		@Override
		public void onDrawItem(Canvas canvas, CarouselItem item) {

			// nothing is drawn while a run_root view is present
			try{
				RelativeLayout cur=(RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "run_root"));
				if(cur != null)return;
			}catch(Exception e){}
			
			Context context=carousel.context;
			
			CityData city=CityStore.getCity(item.iconName,context);
			if(city != null){
				// Item depth scales every size below. Brightness becomes the alpha used for text
				// and images, capped at 255.
				double rel=item.depth;

				int alpha=(int)(item.brightness*255);
				if(alpha>255)alpha=0xFF;
	
	
				double fcr=Carousel.getViewHeight();
				// This overwrites the shared static scale that refreshCarousel set from screen
				// width. Sizes from here on follow the carousel height, e.g. a height of 200 gives
				// 1.0.
				scale=fcr/200;
				int fcx=(int)fcr/2;
				int p0=item.centerX;
				int p1=item.left;
				int p2=item.right;
				// Reduces to p2 - (p2 - p1)/2, the integer midpoint of the item's left and right
				// edges; centerX cancels out. For example, left 100 and right 300 give 200.
				int middle=p2 - ((p2 - p0) + (p0 - p1) )/2;
				stroke.setStyle(Style.FILL);
				int c;
				c=0xFFFF00FF;
				stroke.setColor(c);
				r.set(p1, (int)0, (int)(middle), (int)(fcx*2));
				
				c=0xFFFF0000;
				stroke.setColor(c);
				r.set((int)(middle), (int)0, p2+0, (int)(fcx*2));
				
				// rel now combines item depth with the height ratio. A depth of 0.8 in a 200 px
				// high carousel gives rel 0.8, a text size of 25.2 and a baseline 62 px below the
				// vertical middle.
				rel*=scale;
				rel/=1.0;
				
				TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setLinearText(true);
	
				float ts=(float) (63/2.0*rel);
				paint.setTextSize(ts);
				paint.setStyle(Style.FILL);
				c=Color.argb(alpha, 0xFF,0xFF,0xFF);
				
				paint.setColor(c);
				double cx=middle;
				int y1=(int)(fcx+78*rel);
				
				int bw=180;
				int aw=(int)(bw*rel);
				
				Typeface accentFont=null;
				boolean check=CityStore.isLocationFlagged(city);
				
				String name=city.getName();
				String iso=city.getState();
				city.getCountry();
				String cname=city.getCountryLoc();
				
				// In the Russian locale the country label is replaced by the regional name when
				// one is found. Lowercased, that label also names the flag file below.
				if(DeviceUtils.isRussianLocale()){
					DeviceUtils.getRegionNameRuAlt(iso,name,context);
					String cm=DeviceUtils.getRegionNameRu(name,iso,context);
					if(cm != null)cname=cm;
				}
				String cname16=cname;
				if(cname!=null)
					cname16=cname.toLowerCase();
				
				
				double dx=0;
				double box=0;
				double bax=0;
				Rect tbounds=new Rect();
				// For a flagged location entry the accent marker is measured with the default
				// font. dx reserves its width plus a 12*rel gap, and bax keeps its left bearing so
				// the glyph can be drawn flush.
				if(check){
					accentFont=FontProvider.getDefaultFont(context);
					paint.setTypeface(accentFont);
					String an=FontProvider.getAccentMarker(true);
					paint.getTextBounds(an,0,an.length(),tbounds);
					
					int dx1=tbounds.width();
					dx=dx1+12*rel;
					bax=tbounds.left;
				}
				if(font == null)font=FontProvider.getRegularFont(context);
				paint.setTypeface(font);
				// Truncation always measures at the base size of 31.5 against 180 px, not at the
				// depth-scaled size, so the cut point stays the same as an item moves.
				String txt=truncateLabel(name, check, accentFont);
				paint.getTextBounds(txt,0,txt.length(),tbounds);
				int alx=(int)(tbounds.width());
				box=tbounds.left;
				
				// Centres the marker and the name together on middle by shifting the start left by
				// half their combined width. Subtracting each bounds left removes the glyph's side
				// bearing.
				cx-=(alx+dx)/2.0;
				if(check){
					paint.setTypeface(accentFont);
					String an=FontProvider.getAccentMarker(true);
					canvas.drawText(an, (float) (cx-bax),y1, paint);
					// Advances past the marker, pulling back 4*rel so that the visible gap to the
					// name is 8*rel.
					cx+=dx-4*rel;
				}

				paint.setTypeface(font);
				canvas.drawText(txt, (float) (cx-box),y1, paint);
		
				// If the asset cannot be loaded, both the flag and the alert badge are skipped.
				String imagePath="flags/b/z_flag_"+cname16+".png";
				Drawable img=null;
				String path=imagePath;
				try{
					img=Carousel.loadDrawable(context, path);
					if(img != null){
						// The flag is a square of side 124*rel, centred on middle, with its top
						// 83*rel above the vertical middle. At rel 1 it spans middle-62 to
						// middle+62.
						double iw=124*rel;
						double n=iw/2;
					
						double imgTop=fcx-83*rel;

						img.setAlpha(alpha);
						img.setBounds((int)(middle-n), (int)imgTop, (int)(middle+n), (int)(imgTop+iw));
						img.draw(canvas);

						if(city.hasAlerts()){
		    				img=Carousel.loadDrawable(context, "flags/b/z_flag_alert.png");
		    				if(img != null){
								// The badge is a square of side 50*rel over the flag's upper
								// right. At rel 1 it spans middle+32 to middle+82 and starts 94 px
								// above the vertical middle, 11 px higher than the flag.
								double s = 50*rel;
								double ax=middle+s-18*rel;
								double ay=fcx-94*rel;
		    					img.setAlpha(alpha);
		    					img.setBounds((int)(ax), (int)ay, (int)(ax+s), (int)(ay+s));
		    					img.draw(canvas);
		    				}
						}

					}
				}catch(Exception e){}
	
			}
		}
		
		@Override
		public void onIndexChanged(int index) {
			try{
				if(AppSettings.getActiveCity(WeatherApp.getCurrentActivity()) != index+1){
					AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), index+1);
					CityStore.refreshScreen();
				}else{
					TouchCamera.syncCenter();
				}
			}catch(Exception e){
				
			}
		}
	};
	
	/**
	 * Shortens a name with a trailing ellipsis so it fits 180 px at text size 31.5. For a location
	 * entry it also subtracts the marker width and a 12 px gap. It measures with the static font
	 * as currently set, and on any exception the text comes back unchanged.
	 */
	static String truncateLabel(String text, boolean isLocation, Typeface lf) {
		String ord=text;
		try{
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setLinearText(true);

			double sc=1.0f;
			float ts=(float) (63/2.0*sc);
			paint.setTextSize(ts);
			paint.setStyle(Style.FILL);
			double w=180;
			Rect tb = new Rect(0,0,1,1);
			if(isLocation){
				paint.setTypeface(lf);
				String an=FontProvider.getAccentMarker(true);
				paint.getTextBounds(an,0,an.length(),tb);
				
				w-=(tb.width()+12*sc); 
			}
			
			paint.setTypeface(font);
			
			CharSequence m=TextUtils.ellipsize(text, paint,(float) w, TextUtils.TruncateAt.END);
			ord=m.toString();
		}catch(Exception e){}
		return ord;
	}
	
	
	
	/**
	 * If the bar is already in the view tree, only its carousel is refreshed. Otherwise the
	 * bar_cities layout and the container id go to the inherited transition with no completion
	 * runnable.
	 */
	public static void show(SlideDirection direction, boolean isUpdate){

		if(BarCities.get() != null){
			refreshCarousel();
		}else{
	    	transition(
	    			direction, 
	    			ResourceLookup.getLayoutId(WeatherApp.getCurrentActivity(), "bar_cities"), 
	    			ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "container"), 
	    			null, 
	    				isUpdate
					);
		}
	}


	/**
	 * Passes the live bar as the view to take away, with no container. Does nothing when no bar is
	 * on screen.
	 */
	public static void hide(final SlideDirection direction, final boolean isUpdate){
	
		   final BarCities city=BarCities.get();
			   if(city != null){
				    	transition(
				    			direction, 
				    			ResourceLookup.getLayoutId(WeatherApp.getCurrentActivity(), "bar_cities"), 
				    			null, 
				    			city,
				    			isUpdate
								);
			   }
	}
	
}

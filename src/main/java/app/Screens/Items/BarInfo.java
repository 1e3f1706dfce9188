/*
 * Drives an info bar, plus a fade-and-slide that refreshes it together with the home, forecast and
 * share content. show, hide and setup each lead into setInfo. With animations on and fromCities
 * true, setInfo plays the shared static hideAnimator, refreshes while the content is hidden, and
 * then plays showAnimator; otherwise it refreshes at once. applyProgress turns each animated value
 * into alpha and top offsets on this bar and on sibling views. The animating flag in
 * AnimationSettings stays raised for the whole transition.
 */
package app.Screens.Items;

import ada.Addons.AddonsTrace;

import ada.animation.AnimationSettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.NavTypes.SlideDirection;
import app.ResourceLookup;
import app.RootActivity;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.Screens.ForecastCharts;
import app.Screens.HomeUpdateWidget;
import app.Screens.InfoBinder;
import app.Screens.ScreenBase;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.WeatherApp;
import app.util.AnimationChain;
import app.util.ScreenScaler;
import app.weather.AppSettings;

import java.lang.ref.WeakReference;

public class BarInfo extends BaseScreen {
	
	/**
	 * Weak so the share widget can be collected along with its views. getShareScreen returns null
	 * before any setup or once the widget is gone.
	 */
	private static WeakReference<HomeUpdateWidget> infoRef=null;

	public static void startAnimation(){
		BaseScreen bari = get();
		if(bari != null){
	        if(bari.animator != null){
	        	bari.animator.start();
	        }
		}
	}
	
    /**
     * Same lookup pattern as the other bars: it returns null when the activity or container is
     * missing or the lookup throws.
     */
    public static BarInfo get(){
    	try{
	        RootActivity activity=WeatherApp.getCurrentActivity();
	        if(activity == null)return null;
	        RelativeLayout root=(RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));
	        if(root == null)return null;
	        BarInfo bar = (BarInfo) root.findViewById(ResourceLookup.getIdId("bar_info"));
	        if(bar != null)return bar;
    	}catch(Exception | OutOfMemoryError e){
    		
    	}
    	return null;
    }
	
	/**
	 * An existing bar is refreshed at once without animation. Otherwise the runnable given to
	 * transition refreshes the new bar once it can be found.
	 */
	public static void show(SlideDirection direction, boolean instant){
		if(BarInfo.get() != null){
			BarInfo.setInfo(false);

		}else{
			
			Runnable run=new Runnable() {
				
				@Override
				public void run() {
					if(BarInfo.get() != null){
						BarInfo.setInfo(false);
					}
				}
			};
			
	    	transition(
	    			direction, 
	    			ResourceLookup.getLayoutId("bar_info"), 
	    			ResourceLookup.getIdId("container"), 
	    			run,
	    				instant
					);
		}
	}	
	
	
	/**
	 * Passes the live bar as the view to take away, with no container. Does nothing when the bar
	 * is absent.
	 */
	public static void hide(final SlideDirection direction, boolean instant){
		  BarInfo bari=BarInfo.get();
		   if(bari != null){

			   transition(
			    			direction, 
			    			ResourceLookup.getLayoutId("bar_info"), 
			    			null, 
			    			bari,
			    			instant
				  );

		   }
		
	}
	

	public BarInfo(Context context) {
		super(context);
	}

	public BarInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static HomeUpdateWidget getShareScreen(){
		if(BarInfo.infoRef == null)return null;
		HomeUpdateWidget so=BarInfo.infoRef.get();
		return so;
	}
	
	
	public BarInfoImage image=null;
	HomeUpdateWidget shareScreen=null;
	
	@Override
	public void setup() {
		try{
			// Every step sits inside one catch, so if any lookup throws, the later steps, setInfo
			// included, are skipped.
			image=(BarInfoImage) findViewById(ResourceLookup.getIdId("image"));
			
	        float scale=ScreenScaler.getScale();
			RelativeLayout container=(RelativeLayout) this.getParent();
			
			// The share widget is built on the share_root view found in this bar's parent
			// container, scaled by the screen scale, and is held statically only through a weak
			// reference.
			shareScreen = new HomeUpdateWidget((RelativeLayout) container.findViewById(ResourceLookup.getIdId("share_root")),scale,true);
			BarInfo.infoRef = new WeakReference<HomeUpdateWidget>(shareScreen);
			
			AnimationSettings.setAnimating(false);
			setInfo(false);
		}catch(Exception | OutOfMemoryError e){
			
		}
	}

	

	public static void refreshImage(){
		BarInfo baseInfo=BarInfo.get();
		if(baseInfo != null){
			baseInfo.image.requestLayout();
		}
	}


	// with fromCities the bar fades out, is refreshed and fades back in
	public static void setInfo(boolean fromCities){
		// A call made while either animator runs is dropped, not queued.
		if(hideAnimator.isRunning() || showAnimator.isRunning())return;

		boolean animationsOff=false;
		// With animations disabled the animated path is never taken, and the forecast is loaded
		// directly in the immediate branch below.
		if(!AnimationChain.isAnimationEnabled()){
			animationsOff=true;
			fromCities=false;
		}
		
		AnimationSettings.setAnimating(true);
		
		// The animators are static and reused, so listeners left from an earlier run would fire
		// again unless cleared.
		hideAnimator.removeAllListeners();
		hideAnimator.removeAllUpdateListeners();
		showAnimator.removeAllListeners();
		showAnimator.removeAllUpdateListeners();
		
		if(hideAnimator.isRunning()){
			hideAnimator.cancel();
		}
		if(showAnimator.isRunning()){
			showAnimator.cancel();
		}

		if(!fromCities){

			refreshImage();
			ScreenHome.refreshInfo();


			// With animations on, the forecast is not loaded here; only the end listener of
			// showAnimator loads it.
			if(animationsOff)ScreenForecast.loadForecast();
			
			AnimationSettings.setAnimating(false);
			
		}else{
			
			AddonsTrace.playClickSound();
			
			hideAnimator.removeAllListeners();
			hideAnimator.removeAllUpdateListeners();
			showAnimator.removeAllListeners();
			showAnimator.removeAllUpdateListeners();
			
			// Order matters: content is refreshed only after the hide ends, at alpha 0, and the
			// show listeners are attached before showAnimator starts.
			hideAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					try{
						hideAnimator.removeAllListeners();
						hideAnimator.removeAllUpdateListeners();
						showAnimator.removeAllListeners();
						showAnimator.removeAllUpdateListeners();
						showAnimator.addUpdateListener(new AnimatorUpdateListener() {
					        @Override
					        public void onAnimationUpdate(ValueAnimator animation) {
					        	try{
					        		Float f=(Float) animation.getAnimatedValue();
					        		// mp falls from 1/8 to 0 as f rises, so the content slides
					        		// back from an eighth of the bar height.
					        		float f2=(1-f)/8f;
					        		applyProgress(f,f2);
					        	}catch(Exception | OutOfMemoryError e){
					        		
					        	}
					        }

						});
						
						showAnimator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
									ScreenForecast.loadForecast();
								AnimationSettings.setAnimating(false);
								super.onAnimationEnd(animation);
							}
						});
						// Pins the hidden state, alpha 0 and offset 1/8, so the views stay hidden
						// while their content is refreshed.
						applyProgress(0, 1/8f);
						
						super.onAnimationEnd(animation);

						refreshImage();
						ScreenHome.refreshInfo();
						ForecastCharts.showForecast();
						
						showAnimator.setDuration(AppSettings.animatedDelay(150));
						showAnimator.start();
					} catch (Exception | OutOfMemoryError e) {

					}
					
				}	
				
			});
			hideAnimator.addUpdateListener(new AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					try{
						Float value=(Float) animation.getAnimatedValue();
						float nv=(1-value);
						applyProgress(value,nv/8f);
					}catch(Exception | OutOfMemoryError e){
						
					}
				}
			});
			hideAnimator.setDuration(AppSettings.animatedDelay(150));
			hideAnimator.start();

		}
		
	}	
	
	/**
	 * Both are static and shared: hide runs the value from 1 to 0, show from 0 to 1. setInfo uses
	 * their running state to refuse overlapping transitions.
	 */
	static volatile ValueAnimator hideAnimator=ValueAnimator.ofFloat(1.0f, 0.0f);
	static volatile ValueAnimator showAnimator=ValueAnimator.ofFloat(0.0f, 1.0f);
	

	/**
	 * p is visibility from 0 to 1, and mp is the upward shift as a fraction of the bar height;
	 * alpha snaps to 0 below 0.1. With a bar 160 px high and mp 1/8, its top margin becomes -20
	 * px, and the same 20 px comes off the down image's offset. With no bar, 200 px is used
	 * instead.
	 */
	public static void applyProgress(float p, float mp){
		float dx;
		float a=p;
		if(p<.1f){a=0;}

		BarInfo bar=BarInfo.get();
		if(bar != null){
			dx=bar.getHeight();
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) bar.getLayoutParams();
			lp.topMargin=-(int)(mp*dx);
			bar.setAlpha(a);
			bar.requestLayout();
		}else{
			dx=200;
		}
		
				ScreenForecast.applyOffset(a, mp,dx, true);
				ScreenForecast.applyOffset(a, mp,dx, false);
				ScreenHome ch=ScreenHome.get();
				if(ch != null){
					if(ch.barInfoDownAll != null){
						int topOff=BarInfoDownImage.getTopOffset();
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) ch.barInfoDownAll.getLayoutParams();
						lp.topMargin=topOff-(int)(dx*mp);
						ch.barInfoDownAll.setAlpha(a);
						ch.barInfoDownAll.requestLayout();
					}
					if(ch.containerLayout != null){
						int topPadding=ScreenScaler.getPanelHeight();
						int topPadd2=ScreenScaler.getBannerHeight()+topPadding;
						
						// On tall screens the home content offset starts at panel plus banner
						// height when mp is 0. At mp 1/8 it is one eighth of the banner height
						// less.
						if(ScreenState.isTallScreen)	ScreenHome.applyOffsetAnimated(topPadd2-(topPadd2-topPadding)*mp, false);
						View containerParent=(View) ch.containerLayout.getParent();
						containerParent.setAlpha(a);
						containerParent.requestLayout();

					}
				}
				ScreenBase.applyAlpha(a);
				InfoBinder.applyAlpha(a);
		
	}
	
	/**
	 * Same as refreshImage, but serialized on the BarInfo class.
	 */
	public static synchronized void refreshImageSynchronized() {
		BarInfo baseInfo=BarInfo.get();
		if(baseInfo != null){
			baseInfo.image.requestLayout();
		}
	}
}

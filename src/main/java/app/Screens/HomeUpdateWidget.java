/*
 * Shows, in one spot on the home screen, either a spinning update icon with a caption or a share
 * button, and switches between them with view animations. The static flag active records which
 * state is wanted. setActive stores it and runs a transition on ScreenHome's widget. showUpdate
 * and hideUpdate redraw ScreenHome's widget at once from that flag, and animate only the share
 * button of BarInfo's widget. The images' alpha values are the shared state: transitions read them
 * to decide whether to run, and a share tap acts only when the share image is fully opaque. Every
 * failure is swallowed, so a missing view or widget simply leaves the display as it was.
 */
package app.Screens;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.RootActivity;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.util.DeviceUtils;
import app.util.ScreenScaler;

import ada.Addons.FontProvider;

import java.lang.ref.WeakReference;

public class HomeUpdateWidget {
	
	public static class UpdateAnimations {
		
		/**
		 * The alpha checks skip a transition that is already done. When true and the update icon
		 * is not fully shown, the share button fades out and the update icon and text fade in
		 * after it. When false and the share button is not fully shown, the icon and text fade out
		 * together, and the icon's end handler brings the share button back. A null widget throws
		 * and is silently ignored.
		 */
		public static void animateState(final HomeUpdateWidget widget, boolean appState) {
			try {
				
				if (appState) {
					
					if (widget.updateImage.getAlpha() != 1.0f) {
						animateShareOut(widget, true); //показываем update
					}
					
				} else {
					
					if (widget.shareImage.getAlpha() != 1.0f) {							
						animateUpdateOut(widget);
						animateUpdateTextOut(widget);
					}
				}
				
		    } catch (Exception e) {}
		}

		static void animateShareIn(final HomeUpdateWidget widget) {
			
			Animation animation =
					AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_share_in"));
			try {
		            
				// Full alpha is set before the animation starts, so taps on the share button work
				// as soon as it appears. Making the root visible undoes the INVISIBLE set when the
				// share button was hidden without bringing the update icon in.
				HomeUpdateWidget.setShareImage(widget.shareImage, 1.0f);
			    widget.shareImage.startAnimation(animation);
			    widget.rootLayout.setVisibility(View.VISIBLE);
		            
			} catch (Exception e) {}	
		}
		
		static void hideShare(final HomeUpdateWidget widget) {
			animateShareOut(widget, false); //скрываем share
		}
		
		static void animateShareOut(final HomeUpdateWidget widget, final boolean animateUpdateIn) {

            Animation animation =
            		AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_share_out"));
            
            animation.setAnimationListener(new AnimationListener() {
		  	    	
		  	    	@Override
		  	        public void onAnimationStart(Animation animation) { }

		  	        @Override
		  	        public void onAnimationRepeat(Animation animation) { }
		  	        	
		  	        @Override
		  	        public void onAnimationEnd(Animation animation) {
                        
		  	        	try {
		  	        	
		  	        		// Alpha 0 at the end keeps shareClickListener from acting on the
		  	        		// hidden button.
		  	        		HomeUpdateWidget.setShareImage(widget.shareImage, 0.0f);
		  	        		
                            // The update icon and text start only after the share button is gone,
                            // so the two never overlap.
                            if (animateUpdateIn) {
                            	animateUpdateIn(widget);
                           	 	animateUpdateTextIn(widget);
                            } else {
                            	widget.rootLayout.setVisibility(View.INVISIBLE);
                            }
		  	        		
		  	        	} catch (Exception e) {}
		  	        }
            });
            
            try {
            	widget.shareImage.startAnimation(animation);
        	} catch (Exception e) {}
		}
        
        static void animateUpdateIn(final HomeUpdateWidget widget) {
        	
        	// The icon is set to alpha 0 before starting and back to 1 in onAnimationStart, so it
        	// does not flash at full opacity before the entry animation takes over. When the entry
        	// ends, the endless rotation is started.
        	Animation animation =
            		AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_update_in"));
            
            animation.setAnimationListener(new AnimationListener() {
		  	    	
		  	    	@Override
		  	    	public void onAnimationEnd(Animation animation) {
		  	    		
		  	    		try {
		  	    			
		  	    			Animation operatingAnim = AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("rotate_around_center_point"));
		  	                widget.updateImage.startAnimation(operatingAnim);
		  	    	
		  	    		} catch (Exception e) {}
		  	    	}
		  	    	
		  	    	@Override
		  	    	public void onAnimationRepeat(Animation animation) { }
		  	    	
		  	    	@Override 
		  	    	public void onAnimationStart(Animation animation) {
		  	    	
		  	    		try {
		  	    			
		  	    			widget.updateImage.setAlpha(1.0f);
		  	    		
		  	    		} catch (Exception e) {}
		  	    	}
            });

            try {
            	
            	widget.updateImage.setAlpha(0.0f);
            	widget.updateImage.startAnimation(animation);
        	
            } catch (Exception e) {}	
        }
        
        static void animateUpdateTextIn(final HomeUpdateWidget widget) {
        	
        	// Same alpha handling as the icon entry, but the caption gets no follow-up animation.
        	Animation animation =
            		AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_update_text_in"));
            
            animation.setAnimationListener(new AnimationListener() {
		  	    	
		  	    	@Override 
		  	    	public void onAnimationStart(Animation animation) {
		  	    	
		  	    		try {
		  	    			
		  	    			widget.updateText.setAlpha(1.0f);
		  	    		
		  	    		} catch (Exception e) {}
		  	    	}
		  	    	
		  	    	@Override
		  	    	public void onAnimationEnd(Animation animation) { }
		  	    	
		  	    	@Override
		  	    	public void onAnimationRepeat(Animation animation) { }
            });

            try {
            	
            	widget.updateText.setAlpha(0.0f);
            	widget.updateText.startAnimation(animation);
        	
            } catch (Exception e) {}	
        }

        /**
         * The share button comes in only from this end handler, so it appears once the icon has
         * left. The caption exit runs in parallel and does not trigger anything.
         */
        static void animateUpdateOut(final HomeUpdateWidget widget) {

        	Animation animation =
            		AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_update_out"));
            
            animation.setAnimationListener(new AnimationListener() {
		  	    	
		  	    	@Override 
		  	    	public void onAnimationStart(Animation animation) { }
		  	    	
		  	    	@Override
		  	    	public void onAnimationEnd(Animation animation) {
		  	    		
		  	    		try {
		  	    		
		  	    			widget.updateImage.setAlpha(0.0f);		  	    			
		  	    			animateShareIn(widget);
		  	    		
		  	    		} catch (Exception e) {}
		  	    	}
		  	    	
		  	    	@Override
		  	    	public void onAnimationRepeat(Animation animation) { }
            });

            try {
            	widget.updateImage.startAnimation(animation);
            } catch (Exception e) {}	
        }
        
        static void animateUpdateTextOut(final HomeUpdateWidget widget) {
        	
        	Animation animation =
            		AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("animation_update_text_out"));
            
            animation.setAnimationListener(new AnimationListener() {
		  	    	
		  	    	@Override 
		  	    	public void onAnimationStart(Animation animation) { }
		  	    	
		  	    	@Override
		  	    	public void onAnimationEnd(Animation animation) {
		  	    		
		  	    		try {
		  	    		
		  	    			// Without this the caption would snap back to full alpha once the exit
		  	    			// animation ends.
		  	    			widget.updateText.setAlpha(0.0f);
		  	    		
		  	    		} catch (Exception e) {}
		  	    	}
		  	    	
		  	    	@Override
		  	    	public void onAnimationRepeat(Animation animation) { }
            });

            try {
            	widget.updateText.startAnimation(animation);
            } catch (Exception e) {}	
        }
	}
	
	/**
	 * Held weakly so the static click listener does not keep a discarded widget and its views
	 * alive; each new widget replaces the previous one here.
	 */
	private static WeakReference<HomeUpdateWidget> instance = null;
	TextView updateText = null;
	ImageView updateImage = null;
	ImageView shareImage = null;
	ImageView shareTouch = null;
	RelativeLayout rootLayout = null;
	
	
	static HomeUpdateWidget getInstance() {
		
		return (instance == null) ? null : instance.get();
	}
			
	/**
	 * Sizes are design units times scale, for example 80 units at scale 1.5 give 120 px. Phones
	 * and landscape tablets share one layout; portrait tablets get a smaller icon, a shifted
	 * caption and a light font. When appState is false, the initial display comes from the static
	 * active flag. When it is true, the widget starts with the share button showing.
	 */
	public HomeUpdateWidget(RelativeLayout layout, float scale, boolean appState) {
	
		instance = new WeakReference<HomeUpdateWidget>(this);
		rootLayout = layout;
		
		RelativeLayout.LayoutParams rootLayoutParams = (LayoutParams) rootLayout.getLayoutParams();
		if (appState) {
			rootLayoutParams.topMargin = (int) (0 * scale);
			rootLayoutParams.leftMargin = (int) (0 * scale);
		} else {
			rootLayoutParams.topMargin = (int) (0 * scale);
			rootLayoutParams.leftMargin = (int) (0 * scale);
		}
		
		rootLayout.setLayoutParams(rootLayoutParams);		
		
		RelativeLayout imageLayout = (RelativeLayout) rootLayout.findViewById(ResourceLookup.getIdId("home_image"));
		RelativeLayout.LayoutParams elementLayoutParams = (LayoutParams) imageLayout.getLayoutParams();
		if (!DeviceUtils.isTablet()) {
	    	
			elementLayoutParams.width = (int) (80 * scale);
	        elementLayoutParams.height = (int) (80 * scale);
	        elementLayoutParams.topMargin = (int) (76 * scale);
	        elementLayoutParams.leftMargin = (int) (7.5 * scale);
	        
	    } else {
	    	
	    	if (DeviceUtils.isLandscapeOrientation()) {
	    		
	    		elementLayoutParams.width = (int) (80 * scale);
	            elementLayoutParams.height = (int) (80 * scale);
	            elementLayoutParams.topMargin = (int) (76 * scale);
	            elementLayoutParams.leftMargin = (int) (7.5 * scale);
	            
	    	} else {
	
	    		elementLayoutParams.width = (int) (30 * scale);
	            elementLayoutParams.height = (int) (30 * scale);
	            elementLayoutParams.topMargin = (int) (30 * scale);
	            elementLayoutParams.leftMargin = (int) (8 * scale);
	    	}
	    }
		
		imageLayout.setLayoutParams(elementLayoutParams);
		
		
		updateText = (TextView) rootLayout.findViewById(ResourceLookup.getIdId("home_update_text"));
		elementLayoutParams = (LayoutParams) updateText.getLayoutParams();
		if (!DeviceUtils.isTablet()) {
			
	    	elementLayoutParams.topMargin = (int) (92 * scale);
	        elementLayoutParams.leftMargin = (int) (96 * scale);

	        updateText.setLayoutParams(elementLayoutParams);

	        updateText.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
	        updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
	        
	    } else {
	    	
	    	if (DeviceUtils.isLandscapeOrientation()) {
	    		
	    		elementLayoutParams.topMargin = (int) (92 * scale);
		        elementLayoutParams.leftMargin = (int) (96 * scale);

		        updateText.setLayoutParams(elementLayoutParams);

		        updateText.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
		        updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
		        
	    	} else {
	    		
	    		elementLayoutParams.topMargin = (int) (29 * scale);
		        elementLayoutParams.leftMargin = (int) (46 * scale);

		        updateText.setLayoutParams(elementLayoutParams);
		        
		        updateText.setTypeface(FontProvider.getLightFont(WeatherApp.getCurrentActivity()));
		        updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * scale);
	    	}
	    }
		
		// The caption is the resource text in lower case with every period removed, so
		// "Updating..." becomes "updating".
		String updateString = WeatherApp.getCurrentActivity()
				.getResources()
				.getString(ResourceLookup.getStringId("key_update_active"))
				.toLowerCase()
				.replace(".", "");
		
		updateText.setText(updateString);
		// Clearing animations left on reused views stops an old rotation or fade from running on
		// them.
		updateText.clearAnimation();
		
		updateImage = (ImageView) rootLayout.findViewById(ResourceLookup.getIdId("home_update_image"));
		updateImage.clearAnimation();
		
		
		shareImage = (ImageView) rootLayout.findViewById(ResourceLookup.getIdId("home_share_image"));
		shareImage.clearAnimation();
		
		shareTouch = (ImageView) rootLayout.findViewById(ResourceLookup.getIdId("home_share_touch"));
		shareTouch.setOnClickListener(shareClickListener);
		
		
		if (!appState) {
			playUpdateAnimation();
		} else {
			
			updateText.setAlpha(0.0f);
			updateImage.setAlpha(0.0f);
			
			HomeUpdateWidget.setShareImage(shareImage, 1.0f);
		}
	}
	
	/**
	 * Uses the most recently constructed widget rather than the view that was tapped.
	 */
	static View.OnClickListener shareClickListener = new View.OnClickListener() { //нажатие на share, срабатывает только при видимой кнопке

        public void onClick(View view) {
        	
        	try {
				
				HomeUpdateWidget widget = HomeUpdateWidget.getInstance();
				if (widget == null) { return; }
				if (widget.shareImage.getAlpha() != 1.0f) { return; }
				
				ada.Addons.ShareHelper.startShareTask();
			
			} catch (Exception e) {}
        }
    };
	
	/**
	 * The left margin adds the bar height in pixels to the scaled offset. At scale 2 with
	 * bar_height 50 it becomes 20*2+50 = 90 px, and the top margin becomes 96 px. All three device
	 * cases currently give the same values.
	 */
	public void updateMargins(float bar_height) {

		try {
			
			float scale = ScreenScaler.getScale();
			RelativeLayout.LayoutParams params = (LayoutParams) rootLayout.getLayoutParams();
			
			if (!DeviceUtils.isTablet()) {
				params.leftMargin = (int) (20 * scale + bar_height);
		    	params.topMargin = (int) (48 * scale);
		    	
		    } else {
		    	
		    	if (DeviceUtils.isLandscapeOrientation()) {
		    		params.leftMargin = (int) (20 * scale + bar_height);
			    	params.topMargin = (int) (48 * scale);
			    	
		    	} else {
		    		params.leftMargin = (int) (20 * scale + bar_height);
			    	params.topMargin = (int) (48 * scale);
		    	}
		    }

			rootLayout.setLayoutParams(params);
			
	    } catch (Exception e) {}
	}
	
	void onStateChanged(boolean b) {
		
	}
	
	/**
	 * ScreenHome's widget redraws from the active flag without a transition, which the caller is
	 * expected to have set. On BarInfo's widget, only the share button fades out, and then the
	 * whole widget is hidden. Its update icon is not brought in.
	 */
	public static void showUpdate() {
		
		try {
			
			HomeUpdateWidget widget = ScreenHome.getShareController();
			if (widget != null) {
				
				widget.onStateChanged(true);
				widget.playUpdateAnimation();
			}
		
		} catch (Exception e) { }
		
		
		try {
			
			HomeUpdateWidget subWidget = BarInfo.getShareScreen();
			if (subWidget != null) {
				UpdateAnimations.hideShare(subWidget); //скрываем share
			}
			
		} catch (Exception e) {}
	}
	
	/**
	 * The reverse of showUpdate for BarInfo's widget: its share button fades back in and its root
	 * becomes visible again.
	 */
	public static void hideUpdate() {
		
		try {
			
			HomeUpdateWidget widget = ScreenHome.getShareController();
			if (widget != null) {
				
				widget.onStateChanged(false);
				widget.playUpdateAnimation();
			}

		} catch (Exception e) {}
		
		try {
			
			HomeUpdateWidget subWidget = BarInfo.getShareScreen();
			if(subWidget != null) {
				UpdateAnimations.animateShareIn(subWidget); //показываем share
			}
			
		} catch (Exception e) {}

	}
	
	/**
	 * Applies the state instantly by setting alphas, with no fade. Only the update side starts the
	 * rotation, and the share button's alpha is always set to the opposite of the update side.
	 */
	void playUpdateAnimation() { //showupdate вместо share
		
		if (active) {
			
  	    	updateText.setAlpha(1.0f);
  	    	updateImage.setAlpha(1.0f);
  	    	
  	    	Animation operatingAnim = AnimationUtils.loadAnimation(WeatherApp.getCurrentActivity(), ResourceLookup.getAnimId("rotate_around_center_point"));
            updateImage.startAnimation(operatingAnim);
            HomeUpdateWidget.setShareImage(shareImage, 0.0f);
		    
		} else {
			
			updateText.setAlpha(0.0f);
  	    	updateImage.setAlpha(0.0f);
			HomeUpdateWidget.setShareImage(shareImage, 1.0f);
		}
	}
	
	/*
	 * задаём картинку кнопки share (в зависимости от доступности share) и её прозрачность
	 */
	static void setShareImage(ImageView share_button, float alpha) {
	
		try {
			
			// Without a current activity it returns early, so neither the image nor the alpha
			// changes.
			RootActivity rootActivity = WeatherApp.getCurrentActivity();
			if (rootActivity == null) { return; }
			
			if (AppSettings.isShareEnabled(rootActivity)) {
				share_button.setImageResource(ResourceLookup.getDrawableId("home_update_share"));
			} else {
				share_button.setImageResource(ResourceLookup.getDrawableId("home_update_share_empty"));
			}
			
			share_button.setAlpha(alpha);
			
		} catch (Exception e) {}
	}
	
	/**
	 * Volatile because setActive may write it on a thread other than the one that reads it in
	 * playUpdateAnimation.
	 */
	static volatile boolean active = false;
	
	/*
	 * true:  показываем update, скрываем share
	 * false: показываем share, скрываем update
	 */
	public static void setActive(boolean b) {
		active = b;
		// Runs the animated transition on ScreenHome's widget only; a null controller ends in the
		// swallowed exception inside animateState.
		UpdateAnimations.animateState(ScreenHome.getShareController(), active);
	}
	
	public static void onActiveChanged(boolean b) {

	}
}

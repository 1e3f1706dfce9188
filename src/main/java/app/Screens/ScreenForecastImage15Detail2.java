/*
 * Shows a swipeable popup of 15-day forecast detail cards over the forecast screen. It also keeps
 * an arrow pointing at the matching day in the forecast strip (scrollView15). showPage opens the
 * popup through ForecastPopupView.show when none is on screen. When one is, it fades the pager
 * out, jumps to the new page and fades it back in, while the arrow slides to the new day. onShown
 * builds the pager once the popup is visible, and pager scroll callbacks drive setArrow, which can
 * also scroll the strip. State is shared through static fields, and hide runs hideNow on the main
 * thread whether or not it is called from there.
 */
package app.Screens;

import ada.Addons.MyFabric;
import ada.Carousel.CoverFlow.CarouselBuilder;
import ada.Carousel.core.PagerContainer;

import ada.animation.AnimationSettings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.NavTypes;
import app.RootActivity;
import app.ResourceLookup;
import app.ScreenState;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.CityStore;
import app.weather.WeatherFormatter2.WeatherDisplay;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenForecastImage15Detail2 extends ForecastPopupView {

/**
 * Assigned in onShown from the popup's PagerContainer; the animators in showPage and the update
 * listeners act on whichever pager was assigned last.
 */
public static ViewPager viewPager = null;
	
  /**
   * Index of the selected day; written on page selection and by showPage, and read by setArrow
   * when given -1.
   */
  static int currentPage = 0;
  
	static int animDuration = 150;	
	
	/**
	 * Set when the fade-in starts so that setArrow ignores scroll callbacks fired by the page
	 * jump; cleared again on the fade-in's first update.
	 */
	static volatile boolean arrowLocked = false;
	
  public boolean active = false;
	/**
	 * Time of the last smooth strip scroll started by setArrow; scroll-driven arrow updates within
	 * 100 ms of it are dropped.
	 */
	public static long lastScrollTime = 0;
	
	public ScreenForecastImage15Detail2(Context context) {
		super(context);
	}

  public ScreenForecastImage15Detail2(Context context, AttributeSet attribute) {
    super(context, attribute);
  }

	public ScreenForecastImage15Detail2(Context context, AttributeSet attribute, int defaultInt) {
	  super(context, attribute, defaultInt);
	}

	
	/**
	 * Finds the popup by id inside the activity's "container" layout. It returns null when there
	 * is no activity, container or popup, or when anything throws, so every caller checks for
	 * null.
	 */
	public static ScreenForecastImage15Detail2 get() {
		try {
			RootActivity rootActivity =	WeatherApp.getCurrentActivity();
			
			if (rootActivity == null) return null;
			
			RelativeLayout screen = (RelativeLayout) rootActivity.findViewById(ResourceLookup.getIdId("container"));

			if (screen == null) return null;

			ScreenForecastImage15Detail2 fi = (ScreenForecastImage15Detail2) screen.findViewById(ResourceLookup.getIdId("view_forecast_info_15_root"));
			if (fi != null) return fi;
			
		} catch (Exception | OutOfMemoryError e) {
		}
		
		return null;
	}
	
	@Override
  public void onShown() {
		ScreenForecast.animatingOut = true;
		
		RootActivity a = WeatherApp.getCurrentActivity();
		
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		
		// With yesterday hidden and todayIndex at 1 or more, the count starts at -1 so the day
		// before today is dropped; with 15 entries that gives 14 pages. A missing list falls back
		// to 15 pages, and the total is capped at 16.
		int pageCount = 15;
		
		ArrayList<HashMap<String, String>> forecastInfo15 = CityStore.getCurrentCity(a).getForecast15();

    // With yesterday shown, the page count is simply the list size; with yesterday hidden and
    // todayIndex 0, offset is -1, so 15 entries still give 15 pages.
    if (!AppSettings.isYesterdayShown(a)) {
      int offset = WeatherDisplay.todayIndex(a, CityStore.getCurrentCity(a)) - 1;

      if (offset >= 0) {
        pageCount = -1;
      } else {
        pageCount = 0;
      }
    } else {
      pageCount = 0;
    }

    if (forecastInfo15 != null) {
      pageCount += forecastInfo15.size();
    } else {
      pageCount = 15;
    }

    if (pageCount>16) {
      pageCount = 16;
    }
		
		PagerContainer container = (PagerContainer) findViewById( ResourceLookup.getIdId("pager_container_info_15") );
		viewPager = container.getViewPager();
		
		viewPager.setOverScrollMode((View.OVER_SCROLL_NEVER));
		viewPager.setClipChildren(true);
		viewPager.setOffscreenPageLimit(0);
		
		container.setSelectListener(null);

		// Scrolling passes the fractional position to setArrow, so halfway from page 3 to page 4
		// gives 3.5; a selection change closes the popup.
		container.setSelectListener(new PagerContainer.SelectListener() {
			@Override
			public void onPageSelected(int i) {
				ScreenForecastImage15Detail2.currentPage = i;
				ForecastSelection.setSelectedIndex(i);
			}

			@Override
			public void onPageScrolled(int i, float offset, int offseti24) {
        ScreenForecastImage15Detail2.setArrow(i + offset);
			}

			@Override
			public void onSelectionChanged() {
        ScreenForecastImage15Detail2.hide();
			}
		});

		container.setOverlapEnabled(false);
		
		new CarouselBuilder().setViewPager(viewPager)
				.setScale(-1f)
				.setTranslation(0f)
				.build();
		
    // The count is copied into a final local so the UI-thread runnable can read it.
    final int pages = pageCount;

    WeatherApp.getCurrentActivity().runOnUiThread(new Runnable(){
      public void run() {
			// The adapter is set first, then the saved page is restored without smooth scrolling.
			viewPager.setAdapter(new ImageAdapter(pages));
			viewPager.setCurrentItem(ScreenForecastImage15Detail2.currentPage, false);
      }});

	}
  
	/**
	 * Handles three cases: no popup (open it on that page), the same page as shown (close it or
	 * just clear the animation flags), or a different page (fade and slide).
	 */
	public static void showPage(final int page, final boolean closeIfSelected) {
		ScreenForecastImage15Detail2 fi = get();
    lastShownTime = System.currentTimeMillis();
  	
		if (fi != null) {
			if (ScreenForecastImage15Detail2.currentPage != page) {
				final ScreenForecast forecastScreen = ScreenForecast.get();
				// If the forecast screen is gone, only the animating flag is cleared; currentPage
				// keeps its old value.
				if (forecastScreen == null) {
					AnimationSettings.setAnimating(false);
          return;
				}

				final float scrollX = forecastScreen.scrollView15.getScrollX();
				
				// Arrow left edge as seen on screen; with arrowWidth 100, arrowMargin 10, scrollX
				// 250 and page 4 this is -250 + 400 + 10 = 160.
				final float endX = -(int) scrollX + (arrowWidth * page) + arrowMargin;

		    float startX = -(int) scrollX + (arrowWidth * currentPage) + arrowMargin;
		    
		    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);

		    int distance = ScreenForecastImage15Detail2.currentPage - page;
		    final int duration = applyDuration(alphaAnimator, distance);

        // Updated before the fade-out starts, because its end listener reads currentPage to decide
        // which page to jump to.
        ScreenForecastImage15Detail2.currentPage = page;
		    
		    alphaAnimator.removeAllListeners();
		    alphaAnimator.addListener(new AnimatorListenerAdapter() {
		    	// When the fade-out ends, the pager jumps to the new page while invisible, then a
		    	// second animator fades it back to full alpha.
		    	public void onAnimationEnd(Animator animation) {
			    	ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			    	
			    	arrowLocked = true;
			    	
			    	viewPager.setCurrentItem(ScreenForecastImage15Detail2.currentPage, false);
			    	
			    	alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				    	@Override
				    	public void onAnimationUpdate(ValueAnimator animation) {
				    		try {
				    			arrowLocked = false;
				    			float alpha = (float) animation.getAnimatedValue();
				    			
				    			RelativeLayout layer = (RelativeLayout) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "forecast_info_layer_in"));
				            
				    			layer.setAlpha(alpha);
				    			layer.requestLayout();
				    			
				    			if (viewPager != null) {
					    			viewPager.setAlpha(alpha);
					    			viewPager.requestLayout();
				    			}
				    		} catch (Exception | OutOfMemoryError e) {
				    		}
				    	}
				    });
			    	alphaAnimator.setDuration(AppSettings.animatedDelay(animDuration));
						alphaAnimator.start();
		    	}
		    });
		    
		    alphaAnimator.removeAllUpdateListeners();
		    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    	@Override
		    	public void onAnimationUpdate(ValueAnimator animation) {
		    		try {
		    			float alpha = (float) animation.getAnimatedValue();
		    			RelativeLayout layer = (RelativeLayout) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "forecast_info_layer_in"));
		            
		    			layer.setAlpha(alpha);
		    			layer.requestLayout();
		    			
		    			if (viewPager != null) {
			    			viewPager.setAlpha(alpha);
			    			viewPager.requestLayout();
		    			}
		    		} catch (Exception | OutOfMemoryError e) {
		    		}
		    	}
		    });
	    	alphaAnimator.setDuration(AppSettings.animatedDelay(animDuration));
				alphaAnimator.start();
				
				// The arrow slide runs alongside the fade, for the duration returned by
				// applyDuration; its end clears animatingOut and the animating flag.
				ValueAnimator animator = ValueAnimator.ofFloat(startX, endX);
				
				animator.removeAllListeners();
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						
						ScreenForecast.animatingOut = false;
						AnimationSettings.setAnimating(false);
					}
				});
				
				animator.removeAllUpdateListeners();

		    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    	@Override
		    	public void onAnimationUpdate(ValueAnimator animation) {
		    		try {
		    			int margin = (int) (float)(float) animation.getAnimatedValue();

		    			ScreenForecast forecastScreen = ScreenForecast.get();
		    			
		    			// follow any scrolling of the forecast strip since the animation started
		    			if (forecastScreen != null) {
		    				margin = (int) (margin - (forecastScreen.scrollView15.getScrollX() - scrollX));
		    			}

		    			ImageView arrow = (ImageView) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "arrow"));
		    			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
		    			
		    	    p.leftMargin = margin;
		    	    
		    	    int pRightMargin = 0;
		    	    // If the arrow would run past the parent's right edge, the overflow becomes a
		    	    // negative right margin: parent 1000, leftMargin 950 and width 80 give -30;
		    	    // otherwise it is 0.
		    	    int dipRight = ((View) arrow.getParent()).getWidth() - (p.leftMargin + arrow.getWidth());
		    	    if (dipRight < 0) {
		    	    	pRightMargin = dipRight;
		    	    }
		    	    p.rightMargin = pRightMargin;
		    	    
		    	    arrow.setLayoutParams(p);
		    		} catch (Exception | OutOfMemoryError e) {
		    		}
		    	}
		    });

		    animator.setDuration(AppSettings.animatedDelay(duration));
				animator.start();				
				
			} else {
				if (closeIfSelected) {	
					hide();
				} else {
					AnimationSettings.setAnimating(false);
					
					ScreenForecast.animatingOut = false;
				}
			}
			
		} else {
			// The page is stored first so the new popup opens on it; the completion runnable
			// closes the popup again if the user has left the forecast screen meanwhile.
			ScreenForecastImage15Detail2.currentPage = page;

			MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_15", "");
			
      ForecastPopupView.show(ResourceLookup.getLayoutId("view_forecast_info2_15_root"), new Runnable() {
				@Override
				public void run() {
					ScreenForecast.animatingOut = false;
	      	AnimationSettings.setAnimating(false);

  				ForecastSelection.applyCellListeners(null, true);

	      	if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_FORECAST) {
	  				ScreenForecastImage15Detail2.hide();
	  			}

  	  		hiding = false;
  			}
      }, false, ScreenForecastImage15Detail2.currentPage);
		}
	}
	
	/**
	 * -1 is the sentinel that makes setArrow use currentPage and skip its strip-scrolling branch.
	 */
	public static void resetArrow() {
		setArrow(-1f);
	}
	
	/**
	 * Positions the arrow for a possibly fractional page index. A scroll-driven call whose arrow
	 * falls outside the strip first scrolls the strip: a small overflow is applied at once, and a
	 * larger one is posted as a smooth scroll.
	 */
	public static void setArrow(float i) {
		if (arrowLocked) return;

		final ScreenForecastImage15Detail2 fi = get();
		if (fi == null) return;
		
		final ScreenForecast forecastScreen = ScreenForecast.get();
		if (forecastScreen == null) return;

		boolean selfScroll = false;
		
		if (i == -1f) {
			i = currentPage;
		} else {
			selfScroll = true;
		}
		
		final ImageView arrow = (ImageView) fi.findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "arrow"));
		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
		
		float scrollX = forecastScreen.scrollView15.getScrollX();
		// With arrowWidth 100, i 2.5, scrollX 120 and arrowMargin 10, margin is (250 - 120) + 10 =
		// 140.
		int margin = (int) ((arrowWidth * i) - scrollX) + arrowMargin;

		int dpRight = 0;
		
		if (selfScroll) {
			long now = System.currentTimeMillis();

			if (now - lastScrollTime < 100) {
				return;
			}

			boolean outOfScreen = false;
			boolean outTooFar = false;

			// Right overflow: with a strip width of 1000 and arrowWidth 100, a margin of 950 gives
			// arrowOut 50, which is not over half an arrow, so it is applied at once; 980 gives 80
			// and triggers a smooth scroll.
			if (margin > forecastScreen.scrollView15.getWidth() - arrowWidth) {
				outOfScreen = true;

				int arrowOut = margin - (forecastScreen.scrollView15.getWidth() - arrowWidth);
		    
		    scrollX += arrowOut;

		    if (Math.abs(arrowOut) > arrowWidth / 2f) {
		    	outTooFar = true;
		    }
			}
		
	    // Left overflow: a negative margin moves scrollX left by the same amount, with the same
	    // half-arrow threshold.
	    if (margin < 0) {
	    	outOfScreen = true;
	    	
	    	scrollX += margin;
	    	
	    	if (Math.abs(margin) > arrowWidth / 2f) {
	    		outTooFar = true;
	    	}
	    }
		
			if (outOfScreen) {
				if (outTooFar) {
					final int finalScrollX = (int) scrollX;
					
					lastScrollTime = now;
					
	        forecastScreen.scrollView15.post(new Runnable() {
	          public void run() {
	          	ScreenForecast forecastScreen = ScreenForecast.get();
	          	
	          	if (forecastScreen != null) {
	          		forecastScreen.scrollView15.smoothScrollTo(finalScrollX, 0);
	          	}
	          }
	        });
					
			    // After a smooth scroll is posted, the arrow is left in place; later scroll
			    // callbacks reposition it once the 100 ms throttle has passed.
			    return;
				} else {
					forecastScreen.scrollView15.setScrollX((int) scrollX);

					// The margin is recomputed against the new scroll so the arrow lands just
					// inside the edge.
					margin = (int) ((arrowWidth * i) - scrollX) + arrowMargin;
				}
			}			
		}
		
    p.leftMargin = margin;
    
    int dipRight = ((View) arrow.getParent()).getWidth() - (p.leftMargin + arrow.getWidth());
    if (dipRight < 0) {
    	dpRight = dipRight;
    }
    
    p.rightMargin = dpRight;
    
    arrow.setLayoutParams(p);
	}
	
	/**
	 * Does nothing when no popup is on screen.
	 */
	public static void setLayerAlpha(float alpha) {
		ScreenForecastImage15Detail2 fi = get();
		
		if (fi != null) {
			fi.setAlpha(alpha);
      fi.requestLayout();
		}
	}
	
	public static void hide() {
    if (Looper.getMainLooper().equals(Looper.myLooper())) {
      hideNow();
      return;
    }

		// UI operations should be performed on UI thread
	  final Handler handler = new Handler(Looper.getMainLooper());
	  handler.post(new Runnable() {
	    public void run() {
	    	hideNow();
	    }
	  });
	}
	
	/**
	 * Blocks repeated hideNow calls until the hide completes or a new popup finishes opening.
	 */
	static volatile boolean hiding = false;
	
	/**
	 * Clears the popup and animation flags, re-enables cell selection through the completion
	 * runnable, and reports the screen change.
	 */
	public static void hideNow() {
  	if (!hiding) {
	  	hiding = true;

			ScreenForecastImage15Detail2 fi = get();

			if (fi != null) {
				hide(new Runnable() {
		  		public void run() {
		  			hiding = false;
		  			
		  			AnimationSettings.setPopupVisible(false);
		  			AnimationSettings.setAnimating(false);
		  			
		  			ScreenForecast.animatingOut = false;

            ForecastCharts.hideSelectors();

		  			ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, true);
		  		}
				}, fi);
				
				WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_OFF);
			}
		}
  }

	/**
	 * Page count is fixed when the adapter is built; each page view is its own key object, which
	 * is why isViewFromObject compares by identity.
	 */
	private class ImageAdapter extends PagerAdapter {
    public int pageCount = 15;

	  public ImageAdapter(int viewCount) {
	    super();
	    pageCount = viewCount;
    }

	  @Override
	  public int getCount() {
	  	return pageCount;
	  }

	  @Override
	  public boolean isViewFromObject(View view, Object o) {
		  return view == o;
	  }

	  @Override
	  public Object instantiateItem(ViewGroup collection, int position) {
	  	View v = null;
	  	
	  	try {
		  	LayoutInflater inflater = (LayoutInflater) WeatherApp.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  	v = inflater.inflate(ResourceLookup.getLayoutId("view_forecast_info2_15"), null);
	  	} catch (Exception e) {
	  		return v;
	  	}
	  	
	  	ScreenForecastImage15Detail2Image image = (ScreenForecastImage15Detail2Image) v.findViewById(ResourceLookup.getIdId( "image"));
	  	// onDraw of the card image reads this tag to choose which day to draw.
	  	image.setTag(position);
	  	
	  	v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tapping any card closes the popup.
          ScreenForecastImage15Detail2.hide();
        }
      });
	    
	    collection.addView(v);
	    
	    return v;
	  }

	  @Override
	  public void destroyItem(ViewGroup collection, int position, Object view) {
	    collection.removeView((View) view);
	  }

  }
}

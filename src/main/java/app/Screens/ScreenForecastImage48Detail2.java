/*
 * Shows a paged detail popup for the 48-hour forecast, with an arrow pointing at the selected cell
 * in the horizontal strip of ScreenForecast. If the popup is not shown, scrollToPage opens it at
 * the requested page. If it is already shown, scrollToPage fades the pager out, jumps it to the
 * new page and fades it back in, while the arrow slides across at the same time. setArrow keeps
 * the arrow under the page as the pager scrolls, and scrolls the forecast strip when the arrow
 * would leave it. The page index, the pager and the arrow lock are static, so this state is shared
 * through get(), which finds the live instance in the current activity.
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
import app.weather.CityData;
import app.weather.CityStore;

public class ScreenForecastImage48Detail2 extends ForecastPopupView {
    /**
     * Set in onShown and read by the static scroll and fade code, so it refers to the pager of the
     * most recently shown detail.
     */
    public static ViewPager viewPager = null;

    /**
     * Index of the page the detail shows. It is written before any animation ends so listeners see
     * the target page, and it also sets the page a newly opened detail starts on.
     */
    static int selectedPage = 0;
    /**
     * Base length in milliseconds of each fade half, passed through AppSettings.animatedDelay
     * before use.
     */
    static int animationDuration = 150;
    /**
     * While true, setArrow ignores calls, so the pager's own scroll callbacks during a page jump
     * cannot move the arrow that scrollToPage is animating.
     */
    static volatile boolean arrowLocked = false;

    public ScreenForecastImage48Detail2(Context context) {
        super(context);
    }

    public ScreenForecastImage48Detail2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the detail view only while it sits inside the current activity's "forecastAll" layout;
     * any lookup failure, including OutOfMemoryError, gives null, so callers treat null as "detail
     * not shown".
     */
    public static ScreenForecastImage48Detail2 get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) {
                return null;
            }
            RelativeLayout mRelativeLayout = activity.findViewById(ResourceLookup.getIdId("forecastAll"));
            if (mRelativeLayout == null) {
                return null;
            }
            final ScreenForecastImage48Detail2 forecastImage = mRelativeLayout.findViewById(ResourceLookup.getIdId("view_forecast_info_48_root"));
            if (forecastImage != null) {
                return forecastImage;
            }
        } catch (Exception ignong) {
        } catch (OutOfMemoryError er) {
        }

        return null;
    }

    @Override
    public void onShown() {
        ScreenForecastImage48Detail2 detail = get();

        if (detail != null) {
            // Marks the forecast as animating while the pager is set up; the show and hide
            // callbacks and the arrow animation end set it back to false.
            ScreenForecast.animatingOut = true;
            RootActivity activity = WeatherApp.getCurrentActivity();
            activity.getResources().getDisplayMetrics();
            CityData city = CityStore.getCurrentCity(activity);
            city.getForecast15();

            PagerContainer pagerContainer = (PagerContainer) findViewById(ResourceLookup.getIdId("pager_container_info_48"));


            viewPager = pagerContainer.getViewPager();
            // ViewPager raises an offscreen limit of 0 to 1, so this keeps the fewest neighbour
            // pages alive.
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewPager.setClipChildren(true);
            viewPager.setOffscreenPageLimit(0);

            pagerContainer.setSelectListener(null);
            pagerContainer.setSelectListener(new PagerContainer.SelectListener() {
                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    ForecastSelection.setSelectedIndex(position);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    // The fractional position, such as 2.4 while moving from page 2 to 3, lets the
                    // arrow follow the drag continuously.
                    setArrow(arg0 + arg1);
                }

                @Override
                public void onSelectionChanged() {
                    hideOnMainThread();
                }
            });

            pagerContainer.setOverlapEnabled(false);

            new CarouselBuilder()
                    .setViewPager(viewPager)
                    .setScale(-1.0F)
                    .setTranslation(0.0F)
                    .build();

            // The page is set without smooth scrolling, so the popup opens straight on
            // selectedPage instead of sweeping from page 0.
            WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewPager.setAdapter(new ForecastPageAdapter());
                    viewPager.setCurrentItem(selectedPage, false);
                }
            });
        }
    }

    /**
     * Moves the detail to page, or opens it there if it is not shown. If page is already selected,
     * goOnTouch decides between closing the detail and only clearing the animation flags.
     */
    public static void scrollToPage(int page, boolean goOnTouch) {
        ScreenForecastImage48Detail2 detail = get();
        if (detail != null) {
            // Detail was shown, scroll to new page;
            if (selectedPage != page) {
                ScreenForecast forecast = ScreenForecast.get();
                if (forecast == null) {
                    // Without the forecast strip there is no arrow position to animate, so only
                    // the animating flag is cleared.
                    AnimationSettings.setAnimating(false);
                } else {
                    float score = forecast.scrollView48.getScrollX();
                    // Arrow margins are in the strip's visible coordinates. With scroll 100,
                    // arrowWidth 60 and arrowMargin 10, moving from page 2 to 5 gives startX
                    // -100+120+10=30 and endX -100+300+10=210.
                    final float startX = -(int) score + arrowWidth * selectedPage + arrowMargin;
                    final float endX = -(int) score + arrowWidth * page + arrowMargin;

                    // The first half fades the info layer and pager from 1 to 0; its end listener
                    // jumps pages and starts the fade back in.
                    ValueAnimator anim = ValueAnimator.ofFloat(1, 0);
                    int duration;
                    int distance = selectedPage - page;
                    // applyDuration receives the page distance, and its return value times only
                    // the arrow slide; the fades use animationDuration.
                    duration = applyDuration(anim, distance);

                    // Updated now, before either animator ends, so the fade-in listener jumps the
                    // pager to the new page and later setArrow calls use it.
                    selectedPage = page;

                    anim.removeAllListeners();
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            final ValueAnimator anim = ValueAnimator.ofFloat(0, 1);

                            // Locking before setCurrentItem stops the pager's scroll callbacks
                            // from moving the arrow during the jump; the first fade-in frame
                            // unlocks it.
                            arrowLocked = true;

                            viewPager.setCurrentItem(selectedPage, false);

                            anim.removeAllUpdateListeners();
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    try {
                                        arrowLocked = false;
                                        float val = (float) (valueAnimator.getAnimatedValue());
                                        // If the detail was closed mid-fade, get() returns null;
                                        // the exception is swallowed and that frame is skipped.
                                        RelativeLayout curLayout = (RelativeLayout) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "forecast_info_layer_in"));
                                        curLayout.setAlpha(val);
                                        curLayout.requestLayout();
                                        if (viewPager != null) {
                                            viewPager.setAlpha(val);
                                            viewPager.requestLayout();
                                        }
                                    } catch (Exception ignore) {
                                    } catch (OutOfMemoryError er) {
                                    }
                                }
                            });
                            anim.setDuration(AppSettings.animatedDelay(animationDuration));
                            anim.start();
                        }
                    });

                    anim.removeAllUpdateListeners();
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            try {
                                float val = (float) (valueAnimator.getAnimatedValue());
                                RelativeLayout curLayout = (RelativeLayout) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "forecast_info_layer_in"));
                                curLayout.setAlpha(val);
                                curLayout.requestLayout();
                                if (viewPager != null) {
                                    viewPager.setAlpha(val);
                                    viewPager.requestLayout();
                                }
                            } catch (Exception ignore) {
                            } catch (OutOfMemoryError er) {
                            }
                        }
                    });
                    anim.setDuration(AppSettings.animatedDelay(animationDuration));
                    anim.start();


                    // Animate arrow;
                    ValueAnimator anim2 = ValueAnimator.ofFloat(startX, endX);
                    anim2.removeAllListeners();
                    anim2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Only the arrow animation clears the animating flags, so a page
                            // change counts as finished when the arrow arrives, not when the fades
                            // end.
                            AnimationSettings.setAnimating(false);
                            ScreenForecast.animatingOut = false;
                        }
                    });
                    anim2.removeAllUpdateListeners();
                    anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            try {
                                int val = (int) (float) (valueAnimator.getAnimatedValue());
                                ImageView arrow = (ImageView) get().findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "arrow"));
                                RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) arrow.getLayoutParams());
                                lp.leftMargin = val;
                                int allowedWidth = ((View) arrow.getParent()).getWidth();
                                int newWidth = allowedWidth - (lp.leftMargin + arrow.getWidth());
                                // A negative right margin equal to the overflow keeps the arrow at
                                // full width at the parent's right edge. For example, parent 400,
                                // leftMargin 380 and arrow 40 give rightMargin -20.
                                if (newWidth < 0) {
                                    lp.rightMargin = newWidth;
                                } else {
                                    lp.rightMargin = 0;
                                }
                                arrow.setLayoutParams(lp);
                            } catch (Exception ignore) {
                            } catch (OutOfMemoryError error) {
                            }
                        }
                    });

                    anim2.setDuration(AppSettings.animatedDelay(duration));
                    anim2.start();
                }
            } else if (goOnTouch) {
                // Tapping the page that is already selected closes the detail.
                hideOnMainThread();
            } else {
                AnimationSettings.setAnimating(false);
                ScreenForecast.animatingOut = false;
            }
        } else {
            // Detail was not shown
            selectedPage = page;
            MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_48", "");
            // The runnable clears the animation flags and resets the cell listeners. It closes the
            // detail again if the user has left the forecast screen, and resets hideInProgress so
            // a later hide is not blocked.
            show(ResourceLookup.getLayoutId("view_forecast_info2_48_root"), new Runnable() {
                @Override
                public void run() {
                    ScreenForecast.animatingOut = false;
                    AnimationSettings.setAnimating(false);
                    ForecastSelection.applyCellListeners(null, false);
                    if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_FORECAST) {
                        hideOnMainThread();
                    }
                    hideInProgress = false;
                }
            }, true, selectedPage);
        }
    }


    /**
     * Time of the last smooth scroll started by setArrow; touch-driven calls within 100 ms of it
     * are dropped.
     */
    public static long lastScrollTime = 0L;

    /**
     * Snaps the arrow back under selectedPage at the strip's current scroll, without scrolling the
     * strip.
     */
    public static void resetArrow() {
        setArrow(-1);
    }

    // A page of -1 places the arrow on the selected page without scrolling the forecast.
    public static void setArrow(float page) {

        if (arrowLocked) return;

        ScreenForecastImage48Detail2 detail = get();
        if (detail != null) {
            ScreenForecast forecast = ScreenForecast.get();
            if (forecast == null) return;

            boolean justTouch = true;

            if (page == -1) {
                page = selectedPage;
                justTouch = false;
            }

            ImageView arrow = (ImageView) detail.findViewById(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "arrow"));
            RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) arrow.getLayoutParams());
            float scrollX = forecast.scrollView48.getScrollX();
            // The arrow sits at the page's offset in the strip, minus the strip's scroll, plus
            // arrowMargin; fractional pages give in-between positions.
            int leftMargin = (int) (arrowWidth * page - scrollX) + arrowMargin;

            if (justTouch) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastScrollTime < 100) {
                    return; // Do not scroll too often
                }
                boolean outOfBounds = false;
                boolean farToScroll = false;
                // Keeps the arrow inside the visible strip. With arrowWidth 60, arrowMargin 10,
                // strip width 300 and scroll 0, page 4.5 gives leftMargin 280, which is 40 past
                // 240 and more than half an arrow, so the strip smooth-scrolls to 40. Page 4.2
                // gives 262, only 22 past, so the strip jumps to 22 and the arrow lands at 240.
                if (leftMargin > forecast.scrollView48.getWidth() - arrowWidth) {
                    // Move beyond right
                    outOfBounds = true;
                    int delta = leftMargin - (forecast.scrollView48.getWidth() - arrowWidth);
                    scrollX += delta;
                    if (Math.abs(delta) > arrowWidth / 2.0F) farToScroll = true;
                }
                if (leftMargin < 0) {
                    outOfBounds = true;
                    int delta = leftMargin;
                    scrollX += delta;
                    if (Math.abs(delta) > arrowWidth / 2.0F) farToScroll = true;
                }
                if (outOfBounds) {
                    if (farToScroll) {
                        // Scroll smoothly;
                        final int finalScrollX = (int) scrollX;


                        // The arrow is not moved on this call; it follows on a later scroll
                        // callback, once the throttle has passed and the scroll has taken effect.
                        lastScrollTime = currentTime;
                        forecast.scrollView48.post(new Runnable() {
                            @Override
                            public void run() {
                                // Looked up again because the forecast screen may be gone by the
                                // time the posted runnable runs.
                                final ScreenForecast forecast = ScreenForecast.get();

                                if (forecast != null) {
                                    forecast.scrollView48.smoothScrollTo(finalScrollX, 0);
                                }
                            }
                        });
                        return;
                    } else {
                        forecast.scrollView48.setScrollX((int) scrollX);
                        // Recomputed against the new scroll so the arrow stays on the same page.
                        leftMargin = (int) (arrowWidth * page - scrollX) + arrowMargin;
                    }
                }
            }

            lp.leftMargin = leftMargin;

            int allowedWidth = ((View) arrow.getParent()).getWidth();

            int newWidth = allowedWidth - (lp.leftMargin + arrow.getWidth());

            if (newWidth < 0) {
                lp.rightMargin = newWidth;
            } else {
                lp.rightMargin = 0;
            }

            arrow.setLayoutParams(lp);
        }
    }

    /**
     * Fades the whole detail, and does nothing when it is not shown.
     */
    public static void setDetailAlpha(float alpha) {
        ScreenForecastImage48Detail2 detail = get();
        if (detail != null) {
            detail.setAlpha(alpha);
            detail.requestLayout();
        }
    }

    /**
     * Supplies one page per forecast step across 48 hours. Each page is a freshly inflated view
     * whose image draws the hour it is tagged with.
     */
    private class ForecastPageAdapter extends PagerAdapter {


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View containerView = null;
            try {
                LayoutInflater inflater = (LayoutInflater) WeatherApp.getCurrentActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                containerView = inflater.inflate(ResourceLookup.getLayoutId("view_forecast_info2_48"), null);
            } catch (Exception ex) {
                // If inflation fails, null is returned and no view is added for that position.
                return containerView;
            }

            ScreenForecastImage48Detail2Image img = ((ScreenForecastImage48Detail2Image) containerView.findViewById(ResourceLookup.getIdId("image")));
            // The tag is the hour offset the image draws; for example, page 4 with a 3-hour update
            // period is hour 12.
            img.setTag(position * AppSettings.getUpdatePeriodHours(WeatherApp.getCurrentActivity()));

            containerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOnMainThread();
                }
            });

            container.addView(containerView);
            return containerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            // Integer division: a 3-hour period gives 16 pages, and a 5-hour period gives 9 pages
            // covering 45 hours.
            return 48 / AppSettings.getUpdatePeriodHours(WeatherApp.getCurrentActivity());
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The object returned by instantiateItem is the page view itself, so the two are
            // matched by identity.
            return arg0 == arg1;
        }


    }

    /**
     * Set while a hide is running, so repeated requests from taps, selection changes and show
     * callbacks start only one hide.
     */
    static volatile boolean hideInProgress = false;

    public static void hideOnMainThread() {
        // hideNow touches views, so it runs directly only on the main looper and is otherwise
        // posted to it.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // UI Thread
            hideNow();
        } else {
            // NOT UI THREAD
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideNow();
                }
            });
        }
    }

    public static void hideNow() {
        if (hideInProgress) return;
        hideInProgress = true;
        ScreenForecastImage48Detail2 detail = get();
        if (detail != null) {
            // The callback runs after hide finishes and restores the forecast screen: it clears
            // the flags, hides the chart selectors and restores the cell touch listeners.
            hide(new Runnable() {
                @Override
                public void run() {
                    hideInProgress = false;
                    AnimationSettings.setPopupVisible(false);
                    ScreenForecast.animatingOut = false;
                    AnimationSettings.setAnimating(false);

                    ForecastCharts.hideSelectors();
                    ForecastSelection.applyCellListeners(ForecastSelection.selectionTouchListener, false);
                }
            }, detail);

            // The screen change is announced right away, not when the hide callback runs.
            WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_OFF);
        }
    }



}

/*
 * Forecast screen holding two horizontally scrolling charts, the forecast48 and forecast15
 * containers. They are stacked in a vertical LinearLayout between the forecast_up, forecast_center
 * and forecast_down spacers. setup() caches these views and sizes the outer frame, and
 * updateWeights() shares the parent's measured height between spacers and charts. applyOffset()
 * moves and fades the chart containers, driven by animateSlide() and animateFade() through static
 * ValueAnimators shared by every instance. show() and hide() move the screen in and out of
 * fragment_all_bg, and show() hands transition a runnable that loads the charts.
 */
package app.Screens;

import ada.UI.BounceScrollViewHorizontal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.animation.AnimationSettings;
import app.log.Log2;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.Screens.Items.BarInfo;
import app.WeatherApp;
import app.util.ScreenScaler;
import app.weather.AppSettings;

public class ScreenForecast extends BaseScreen {
    public RelativeLayout forecast48Layout = null;
    public RelativeLayout forecast15Layout = null;

    public RelativeLayout forecastUpLayout = null;
    public RelativeLayout forecastCenterLayout = null;
    public RelativeLayout forecastDownLayout = null;

    public BounceScrollViewHorizontal scrollView48 = null;
    public BounceScrollViewHorizontal scrollView15 = null;

    /**
     * Flags that other code reads to know whether the screen is animating; hide() clears
     * animatingOut.
     */
    public static boolean animatingOut = false;
    public static boolean animatingIn = false;

    int scrollPosition = 0;

    /**
     * Static animators shared by all instances. Each run reuses the same object, so its listeners
     * are swapped before every start and a new start cancels the previous run.
     */
    static ValueAnimator slideAnimator = ValueAnimator.ofFloat(0f, 1f);
    static ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
    static ValueAnimator fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f);

    public final static ForecastSelection layoutHelper = new ForecastSelection();

    /**
     * Shifts a chart container by y = spacing * height pixels and sets its alpha. With top set,
     * the scrollView48 container moves up (margin -y above, +y below); otherwise the scrollView15
     * container moves down. The two margins always sum to zero. Errors are logged and that frame
     * is skipped.
     */
    public static void applyOffset(float alpha, float spacing, float height, boolean top) {
        try {
            ScreenForecast f = ScreenForecast.get();
            if (f != null) {
                int y = (int) (spacing * height);

                if (f.scrollView48 != null && top) {
                    RelativeLayout parent = (RelativeLayout) f.scrollView48.getParent();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    params.setMargins(0, -y, 0, y);
                    parent.setAlpha(alpha);
                    parent.setLayoutParams(params);
                    parent.requestLayout();
                }

                if (f.scrollView15 != null && !top) {
                    RelativeLayout parent = (RelativeLayout) f.scrollView15.getParent();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    params.setMargins(0, y, 0, -y);
                    parent.setAlpha(alpha);
                    parent.setLayoutParams(params);
                    parent.requestLayout();
                }
            }
        } catch (Exception e) {
            Log2.log("e:" + e.getMessage());
        }
    }

    /**
     * Starts the animator inherited from BaseScreen when the screen is attached and one was set;
     * otherwise nothing happens.
     */
    public static void playAnimation() {
        BaseScreen s = get();
        if (s != null) {
            if (s.animator != null) {
                s.animator.start();
            }
        }
    }

    public ScreenForecast(Context context) {
        super(context);
    }

    public ScreenForecast(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecast(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the screen up under fragment_all_bg. Returns null when the activity, container or
     * screen is missing, or when the lookup throws.
     */
    public static ScreenForecast get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) return null;

            RelativeLayout rl = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("fragment_all_bg"));
            if (rl == null) return null;
            ScreenForecast s = (ScreenForecast) rl.findViewById(ResourceLookup.getIdId("screen_forecast"));
            if (s == null) return null;

            return s;
        } catch (Exception e) {

        } catch (java.lang.OutOfMemoryError oom) {

        }

        return null;
    }

    /**
     * Only adds the screen when none is attached. The runnable passed to transition loads the
     * charts and hides the update widget.
     */
    public static void show(NavTypes.SlideDirection direction, boolean animate) {
        if (ScreenForecast.get() == null) {
            transition(direction, ResourceLookup.getLayoutId("screen_forecast"), ResourceLookup.getIdId("fragment_all_bg"), new Runnable() {
                @Override
                public void run() {
                    ScreenForecast.loadForecast();
                    HomeUpdateWidget.hideUpdate();
                }
            }, animate);
        }
    }

    public static void hide(NavTypes.SlideDirection direction, boolean animate) {
        ScreenForecast s = ScreenForecast.get();
        if (s != null) {

            // With info style 0 the home info is reset and rebound before the forecast slides out.
            if (AppSettings.getInfoStyle(WeatherApp.getCurrentActivity()) == 0) {
                ScreenBase.reset();
                InfoBinder.bind();
            }
            transition(direction, ResourceLookup.getLayoutId("screen_forecast"), null, s, animate);
            animatingOut = false;
        }
    }

    /**
     * Needs measured sizes. Before layout, height and width both read 0, so the tall branch is
     * skipped and the charts get their fixed weights with empty spacers.
     */
    public static void updateWeights() {
        try {
            float bottomWeight = 0;
            ScreenForecast s = ScreenForecast.get();

            if (s != null) {
                LinearLayout parent = (LinearLayout) s.forecastUpLayout.getParent();
                float parentHeight = parent.getMeasuredHeight();
                float referenceHeight = 1.190f * parent.getMeasuredWidth();

                LinearLayout.LayoutParams topContainerParams = (LinearLayout.LayoutParams) s.forecastUpLayout.getLayoutParams();
                LinearLayout.LayoutParams chart1Params = (LinearLayout.LayoutParams)
                        s.forecast48Layout.getLayoutParams();

                LinearLayout.LayoutParams centerContainerParams = (LinearLayout.LayoutParams) s.forecastCenterLayout.getLayoutParams();
                LinearLayout.LayoutParams chart2Params = (LinearLayout.LayoutParams)
                        s.forecast15Layout.getLayoutParams();

                LinearLayout.LayoutParams bottomContainerParams = (LinearLayout.LayoutParams) s.forecastDownLayout.getLayoutParams();

                float conditionsWeight, dailyWeight, topWeight, centerWeight;

                // For a tall parent, the charts shrink by referenceHeight / parentHeight and the
                // rest of 1118 (515 + 603) is split evenly over the three spacers. Example: width
                // 1000 gives a reference of 1190. With height 1400, adjustF is 0.85, the charts
                // get 437.75 and 512.55, and each spacer gets (1118 - 950.3) / 3 = 55.9.
                if (parentHeight > referenceHeight) {
                    // Scale the charts down and spread the remaining weight over the three containers
                    float adjustF = referenceHeight / parentHeight;
                    conditionsWeight = 515f * adjustF;
                    dailyWeight = 603f * adjustF;
                    bottomWeight = (1118f - conditionsWeight - dailyWeight) / 3f;
                    centerWeight = bottomWeight;
                    topWeight = bottomWeight;
                } else {
                    dailyWeight = 603f;
                    conditionsWeight = 515f;
                    centerWeight = 0f;
                    topWeight = 0f;
                }

                topContainerParams.weight = topWeight;
                chart1Params.weight = conditionsWeight;
                centerContainerParams.weight = centerWeight;
                chart2Params.weight = dailyWeight;
                bottomContainerParams.weight = bottomWeight;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void setup() {
        try {
            AnimationSettings.reset();
            AnimationSettings.setAnimated(false);
            AnimationSettings.setAnimated(false);

            AnimationSettings.reset();


            RelativeLayout forecastAll = (RelativeLayout) findViewById(ResourceLookup.getIdId("forecastAll"));
            RelativeLayout.LayoutParams forecastAllParams = (RelativeLayout.LayoutParams) forecastAll.getLayoutParams();
            // The frame leaves room for the thumb height at the bottom and 90 scaled dp at the
            // top.
            forecastAllParams.bottomMargin = ScreenScaler.getThumbHeight();
            forecastAllParams.topMargin = ScreenScaler.scaleDp(90.0F);
            forecastAll.setLayoutParams(forecastAllParams);

            // Adjust the RLD bar height
            RelativeLayout rld = (RelativeLayout) findViewById(ResourceLookup.getIdId("rld"));
            RelativeLayout.LayoutParams rldParams = (RelativeLayout.LayoutParams) rld.getLayoutParams();
            rldParams.height = ScreenScaler.getBadgeHeight();
            rld.setLayoutParams(rldParams);

            // Cached for updateWeights and applyOffset. If a lookup throws, the catch leaves later
            // fields null; applyOffset checks the scroll views for null and updateWeights runs
            // inside a try block.
            forecastUpLayout = (RelativeLayout) forecastAll.findViewById(ResourceLookup.getIdId("forecast_up"));
            forecastCenterLayout = (RelativeLayout) forecastAll.findViewById(ResourceLookup.getIdId("forecast_center"));
            forecastDownLayout = (RelativeLayout) forecastAll.findViewById(ResourceLookup.getIdId("forecast_down"));

            forecast15Layout = (RelativeLayout) forecastAll.findViewById(ResourceLookup.getIdId("forecast15"));
            forecast48Layout = (RelativeLayout) forecastAll.findViewById(ResourceLookup.getIdId("forecast48"));

            scrollView48 = (BounceScrollViewHorizontal) forecast48Layout.findViewById(ResourceLookup.getIdId("scrollView48"));
            scrollView15 = (BounceScrollViewHorizontal) forecast15Layout.findViewById(ResourceLookup.getIdId("scrollView15"));

            // Scroll bars are hidden on both chart scroll views, fetched again here as plain
            // HorizontalScrollView.
            HorizontalScrollView scrollview = (HorizontalScrollView) forecast15Layout.findViewById(ResourceLookup.getIdId("scrollView15"));
            scrollview.setVerticalScrollBarEnabled(false);
            scrollview.setHorizontalScrollBarEnabled(false);

            scrollview = (HorizontalScrollView) forecast48Layout.findViewById(ResourceLookup.getIdId("scrollView48"));
            scrollview.setVerticalScrollBarEnabled(false);
            scrollview.setHorizontalScrollBarEnabled(false);

            scrollPosition = 0;
        } catch (Exception e) {

        } catch (java.lang.OutOfMemoryError oom) {

        }
    }

    public static void loadForecast() {
        // The ForecastCharts instance is not kept; only its constructor runs here.
        new ForecastCharts(WeatherApp.getCurrentActivity());
    }

    /**
     * with15 and with48 choose which containers move, and both follow the same curve. A running
     * slide is cancelled and its listeners are replaced, so closures from the last call stop
     * firing. Example with no BarInfo (height 200): value 0 gives spacing 1/8, a 25 px shift and
     * alpha 0, and value 1 gives no shift and alpha 1.
     */
    static void animateSlide(final boolean with15, final boolean with48) {

        if (slideAnimator.isRunning())
            slideAnimator.cancel();

        float barHeight;
        BarInfo bi = BarInfo.get();

        if (bi != null)
            barHeight = bi.getHeight();
        else
            barHeight = 200;

        final float finalBarHeight = barHeight;

        slideAnimator.removeAllListeners();
        // When the slide ends, the listener asks the VM to collect garbage.
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
                //Animation done
                System.gc();
            }
        });

        slideAnimator.removeAllUpdateListeners();
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                try {
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    float spacing = (1.0f - value) / 8f;
                    if (with15) applyOffset(value, spacing, finalBarHeight, false);

                    if (with48)
                        applyOffset(value, spacing, finalBarHeight, true);


                } catch (Exception e) {

                } catch (java.lang.OutOfMemoryError oom) {

                }
            }
        });

        // Duration comes from AppSettings.animatedDelay(150), with a 20 ms start delay.
        slideAnimator.setDuration(AppSettings.animatedDelay(150));
        slideAnimator.setStartDelay(20);
        slideAnimator.start();
    }

    /**
     * With down set, fadeOutAnimator moves the scrollView48 container at the top; otherwise
     * fadeInAnimator moves the scrollView15 container. Both animators run from 0 to 1, so the
     * container slides into place and turns opaque, as in animateSlide. No end listener is added
     * here.
     */
    static void animateFade(final RelativeLayout v, final boolean down) {

        ValueAnimator animator;
        float barHeight;
        BarInfo bi = BarInfo.get();

        if (bi != null)
            barHeight = bi.getHeight();
        else
            barHeight = 200;

        final float finalBarHeight = barHeight;


        if (down)
            animator = fadeOutAnimator;
        else {
            animator = fadeInAnimator;
        }

            // Cancelling first stops a running fade on the same animator before its update
            // listener is swapped.
            animator.cancel();

        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                try {
                    Float value = (Float) valueAnimator.getAnimatedValue();
                    float spacing = (1.0f - value) / 8f;

                    applyOffset(value, spacing, finalBarHeight, down);

                } catch (Exception e) {

                } catch (java.lang.OutOfMemoryError oom) {

                }
            }
        });

        animator.setDuration(AppSettings.animatedDelay(150));
        animator.start();
    }


}

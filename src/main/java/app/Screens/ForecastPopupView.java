/*
 * Shows and hides a forecast detail popup that slides and fades over the forecast screen, and
 * paints the contents of its detail cards onto a Canvas. show inflates a layout into the screen,
 * lines its arrow up with the tapped column, works out a resting margin from the surrounding
 * views, then animates the margin from a start value to that rest while alpha rises; hide runs the
 * same motion backwards and detaches the view. The static fields are shared state: show records
 * arrow width, header height and the time of the latest call, and both animations read the same
 * divisors and base duration, so the exit slide covers the same distance as the entrance.
 * IndexStyles maps UV, Kp and air-quality numbers to colors and bar-marker drawables, which
 * InfoCardRenderer uses while drawing one forecast entry of a city as a wind arrow, a wrapped
 * description, four value tiles, three index bars and a sunrise/sunset bar.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ada.Addons.FontProvider;
import ada.sun.SunCalculator;
import app.coords.DecimalPair;
import app.log.Log2;
import ada.graphics.DrawableLoader;
import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;
import app.util.Clock;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2.WeatherDisplay;
import app.Widget.Widgets.weather.WeatherWidgetRenderer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The layout passed to show must have this class as its root element, because show casts the
 * inflated view to ForecastPopupView in order to call onShown; any other root type makes that cast
 * throw after the view has already been added to the container.
 */
public class ForecastPopupView extends RelativeLayout {

    /**
     * Fraction of the popup height by which a top-aligned popup starts short of its resting top
     * margin on API 23 and later, and by which it moves back on hide. Example: a popup 670 px high
     * gives 670 / 6 ≈ 111.7 px of slide.
     */
    static float topOffsetDivisor = 6;
    /**
     * Same role as topOffsetDivisor for bottom-aligned (daily) popups; show subtracts popup height
     * / 6 from the resting bottom margin and hide subtracts it again while fading out, so the
     * slide distance matches in both directions.
     */
    static float bottomOffsetDivisor = 6;
    /**
     * Base duration in milliseconds fed through AppSettings.animatedDelay for both the show and
     * the hide animation, so changing it changes both together.
     */
    static int baseDuration = 100;
    /**
     * Baseline distance, before scaling by density, from a tile's centre to the text line where a
     * value and its unit are drawn side by side (visibility, pressure, precipitation). It is
     * public and not final, so any caller can move those baselines for every card drawn
     * afterwards.
     */
    public static float textBaseOffset = 75;
    /**
     * Width in pixels of the popup arrow, copied from the width of the first cell of the tapped
     * row each time show aligns the arrow; stays 0 until that alignment has succeeded once.
     */
    public static int arrowWidth = 0;
    /**
     * Height of the first cell of the 48 row, refreshed by show. It is reset to 0 before the
     * lookup, and if the lookup fails the top-aligned branch substitutes the popup height; when
     * ScreenForecast.get() is null it keeps the value left by an earlier call.
     */
    public static int headerHeight = 0;
    /**
     * Extra pixels added to the arrow's left margin; show sets it to 1 whenever it aligns the
     * arrow.
     */
    public static int arrowMargin = 0;
    /**
     * Wall-clock time in milliseconds of the latest show call. It is written first in show, so it
     * is updated even when later steps fail.
     */
    public static long lastShownTime = 0;

    public ForecastPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * LayoutInflater uses this two-argument constructor when the popup layout's root element is
     * this class; the other two only pass their arguments to RelativeLayout.
     */
    public ForecastPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForecastPopupView(Context context) {
        super(context);
    }

    /**
     * Hook that show calls once the start margin is set and before the animation begins; it does
     * nothing here, so a subclass can override it to fill in content while the popup is still
     * fully transparent.
     */
    public void onShown() {

    }

    /**
     * Inflates the layout resource into the forecast screen, aligns its arrow with column x, sets
     * alpha to 0 and a start margin, then animates toward the resting margin and runs onDone at
     * the end. isDaily selects the container, the row whose cell width and scroll position place
     * the arrow, and whether the popup is anchored to the bottom or the top of the container. Must
     * run on the UI thread, since it adds views and starts a ValueAnimator.
     */
    public static void show(final int layout, final Runnable onDone, final boolean isDaily, int x) {
        // Stamped before anything else so callers can compare against the time of the last
        // request, even if the rest of this method fails.
        lastShownTime = System.currentTimeMillis();

        RootActivity activity = WeatherApp.getCurrentActivity();
        int forecastAllId = ResourceLookup.getIdId("forecastAll");
        // Daily popups go into the forecastAll view and the others into container; the
        // forecast_up, forecast_down and rld views are then looked up inside whichever one was
        // chosen, so both containers must hold all three ids.
        RelativeLayout container = (RelativeLayout)activity.findViewById(isDaily ? forecastAllId : ResourceLookup.getIdId("container"));
        final RelativeLayout forecastUpLayout = (RelativeLayout)container.findViewById(ResourceLookup.getIdId("forecast_up"));
        final RelativeLayout forecastDownLayout =(RelativeLayout)container.findViewById(ResourceLookup.getIdId("forecast_down"));
        final RelativeLayout rldd = (RelativeLayout)container.findViewById(ResourceLookup.getIdId("rld"));

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with the container as parent but attachToRoot false gives the root
        // RelativeLayout.LayoutParams generated from its XML attributes; the casts and margin
        // changes below rely on that type, and the view is attached by hand further down.
        final RelativeLayout popup = (RelativeLayout) inflater.inflate(layout, container, false);

        // Becomes the arrow's layout height when alignment succeeds and is added to the
        // top-aligned margin so the arrow overlaps the row above; stays 0 if any lookup in the
        // block below throws.
        int overlapOffset = 0;

        // Any exception while aligning the arrow is swallowed, leaving the arrow where its XML put
        // it and overlapOffset at 0; the popup is still added and animated.
        try
        {
            ScreenForecast screenForecast = ScreenForecast.get();
            if (screenForecast != null){
                // Cleared first so a stale height from an earlier popup is not reused when the
                // cell lookup below throws; the top-aligned branch treats 0 as missing.
                ForecastPopupView.headerHeight = 0;
                try {
                    // The cell is found by resource name at run time; its measured height is 0
                    // until it has been laid out, which the top-aligned branch also treats as
                    // missing.
                    RelativeLayout rl2=(RelativeLayout)screenForecast.forecast48Layout.findViewById(activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName()));
                    ForecastPopupView.headerHeight=rl2.getHeight();
                }
                catch (Exception e)
                {
                }

                // Line the arrow up with the tapped column
                if (isDaily)
                {
                    // Daily popups align with the 48 row: the arrow takes the first cell's width
                    // and its left margin is column x times that width, minus the row's horizontal
                    // scroll, plus arrowMargin. Example: cells 180 px wide, x = 3, scrolled 200 px
                    // gives -200 + 540 + 1 = 341 px.
                    RelativeLayout rl=(RelativeLayout)screenForecast.forecast48Layout.findViewById(activity.getResources().getIdentifier("imageView48_0", "id", activity.getPackageName()));
                    ImageView arrow=(ImageView)popup.findViewById(ResourceLookup.getIdId(activity, "arrow"));
                    RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
                    overlapOffset=arrowParams.height;
                    // Changing only the width keeps the arrow's height, which was already copied
                    // into overlapOffset.
                    arrowParams.width=rl.getWidth();
                    ForecastPopupView.arrowWidth=arrowParams.width;
                    ForecastPopupView.arrowMargin=1;
                    arrowParams.leftMargin=-(int)screenForecast.scrollView48.getScrollX()+arrowParams.width*x+ForecastPopupView.arrowMargin;
                    arrow.setLayoutParams(arrowParams);
                }
                else
                {
                    // Same alignment for the other case, using the first cell of the 15 row and
                    // scrollView15's scroll offset; cells are assumed equal in width, since only
                    // the first one is measured.
                    RelativeLayout rl=(RelativeLayout)screenForecast.forecast15Layout.findViewById(activity.getResources().getIdentifier("imageView15_0", "id", activity.getPackageName()));
                    ImageView arrow=(ImageView)popup.findViewById(ResourceLookup.getIdId(activity, "arrow"));
                    RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams)arrow.getLayoutParams();
                    overlapOffset=arrowParams.height;
                    arrowParams.width=rl.getWidth();
                    ForecastPopupView.arrowWidth=arrowParams.width;
                    ForecastPopupView.arrowMargin=1;
                    arrowParams.leftMargin=-(int)screenForecast.scrollView15.getScrollX()+arrowParams.width*x+ForecastPopupView.arrowMargin;
                    arrow.setLayoutParams(arrowParams);
                }
            }
        }
        catch (Exception e)
        {

        }

        // Tapping the popup closes both detail popups through their own classes rather than
        // calling hide on this view directly.
        popup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenForecastImage15Detail2.hide();
                ScreenForecastImage48Detail2.hideOnMainThread();
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still receives
        // its tap.
        popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Added before its layout params are changed so that getLayoutParams returns the
        // container's params; alpha 0 keeps it invisible through the 110 ms start delay, and hide
        // treats alpha 0 as a popup that has not yet appeared and removes it without animating.
        container.addView(popup);
        popup.setAlpha(0);

        RelativeLayout.LayoutParams popupLayoutParams = (RelativeLayout.LayoutParams)popup.getLayoutParams();
        // Screen size comes from the default display of the window manager, not from the
        // container's size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Height is a fixed fraction of the screen width so the popup keeps its proportions on any
        // device. Example: 1080 px wide gives (int)(1080 × 0.62104446) = 670 px.
        popupLayoutParams.height = (int)(displayMetrics.widthPixels * 0.62104446f);

        // The up and down views must sit inside LinearLayouts and rld inside a RelativeLayout for
        // these casts; their .height fields are layout-param heights, not measured sizes.
        LinearLayout.LayoutParams forecastUpLaypoutParams = (LinearLayout.LayoutParams)forecastUpLayout.getLayoutParams();
        LinearLayout.LayoutParams forecastDownLaypoutParams = (LinearLayout.LayoutParams)forecastDownLayout.getLayoutParams();
        RelativeLayout.LayoutParams rlddLaypoutParams = (RelativeLayout.LayoutParams)rldd.getLayoutParams();

        // fullMargin is the resting margin the popup ends at; startMargin is where the slide
        // begins, equal to fullMargin below API 23, where only the fade runs.
        float fullMargin;
        float startMargin;
        if (isDaily) {
            // Daily popups hang from the container's bottom edge. The resting bottom margin adds
            // the layout-param heights of forecast_down and rld, 2 dp, and the measured height of
            // forecast_down (the same view looked up again), placing the popup above that block.
            popupLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            fullMargin = forecastDownLaypoutParams.height + rlddLaypoutParams.height;
            RelativeLayout downLayout=(RelativeLayout)container.findViewById(ResourceLookup.getIdId("forecast_down"));
            fullMargin += (int)DeviceUtils.dpToPx(activity,2);
            fullMargin += downLayout.getHeight();
            // On API 23 and later the popup starts popupHeight / bottomOffsetDivisor lower and
            // rises into place. Example: fullMargin 900, height 670 gives a start of 900 − 111.67
            // = 788.33, stored as 788.
            if (Build.VERSION.SDK_INT>=23)
                startMargin = fullMargin - popupLayoutParams.height / bottomOffsetDivisor;
            else
                startMargin = fullMargin;
            popupLayoutParams.bottomMargin = (int)startMargin;
        }
        else {
            // Other popups hang from the top edge, with a top margin built from views above the
            // tapped row.
            popupLayoutParams.addRule(ALIGN_PARENT_TOP);
            // A missing header height (0) is replaced by the popup's own height, which the formula
            // below then cancels out against the subtracted popup height.
            if (ForecastPopupView.headerHeight==0)
                ForecastPopupView.headerHeight=popupLayoutParams.height;
            // forecastAll is looked up on the activity, not in the chosen container, and its
            // on-screen y position is added to the margin.
            RelativeLayout alll = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId("forecastAll"));
            int[] location = new int[2];
            alll.getLocationOnScreen(location);
            // Resting top margin: forecast_up's param height plus headerHeight, minus popup
            // height, plus the arrow height, the screen y of forecastAll, the measured height of
            // ScreenForecast's own forecastUpLayout and 1 dp. Example with all pixels: 100 + 120 −
            // 670 + 30 + 60 + 200 + 3 = −157.
            fullMargin = forecastUpLaypoutParams.height + ForecastPopupView.headerHeight - popupLayoutParams.height + overlapOffset + location[1]
                    + ScreenForecast.get().forecastUpLayout.getHeight() + (int)DeviceUtils.dpToPx(activity,1);
            // On API 23 and later the top-aligned popup starts popupHeight / topOffsetDivisor
            // higher and drops into place during the animation.
            if (Build.VERSION.SDK_INT >= 23)
                startMargin = fullMargin - popupLayoutParams.height / topOffsetDivisor;
            else
                startMargin = fullMargin;
            popupLayoutParams.topMargin = (int)startMargin;
        }

        ((ForecastPopupView) popup).onShown();

        // Slide the popup from its start margin to the full margin while fading it in
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // Copies into finals because the anonymous listeners below can only capture effectively
        // final locals.
        final float finalFullMargin = fullMargin;
        final float finalStartMargin = startMargin;
        // At the end the margin is forced to exactly fullMargin (the expression with 1f reduces to
        // it) and alpha to 1, so a skipped last frame cannot leave the popup short; onDone runs
        // only if nothing before it throws, since exceptions here are swallowed.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)popup.getLayoutParams();

                    if (isDaily)
                        p.bottomMargin = (int)((finalFullMargin - finalStartMargin) * 1f + finalStartMargin);
                    else
                        p.topMargin = (int)((finalFullMargin - finalStartMargin) * 1f + finalStartMargin);

                    popup.setAlpha(1);
                    popup.requestLayout();
                    if (onDone != null) onDone.run();
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }
            }
        });
        // Each frame interpolates linearly between start and full margin and squares the fraction
        // for alpha, so the popup moves early but becomes visible late. Example: val 0.5, start
        // 788, full 900 gives a margin of 844 and alpha 0.25.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)popup.getLayoutParams();

                    Float val = (Float)animation.getAnimatedValue();

                    if (isDaily)
                        p.bottomMargin = (int)((finalFullMargin - finalStartMargin) * val + finalStartMargin);
                    else
                        p.topMargin = (int)((finalFullMargin - finalStartMargin) * val + finalStartMargin);

                    popup.setAlpha(val * val);
                    popup.requestLayout();

                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }
            }
        });
        // Duration is the base 100 ms passed through AppSettings.animatedDelay; the 110 ms start
        // delay keeps the popup at alpha 0, so a hide within that window removes it at once.
        animator.setDuration(AppSettings.animatedDelay(baseDuration));
        animator.setStartDelay(110);
        animator.start();
    }

    /**
     * Returns a duration of 100 ms per unit of |value|, clamped to 150–500 ms, and as a side
     * effect puts a FastOutSlowIn interpolator on the animator. The duration is not applied, so
     * the caller must pass the result to setDuration. Examples: 1 gives 150, 3 gives 300, −7 gives
     * 500.
     */
    public static int applyDuration(ValueAnimator animator, int value) {
        final int minDuration = 150;
        final int maxDuration = 500;

        int result = Math.abs(value) * 100;

        if (result < minDuration) result = minDuration;
        if (result > maxDuration) result = maxDuration;

        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        return result;
    }

    /**
     * Fades the popup out while sliding it back by the entrance distance, then removes it from its
     * parent and runs onDone. The listeners are cleared first so taps during the fade do nothing.
     * A null popup throws on the first call and is swallowed by the outer catch, so nothing
     * happens and onDone is not run.
     */
    public static void hide(final Runnable onDone, final ForecastPopupView popup) {
        try {
            popup.setOnClickListener(null);
            popup.setOnTouchListener(null);

            // Created before the alpha check but only started in the fading branch; it runs from 1
            // down to 0, so formulas below see val falling.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);

            // Alpha 0 means the entrance has not drawn a frame yet, so the view is detached at
            // once; onDone runs only when there was a parent to remove it from, so an
            // already-detached popup never calls back.
            if (popup.getAlpha() == 0) {
                ViewManager p = (ViewManager)popup.getParent();

                if (p != null) {
                    p.removeView(popup);
                    if (onDone != null) onDone.run();
                }
            } else {
                // Removal and onDone wait for the fade to end; a popup that lost its parent
                // meanwhile is not removed again and onDone is skipped.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            if (popup != null) {
                                ViewManager p = (ViewManager)popup.getParent();

                                if (p != null) {
                                    p.removeView(popup);
                                    if (onDone != null) onDone.run();
                                }
                            }
                        } catch (Exception e) {

                        } catch (OutOfMemoryError e) {
                        }
                    }
                });
                // The anchor edge is inferred from the margins show set: a nonzero top margin
                // means top-aligned, anything else is treated as bottom-aligned, so a top-aligned
                // popup whose margin is exactly 0 is animated as if bottom-aligned.
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)popup.getLayoutParams();

                boolean top;
                float finalFullMargin;

                if (p.topMargin != 0) {
                    top = true;
                    finalFullMargin = p.topMargin;
                } else {
                    top = false;
                    finalFullMargin = p.bottomMargin;
                }

                // Slide distance: below API 23 it stays 0 and the popup only fades, matching show,
                // where start and full margins are equal on those versions.
                float step = 0;

                // Uses the current height from the layout params with the same divisor show used,
                // so the popup retreats by the distance it came in.
                if (Build.VERSION.SDK_INT>=23)
                    step = top ? p.height / topOffsetDivisor : p.height / bottomOffsetDivisor;

                final boolean finalTop = top;
                final float finalStep = step;

                // As val falls from 1 to 0 the margin goes from fullMargin to fullMargin − step.
                // Example: full 900, step 111.67, val 0.5 gives (int)(900 − 55.8) = 844; alpha is
                // val², 0.25.
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)popup.getLayoutParams();

                            Float val = (Float)animation.getAnimatedValue();

                            int diff = (int)(finalFullMargin - finalStep * (1 - val));

                            if (finalTop)
                                p.topMargin = diff;
                            else
                                p.bottomMargin = diff;

                            popup.setAlpha(val * val);
                            popup.requestLayout();

                        } catch (Exception e) {
                            // Frame errors are logged with the message text and the animation
                            // carries on with the next frame.
                            Log2.log("sss e:" +  e.getMessage());
                        } catch (OutOfMemoryError e) {
                            Log2.log("sss e:" +  e.getMessage());
                        }
                    }
                });
                // Same duration and start delay as show, so the exit takes as long as the
                // entrance.
                animator.setDuration(AppSettings.animatedDelay(baseDuration));
                animator.setStartDelay(110);
                animator.start();
            }
        } catch (Exception e) {

        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Pure lookups from an integer index to a color or a drawable resource id, shared by both card
     * renderers.
     */
    public static class IndexStyles {
        /**
         * Kp 0–3 gives the first color, 4 the second, and every other value, including negatives
         * and anything above 4, the last. Example: 5 or −1 both fall to the default.
         */
        public static int kpColor(int kp) {
            switch (kp) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return Color.parseColor("#1f9200");
                case 4:
                    return Color.parseColor("#f19900");
                default:
                    return Color.parseColor("#920000");
            }
        }

        /**
         * Full-size variant; same as calling the two-argument form with small false.
         */
        public static int kpBarBeginRes (int kp) {
            return kpBarBeginRes(kp, false);
        }

        /**
         * Picks the Kp marker drawable by name with the same bands as kpColor; small appends "_2"
         * to the name. Example: kp 2 with small true asks for "info_kp_bar_beg_g_2". The id comes
         * from ResourceLookup, so a missing name is handled there.
         */
        public static int kpBarBeginRes (int kp, boolean small) {
            switch (kp) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    return ResourceLookup.getDrawableId("info_kp_bar_beg_g" + (small ? "_2" : ""));
                }
                case 4: {
                    return ResourceLookup.getDrawableId("info_kp_bar_beg_y" + (small ? "_2" : ""));
                }
                default:
                    return ResourceLookup.getDrawableId("info_kp_bar_beg_r" + (small ? "_2" : ""));
            }
        }

        /**
         * Full-size variant of the UV marker lookup.
         */
        public static int uvBarBeginRes (int uv) {
            return uvBarBeginRes (uv, false);
        }

        /**
         * UV bands: 0–2, 3–5, 6–7, 8–10, and the default for 11 and above or negatives. Example:
         * uv 7 asks for "info_uv_bar_beg_o", or "info_uv_bar_beg_o_2" when small.
         */
        public static int uvBarBeginRes (int uv, boolean small) {
            switch (uv) {
                case 0:
                case 1:
                case 2: {
                    return ResourceLookup.getDrawableId("info_uv_bar_beg_g" + (small ? "_2" : ""));
                }
                case 3:
                case 4:
                case 5: {
                    return ResourceLookup.getDrawableId("info_uv_bar_beg_y" + (small ? "_2" : ""));
                }
                case 6:
                case 7: {
                    return ResourceLookup.getDrawableId("info_uv_bar_beg_o" + (small ? "_2" : ""));
                }
                case 8:
                case 9:
                case 10: {
                    return ResourceLookup.getDrawableId("info_uv_bar_beg_r" + (small ? "_2" : ""));
                }
                default: {
                    return ResourceLookup.getDrawableId("info_uv_bar_beg_p" + (small ? "_2" : ""));
                }
            }
        }

        /**
         * Air index bands: 0–50, 51–100, 101–150, 151–200, 201–300 and 301 upward, each with its
         * own color; negatives reach the final fallback, which is the same color as the first
         * band. Example: 120 lands in the third band.
         */
        public static int airQualityColor(int airIndex) {
            return (airIndex >= 0 && airIndex < 51) ? Color.parseColor("#289500") :
                    (airIndex >= 51 && airIndex < 101) ? Color.parseColor("#F7E400") :
                            (airIndex >= 101 && airIndex < 151) ? Color.parseColor("#F85900") :
                                    (airIndex >= 151 && airIndex < 201) ? Color.parseColor("#D80010") :
                                            (airIndex >= 201 && airIndex < 301) ? Color.parseColor("#6B49C8") :
                                                    (airIndex >= 301) ? Color.parseColor("#830000") :
                                                            Color.parseColor("#289500");
        }
    }

    /**
     * Both card methods draw into one coordinate space whose width is 1080 × density, with every
     * position and size written as a number times density, and both use the same grid: wind and
     * description on top, four tiles, then two rows of bars.
     */
    public static class InfoCardRenderer {

        /**
         * Draws text left-aligned in a box 36 × density from the left and 158 × density high,
         * vertically centred, wrapping at width + 20 × density and cut down to at most three
         * lines. The caller's paint is copied into a TextPaint, so its typeface, size and color
         * are used.
         */
        static void drawWrappedText(String text, Canvas can, int width, float density, Paint mPaint) {

            TextPaint textPaint = new TextPaint(mPaint);

            // The integer division in the translate below centres the text in whole pixels.
            // Example with density 3: box 474 px, text 300 px high gives an offset of 87 px.
            int targetWidth = (int)(width + 20 * density);
            int targetHeight = (int)(158 * density);

            StaticLayout olLayout = new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);

            // Cut the text word by word until it fits into three lines
            while (olLayout.getLineCount() > 3) {
                // Each pass strips the previous " ..." and cuts back to the last space, keeping
                // it, before adding "...". Example: "a b c d" becomes "a b c ..." then "a b ...".
                // Text with no space becomes "..." and fits on one line, which ends the loop.
                text = text.replace(" ...",  "");
                text = text.substring(0, text.lastIndexOf(" ") + 1) + "...";
                olLayout = new StaticLayout(text, textPaint, targetWidth, Layout.Alignment.ALIGN_NORMAL, 0.9f, 1.0f, false);
            }

            int textHeight = olLayout.getHeight();

            // The translate is wrapped in save and restore so the caller's canvas transform is
            // unchanged afterwards.
            can.save();
            can.translate(36 * density, (targetHeight - textHeight) / 2);
            olLayout.draw(can);
            can.restore();
        }

        /**
         * Draws entry pos of the city's getForecast48() list; a null entry draws nothing. The
         * card's drawables come from DeviceUtils.getIconDrawable by resource id; the four tiles
         * are comfort, humidity, dew point and visibility. The canvas is expected to be
         * untransformed, since every position is absolute.
         */
        public static void drawDailyCard (Canvas canvas2, Context context, CityData city, int pos, float density) {
            HashMap<String, String> dayForcast = city.getForecast48().get(pos);
            if (dayForcast != null) {

                Typeface tfRegular = FontProvider.getRegularFont(context);
                Typeface tfLight = FontProvider.getLightFont(context);
                // The variable called tfMedium holds the bold font from FontProvider.
                Typeface tfMedium = FontProvider.getBoldFont(context);

                // Card width; the wind block, description width and tile spacing are all measured
                // from this right edge.
                float baseOffsetX = 1080 * density;

                // The wind drawable is chosen from info_wind_0 upward, with values above 12
                // clamped to 12 so the name always has a matching resource in that range.
                int windType = WeatherDisplay.hourlyWindSpeedValue(context, city, pos);
                if (windType > 12) windType = 12;
                int windIconId = ResourceLookup.getDrawableId(context, "info_wind_" + windType);

                float windOffsetX = 976 * density;
                float windOffsetY = 74 * density;
                float windSize = 97 * density;
                float windSizeOffsetHalf = windSize / 2;

                int windDir;
                String windDirString = dayForcast.get("wind_dir");

                // The arrow is turned by the entry's wind_dir plus 180 degrees; a missing key
                // gives no rotation, and a non-numeric value throws. Example: 90 gives 270.
                if (windDirString != null) windDir = Integer.parseInt(windDirString) + 180;
                else windDir = 0;

                // Moving the origin to the icon centre and drawing with bounds centred on it makes
                // the rotation spin the icon in place; the rotate and translate are then undone in
                // reverse order so later drawing is not turned.
                canvas2.translate(windOffsetX, windOffsetY);
                canvas2.rotate(windDir);
                Drawable windDrawable = DeviceUtils.getIconDrawable(windIconId, context);

                if (windDrawable != null) {
                    windDrawable.setBounds((int)-windSizeOffsetHalf, (int)-windSizeOffsetHalf, (int)windSizeOffsetHalf, (int)windSizeOffsetHalf);
                    windDrawable.draw(canvas2);
                }
                canvas2.rotate(-windDir);
                canvas2.translate(-windOffsetX, -windOffsetY);

                int resId = ResourceLookup.getDrawableId(context, "sqr");

                // Tiles are 234 × 214 (times density). Centre spacing is (1080 − 2 × 34 − 4 × 234)
                // / 3 + 234 = 259.33, the first centre sits at x 151, y 258, so centres fall at
                // 151, 410.3, 669.7 and 929, and the last tile's right edge is at 1046, leaving 34
                // at each side.
                float parameterBaseIconWidth = 234 * density;
                float parameterBaseIconWidthHalf = parameterBaseIconWidth / 2;
                float parameterBaseIconHeightHalf = 214 * density / 2;
                float parameterIconSizeHalf = 60 * density / 2;
                float parameterIconOffsetY = 57 * density;
                float parameterParamTextOffsetY = -11 * density;
                float parameterValueTextOffsetY = 28 * density;
                float paramterBetweenParams = 36 * density - 2 * density;
                float parameterBetweenParamsOffset = (baseOffsetX - paramterBetweenParams - paramterBetweenParams - parameterBaseIconWidth - parameterBaseIconWidth - parameterBaseIconWidth - parameterBaseIconWidth)/3 + parameterBaseIconWidth;
                float parameterFirstOffsetX = 36 * density + parameterBaseIconWidthHalf - 2 * density;
                float parameterFirstOffsetY = 153 * density + parameterBaseIconHeightHalf - 2 * density;

                Drawable baseDrawable = DeviceUtils.getIconDrawable(resId, context);

                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.clearShadowLayer();

                Rect bounds = new Rect();

                // Without the base tile none of the four tiles is drawn, but the wind text,
                // description and bars below still are.
                if (baseDrawable != null) {

                    {
                        // The feels-like tile is picked by thresholds on the numeric comfort
                        // value: above 37, 30, 23, 15, −10, −17, −24, −31, else the coldest.
                        // Example: 20 selects "sqr_temp_p_15", −12 selects "sqr_temp_m_10".
                        String comfortT = WeatherFormatter.TemperatureFormatter.formatTemperatureValue(dayForcast.get("comfort"), true);
                        Drawable feelsLikeDrawable;

                        if (!DeviceUtils.isEmptyValue(comfortT)) {
                            int comfortValue = Integer.parseInt(comfortT);

                            feelsLikeDrawable = DeviceUtils.getIconDrawable(comfortValue > 37 ? ResourceLookup.getDrawableId(context, "sqr_temp_p_37") :
                                    comfortValue > 30 ? ResourceLookup.getDrawableId(context, "sqr_temp_p_30") :
                                            comfortValue > 23 ? ResourceLookup.getDrawableId(context, "sqr_temp_p_23") :
                                                    comfortValue > 15 ? ResourceLookup.getDrawableId(context, "sqr_temp_p_15") :
                                                            comfortValue > -10 ? ResourceLookup.getDrawableId(context, "sqr_temp_0") :
                                                                    comfortValue > -17 ? ResourceLookup.getDrawableId(context, "sqr_temp_m_10") :
                                                                            comfortValue > -24 ? ResourceLookup.getDrawableId(context, "sqr_temp_m_17") :
                                                                                    comfortValue > -31 ? ResourceLookup.getDrawableId(context, "sqr_temp_m_24") :
                                                                                            ResourceLookup.getDrawableId(context, "sqr_temp_m_31"), context);
                        } else {
                            feelsLikeDrawable = baseDrawable;
                        }

                        // If the banded drawable could not be loaded, the plain tile is drawn in
                        // its place.
                        if (feelsLikeDrawable == null) feelsLikeDrawable = baseDrawable;

                        // Pattern for every tile: move the origin to the tile centre, draw with
                        // bounds centred on it, then move back so later coordinates stay absolute.
                        canvas2.translate(parameterFirstOffsetX, parameterFirstOffsetY);
                        feelsLikeDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        feelsLikeDrawable.draw(canvas2);
                        canvas2.translate(-parameterFirstOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_comfort"), context);
                        if (parameterIcon != null) {
                            // The parameter icon is 60 square, centred 57 above the tile centre.
                            canvas2.translate(parameterFirstOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-parameterFirstOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        // Subtracting bounds.top (negative for glyphs above the baseline) places
                        // the label's top edge exactly 11 above the tile centre, whatever the
                        // font's ascent.
                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, parameterFirstOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // The value is centred horizontally with its top edge 28 below the tile
                        // centre, by the same bounds.top method.
                        String parameterValue2 = WeatherFormatter.TemperatureFormatter.formatTemperature(dayForcast.get("comfort"), context);
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(64 * density);
                        mPaint.setColor(Color.BLACK);
                        mPaint.getTextBounds(parameterValue2, 0, parameterValue2.length(), bounds);
                        canvas2.drawText(parameterValue2, parameterFirstOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);

                        // The degree sign starts half the value's width plus 4 right of centre, so
                        // it sits just after the centred number; it is measured on its own, so its
                        // top edge lines up with the value's top. Example at density 1: a value
                        // 100 wide puts the sign at centre + 54.
                        float startOffset = bounds.width() / 2f + 4 * density;

                        String parameterPostfix2 = "°";
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.getTextBounds(parameterPostfix2, 0, parameterPostfix2.length(), bounds);
                        canvas2.drawText(parameterPostfix2, startOffset + parameterFirstOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);
                    }

                    // Each following tile centre is one spacing step further right than the
                    // previous one.
                    float humidityOffsetX = parameterFirstOffsetX + parameterBetweenParamsOffset;

                    {
                        canvas2.translate(humidityOffsetX, parameterFirstOffsetY);
                        baseDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        baseDrawable.draw(canvas2);
                        canvas2.translate(-humidityOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_hum"), context);
                        if (parameterIcon != null) {
                            canvas2.translate(humidityOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-humidityOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_humidity")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, humidityOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // Humidity is shown as the raw entry text followed by "%", without a unit
                        // formatter.
                        String parameterValue2 = dayForcast.get("humidity") + "%";
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(64 * density);
                        mPaint.setColor(Color.BLACK);
                        mPaint.getTextBounds(parameterValue2, 0, parameterValue2.length(), bounds);
                        canvas2.drawText(parameterValue2, humidityOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);
                    }

                    float dewPointOffsetX = humidityOffsetX + parameterBetweenParamsOffset;

                    {
                        canvas2.translate(dewPointOffsetX, parameterFirstOffsetY);
                        baseDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        baseDrawable.draw(canvas2);
                        canvas2.translate(-dewPointOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_point"), context);
                        if (parameterIcon != null) {
                            canvas2.translate(dewPointOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-dewPointOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_dewpoint")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, dewPointOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // Dew point uses the same formatter and degree-sign placement as the
                        // comfort tile, on the plain base tile.
                        String parameterValue2 = WeatherFormatter.TemperatureFormatter.formatTemperature(dayForcast.get("dew_point"), context);
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(64 * density);
                        mPaint.setColor(Color.BLACK);
                        mPaint.getTextBounds(parameterValue2, 0, parameterValue2.length(), bounds);
                        canvas2.drawText(parameterValue2, dewPointOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);

                        float startOffset2 = bounds.width() / 2f + 4 * density;

                        String parameterPostfix2 = "°";
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.getTextBounds(parameterPostfix2, 0, parameterPostfix2.length(), bounds);
                        canvas2.drawText(parameterPostfix2, startOffset2 + dewPointOffsetX, parameterValueTextOffsetY + parameterFirstOffsetY - bounds.top, mPaint);
                    }

                    float visibilityOffsetX = dewPointOffsetX + parameterBetweenParamsOffset;

                    {
                        // The visibility tile is chosen from the value in metres: above 8000,
                        // 6000, 4000, 2000, 1000, 500, 200, else the lowest. Example: 3500 selects
                        // "sqr_vis_2".
                        String visibility = WeatherFormatter.formatDistanceInMetres(dayForcast.get("visibility"), context);
                        Drawable visibilityDrawable;

                        if (!DeviceUtils.isEmptyValue(visibility)) {
                            int visibilityValue = Integer.parseInt(visibility);

                            visibilityDrawable = DeviceUtils.getIconDrawable(visibilityValue > 8000 ? ResourceLookup.getDrawableId(context, "sqr_vis_8") :
                                    visibilityValue > 6000 ? ResourceLookup.getDrawableId(context, "sqr_vis_6") :
                                            visibilityValue > 4000 ? ResourceLookup.getDrawableId(context, "sqr_vis_4") :
                                                    visibilityValue > 2000 ? ResourceLookup.getDrawableId(context, "sqr_vis_2") :
                                                            visibilityValue > 1000 ? ResourceLookup.getDrawableId(context, "sqr_vis_1") :
                                                                    visibilityValue > 500 ? ResourceLookup.getDrawableId(context, "sqr_vis_0_5") :
                                                                            visibilityValue > 200 ? ResourceLookup.getDrawableId(context, "sqr_vis_0_2") :
                                                                                    ResourceLookup.getDrawableId(context, "sqr_vis_0"), context);
                        } else {
                            visibilityDrawable = baseDrawable;
                        }

                        // baseDrawable now points at the visibility tile; nothing later in this
                        // method draws baseDrawable again.
                        if (visibilityDrawable != null) baseDrawable = visibilityDrawable;

                        canvas2.translate(visibilityOffsetX, parameterFirstOffsetY);
                        baseDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        baseDrawable.draw(canvas2);
                        canvas2.translate(-visibilityOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_vis"), context);
                        if (parameterIcon != null) {
                            canvas2.translate(visibilityOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-visibilityOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_visibility")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, visibilityOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // Value and unit are drawn as separate strings at different sizes on one
                        // baseline, textBaseOffset below the tile centre.
                        String postfix = WeatherFormatter.formatDistanceCompact(dayForcast.get("visibility"), context);

                        String parameterPostfix22 = WeatherFormatter.getDistanceUnitLabel(context);

                        mPaint.setTypeface(tfLight);
                        mPaint.setColor(Color.BLACK);

                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(postfix, 0, postfix.length(), bounds);
                        float sz = bounds.width();

                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(parameterPostfix22, 0, parameterPostfix22.length(), bounds);

                        // Value and unit are centred together under the tile
                        float startOffset2 = (sz + bounds.width() + 10 * density) / 2;

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(postfix, 0, postfix.length(), bounds);
                        // Subtracting bounds.left (and bounds.right for the unit) aligns the ink
                        // edges rather than the pen origin, so glyph side bearings do not shift
                        // the pair off centre.
                        canvas2.drawText(postfix, visibilityOffsetX - startOffset2 - bounds.left, textBaseOffset * density + parameterFirstOffsetY, mPaint);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(parameterPostfix22, 0, parameterPostfix22.length(), bounds);
                        canvas2.drawText(parameterPostfix22, visibilityOffsetX + startOffset2 - bounds.right, textBaseOffset * density + parameterFirstOffsetY, mPaint);
                    }
                }

                // The wind block is 56 + 97 + 37 = 190 wide, which leaves 1080 − 36 − 190 = 854
                // for the description and the wind texts.
                float windBlockWidth = 56 * density + windSize + 37 * density;
                float descriptionMaxWidth = baseOffsetX - 36 * density - windBlockWidth;

                String wtext = "" + context.getResources().getString(ResourceLookup.getStringId("key_Wind")).toUpperCase();
                String wtextShort = "" + org.apache.commons.lang3.StringUtils.capitalize(dayForcast.get("wind_short")).toUpperCase();
                String wtextSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(dayForcast.get("wind_speed"), context);

                float baseLengthCommon;
                // Wind texts are drawn only for a real speed; null, empty or "-" skip them, and
                // "--" also reserves no width, so in those cases the description gets the full
                // 854.
                if (wtextSpeed != null && !wtextSpeed.equalsIgnoreCase("") && !wtextSpeed.equalsIgnoreCase("-")) {
                    if (wtextSpeed.equalsIgnoreCase("--")) {
                        baseLengthCommon = 0;
                    } else {
                        // Speed plus unit at size 52 in the wind-type color, right-aligned so its
                        // ink ends at x 1080 − 190 = 890, with its top at 74.
                        String symbol1 = wtextSpeed + " " + WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(context, false);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(WeatherFormatter.WindFormatter.getWindColor(windType));
                        mPaint.getTextBounds(symbol1, 0, symbol1.length(), bounds);

                        float speedWidth = bounds.width();
                        canvas2.drawText(symbol1, baseOffsetX - windBlockWidth - bounds.right, 74 * density - bounds.top, mPaint);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfMedium);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#ff000000"));
                        // The wind_short text, capitalised and upper-cased, goes bold at size 28
                        // on the upper line, right-aligned to the same x 890 with its top at 33.
                        mPaint.getTextBounds(wtextShort, 0, wtextShort.length(), bounds);

                        // The reserved width takes the wider of the speed line and the wind_short
                        // line, since the two are stacked right-aligned.
                        float maxWidth = speedWidth < bounds.width() ? bounds.width() : speedWidth;
                        int off2 = bounds.width();
                        canvas2.drawText(wtextShort, baseOffsetX - windBlockWidth - bounds.right, 33 * density - bounds.top, mPaint);

                        // The width of an "O" at the current size is used as the gap between the
                        // wind_short text and the WIND label drawn to its left.
                        mPaint.getTextBounds("O", 0, "O".length(), bounds);
                        off2 += bounds.width();

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(wtext, 0, wtext.length(), bounds);
                        canvas2.drawText(wtext, baseOffsetX - windBlockWidth - off2 - bounds.right, 33 * density - bounds.top, mPaint);

                        // Reserved width is the widest wind line plus the label's width; the gap
                        // itself is not counted here, but 20 is added below when anything is
                        // reserved.
                        baseLengthCommon = maxWidth + bounds.width();
                    }
                } else {
                    baseLengthCommon = 0;
                }

                // Example at density 1: 200 reserved leaves 854 − 220 = 634 for the description;
                // drawWrappedText then adds 20 more to its wrap width.
                float dwt = descriptionMaxWidth - (baseLengthCommon > 0 ? baseLengthCommon + 20 * density : baseLengthCommon);

                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTypeface(tfRegular);
                mPaint.setTextSize(40 * density);
                mPaint.setColor(Color.BLACK);
                // The description's first letter is capitalised, and it is drawn at size 40 in
                // black within at most three lines.
                drawWrappedText(org.apache.commons.lang3.StringUtils.capitalize(dayForcast.get("description")), canvas2, (int)dwt, density, mPaint);

                // Every index bar is 490 wide and 6 high; the UV, Kp, sun and air blocks share
                // these sizes.
                float iconWidth = 490 * density;
                float iconWidthHalf = iconWidth/2;
                float iconHeightHalf = 6 * density / 2;

                {
                    // UV block: label baseline at y 433 from x 36, bar centred 42 below that
                    // baseline, marker 62 wide and 56 high.
                    float iconSize = 62 * density;
                    float iconSizeHalf = iconSize/2;
                    float iconHeightOffsetHalf = 56 * density / 2;
                    float iconWidthOffset = 36 * density;
                    float iconPosY = 433 * density;

                    String parameterValue = dayForcast.get("uv_index");

                    Drawable barDrawable = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_uv_bar"), context);
                    if (barDrawable != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 42 * density + iconPosY);
                        barDrawable.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        barDrawable.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(42 * density + iconPosY));
                    }

                    String paramName = context.getResources().getString(ResourceLookup.getStringId(context, "key_UV")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(paramName, 0, paramName.length(), bounds);
                    // Unlike the tiles, these labels are positioned by baseline, with bounds.left
                    // subtracted so the ink starts exactly at x 36.
                    canvas2.drawText(paramName, iconWidthOffset - bounds.left, iconPosY, mPaint);
                    float iconWidthOffset22 = bounds.width();

                    // With no UV value a grey "--" follows the label after a gap of 8 and no
                    // marker is drawn.
                    if (DeviceUtils.isEmptyValue(parameterValue)) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, iconWidthOffset - bounds.left + iconWidthOffset22 + 8 * density, 0 * density + iconPosY, mPaint);
                    } else {
                        // Spaces are removed before parsing and color lookup, but the drawn text
                        // keeps the original string.
                        String uvValue = parameterValue.replace(" ", "");
                        int paramIntValue = Integer.parseInt(uvValue);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(WeatherWidgetRenderer.UvBlock.uvColor(uvValue));
                        mPaint.getTextBounds(parameterValue, 0, parameterValue.length(), bounds);
                        canvas2.drawText(parameterValue, iconWidthOffset22 + (iconWidthOffset - bounds.left) + 20 * density, 0 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DeviceUtils.getIconDrawable(IndexStyles.uvBarBeginRes(paramIntValue), context);

                        // The marker position is capped at an index of 11
                        float offset = (paramIntValue > 11 ? 11 : paramIntValue) * (iconWidth - iconSize) / 11 + iconWidthOffset + iconSizeHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 42 * density + iconPosY);
                            barDrawable2.setBounds((int)-iconSizeHalf, (int)-iconHeightOffsetHalf, (int)iconSizeHalf, (int)iconHeightOffsetHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(42 * density + iconPosY));
                        }
                    }
                }

                {
                    // Kp block: same bar size, placed from x 556 on the same baselines as UV, with
                    // a marker 52 wide and 56 high.
                    float kpIconWidth = 52 * density;
                    float kpIconWidthHalf = kpIconWidth / 2;
                    float kpIconHeightHalf = 56 * density / 2;
                    float kpIconWidthOffset = 556 * density;
                    float iconPosY = 433 * density;

                    Drawable barDrawable = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_kp_bar"), context);
                    if (barDrawable != null) {
                        canvas2.translate(kpIconWidthOffset + iconWidthHalf, 42 * density + iconPosY);
                        barDrawable.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        barDrawable.draw(canvas2);
                        canvas2.translate(-(kpIconWidthOffset + iconWidthHalf), -(42 * density + iconPosY));
                    }

                    String paramName = context.getResources().getString(ResourceLookup.getStringId(context, "key_magnet")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(paramName, 0, paramName.length(), bounds);
                    canvas2.drawText(paramName, kpIconWidthOffset - bounds.left, iconPosY, mPaint);
                    float kpIconWidthOffset22 = bounds.width();

                    String parameterValue = dayForcast.get("geomag");

                    // Kp counts as present unless it is null, empty, "-" or "--"; the number is
                    // parsed with spaces removed.
                    if (parameterValue != null && !parameterValue.equalsIgnoreCase("") && !parameterValue.equalsIgnoreCase("-") && !parameterValue.equalsIgnoreCase("--")) {
                        int paramIntValue = Integer.parseInt(parameterValue.replace(" ", ""));

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(IndexStyles.kpColor(paramIntValue));
                        mPaint.getTextBounds(parameterValue, 0, parameterValue.length(), bounds);
                        canvas2.drawText(parameterValue, kpIconWidthOffset22 + (kpIconWidthOffset - bounds.left) + 20 * density, 0 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DeviceUtils.getIconDrawable(IndexStyles.kpBarBeginRes(paramIntValue), context);

                        // The marker position is capped at Kp 9. Example: 4 gives 4 × 438 / 9 +
                        // 556 + 26 = 776.7; 9 puts the marker's right edge at 556 + 490 = 1046.
                        float offset = (paramIntValue > 9 ? 9 : paramIntValue) * (iconWidth - kpIconWidth) / 9 + kpIconWidthOffset + kpIconWidthHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 42 * density + iconPosY);
                            barDrawable2.setBounds((int)-kpIconWidthHalf, (int)-kpIconHeightHalf, (int)kpIconWidthHalf, (int)kpIconHeightHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(42 * density + iconPosY));
                        }
                    } else {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, kpIconWidthOffset - bounds.left + kpIconWidthOffset22 + 8 * density, 0 * density + iconPosY, mPaint);
                    }
                }

                {
                    // Sun block: label baseline at y 542 from x 36; the sun bar, day icon and day
                    // length are all centred at x 36 + 245 = 281.
                    float iconWidthOffset = 36 * density;
                    float iconPosY = 542 * density;

                    String timeOffset = null;
                    String sunrise = null;
                    String sunset = null;

                    // Sunrise and sunset are computed only when the city has both coordinates;
                    // otherwise they stay null and the blocks below end in their catch clauses,
                    // which show "--" with an empty suffix.
                    if (city.getLatitude() != null && city.getLongitude() != null) {
                        Calendar today = Calendar.getInstance();
                        String.valueOf(today.getTimeInMillis());
                        timeOffset = city.getLocalTimeOffset(WeatherApp.getCurrentActivity());
                        // The entry's iso8601 time is rewritten with the city's time offset into
                        // the same pattern, parsed back and moved one hour earlier before being
                        // used as the day to compute; if parsing fails, the calendar keeps the
                        // current time.
                        String dd = Clock.formatDayColored("yyyy-MM-dd'T'HH:mm:ss.SSZ", dayForcast.get("iso8601"), timeOffset, 0L, null);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                        try {
                            Date datee = simpleDateFormat.parse(dd);
                            datee.setHours(datee.getHours() - 1);
                            today.setTime(datee);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        DecimalPair coords = new DecimalPair(city.getLatitude(), city.getLongitude());
                        // The calculator works in a zone named "GMT" followed by the city's offset
                        // string, and returns times as "HH:MM" strings, split below.
                        SunCalculator sunCalculator = new SunCalculator(coords, "GMT" + timeOffset);
                        sunrise = sunCalculator.getSunrise(today);
                        sunset = sunCalculator.getSunset(today);
                    }

                    // "99:99" means the sun does not rise or set on that day
                    boolean emptySunSchedule = false;

                    String sunriseTime;
                    String sunriseTimePostfix;

                    try {
                        // The call with false gives the main time text and the call with true the
                        // small text drawn after it; any exception replaces both with "--" and an
                        // empty suffix.
                        sunriseTime = city == null ? "--" : WeatherFormatter.formatTime(sunrise, false, timeOffset, context);
                        sunriseTimePostfix = WeatherFormatter.formatTime(sunrise, true, timeOffset, context);
                        // Either sentinel sets emptySunSchedule, which blanks the day length below
                        // even when the other time is valid.
                        if (sunrise.equalsIgnoreCase("99:99")) {
                            sunriseTimePostfix = "";
                            sunriseTime = "--";
                            emptySunSchedule = true;
                        }
                    }
                    catch (Exception e) {
                        sunriseTimePostfix = "";
                        sunriseTime = "--";
                    }

                    String sunsetTime;
                    String sunsetTimePostfix;

                    try {
                        sunsetTime = city == null ? "--" : WeatherFormatter.formatTime(sunset, false, timeOffset, context);
                        sunsetTimePostfix = WeatherFormatter.formatTime(sunset, true, timeOffset, context);
                        if (sunset.equalsIgnoreCase("99:99")) {
                            sunsetTime = "--";
                            sunsetTimePostfix = "";
                            emptySunSchedule = true;
                        }
                    }
                    catch (Exception e) {
                        sunsetTime = "--";
                        sunsetTimePostfix = "";
                    }

                    // Day length is sunset minus sunrise in minutes, shown as h:mm. Example:
                    // "06:45" (405) and "19:10" (1150) give 745 minutes, "12:25"; 488 minutes
                    // gives "8:08". Any parse failure leaves it empty, and an empty string draws
                    // nothing.
                    String lngHours = "";

                    try {
                        String[] s11 = sunrise.split(":");
                        String[] s22 = sunset.split(":");
                        int s11I = Integer.parseInt(s11[0]) * 60;
                        int s11I22 = Integer.parseInt(s11[1]) + s11I;
                        int s22I = Integer.parseInt(s22[0]) * 60;
                        int s22I22 = Integer.parseInt(s22[1]) + s22I;

                        if (emptySunSchedule) {
                            lngHours = "";
                        } else {
                            int lngH = s22I22 - s11I22;
                            int h = lngH / 60;
                            int m = lngH % 60;
                            lngHours = "" + h + ":" + (m < 10 ? "0" : "") + m;
                        }
                    }
                    catch (Exception e) {

                    }

                    // The sun bar is centred at x 281, 63 below the label baseline.
                    Drawable bar = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_susn_bar"), context);
                    if (bar != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 63 * density + iconPosY);
                        bar.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        bar.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(63 * density + iconPosY));
                    }

                    // The sunrise label uses the bold font at size 24, starting at x 36 on the
                    // block baseline.
                    String srise = context.getResources().getString(ResourceLookup.getStringId(context, "key_sunrise")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(24 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(srise, 0, srise.length(), bounds);
                    canvas2.drawText(srise, iconWidthOffset - bounds.left, iconPosY, mPaint);
                    float ruswdth = bounds.width();

                    // The sunrise time is drawn 50 below the label's baseline at size 36; its
                    // width positions the suffix.
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunriseTime, 0, sunriseTime.length(), bounds);
                    canvas2.drawText(sunriseTime, iconWidthOffset - bounds.left, 50 * density + iconPosY, mPaint);
                    float tmwdth = bounds.width();

                    // The suffix is drawn at size 18 just right of the time with a gap of 4, on a
                    // baseline 13 higher than the time's.
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(18 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunriseTimePostfix, 0, sunriseTimePostfix.length(), bounds);
                    canvas2.drawText(sunriseTimePostfix, tmwdth + (iconWidthOffset - bounds.left) + 4 * density, 37 * density + iconPosY, mPaint);
                    float tmpstf = bounds.width();

                    // The day icon is 281 × 76, centred on the bar's centre x and 16 below the
                    // label baseline.
                    Drawable dayDrawable = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_day"), context);
                    if (dayDrawable != null) {
                        float iconWidth2 = 281 * density / 2;
                        float iconHeight2 = 76 * density / 2;
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 16 * density + iconPosY);
                        dayDrawable.setBounds((int)-iconWidth2, (int)-iconHeight2, (int)iconWidth2, (int)iconHeight2);
                        dayDrawable.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(16 * density + iconPosY));
                    }

                    // The day length is centred under the day icon at x 281 on the time baseline.
                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(lngHours, 0, lngHours.length(), bounds);
                    canvas2.drawText(lngHours, iconWidthOffset + iconWidthHalf, 50 * density + iconPosY, mPaint);
                    float ruswdth22 = bounds.width();

                    // Sunset texts are right-aligned to x 527, so the sunrise and sunset columns
                    // mirror each other across the bar.
                    float iconWidthOffset2 = 527 * density;
                    float sunsetPosY = 542 * density;

                    String sset = context.getResources().getString(ResourceLookup.getStringId(context, "key_sunset")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(24 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sset, 0, sset.length(), bounds);
                    canvas2.drawText(sset, iconWidthOffset2 - bounds.right, sunsetPosY, mPaint);
                    float ssetwdth = bounds.width();

                    // When a suffix is present it takes the rightmost place and the time shifts
                    // left by its width plus 4; with no suffix the time itself ends at x 527.
                    float secSize = 0;

                    if (!sunsetTimePostfix.equalsIgnoreCase("")) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfMedium);
                        mPaint.setTextSize(18 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(sunsetTimePostfix, 0, sunsetTimePostfix.length(), bounds);
                        canvas2.drawText(sunsetTimePostfix, iconWidthOffset2 - bounds.right, 37 * density + sunsetPosY, mPaint);
                        secSize = bounds.width() + 4 * density;
                    }

                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunsetTime, 0, sunsetTime.length(), bounds);
                    canvas2.drawText(sunsetTime, iconWidthOffset2 - bounds.right - secSize, 50 * density + sunsetPosY, mPaint);
                    float sunsetTimeWidth = bounds.width();
                }

                {
                    // Air block: from x 557, label and value baseline at 545 + 16 = 561, bar
                    // centred at 605, marker 38 square.
                    float iconSize = 38 * density;
                    float iconSizeHalf = iconSize/2;
                    float iconHeightOffsetHalf = 38 * density / 2;
                    float iconWidthOffset = 557 * density;
                    float iconPosY = 545 * density;

                    Drawable bar = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_air_bar"), context);
                    if (bar != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 60 * density + iconPosY);
                        bar.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        bar.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(60 * density + iconPosY));
                    }

                    String srise = context.getResources().getString(ResourceLookup.getStringId(context, "key_air")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(srise, 0, srise.length(), bounds);
                    canvas2.drawText(srise, iconWidthOffset - bounds.left, 16 * density + iconPosY, mPaint);
                    float ruswdth2 = bounds.width();

                    String value = dayForcast.get("air_quality");

                    // Without a forecast value, today's card falls back to the city's current air quality
                    try {
                        // For today's card only, a missing forecast value falls back to the city's
                        // current air quality; "today" is the device date in its default locale
                        // and zone, compared with the entry date formatted with the city's offset.
                        // Any exception clears the value, so "--" is shown.
                        if (DeviceUtils.isEmptyValue(value)) {
                            String todayString = new SimpleDateFormat("d MMMM").format(new Date());
                            if (Clock.formatDateColored("d MMMM", dayForcast.get("iso8601"), city.getLocalTimeOffset(context), 0, context, null)
                                    .equalsIgnoreCase(todayString)) {
                                value = city.getAirQuality();
                            }
                        }
                    }
                    catch (Exception e) {
                        value = null;
                    }

                    if (DeviceUtils.isEmptyValue(value)) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, iconWidthOffset - bounds.left + ruswdth2 + 8 * density, 16 * density + iconPosY, mPaint);
                    } else {
                        // Spaces are removed before parsing and coloring, but the drawn string
                        // keeps them.
                        int intValue = Integer.parseInt(value.replace(" ", ""));

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(IndexStyles.airQualityColor(intValue));
                        mPaint.getTextBounds(value, 0, value.length(), bounds);
                        canvas2.drawText(value, iconWidthOffset - bounds.left + ruswdth2 + 20 * density, 16 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DeviceUtils.getIconDrawable(ResourceLookup.getDrawableId(context, "info_air_bar_beg"), context);

                        // The marker position is capped at 340. Example: 170 gives 170 × 452 / 340
                        // + 557 + 19 = 802; 340 puts the marker's right edge at 557 + 490 = 1047.
                        float offset = (intValue > 340 ? 340 : intValue) * (iconWidth - iconSize) / 340 + iconWidthOffset + iconSizeHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 60 * density + iconPosY);
                            barDrawable2.setBounds((int)-iconSizeHalf, (int)-iconHeightOffsetHalf, (int)iconSizeHalf, (int)iconHeightOffsetHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(60 * density + iconPosY));
                        }
                    }
                }
            }
        }

        /**
         * Draws one entry of the city's getForecast15() list with the same layout as
         * drawDailyCard, but the third and fourth tiles show pressure and precipitation, and
         * drawables are loaded by name through DrawableLoader instead of by id.
         */
        public static void drawHourlyCard (Canvas canvas2, Context context, CityData city, int pos, float density) {

            // Skip yesterday's entry when it is hidden
            int index = !AppSettings.isYesterdayShown(context) && WeatherDisplay.todayIndex(context, CityStore.getCurrentCity(context)) - 1 >= 0 ? 1 : 0;

            ArrayList<HashMap<String, String>> forecast15 = city.getForecast15();

            int newIndex = index + pos;

            // Only the upper end is clamped. Example: shift 1, pos 20, list size 15 gives index
            // 14.
            if (newIndex >= forecast15.size()) newIndex = forecast15.size() - 1;
            HashMap<String, String> dayForcast = forecast15.get(newIndex);
            if (dayForcast != null) {

                Typeface tfRegular = FontProvider.getRegularFont(context);
                Typeface tfLight = FontProvider.getLightFont(context);
                Typeface tfMedium = FontProvider.getBoldFont(context);

                float baseOffsetX = 1080 * density;

                // Wind type is looked up with the shifted index and capped at 12, as on the daily
                // card.
                int windType = WeatherDisplay.dailyWindSpeedValue(context, city, newIndex);
                if (windType > 12) windType = 12;

                float windOffsetX = 976 * density;
                float windOffsetY = 74 * density;
                float windSize = 97 * density;
                float windSizeOffsetHalf = windSize / 2;

                int windDir;
                String windDirString = dayForcast.get("wind_dir");

                if (windDirString != null) windDir = Integer.parseInt(windDirString) + 180;
                else windDir = 0;

                canvas2.translate(windOffsetX, windOffsetY);
                canvas2.rotate(windDir);
                // The wind icon is loaded by name, and the same centre-and-rotate steps as the
                // daily card turn it by wind_dir + 180.
                Drawable windDrawable = DrawableLoader.loadDrawable(context, "info_wind_" + windType);

                if (windDrawable != null) {
                    windDrawable.setBounds((int)-windSizeOffsetHalf, (int)-windSizeOffsetHalf, (int)windSizeOffsetHalf, (int)windSizeOffsetHalf);
                    windDrawable.draw(canvas2);
                }
                canvas2.rotate(-windDir);
                canvas2.translate(-windOffsetX, -windOffsetY);

                float parameterBaseIconWidth = 234 * density;
                float parameterBaseIconWidthHalf = parameterBaseIconWidth / 2;
                float parameterBaseIconHeightHalf = 214 * density / 2;
                float parameterIconSizeHalf = 60 * density / 2;
                float parameterIconOffsetY = 57 * density;
                float parameterParamTextOffsetY = -11 * density;
                float parameterValueTextOffsetY = 28 * density;
                float paramterBetweenParams = 36 * density - 2 * density;
                // Same tile grid as the daily card: centres at 151, 410.3, 669.7 and 929, row
                // centre y 258, all times density.
                float parameterBetweenParamsOffset = (baseOffsetX - paramterBetweenParams - paramterBetweenParams - parameterBaseIconWidth - parameterBaseIconWidth - parameterBaseIconWidth - parameterBaseIconWidth)/3 + parameterBaseIconWidth;
                float parameterFirstOffsetX = 36 * density + parameterBaseIconWidthHalf - 2 * density;
                float parameterFirstOffsetY = 153 * density + parameterBaseIconHeightHalf - 2 * density;

                Drawable baseDrawable = DrawableLoader.loadDrawable(context, "sqr");

                Paint mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.clearShadowLayer();

                Rect bounds = new Rect();

                if (baseDrawable != null) {

                    {
                        // Same comfort bands as the daily card, with each tile loaded by name.
                        // Example: 31 selects "sqr_temp_p_30".
                        String comfortT = WeatherFormatter.TemperatureFormatter.formatTemperatureValue(dayForcast.get("comfort"), true);
                        Drawable feelsLikeDrawable;

                        if (!DeviceUtils.isEmptyValue(comfortT)) {
                            int comfortValue = Integer.parseInt(comfortT);

                            feelsLikeDrawable = comfortValue > 37 ? DrawableLoader.loadDrawable(context, "sqr_temp_p_37") :
                                    comfortValue > 30 ? DrawableLoader.loadDrawable(context, "sqr_temp_p_30") :
                                            comfortValue > 23 ? DrawableLoader.loadDrawable(context, "sqr_temp_p_23") :
                                                    comfortValue > 15 ? DrawableLoader.loadDrawable(context, "sqr_temp_p_15") :
                                                            comfortValue > -10 ? DrawableLoader.loadDrawable(context, "sqr_temp_0") :
                                                                    comfortValue > -17 ? DrawableLoader.loadDrawable(context, "sqr_temp_m_10") :
                                                                            comfortValue > -24 ? DrawableLoader.loadDrawable(context, "sqr_temp_m_17") :
                                                                                    comfortValue > -31 ? DrawableLoader.loadDrawable(context, "sqr_temp_m_24") :
                                                                                            DrawableLoader.loadDrawable(context, "sqr_temp_m_31");
                        } else {
                            feelsLikeDrawable = baseDrawable;
                        }

                        // A failed load falls back to the plain tile before drawing.
                        if (feelsLikeDrawable == null) feelsLikeDrawable = baseDrawable;

                        canvas2.translate(parameterFirstOffsetX, parameterFirstOffsetY);
                        feelsLikeDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        feelsLikeDrawable.draw(canvas2);
                        canvas2.translate(-parameterFirstOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DrawableLoader.loadDrawable(context, "info_comfort");
                        if (parameterIcon != null) {
                            canvas2.translate(parameterFirstOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-parameterFirstOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, parameterFirstOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        String parameterValue2 = WeatherFormatter.TemperatureFormatter.formatTemperature(dayForcast.get("comfort"), context);
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(64 * density);
                        mPaint.setColor(Color.BLACK);
                        mPaint.getTextBounds(parameterValue2, 0, parameterValue2.length(), bounds);
                        canvas2.drawText(parameterValue2, parameterFirstOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);

                        float startOffset = bounds.width() / 2f + 4 * density;

                        String parameterPostfix2 = "°";
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.getTextBounds(parameterPostfix2, 0, parameterPostfix2.length(), bounds);
                        canvas2.drawText(parameterPostfix2, startOffset + parameterFirstOffsetX, parameterFirstOffsetY + parameterValueTextOffsetY - bounds.top, mPaint);
                    }

                    float humidityOffsetX = parameterFirstOffsetX + parameterBetweenParamsOffset;

                    {
                        canvas2.translate(humidityOffsetX, parameterFirstOffsetY);
                        baseDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        baseDrawable.draw(canvas2);
                        canvas2.translate(-humidityOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DrawableLoader.loadDrawable(context, "info_hum");
                        if (parameterIcon != null) {
                            canvas2.translate(humidityOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-humidityOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_humidity")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, humidityOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // Humidity is the raw entry text plus "%", centred in the second tile like
                        // the daily card.
                        String parameterValue2 = dayForcast.get("humidity") + "%";
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(64 * density);
                        mPaint.setColor(Color.BLACK);
                        mPaint.getTextBounds(parameterValue2, 0, parameterValue2.length(), bounds);
                        canvas2.drawText(parameterValue2, humidityOffsetX, parameterValueTextOffsetY + parameterFirstOffsetY - bounds.top, mPaint);
                    }

                    float pressureOffsetX = humidityOffsetX + parameterBetweenParamsOffset;

                    {
                        // Pressure is converted to an integer torr value to pick the tile: above
                        // 770, 765, 760, 755, 750, else the plain "sqr". Example: 758 selects
                        // "sqr_press_755".
                        String pressure = dayForcast.get("baro_pressure");
                        Drawable pressureDrawable;

                        if (!DeviceUtils.isEmptyValue(pressure)) {
                            int newPressure = WeatherFormatter.PressureConverter.toTorr(pressure, false);
                            pressureDrawable = newPressure > 770 ? DrawableLoader.loadDrawable(context, "sqr_press_770") :
                                    newPressure > 765 ? DrawableLoader.loadDrawable(context, "sqr_press_765") :
                                            newPressure > 760 ? DrawableLoader.loadDrawable(context, "sqr_press_760") :
                                                    newPressure > 755 ? DrawableLoader.loadDrawable(context, "sqr_press_755") :
                                                            newPressure > 750 ? DrawableLoader.loadDrawable(context, "sqr_press_750") :
                                                                    DrawableLoader.loadDrawable(context, "sqr");
                        } else {
                            pressureDrawable = baseDrawable;
                        }

                        if (pressureDrawable == null) pressureDrawable = baseDrawable;

                        canvas2.translate(pressureOffsetX, parameterFirstOffsetY);
                        pressureDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        pressureDrawable.draw(canvas2);
                        canvas2.translate(-pressureOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DrawableLoader.loadDrawable(context, "info_pressure");
                        if (parameterIcon != null) {
                            canvas2.translate(pressureOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-pressureOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_pressure")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, pressureOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        // The shown value comes from formatDayPressure for the same shifted index,
                        // separately from the raw value that chose the tile.
                        String postfix = WeatherFormatter.formatDayPressure(city, context, newIndex);
                        String parameterPostfix22 = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);

                        String torrLabel = context.getResources().getString(ResourceLookup.getStringId("key_torr"));
                        String language = Locale.getDefault().getLanguage();
                        // When the unit label equals the torr string and the device language is
                        // Russian, a shorter label replaces it.
                        if (parameterPostfix22.equalsIgnoreCase(torrLabel) && language.equalsIgnoreCase("ru")) {
                            parameterPostfix22 = "мм";
                        }

                        // A missing value shows "--" with no unit.
                        if (postfix.equalsIgnoreCase("--") || postfix.equalsIgnoreCase("-")) {
                            postfix = "--";
                            parameterPostfix22 = "";
                        }

                        mPaint.setTypeface(tfLight);
                        mPaint.setColor(Color.BLACK);

                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(postfix, 0, postfix.length(), bounds);
                        float sz = bounds.width();

                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(parameterPostfix22, 0, parameterPostfix22.length(), bounds);

                        // The centring offset is taken before any inch mark is merged, from the
                        // value at 64 plus the separate mark measured at 36.
                        float startOffset2 = (sz + bounds.width() + 10 * density) / 2;

                        // Inches are shown as a mark right after the value
                        if (parameterPostfix22.equals("\"")) {
                            // An inch unit is appended to the number itself and the unit slot
                            // emptied, so only one string is drawn on the left side.
                            postfix = postfix + parameterPostfix22;
                            parameterPostfix22 = "";
                        }

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(postfix, 0, postfix.length(), bounds);
                        canvas2.drawText(postfix, pressureOffsetX - startOffset2 - bounds.left, textBaseOffset * density + parameterFirstOffsetY, mPaint);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(parameterPostfix22, 0, parameterPostfix22.length(), bounds);
                        canvas2.drawText(parameterPostfix22, pressureOffsetX + startOffset2 - bounds.right, textBaseOffset * density + parameterFirstOffsetY, mPaint);
                    }

                    float precipOffsetX = pressureOffsetX + parameterBetweenParamsOffset;

                    {
                        // Missing snowfall, meaning null, empty, "*" or "-", becomes −1, a
                        // sentinel compared against below; rainfall uses the same rule.
                        String snow = dayForcast.get("snowfall");
                        float snowf;
                        if (snow != null && !snow.equalsIgnoreCase("") && !snow.equalsIgnoreCase("*") && !snow.equalsIgnoreCase("-"))
                            snowf = Float.parseFloat(snow);
                        else
                            snowf = -1;

                        String rain = dayForcast.get("rainfall");
                        float rainf = -1;
                        if (rain != null && !rain.equalsIgnoreCase("") && !rain.equalsIgnoreCase("*") && !rain.equalsIgnoreCase("-"))
                            rainf = Float.parseFloat(rain);

                        // Metric units: inches of snow to centimetres, inches of rain to millimetres
                        if (AppSettings.getTemp(context) == 0) {
                            if (snowf != -1) {
                                snowf *= 2.54f;
                                // Any non-zero snow below 1 cm after conversion shows as "1". 0.3 in is
                                // 0.762 cm, giving "1"; rain of 0.12 in is 3.048 mm, giving "3".
                                if (snowf > 0 && snowf < 1) {
                                    snow = "1";
                                } else {
                                    // Math.round converts the rest to whole centimetres. Example:
                                    // 1.2 in is 3.048 cm and shows "3"; zero stays "0".
                                    snow = "" + Math.round(snowf);
                                }
                            }
                            if (rainf != -1) {
                                rainf *= 25.4f;
                                // Rain is rounded without the minimum, so 0.01 in (0.254 mm) shows
                                // "0".
                                rain = "" + Math.round(rainf);
                            }
                        }

                        boolean snowIsBigger = false;
                        boolean rainIsBigger = false;
                        String cm;

                        // With both missing the tile shows "0" with no unit and the plain tile.
                        if (snowf == -1 && rainf == -1) {
                            cm = "";
                            rain = "0";
                            snowIsBigger = false;
                        }
                        else {
                            // Snow is chosen when present and rain is smaller, which includes rain
                            // missing (−1); a snow text of exactly "0" shows no unit.
                            if (snowf != -1 && rainf < snowf) {
                                if (snow.equalsIgnoreCase("0")) {
                                    snow = "0";
                                    cm = "";
                                } else {
                                    snowIsBigger = true;
                                    // getTemp 1 uses the inch mark; any other value uses the
                                    // precip_cm string.
                                    cm = 1 == AppSettings.getTemp(context) ? "\"" : context.getResources().getString(ResourceLookup.getStringId("precip_cm"));
                                }
                            } else {
                                cm = "";
                                snow = "";
                            }

                            // Rain wins when present and not smaller than snow, so equal values
                            // show rain; reaching this branch means the snow branch was skipped,
                            // so snowIsBigger is already false there.
                            if (rainf != -1 && rainf >= snowf) {
                                if (rain.equalsIgnoreCase("0")) {
                                    cm = "";
                                    rain = "0";
                                } else {
                                    rainIsBigger = true;
                                    cm = 1 == AppSettings.getTemp(context) ? "\"" : context.getResources().getString(ResourceLookup.getStringId("precip_mm"));
                                    snowIsBigger = false;
                                }
                            } else {
                                // When rain is not chosen, the snow text is copied into rain,
                                // which from here on is the number drawn, whichever kind it came
                                // from.
                                rain = snow;
                            }
                        }

                        Drawable precipDrawable;

                        // Rain picks its tile in millimetres, converting inches for getTemp 1:
                        // above 30, 15, 7.5, 2.5, else the lowest. Example: 10 mm selects
                        // "sqr_hum_7_5".
                        if (rainIsBigger) {
                            float rll = Float.parseFloat(rain);
                            if (1 == AppSettings.getTemp(context)) rll = rll * 25.4f;

                            precipDrawable = rll > 30 ? DrawableLoader.loadDrawable(context, "sqr_hum_30") :
                                    rll > 15 ? DrawableLoader.loadDrawable(context, "sqr_hum_15") :
                                            rll > 7.5f ? DrawableLoader.loadDrawable(context, "sqr_hum_7_5") :
                                                    rll > 2.5f ? DrawableLoader.loadDrawable(context, "sqr_hum_2_5") :
                                                            DrawableLoader.loadDrawable(context, "sqr_hum_0");
                        } else {
                            precipDrawable = baseDrawable;
                        }

                        // Snow uses the same thresholds on its value, converted from inches to
                        // centimetres for getTemp 1. Example: 4 in becomes 10.16 and selects
                        // "sqr_hum_7_5".
                        if (snowIsBigger) {
                            float rll = Float.parseFloat(rain);
                            if (1 == AppSettings.getTemp(context)) rll = rll * 2.54f;

                            precipDrawable = rll > 30 ? DrawableLoader.loadDrawable(context, "sqr_hum_30") :
                                    rll > 15 ? DrawableLoader.loadDrawable(context, "sqr_hum_15") :
                                            rll > 7.5f ? DrawableLoader.loadDrawable(context, "sqr_hum_7_5") :
                                                    rll > 2.5f ? DrawableLoader.loadDrawable(context, "sqr_hum_2_5") :
                                                            DrawableLoader.loadDrawable(context, "sqr_hum_0");
                        }

                        // The chosen precipitation tile replaces the plain one for the fourth slot
                        // when it loaded.
                        if (precipDrawable != null) baseDrawable = precipDrawable;

                        canvas2.translate(precipOffsetX, parameterFirstOffsetY);
                        baseDrawable.setBounds((int)-parameterBaseIconWidthHalf, (int)-parameterBaseIconHeightHalf, (int)parameterBaseIconWidthHalf, (int)parameterBaseIconHeightHalf);
                        baseDrawable.draw(canvas2);
                        canvas2.translate(-precipOffsetX, -parameterFirstOffsetY);

                        Drawable parameterIcon = DrawableLoader.loadDrawable(context, "info_precip");
                        if (parameterIcon != null) {
                            canvas2.translate(precipOffsetX, parameterFirstOffsetY - parameterIconOffsetY);
                            parameterIcon.setBounds((int)-parameterIconSizeHalf, (int)-parameterIconSizeHalf, (int)parameterIconSizeHalf, (int)parameterIconSizeHalf);
                            parameterIcon.draw(canvas2);
                            canvas2.translate(-precipOffsetX, -(parameterFirstOffsetY - parameterIconOffsetY));
                        }

                        String parameterName2 = context.getResources().getString(ResourceLookup.getStringId(context, "key_precip")).toUpperCase();
                        mPaint.setTextAlign(Paint.Align.CENTER);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(parameterName2, 0, parameterName2.length(), bounds);
                        canvas2.drawText(parameterName2, precipOffsetX, parameterFirstOffsetY + parameterParamTextOffsetY - bounds.top, mPaint);

                        mPaint.setTypeface(tfLight);
                        mPaint.setColor(Color.BLACK);

                        // A raw "0.00", left unrounded when getTemp is not 0, is shown as "0" with
                        // no unit.
                        if (rain.equals("0.00")) {
                            rain = "0";
                            cm = "";
                        }

                        // As with pressure, an inch mark is joined to the number. Example: rain
                        // "0.5" with the mark becomes one string, 0.5 followed by the mark, and
                        // the unit slot is empty.
                        if (cm.equals("\"")) {
                            rain = rain + cm;
                            cm = "";
                        }

                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(rain, 0, rain.length(), bounds);
                        float sz = bounds.width();

                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(cm, 0, cm.length(), bounds);

                        // Centred as for visibility; with an empty unit the offset is (value width
                        // + 10) / 2, so the value sits 5 left of the tile centre.
                        float startOffset2 = (sz + bounds.width() + 10 * density) / 2;

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(64 * density);
                        mPaint.getTextBounds(rain, 0, rain.length(), bounds);
                        canvas2.drawText(rain, precipOffsetX - startOffset2 - bounds.left, textBaseOffset * density + parameterFirstOffsetY, mPaint);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTextSize(36 * density);
                        mPaint.getTextBounds(cm, 0, cm.length(), bounds);
                        canvas2.drawText(cm, precipOffsetX + startOffset2 - bounds.right, textBaseOffset * density + parameterFirstOffsetY, mPaint);
                    }
                }

                // Wind texts and the description follow the same rules as the daily card: a
                // 190-wide wind block and 854 shared by the description and any wind text.
                float windBlockWidth = 56 * density + windSize + 37 * density;
                float descriptionMaxWidth = baseOffsetX - 36 * density - windBlockWidth;

                String wtext = "" + context.getResources().getString(ResourceLookup.getStringId("key_Wind")).toUpperCase();
                // wind_short is capitalised and then upper-cased, so only upper case is drawn.
                String wtextShort = "" + org.apache.commons.lang3.StringUtils.capitalize(dayForcast.get("wind_short")).toUpperCase();
                String wtextSpeed = WeatherFormatter.WindFormatter.formatWindSpeed(dayForcast.get("wind_speed"), context);

                float baseLengthCommon;
                if (wtextSpeed != null && !wtextSpeed.equalsIgnoreCase("") && !wtextSpeed.equalsIgnoreCase("-")) {
                    if (wtextSpeed.equalsIgnoreCase("--")) {
                        baseLengthCommon = 0;
                    } else {
                        String symbol1 = wtextSpeed + " " + WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(context, false);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        // The second setColor overrides black, so the speed is drawn in the
                        // wind-type color, as on the daily card.
                        int color = WeatherFormatter.WindFormatter.getWindColor(windType);
                        mPaint.setColor(Color.BLACK);
                        mPaint.setColor(color);
                        mPaint.getTextBounds(symbol1, 0, symbol1.length(), bounds);

                        float speedWidth = bounds.width();
                        canvas2.drawText(symbol1, baseOffsetX - windBlockWidth - bounds.right, 74 * density - bounds.top, mPaint);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfMedium);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#ff000000"));
                        mPaint.getTextBounds(wtextShort, 0, wtextShort.length(), bounds);

                        float maxWidth = speedWidth < bounds.width() ? bounds.width() : speedWidth;
                        // The "O" width measured next is added as the gap between the wind_short
                        // text and the WIND label.
                        int off2 = bounds.width();
                        canvas2.drawText(wtextShort, baseOffsetX - windBlockWidth - bounds.right, 33 * density - bounds.top, mPaint);

                        mPaint.getTextBounds("O", 0, "O".length(), bounds);
                        off2 += bounds.width();

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(wtext, 0, wtext.length(), bounds);
                        canvas2.drawText(wtext, baseOffsetX - windBlockWidth - off2 - bounds.right, 33 * density - bounds.top, mPaint);

                        baseLengthCommon = maxWidth + bounds.width();
                    }
                } else {
                    baseLengthCommon = 0;
                }

                // With wind text shown, the description loses that width plus 20; otherwise it
                // keeps the full 854.
                float dwt = descriptionMaxWidth - (baseLengthCommon > 0 ? baseLengthCommon + 20 * density : baseLengthCommon);

                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setTypeface(tfRegular);
                mPaint.setTextSize(40 * density);
                mPaint.setColor(Color.BLACK);
                drawWrappedText(org.apache.commons.lang3.StringUtils.capitalize(dayForcast.get("description")), canvas2, (int)dwt, density, mPaint);

                // Bar sizes shared by the four index blocks: 490 wide, 6 high.
                float iconWidth = 490 * density;
                float iconWidthHalf = iconWidth/2;
                float iconHeightHalf = 6 * density / 2;

                {
                    float iconSize = 62 * density;
                    float iconSizeHalf = iconSize/2;
                    float iconHeightOffsetHalf = 56 * density / 2;
                    float iconWidthOffset = 36 * density;
                    float iconPosY = 433 * density;

                    // UV value for this entry; the bar and label are drawn even when it is
                    // missing.
                    String parameterValue = dayForcast.get("uv_index");

                    Drawable barDrawable = DrawableLoader.loadDrawable(context, "info_uv_bar");
                    if (barDrawable != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 42 * density + iconPosY);
                        barDrawable.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        barDrawable.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(42 * density + iconPosY));
                    }

                    String paramName = context.getResources().getString(ResourceLookup.getStringId(context, "key_UV")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(paramName, 0, paramName.length(), bounds);
                    canvas2.drawText(paramName, iconWidthOffset - bounds.left, iconPosY, mPaint);
                    float iconWidthOffset22 = bounds.width();

                    if (DeviceUtils.isEmptyValue(parameterValue)) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, iconWidthOffset - bounds.left + iconWidthOffset22 + 8 * density, 0 * density + iconPosY, mPaint);
                    } else {
                        // Parsing uses the space-free text; the drawn value keeps the original.
                        String uvValue = parameterValue.replace(" ", "");
                        int paramIntValue = Integer.parseInt(uvValue);

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(WeatherWidgetRenderer.UvBlock.uvColor(uvValue));
                        mPaint.getTextBounds(parameterValue, 0, parameterValue.length(), bounds);
                        canvas2.drawText(parameterValue, iconWidthOffset22 + (iconWidthOffset - bounds.left) + 20 * density, 0 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DeviceUtils.getIconDrawable(IndexStyles.uvBarBeginRes(paramIntValue), context);

                        // The marker position is capped at an index of 11
                        float offset = (paramIntValue > 11 ? 11 : paramIntValue) * (iconWidth - iconSize) / 11 + iconWidthOffset + iconSizeHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 42 * density + iconPosY);
                            barDrawable2.setBounds((int)-iconSizeHalf, (int)-iconHeightOffsetHalf, (int)iconSizeHalf, (int)iconHeightOffsetHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(42 * density + iconPosY));
                        }
                    }
                }

                {
                    float kpIconWidth = 52 * density;
                    float kpIconWidthHalf = kpIconWidth / 2;
                    float kpIconHeightHalf = 56 * density / 2;
                    float kpIconWidthOffset = 556 * density;
                    float iconPosY = 433 * density;

                    // Kp bar loaded by name and centred at 556 + 245 = 801.
                    Drawable barDrawable = DrawableLoader.loadDrawable(context, "info_kp_bar");
                    if (barDrawable != null) {
                        canvas2.translate(kpIconWidthOffset + iconWidthHalf, 42 * density + iconPosY);
                        barDrawable.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        barDrawable.draw(canvas2);
                        canvas2.translate(-(kpIconWidthOffset + iconWidthHalf), -(42 * density + iconPosY));
                    }

                    String paramName = context.getResources().getString(ResourceLookup.getStringId(context, "key_magnet")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(paramName, 0, paramName.length(), bounds);
                    canvas2.drawText(paramName, kpIconWidthOffset - bounds.left, iconPosY, mPaint);
                    float kpIconWidthOffset22 = bounds.width();

                    String parameterValue = dayForcast.get("geomag");

                    // The same four empty forms as on the daily card show "--" and draw no marker.
                    if (parameterValue != null && !parameterValue.equalsIgnoreCase("") && !parameterValue.equalsIgnoreCase("-") && !parameterValue.equalsIgnoreCase("--")) {
                        int paramIntValue = Integer.parseInt(parameterValue.replace(" ", ""));

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(IndexStyles.kpColor(paramIntValue));
                        mPaint.getTextBounds(parameterValue, 0, parameterValue.length(), bounds);
                        canvas2.drawText(parameterValue, kpIconWidthOffset22 + (kpIconWidthOffset - bounds.left) + 20 * density, 0 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DeviceUtils.getIconDrawable(IndexStyles.kpBarBeginRes(paramIntValue), context);

                        // Example: Kp 2 gives 2 × 438 / 9 + 582 ≈ 679.3; values above 9 stay at
                        // the bar's right end.
                        float offset = (paramIntValue > 9 ? 9 : paramIntValue) * (iconWidth - kpIconWidth) / 9 + kpIconWidthOffset + kpIconWidthHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 42 * density + iconPosY);
                            barDrawable2.setBounds((int)-kpIconWidthHalf, (int)-kpIconHeightHalf, (int)kpIconWidthHalf, (int)kpIconHeightHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(42 * density + iconPosY));
                        }
                    } else {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, kpIconWidthOffset - bounds.left + kpIconWidthOffset22 + 8 * density, 0 * density + iconPosY, mPaint);
                    }
                }

                {
                    float iconWidthOffset = 36 * density;
                    float iconPosY = 542 * density;

                    String timeOffset = null;
                    String sunrise = null;
                    String sunset = null;

                    // Sunrise and sunset are computed exactly as on the daily card, from this
                    // entry's iso8601 time moved one hour earlier.
                    if (city.getLatitude() != null && city.getLongitude() != null) {
                        Calendar today = Calendar.getInstance();
                        String.valueOf(today.getTimeInMillis());
                        timeOffset = city.getLocalTimeOffset(WeatherApp.getCurrentActivity());
                        String dd = Clock.formatDayColored("yyyy-MM-dd'T'HH:mm:ss.SSZ", dayForcast.get("iso8601"), timeOffset, 0L, null);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSZ", Locale.getDefault());
                        try {
                            Date datee = simpleDateFormat.parse(dd);
                            datee.setHours(datee.getHours() - 1);
                            today.setTime(datee);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        DecimalPair coords = new DecimalPair(city.getLatitude(), city.getLongitude());
                        // The zone string is "GMT" plus the city's offset, as on the daily card.
                        SunCalculator sunCalculator = new SunCalculator(coords, "GMT" + timeOffset);
                        sunrise = sunCalculator.getSunrise(today);
                        sunset = sunCalculator.getSunset(today);
                    }

                    // "99:99" means the sun does not rise or set on that day
                    boolean emptySunSchedule = false;

                    String sunriseTime;
                    String sunriseTimePostfix;

                    try {
                        sunriseTime = city == null ? "--" : WeatherFormatter.formatTime(sunrise, false, timeOffset, context);
                        sunriseTimePostfix = WeatherFormatter.formatTime(sunrise, true, timeOffset, context);
                        // The "99:99" sentinel on either side clears that time's text and blanks
                        // the day length.
                        if (sunrise.equalsIgnoreCase("99:99")) {
                            sunriseTimePostfix = "";
                            sunriseTime = "--";
                            emptySunSchedule = true;
                        }
                    }
                    catch (Exception e) {
                        sunriseTimePostfix = "";
                        sunriseTime = "--";
                    }

                    String sunsetTime;
                    String sunsetTimePostfix;

                    try {
                        sunsetTime = city == null ? "--" : WeatherFormatter.formatTime(sunset, false, timeOffset, context);
                        sunsetTimePostfix = WeatherFormatter.formatTime(sunset, true, timeOffset, context);
                        if (sunset.equalsIgnoreCase("99:99")) {
                            sunsetTime = "--";
                            sunsetTimePostfix = "";
                            emptySunSchedule = true;
                        }
                    }
                    catch (Exception e) {
                        sunsetTime = "--";
                        sunsetTimePostfix = "";
                    }

                    String lngHours = "";

                    // Same minute arithmetic for day length. Example: "07:30" (450) and "16:05"
                    // (965) give 515 minutes, "8:35".
                    try {
                        String[] s11 = sunrise.split(":");
                        String[] s22 = sunset.split(":");
                        int s11I = Integer.parseInt(s11[0]) * 60;
                        int s11I22 = Integer.parseInt(s11[1]) + s11I;
                        int s22I = Integer.parseInt(s22[0]) * 60;
                        int s22I22 = Integer.parseInt(s22[1]) + s22I;

                        if (emptySunSchedule) {
                            lngHours = "";
                        } else {
                            int lngH = s22I22 - s11I22;
                            int h = lngH / 60;
                            int m = lngH % 60;
                            lngHours = "" + h + ":" + (m < 10 ? "0" : "") + m;
                        }
                    }
                    catch (Exception e) {

                    }

                    // The sun bar is centred at x 281, y 605.
                    Drawable bar = DrawableLoader.loadDrawable(context, "info_susn_bar");
                    if (bar != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 63 * density + iconPosY);
                        bar.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        bar.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(63 * density + iconPosY));
                    }

                    String srise = context.getResources().getString(ResourceLookup.getStringId(context, "key_sunrise")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(24 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(srise, 0, srise.length(), bounds);
                    canvas2.drawText(srise, iconWidthOffset - bounds.left, iconPosY, mPaint);
                    float ruswdth = bounds.width();

                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunriseTime, 0, sunriseTime.length(), bounds);
                    canvas2.drawText(sunriseTime, iconWidthOffset - bounds.left, 50 * density + iconPosY, mPaint);
                    float tmwdth = bounds.width();

                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(18 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunriseTimePostfix, 0, sunriseTimePostfix.length(), bounds);
                    // The suffix follows the sunrise time with a gap of 4, 13 above its baseline.
                    canvas2.drawText(sunriseTimePostfix, tmwdth + (iconWidthOffset - bounds.left) + 4 * density, 37 * density + iconPosY, mPaint);
                    float tmpstf = bounds.width();

                    // The day icon is centred over the bar at y 558.
                    Drawable dayDrawable = DrawableLoader.loadDrawable(context, "info_day");
                    if (dayDrawable != null) {
                        float iconWidth2 = 281 * density / 2;
                        float iconHeight2 = 76 * density / 2;
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 16 * density + iconPosY);
                        dayDrawable.setBounds((int)-iconWidth2, (int)-iconHeight2, (int)iconWidth2, (int)iconHeight2);
                        dayDrawable.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(16 * density + iconPosY));
                    }

                    mPaint.setTextAlign(Paint.Align.CENTER);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(lngHours, 0, lngHours.length(), bounds);
                    // An empty day length draws nothing here.
                    canvas2.drawText(lngHours, iconWidthOffset + iconWidthHalf, 50 * density + iconPosY, mPaint);
                    float ruswdth22 = bounds.width();

                    float iconWidthOffset2 = 527 * density;
                    float sunsetPosY = 542 * density;

                    String sset = context.getResources().getString(ResourceLookup.getStringId(context, "key_sunset")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfMedium);
                    mPaint.setTextSize(24 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sset, 0, sset.length(), bounds);
                    // The sunset label's ink ends at x 527.
                    canvas2.drawText(sset, iconWidthOffset2 - bounds.right, sunsetPosY, mPaint);
                    float ssetwdth = bounds.width();

                    float secSize = 0;

                    // The suffix is drawn only when non-empty, and then pushes the time left by
                    // its width plus 4.
                    if (!sunsetTimePostfix.equalsIgnoreCase("")) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfMedium);
                        mPaint.setTextSize(18 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        mPaint.getTextBounds(sunsetTimePostfix, 0, sunsetTimePostfix.length(), bounds);
                        canvas2.drawText(sunsetTimePostfix, iconWidthOffset2 - bounds.right, 37 * density + sunsetPosY, mPaint);
                        secSize = bounds.width() + 4 * density;
                    }

                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(36 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(sunsetTime, 0, sunsetTime.length(), bounds);
                    // The sunset time's right edge lands at 527 minus the suffix allowance.
                    canvas2.drawText(sunsetTime, iconWidthOffset2 - bounds.right - secSize, 50 * density + sunsetPosY, mPaint);
                    float sunsetTimeWidth = bounds.width();
                }

                {
                    float iconSize = 38 * density;
                    float iconSizeHalf = iconSize/2;
                    float iconHeightOffsetHalf = 38 * density / 2;
                    // Air block on the hourly card: same geometry as the daily one, from x 557.
                    float iconWidthOffset = 557 * density;
                    float iconPosY = 545 * density;

                    Drawable bar = DrawableLoader.loadDrawable(context, "info_air_bar");
                    if (bar != null) {
                        canvas2.translate(iconWidthOffset + iconWidthHalf, 60 * density + iconPosY);
                        bar.setBounds((int)-iconWidthHalf, (int)-iconHeightHalf, (int)iconWidthHalf, (int)iconHeightHalf);
                        bar.draw(canvas2);
                        canvas2.translate(-(iconWidthOffset + iconWidthHalf), -(60 * density + iconPosY));
                    }

                    String srise = context.getResources().getString(ResourceLookup.getStringId(context, "key_air")).toUpperCase();
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    mPaint.setTypeface(tfRegular);
                    mPaint.setTextSize(28 * density);
                    mPaint.setColor(Color.parseColor("#88000000"));
                    mPaint.getTextBounds(srise, 0, srise.length(), bounds);
                    canvas2.drawText(srise, iconWidthOffset - bounds.left, 16 * density + iconPosY, mPaint);
                    float ruswdth2 = bounds.width();

                    String value = dayForcast.get("air_quality");

                    // Without a forecast value, today's card falls back to the city's current air quality
                    try {
                        // The same today-only fallback to the city's current air quality,
                        // comparing "d MMMM" date strings; an exception leaves "--".
                        if (DeviceUtils.isEmptyValue(value)) {
                            String todayString = new SimpleDateFormat("d MMMM").format(new Date());
                            if (Clock.formatDateColored("d MMMM", dayForcast.get("iso8601"), city.getLocalTimeOffset(context), 0, context, null)
                                    .equalsIgnoreCase(todayString)) {
                                value = city.getAirQuality();
                            }
                        }
                    }
                    catch (Exception e) {
                        value = null;
                    }

                    if (DeviceUtils.isEmptyValue(value)) {
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfRegular);
                        mPaint.setTextSize(28 * density);
                        mPaint.setColor(Color.parseColor("#88000000"));
                        String sss = "--";
                        mPaint.getTextBounds(sss, 0, sss.length(), bounds);
                        canvas2.drawText(sss, iconWidthOffset - bounds.left + ruswdth2 + 8 * density, 16 * density + iconPosY, mPaint);
                    } else {
                        // Spaces are removed for parsing and the color band; the original text is
                        // drawn.
                        int intValue = Integer.parseInt(value.replace(" ", ""));

                        mPaint.setTextAlign(Paint.Align.LEFT);
                        mPaint.setTypeface(tfLight);
                        mPaint.setTextSize(52 * density);
                        mPaint.setColor(IndexStyles.airQualityColor(intValue));
                        mPaint.getTextBounds(value, 0, value.length(), bounds);
                        canvas2.drawText(value, iconWidthOffset - bounds.left + ruswdth2 + 20 * density, 16 * density + iconPosY, mPaint);

                        Drawable barDrawable2 = DrawableLoader.loadDrawable(context, "info_air_bar_beg");

                        // Example: 85 gives 85 × 452 / 340 + 576 = 689; values above 340 stay at
                        // the bar's right end.
                        float offset = (intValue > 340 ? 340 : intValue) * (iconWidth - iconSize) / 340 + iconWidthOffset + iconSizeHalf;

                        if (barDrawable2 != null) {
                            canvas2.translate(offset, 60 * density + iconPosY);
                            barDrawable2.setBounds((int)-iconSizeHalf, (int)-iconHeightOffsetHalf, (int)iconSizeHalf, (int)iconHeightOffsetHalf);
                            barDrawable2.draw(canvas2);
                            canvas2.translate(-offset, -(60 * density + iconPosY));
                        }
                    }
                }
            }
        }
    }
}

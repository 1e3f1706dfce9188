/*
 * Provides a home screen with a detailed panel that the user drags up and down between a collapsed
 * offset (the panel height) and an expanded offset (the panel height plus the banner height).
 * Static helpers find the live instance through the current activity's view tree, so each static
 * entry point does nothing when the screen is not attached. setup wires up the views and the
 * shared touch listener, then applies the offset that matches ScreenState.isTallScreen. During a
 * drag, applyOffset is called directly; on release, animateTo runs an animator that feeds
 * applyOffset on every frame and, when it ends, updates isTallScreen, the root button's visibility
 * and the globe shift target. The static updateTextProgress flag is passed on to HomeUpdateWidget
 * through refreshShare and setInfo.
 */
package app.Screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ada.Addons.FontProvider;
import ada.animation.AnimationSettings;
import app.log.Log2;
import app.DataUpdate.DataUpdateHelper;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.ScreenState;
import app.WeatherApp;
import app.Screens.Items.BarInfo;
import app.Screens.Items.BarInfoDownImage;
import app.Screens.Items.BarInfoImage;
import app.globe.GlobeScene;
import app.globe.MapViewHost;
import app.globe.TouchCamera;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;
import app.weather.CityStore;

import java.lang.ref.WeakReference;

public class ScreenHome extends BaseScreen
{
    /**
     * Global update-in-progress flag. refreshShare forwards it to HomeUpdateWidget, and
     * setInfo(true) clears it unless data updates are disabled for the current activity.
     */
    public static boolean updateTextProgress = false;

    boolean animating = false;

    public RelativeLayout detailedLayout = null;

    ScreenHomeImage detailedImage = null;

    public RelativeLayout containerLayout = null;
    public RelativeLayout barInfoDownAll = null;

    BarInfoDownImage barInfoImage = null;

    public ImageButton detailedImageButton = null;

    RelativeLayout screenRoot = null;

    public ImageView detailedRootButton = null;

    /**
     * Looks for the screen by its screen_home id inside the fragment_all_bg container of the
     * current activity. It returns null when there is no activity, no container or no matching
     * view. Any Exception or OutOfMemoryError also gives null, including a ClassCastException when
     * a view with that id has another type.
     */
    public static ScreenHome get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) {
                return null;
            }
            RelativeLayout fragmentAll = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId("fragment_all_bg"));

            if (fragmentAll == null) {
                return null;
            }

            ScreenHome scr = (ScreenHome)fragmentAll.findViewById(ResourceLookup.getIdId("screen_home"));

            if (scr != null) {
                return scr;
            }
        }
        catch (Exception | OutOfMemoryError err) {}

        return null;
    }

    public ScreenHome(Context context) {
        super(context);
    }

    public ScreenHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs only when no home screen is attached, so calling it twice does not stack a second
     * instance. The callback given to transition looks the instance up again, attaches
     * TouchCamera, hides the root button when the panel is expanded (isTallScreen) and shows it
     * otherwise, and then refreshes the map weather.
     */
    public static void show(NavTypes.SlideDirection dir, boolean animate) {
        ScreenHome scr = get();

        if (scr != null) {
            return;
        }

        transition(dir, ResourceLookup.getLayoutId("screen_home"), ResourceLookup.getIdId("fragment_all_bg"), new Runnable() {
            @Override
            public void run() {
                ScreenHome scr = get();
                if (scr != null) {
                    TouchCamera.attach(scr);

                    try {
                        ImageButton bRoot = (ImageButton)WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId("button_detailed_root"));
                        if (ScreenState.isTallScreen) {
                            bRoot.setVisibility(View.GONE);
                        }
                        else {
                            bRoot.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception err) {}

                    MapViewHost.updateWeather();
                }
            }
        }, animate);
    }

    /**
     * The root button is looked up through the activity rather than inside this screen, so it is
     * hidden explicitly before the transition removes the screen.
     */
    public static void hide(NavTypes.SlideDirection dir, boolean animate) {
        ScreenHome scr = get();

        if (scr == null) {
            return;
        }

        try {
            ImageButton bRoot = (ImageButton) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId("button_detailed_root"));
            bRoot.setVisibility(View.GONE);
        } catch (Exception err) {}

        transition(dir, ResourceLookup.getLayoutId("screen_home"), null, scr, animate);
    }

    /**
     * Always uses the animated variant, so the image button fades with the offset.
     */
    static float applyOffset(float offsetV) {
      return applyOffsetAnimated(offsetV, true);
    }

    /**
     * Clamps offsetV to [min, max] and lays out the button, the root button, the panel and the
     * image from that value. It returns the background alpha, or 1 when the screen or its views
     * are missing or when any step throws. With min 100 and max 300, an offset of 200 gives the
     * button an alpha of 0.5 and the background an alpha of 0.5³ = 0.125. When animated is false,
     * alpha stays 1, so the inverted and cubed background alpha is 0 and the background is fully
     * transparent.
     */
    public static float applyOffsetAnimated(float offsetV, boolean animated) {
        try {
            ScreenHome home = get();

            if (home == null) {
                return 1;
            }

            if (home.detailedImageButton == null) {
                return 1;
            }

            if (home.detailedLayout == null) {
                return 1;
            }

            int min =  ScreenScaler.getPanelHeight();
            int max =  ScreenScaler.getBannerHeight() + min;

            ImageView btn = home.detailedImageButton;

            RelativeLayout.LayoutParams btnLayout = (RelativeLayout.LayoutParams) btn.getLayoutParams();

            // Clamping at either end also sets the globe shift target: false when the panel is
            // collapsed at min, true when it is expanded at max. Values in between leave the
            // target unchanged.
            if (offsetV < min) {
                offsetV = min;

                GlobeScene.GlobeShift.setTarget(false);
            }

            if (offsetV > max) {
                offsetV = max;

                GlobeScene.GlobeShift.setTarget(true);
            }

            float alpha = 1;

            if (animated) {
                alpha = 1.f - (offsetV - min) / (max - min);

                btn.setAlpha(alpha);

                // Below 0.1 the button is made INVISIBLE, so it stops drawing while it still keeps
                // its place in the layout.
                if (alpha < 0.1) {
                    btn.setVisibility(INVISIBLE);
                } else {
                    btn.setVisibility(VISIBLE);
                }
            }

            // Inverting makes the background grow more opaque as the button fades. Cubing keeps it
            // faint until the panel is nearly open: halfway gives 0.125.
            alpha = 1.f - alpha;
            alpha = alpha * alpha * alpha;

            View bgLayout = ((View)home.containerLayout.getParent());

            bgLayout.setAlpha(alpha);

            bgLayout.requestLayout();

            // The image button's bottom margin equals the offset, so the button rides on the top
            // edge of the panel.
            btnLayout.setMargins(0, 0, 0, (int) offsetV);
            btn.setLayoutParams(btnLayout);
            btn.requestLayout();

            ImageView homeButton = (ImageView) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId("button_detailed_root"));

            RelativeLayout.LayoutParams lAll = (RelativeLayout.LayoutParams) homeButton.getLayoutParams();
            // The root button follows the same offset plus the activity's counter value.
            lAll.setMargins(0, 0, 0, (int) offsetV + WeatherApp.getCurrentActivity().counter);
            homeButton.setLayoutParams(lAll);
            homeButton.requestLayout();

            RelativeLayout l = home.detailedLayout;

            RelativeLayout.LayoutParams lA = (RelativeLayout.LayoutParams) l.getLayoutParams();

            // The panel height grows from 0 at min to the banner height at max.
            lA.height = (int) (offsetV - min);
            lA.bottomMargin = ScreenScaler.getThumbHeight() + ScreenScaler.getBadgeHeight();

            l.setLayoutParams(lA);
            l.requestLayout();

            RelativeLayout.LayoutParams l2 = (RelativeLayout.LayoutParams) home.detailedImage.getLayoutParams();

            // With min 100 and max 300, the image's bottom margin is -300 when the panel is
            // collapsed at 100 and -100 when it is expanded at 300.
            l2.bottomMargin = -(int) (max - (offsetV - min));

            home.detailedImage.setLayoutParams(l2);

            return alpha;

        } catch (Exception err) {}

        return 1;
    }

    /**
     * Settles the panel from offsetV by building both animators, one up to max and one down to
     * min, and starting only one of them. With min 100 and max 300, an offset of 220 leaves 80 to
     * max, which is below half the range (100), so the panel opens. An offset of 180 closes it
     * unless touched is true. forceDown only makes the down animator start from max and use 200
     * instead of 100; the choice of animator still follows offsetV and touched. Any exception is
     * swallowed and nothing animates.
     */
    static void animateTo(float offsetV, boolean forceDown, boolean touched) {

        try {
            final ScreenHome home = get();

            if (home == null) {
                return;
            }

            if (home.detailedImageButton == null) {
                return;
            }

            if (home.detailedLayout == null) {
                return;
            }

            int min =  ScreenScaler.getPanelHeight();
            int max =  ScreenScaler.getBannerHeight() + min;

            if (offsetV < min) {
                offsetV = min;
            }

            if (offsetV > max) {
                offsetV = max;
            }

            ValueAnimator downAnimator;
            // Base duration, passed through AppSettings.animatedDelay before it is applied.
            int duration = 100;

            ValueAnimator upAnimator = ValueAnimator.ofInt((int) offsetV, (int) max);

            // When the panel is fully open, the expanded state is recorded and the root button is
            // hidden, so a later setup or show restores the panel as expanded.
            upAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator e) {
                    super.onAnimationEnd(e);

                    ScreenState.isTallScreen = true;
                    home.detailedRootButton.setVisibility(View.GONE);
                    GlobeScene.GlobeShift.setTarget(true);
                }
            });

            upAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    // Each frame goes through applyOffset, so the fade, the margins and the
                    // clamping follow the animated value exactly as they do during a drag.
                    applyOffset(animatedValue);
                }
            });

            downAnimator = ValueAnimator.ofInt((int) offsetV, (int) min);

            if (forceDown) {
                downAnimator = ValueAnimator.ofInt((int) max, (int) min);
                duration = 200;
            }

            downAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator e) {
                    super.onAnimationEnd(e);

                    // When the panel is closed, the state is cleared and the root button is shown
                    // again, matching what show does when isTallScreen is false.
                    ScreenState.isTallScreen = false;
                    home.detailedRootButton.setVisibility(View.VISIBLE);
                    GlobeScene.GlobeShift.setTarget(false);
                }
            });

            downAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final Integer animatedValue = (Integer) valueAnimator.getAnimatedValue();
                    applyOffset(animatedValue);
                }
            });

            // open fully when past the halfway point or when dragged upwards
            if ( (max - offsetV) < ((max - min) / 2.f) || touched) {
                upAnimator.setDuration(AppSettings.animatedDelay(duration));
                upAnimator.start();
            }
            else {
                downAnimator.setDuration(AppSettings.animatedDelay(duration));
                downAnimator.start();
            }
        }
        catch (Exception err) {}
    }

    /**
     * Returns the HomeUpdateWidget created by the last setup, or null if setup has not run or the
     * widget has been garbage-collected.
     */
    public static HomeUpdateWidget getShareController() {
        return shareRef == null ? null : shareRef.get();
    }

    /**
     * Held weakly so this static field does not by itself keep the widget and its views alive
     * after the screen goes away.
     */
    private static WeakReference<HomeUpdateWidget> shareRef = null;

    public static void refreshBarInfo() {
        BarInfoImage.prepare();
    }

    /**
     * Steps run in order inside a single try: resume the map host, set up the share widget and bar
     * image, size the two buttons, attach the touch listener, restore the offset, then refresh the
     * info and share state. An Exception is logged with an "eshi:" prefix and an OutOfMemoryError
     * is swallowed; either way the steps after the failing one do not run.
     */
    @Override
    public void setup() {
        try {

            MapViewHost.resume();

            AnimationSettings.init();

            barInfoDownAll = (RelativeLayout) findViewById(ResourceLookup.getIdId("bar_info_down_all"));

            float scale = ScreenScaler.getScale();

            shareController = new HomeUpdateWidget((RelativeLayout) barInfoDownAll.findViewById(ResourceLookup.getIdId("share_root")), scale, false);

            shareRef = new WeakReference<>(shareController);
            barInfoImage = (BarInfoDownImage) barInfoDownAll.findViewById(ResourceLookup.getIdId("image"));

            HomeUpdateWidget.showUpdate();

            // The returned fonts are discarded; the calls are made only for their effect inside
            // FontProvider.
            FontProvider.getRegularFont(WeatherApp.getCurrentActivity());
            FontProvider.getLightFont(WeatherApp.getCurrentActivity());

            detailedRootButton = (ImageButton) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId("button_detailed_root"));
            detailedImageButton = (ImageButton) findViewById(ResourceLookup.getIdId("button_detailed_image"));

            RelativeLayout.LayoutParams lAll = (RelativeLayout.LayoutParams) detailedImageButton.getLayoutParams();
            RelativeLayout.LayoutParams lAllRoot = (RelativeLayout.LayoutParams) detailedRootButton.getLayoutParams();

            // Phones get a 54×80 dp image button and leave the root button's size as it is.
            // Tablets in landscape use the same size and copy it to the root button. Tablets in
            // portrait get half that size (27×40 dp) with smaller padding. In every case the image
            // button starts at the collapsed offset.
            if (!DeviceUtils.isTablet()) {
                lAll.width = ScreenScaler.scaleDp(54);
                lAll.height = ScreenScaler.scaleDp(80);
                lAll.bottomMargin = ScreenScaler.getPanelHeight();
                detailedImageButton.setLayoutParams(lAll);

                detailedImageButton.setPadding(ScreenScaler.scaleDp(10), ScreenScaler.scaleDp(19), ScreenScaler.scaleDp(10), 0);
            }
            else if (DeviceUtils.isLandscapeOrientation()) {
                lAll.width = ScreenScaler.scaleDp(54);
                lAll.height = ScreenScaler.scaleDp(80);
                lAllRoot.width = lAll.width;
                lAllRoot.height = lAll.height;
                lAll.bottomMargin = ScreenScaler.getPanelHeight();
                detailedImageButton.setLayoutParams(lAll);
                detailedRootButton.setLayoutParams(lAllRoot);

                detailedImageButton.setPadding(ScreenScaler.scaleDp(10), ScreenScaler.scaleDp(19), ScreenScaler.scaleDp(10), 0);
            }
            else {
                lAll.width = ScreenScaler.scaleDp(27);
                lAll.height = ScreenScaler.scaleDp(40);
                lAllRoot.width = lAll.width;
                lAllRoot.height = lAll.height;
                lAll.bottomMargin = ScreenScaler.getPanelHeight();
                detailedImageButton.setLayoutParams(lAll);
                detailedRootButton.setLayoutParams(lAllRoot);

                detailedImageButton.setPadding(ScreenScaler.scaleDp(6), ScreenScaler.scaleDp(14), ScreenScaler.scaleDp(6), 0);
            }

            // Raises the root button above its siblings in its parent, so it is drawn on top.
            detailedRootButton.bringToFront();

            // The root button and the touch zone share a single listener instance, so its drag
            // state (downY, startM, moving) is shared between them.
            detailedRootButton.setOnTouchListener(touchListener);

            detailedLayout = (RelativeLayout)findViewById(ResourceLookup.getIdId("rdHomeDetailed"));
            detailedImage = (ScreenHomeImage) detailedLayout.findViewById(ResourceLookup.getIdId("image"));

            containerLayout = (RelativeLayout) detailedLayout.findViewById(ResourceLookup.getIdId("container"));

            RelativeLayout.LayoutParams lA = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            // The container is exactly one banner high, which is the max − min range the panel
            // travels.
            lA.height = ScreenScaler.getBannerHeight();
            containerLayout.setLayoutParams(lA);

            ((RelativeLayout)findViewById(ResourceLookup.getIdId("dhl_touch_zone"))).setOnTouchListener(touchListener);

            screenRoot = (RelativeLayout) findViewById(ResourceLookup.getIdId("screen_home"));

            int min =  ScreenScaler.getPanelHeight();
            int max =  ScreenScaler.getBannerHeight() + min;

            // Restores the last state without animation. Because applyOffset clamps at min or max
            // here, it also sets the matching globe shift target.
            if (ScreenState.isTallScreen) {
                applyOffset(max);
                detailedImageButton.setVisibility(View.GONE);
            }
            else {
                applyOffset(min);
                detailedImageButton.setVisibility(View.VISIBLE);
            }

            refreshInfo();
            refreshShare();

        }
        catch (Exception err) {
            Log2.log("eshi:" + err.getMessage());
        }
        catch (OutOfMemoryError oom) {
        }
    }

    public static void setUpdateTextProgress(boolean inProgress) {
        updateTextProgress = inProgress;
        refreshShare();
    }

    /**
     * Synchronized on the class. It forwards the flag only while the home screen is attached.
     */
    public static synchronized void refreshShare() {
        if (get() != null) {
            HomeUpdateWidget.onActiveChanged(updateTextProgress);
        }
    }

    HomeUpdateWidget shareController = null;

    public static void refreshInfo() {
        setInfo(true);
    }

    /**
     * The screen image is always redrawn. With force set, a pending progress flag is cleared and
     * pushed to the widget, unless DataUpdateHelper reports updates as disabled. force also
     * re-lays out the bar image, where a null barInfoImage is tolerated, and refreshes the bar
     * info.
     */
    public static void setInfo(boolean force) {
        ScreenHome scr = get();

        if (scr == null) {
            return;
        }

        if (WeatherApp.getCurrentActivity() == null) {
            return;
        }

        if (force) {
            if (!DataUpdateHelper.isDisabled(WeatherApp.getCurrentActivity())) {
                if (updateTextProgress) {
                    updateTextProgress = false;

                    HomeUpdateWidget.onActiveChanged(updateTextProgress);
                }
            }
        }

        ScreenHomeImage.redrawImage(scr.detailedImage);

        if (force) {
            try {
                scr.barInfoImage.requestLayout();
            } catch (NullPointerException e){}

            refreshBarInfoState();
        }
    }

    /**
     * Drag handler for the panel. On down it records the raw Y and the image button's current
     * bottom margin as startM. On move the offset becomes startM + (downY − rawY): dragging 50 px
     * up from a margin of 100 gives 150. On release or cancel the panel settles through animateTo.
     * It always returns true, so it consumes the whole gesture.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downY, delta, rawY;
        boolean moving = false;
        float startM;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rawY = event.getRawY();

            ScreenHome scr = get();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downY = rawY;

                    if (scr != null) {
                        if (scr.detailedImageButton != null) {
                            RelativeLayout.LayoutParams lA = (RelativeLayout.LayoutParams) scr.detailedImageButton.getLayoutParams();
                            startM = lA.bottomMargin;
                        }
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    delta = downY - rawY;

                    try {
                    RelativeLayout homeTouch = (RelativeLayout) scr.findViewById(ResourceLookup.getIdId("dhl_touch_zone"));

                    // When the panel is expanded and the touch zone is tapped (moved less than 3
                    // px either way), the panel collapses. The break leaves the switch, so the
                    // normal settle call below is skipped.
                    if (ScreenState.isTallScreen && homeTouch.equals(v)) {
                        if (Math.abs(delta) < 3) {
                            // forceDown starts the down animator from max. Whether that animator
                            // or the up animator runs still depends on this dimension's value
                            // under animateTo's halfway rule.
                            ScreenHome.animateTo(WeatherApp.getCurrentActivity().getResources().getDimension(ResourceLookup.getDimenId("dim_home_bottomMarginDownB")), true, false);

                            break;
                        }
                    }
                    } catch (Exception err) {}

                    try {
                    // moving is passed as touched, so a release above the starting point always
                    // opens the panel fully.
                    animateTo(startM + delta, false, moving);
                    } catch (Exception err) {}

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // moving is set from the position relative to where the finger went down, not
                    // from the direction of the latest move.
                    if (rawY < downY) {
                        moving = true;
                    } else {
                        moving = false;
                    }

                    delta = downY - rawY;

                    try {
                        float offset =  startM + delta;
                        float offsetA = applyOffset(offset);
                    } catch (Exception err) {}

                    break;
                }
            }
            return true;
        }
    };

    /**
     * BarInfo.refreshImage runs before any of the checks. The checks that follow only return early.
     */
    public static void refreshBarInfoState() {
        try {
            BarInfo.refreshImage();

            if (get() == null) {
                return;
            }

            RootActivity activity = WeatherApp.getCurrentActivity();

            if (activity == null) {
                return;
            }

            if (CityStore.getCurrentCity(activity) == null) {
                return;
            }
        }
        catch (Exception | OutOfMemoryError e) {}
    }

    /**
     * Starts the animator inherited from BaseScreen only when the home screen is attached and that
     * animator exists.
     */
    public static void startAnimator() {
        BaseScreen scr = ScreenHome.get();

        if (scr == null) {
            return;
        }

        if (scr.animator == null) {
            return;
        }

        scr.animator.start();
    }
}

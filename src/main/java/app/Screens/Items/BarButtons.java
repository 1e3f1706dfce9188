/*
 * Builds and drives a five-tab bottom bar. On attach it sets the bar's height from the scaled
 * thumb height. setup then gives each tab its icons, localized title, integer tag and the shared
 * click listener, and styleTab sizes every tab for phone, tablet-landscape or tablet-portrait. A
 * press, from a click or from pressHome, goes through handleTabClick: it claims one shared static
 * animation set, stores the tag in pressedTab, dims all tabs with deactivate and starts the set on
 * the tab's root. The set's end listeners then highlight pressedTab with setActivate and open the
 * screen through navigateToTab. The static animationRunning flag, read and set inside synchronized
 * getters, keeps to one press in flight, and static helpers reach the live bar through get, doing
 * nothing when it is not found.
 */
package app.Screens.Items;

import ada.Addons.AddonsTrace;
import ada.Addons.FontProvider;

import ada.animation.AnimationSettings;
import app.log.Log2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.NavTypes;
import app.RootActivity;
import app.ResourceLookup;
import app.ScreenNavigator;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;

import com.meteoscope.free.R;

/**
 * Bottom tab bar with five tabs. Each tab has a normal icon, a selected icon and a title. Tab tags
 * 1..5 (home, forecast, maps, cities, settings) are shared by setup, setActivate,
 * navigateToTab and handleTabClick, so all four must agree.
 */
public class BarButtons extends BaseScreen {
    /**
     * Tab roots, filled in by setup. These view fields stay null until setup has run with a
     * current activity.
     */
    RelativeLayout homeTab = null, forecastTab = null, mapsTab = null, citiesTab = null, settingsTab = null;
    /**
     * Normal icons, shown while a tab is idle; setActivate hides the one for its tab and
     * deactivate shows all of them again.
     */
    ImageView citiesIcon = null, forecastIcon = null, homeIcon = null, mapsIcon = null, settingsIcon = null;
    /**
     * Selected icons; setup starts them invisible, and each one is made visible only by
     * setActivate for its own tab.
     */
    ImageView citiesIconSelected = null, forecastIconSelected = null, homeIconSelected = null, mapsIconSelected = null, settingsIconSelected = null;
    /**
     * Titles; setActivate colors the active one with AppConstants.colorIosBlue and deactivate sets
     * all to #66FFFFFF, which is white at alpha 0x66 (about 40%).
     */
    TextView citiesText = null, forecastText = null, homeText = null, mapsText = null, settingsText = null;
    // Tab tag (1..5) of the tab that was pressed last
    public static int pressedTab = 0;
    /**
     * Press set shared by all tabs, built on the first getPressAnimation call and reused after
     * that; cancelAnimation cancels it.
     */
    public static volatile AnimationSet pressAnimation = null;
    /**
     * One-millisecond set used instead of pressAnimation when AppSettings.isAnimationEnabled is
     * false; it is also built once and reused.
     */
    public static volatile AnimationSet delayAnimation = null;
    /**
     * True from the moment a getter hands out a set until navigateToTab returns at that set's end,
     * or until cancelAnimation runs. While it is true both getters return null, so further presses
     * are dropped.
     */
    public static volatile boolean animationRunning = false;

    /**
     * Standard view constructors; none of them wires anything, since all setup happens in
     * onAttachedToWindow.
     */
    public BarButtons(Context context) {
        super(context);
    }

    public BarButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarButtons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Finds the bar of the current activity by resolving the container id and then the bar_buttons
     * id by name through ResourceLookup. It returns null when there is no activity, container or
     * bar, and also when anything throws, including a failed cast or OutOfMemoryError. Every
     * static caller therefore checks for null.
     */
    public static BarButtons get() {
        try {
            RootActivity rootActivity = WeatherApp.getCurrentActivity();
            if (rootActivity == null) return null;
            int containerId = ResourceLookup.getIdId(rootActivity, "container");
            RelativeLayout linearLayout = (RelativeLayout) rootActivity.findViewById(containerId);
            if (linearLayout == null) return null;
            BarButtons barBtn = (BarButtons) linearLayout.findViewById(ResourceLookup.getIdId(rootActivity, "bar_buttons"));
            if (barBtn == null) return null;
            return barBtn;
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e2) {
            return null;
        }
    }

    /**
     * Sets the bar height, then calls setup, then styles each tab. styleTab must follow setup
     * because it upper-cases the titles that setup writes. Any exception silently stops the
     * remaining steps, so a failure in setup leaves every tab unstyled.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            float thumbHeight = ScreenScaler.getThumbHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // The float height is truncated toward zero by the cast; for example, 55.8 becomes 55.
            layoutParams.height = (int) thumbHeight;
            setLayoutParams(layoutParams);
            setup();
            styleTab(this.homeTab);
            styleTab(this.forecastTab);
            styleTab(this.mapsTab);
            styleTab(this.citiesTab);
            styleTab(this.settingsTab);
        } catch (Exception e) {
        }
    }

    /**
     * Sizes one tab's root, both icons and the title from dp values scaled by ScreenScaler. Phones
     * and landscape tablets share the larger values, and only portrait tablets get the smaller
     * set. The four child views are looked up by name, so the tab layout must contain bbcRoot,
     * tbiImage, tbiImageS and tbiText.
     */
    public void styleTab(RelativeLayout tab) {
        int leftRightPadding;
        int topMargin;
        int iconWidth;
        int tabWidth;
        int tabHeight;

        RelativeLayout root = (RelativeLayout) tab.findViewById(ResourceLookup.getIdId("bbcRoot"));
        final RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) root.getLayoutParams();

        // For example, on a portrait tablet the root is 47.7 x 38.5 dp with a 22.5 dp icon, while
        // everywhere else it is 70 x 65.5 dp with a 40 dp icon, each value passed through scaleDp.
        if (!DeviceUtils.isTablet()) {
            tabWidth = ScreenScaler.scaleDp(70.0f);
            tabHeight = ScreenScaler.scaleDp(65.5f);
            leftRightPadding = ScreenScaler.scaleDp(3.5f);
            topMargin = ScreenScaler.scaleDp(7.6f);
            iconWidth = ScreenScaler.scaleDp(40.0f);
        } else if (DeviceUtils.isLandscapeOrientation()) {
            tabWidth = ScreenScaler.scaleDp(70.0f);
            tabHeight = ScreenScaler.scaleDp(65.5f);
            leftRightPadding = ScreenScaler.scaleDp(3.5f);
            topMargin = ScreenScaler.scaleDp(7.6f);
            iconWidth = ScreenScaler.scaleDp(40.0f);
        } else {
            tabWidth = ScreenScaler.scaleDp(47.7f);
            tabHeight = ScreenScaler.scaleDp(38.5f);
            leftRightPadding = ScreenScaler.scaleDp(3.5f);
            topMargin = ScreenScaler.scaleDp(2.6f);
            iconWidth = ScreenScaler.scaleDp(22.5f);
        }
        rootParams.width = tabWidth;
        rootParams.height = tabHeight;
        root.setLayoutParams(rootParams);

        ImageView normalIcon = (ImageView) tab.findViewById(ResourceLookup.getIdId("tbiImage"));
        RelativeLayout.LayoutParams normalIconParams = (RelativeLayout.LayoutParams) normalIcon.getLayoutParams();
        normalIconParams.width = iconWidth;
        normalIconParams.topMargin = topMargin;
        normalIcon.setLayoutParams(normalIconParams);
        // The padding is horizontal only; the icon's vertical position comes from the top margin
        // alone.
        normalIcon.setPadding(leftRightPadding, 0, leftRightPadding, 0);

        ImageView selectedIcon = (ImageView) tab.findViewById(ResourceLookup.getIdId("tbiImageS"));
        RelativeLayout.LayoutParams selectedIconParams = (RelativeLayout.LayoutParams) selectedIcon.getLayoutParams();
        selectedIconParams.width = iconWidth;
        selectedIconParams.topMargin = topMargin;
        selectedIcon.setLayoutParams(selectedIconParams);
        selectedIcon.setPadding(leftRightPadding, 0, leftRightPadding, 0);

        // The upper-casing below uses String.toUpperCase with no locale argument, so it follows
        // the device's default locale.
        TextView titleText = (TextView) tab.findViewById(ResourceLookup.getIdId("tbiText"));

        // This upper-cases whatever text the tab holds. It relies on setup having already set
        // the localized title.
        final String title = titleText.getText().toString().toUpperCase();
        titleText.setText(title);

        RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
        // The title size is set in pixels from scaled dp: 9 dp on phones and landscape tablets and
        // 4.6 dp on portrait tablets, with the top margin dropping from 4 to 1.4 dp.
        if(!DeviceUtils.isTablet()) {
            titleTextParams.topMargin = ScreenScaler.scaleDp(4.0f);
            titleText.setLayoutParams(titleTextParams);
            titleText.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleDp(9.0f));
        } else if(DeviceUtils.isLandscapeOrientation()) {
            titleTextParams.topMargin = ScreenScaler.scaleDp(4.0f);
            titleText.setLayoutParams(titleTextParams);
            titleText.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleDp(9.0f));
        } else {
            titleTextParams.topMargin = ScreenScaler.scaleDp(1.4f);
            titleText.setLayoutParams(titleTextParams);
            titleText.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenScaler.scaleDp(4.6f));
       }
    }

    /**
     * Wires the bar to the current activity and does nothing when there is none. Each tab gets its
     * normal and selected drawables and its localized title, all looked up by resource name. Every
     * tab ends with its selected icon invisible, while the normal icon's visibility and the title
     * color are left as they were.
     */
    @Override
    public void setup() {
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        if (rootActivity != null) {
            // Cancelling first clears animationRunning, so a press that was still in flight when
            // setup runs does not block later presses.
            cancelAnimation();

            ((RelativeLayout.LayoutParams) getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            // The screen scale is refreshed here, before styleTab reads scaled sizes in
            // onAttachedToWindow.
            ScreenScaler.initScreenScale();

            this.homeTab = (RelativeLayout) findViewById(R.id.tabBarItem_Home);
            this.forecastTab = (RelativeLayout) findViewById(R.id.tabBarItem_Forecast);
            this.mapsTab = (RelativeLayout) findViewById(R.id.tabBarItem_Maps);
            this.citiesTab = (RelativeLayout) findViewById(R.id.tabBarItem_Cities);
            this.settingsTab = (RelativeLayout) findViewById(R.id.tabBarItem_Settings);
            Resources resources = rootActivity.getResources();

            this.homeIcon = (ImageView) this.homeTab.findViewById(R.id.tbiImage);
            this.homeIcon.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_home"));
            this.homeIconSelected = (ImageView) this.homeTab.findViewById(R.id.tbiImageS);
            this.homeIconSelected.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_home_sel"));
            this.homeText = (TextView) this.homeTab.findViewById(R.id.tbiText);
            this.homeText.setText(resources.getString(ResourceLookup.getStringId(rootActivity, "key_Home")));

            this.forecastIcon = (ImageView) this.forecastTab.findViewById(R.id.tbiImage);
            this.forecastIcon.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_forecast"));
            this.forecastIconSelected = (ImageView) this.forecastTab.findViewById(R.id.tbiImageS);
            this.forecastIconSelected.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_forecast_sel"));
            this.forecastText = (TextView) this.forecastTab.findViewById(R.id.tbiText);
            this.forecastText.setText(resources.getString(ResourceLookup.getStringId(rootActivity, "key_Forecast")));

            this.mapsIcon = (ImageView) this.mapsTab.findViewById(R.id.tbiImage);
            this.mapsIcon.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_maps"));
            this.mapsIconSelected = (ImageView) this.mapsTab.findViewById(R.id.tbiImageS);
            this.mapsIconSelected.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_maps_sel"));
            this.mapsText = (TextView) this.mapsTab.findViewById(R.id.tbiText);
            this.mapsText.setText(resources.getString(ResourceLookup.getStringId(rootActivity, "key_Map")));

            this.citiesIcon = (ImageView) this.citiesTab.findViewById(R.id.tbiImage);
            this.citiesIcon.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_cities"));
            this.citiesIconSelected = (ImageView) this.citiesTab.findViewById(R.id.tbiImageS);
            this.citiesIconSelected.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_cities_sel"));
            this.citiesText = (TextView) this.citiesTab.findViewById(R.id.tbiText);
            this.citiesText.setText(resources.getString(ResourceLookup.getStringId(rootActivity, "key_Cities")));

            this.settingsIcon = (ImageView) this.settingsTab.findViewById(R.id.tbiImage);
            this.settingsIcon.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_settings"));
            this.settingsIconSelected = (ImageView) this.settingsTab.findViewById(R.id.tbiImageS);
            this.settingsIconSelected.setImageResource(ResourceLookup.getDrawableId(rootActivity, "icon_settings_sel"));
            this.settingsText = (TextView) this.settingsTab.findViewById(R.id.tbiText);
            this.settingsText.setText(resources.getString(ResourceLookup.getStringId(rootActivity, "key_Settings")));

            // These tags are the only tab ids used later: handleTabClick reads them back and
            // stores the pressed one in pressedTab.
            this.homeTab.setTag(1);
            this.forecastTab.setTag(2);
            this.mapsTab.setTag(3);
            this.citiesTab.setTag(4);
            this.settingsTab.setTag(5);

            // A single static listener serves all five tabs and tells them apart only by their
            // tag.
            this.homeTab.setOnClickListener(tabClickListener);
            this.forecastTab.setOnClickListener(tabClickListener);
            this.mapsTab.setOnClickListener(tabClickListener);
            this.citiesTab.setOnClickListener(tabClickListener);
            this.settingsTab.setOnClickListener(tabClickListener);

            // The system click sound is turned off; handleTabClick plays
            // AddonsTrace.playClickSound instead, and only when a press is accepted.
            this.homeTab.setSoundEffectsEnabled(false);
            this.forecastTab.setSoundEffectsEnabled(false);
            this.mapsTab.setSoundEffectsEnabled(false);
            this.citiesTab.setSoundEffectsEnabled(false);
            this.settingsTab.setSoundEffectsEnabled(false);

            this.homeIconSelected.setVisibility(View.INVISIBLE);
            this.forecastIconSelected.setVisibility(View.INVISIBLE);
            this.mapsIconSelected.setVisibility(View.INVISIBLE);
            this.citiesIconSelected.setVisibility(View.INVISIBLE);
            this.settingsIconSelected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Highlights one tab by its tag: it hides the normal icon, shows the selected icon and colors
     * the title. It only switches one tab on and never clears the others; that is left to
     * deactivate. Tags outside 1..5, such as the initial pressedTab value of 0, change nothing,
     * and neither does a missing bar.
     */
    public static void setActivate(int pressId) {
        BarButtons barBtn = get();
        if (barBtn != null) {
            int setActivateColor = AppConstants.colorIosBlue;
            switch (pressId) {
                case 1:
                    Log2.log("BarButton setActivate PRESS_HOME");
                    barBtn.homeIcon.setVisibility(View.INVISIBLE);
                    barBtn.homeIconSelected.setVisibility(View.VISIBLE);
                    barBtn.homeText.setTextColor(setActivateColor);
                    break;
                case 2:
                    Log2.log("BarButton setActivate PRESS_FORECAST");
                    barBtn.forecastIcon.setVisibility(View.INVISIBLE);
                    barBtn.forecastIconSelected.setVisibility(View.VISIBLE);
                    barBtn.forecastText.setTextColor(setActivateColor);
                    break;
                case 3:
                    Log2.log("BarButton setActivate PRESS_MAPS");
                    barBtn.mapsIcon.setVisibility(View.INVISIBLE);
                    barBtn.mapsIconSelected.setVisibility(View.VISIBLE);
                    barBtn.mapsText.setTextColor(setActivateColor);
                    break;
                case 4:
                    Log2.log("BarButton setActivate PRESS_CITYS");
                    barBtn.citiesIcon.setVisibility(View.INVISIBLE);
                    barBtn.citiesIconSelected.setVisibility(View.VISIBLE);
                    barBtn.citiesText.setTextColor(setActivateColor);
                    break;
                case 5:
                    Log2.log("BarButton setActivate PRESS_SETTINGS");
                    barBtn.settingsIcon.setVisibility(View.INVISIBLE);
                    barBtn.settingsIconSelected.setVisibility(View.VISIBLE);
                    barBtn.settingsText.setTextColor(setActivateColor);
                    break;
            }
        }
    }

    /**
     * Puts all five tabs back into the idle look. handleTabClick calls it right after starting a
     * set, so no tab is highlighted until an end listener calls setActivate.
     */
    public static void deactivate() {
        BarButtons barBtn = get();
        if (barBtn != null) {
            Log2.log("BarButton setDeactivate");
            int setDeactivateColor = Color.parseColor("#66FFFFFF");
            barBtn.homeIcon.setVisibility(View.VISIBLE);
            barBtn.homeIconSelected.setVisibility(View.INVISIBLE);
            barBtn.homeText.setTextColor(setDeactivateColor);
            barBtn.forecastIcon.setVisibility(View.VISIBLE);
            barBtn.forecastIconSelected.setVisibility(View.INVISIBLE);
            barBtn.forecastText.setTextColor(setDeactivateColor);
            barBtn.mapsIcon.setVisibility(View.VISIBLE);
            barBtn.mapsIconSelected.setVisibility(View.INVISIBLE);
            barBtn.mapsText.setTextColor(setDeactivateColor);
            barBtn.citiesIcon.setVisibility(View.VISIBLE);
            barBtn.citiesIconSelected.setVisibility(View.INVISIBLE);
            barBtn.citiesText.setTextColor(setDeactivateColor);
            barBtn.settingsIcon.setVisibility(View.VISIBLE);
            barBtn.settingsIconSelected.setVisibility(View.INVISIBLE);
            barBtn.settingsText.setTextColor(setDeactivateColor);
        }
    }

    /**
     * Static and shared by every tab; each click is forwarded to handleTabClick with the tab view.
     */
    static View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleTabClick(view);
        }
    };

    /**
     * Clears the in-flight flag and cancels the shared press set if it has been built. It is
     * synchronized with the two getters, so this reset cannot interleave with their
     * check-and-claim.
     */
    public static synchronized void cancelAnimation() {
        animationRunning = false;
        if (pressAnimation != null) {
            pressAnimation.cancel();
        }
    }

    /**
     * Hands out the shared press set, or null when a press is already running. Setting
     * animationRunning inside this synchronized method makes the check and the claim one step, so
     * two quick taps cannot both receive the set. The listeners read pressedTab when they fire, so
     * the caller must store pressedTab before the set ends.
     */
    public static synchronized AnimationSet getPressAnimation() {
        AnimationSet animationSet;
        if (animationRunning) {
            animationSet = null;
        } else {
            animationRunning = true;
            if (pressAnimation != null) {
                animationSet = pressAnimation;
            } else {
                // First step: shrinks the tab to 80% around its centre over animatedDelay(150) ms.
                Animation animation = new ScaleAnimation(1.0f, 0.80f, 1.0f, 0.80f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(AppSettings.animatedDelay(150));

                // The children's scales multiply: 0.8 x 1.3125 = 1.05 after this step, and 1.05 x
                // 0.95238096 ≈ 1.0 after the third step, bringing the tab back to its original
                // size.
                Animation a2 = new ScaleAnimation(1.0f, 1.3125f, 1.0f, 1.3125f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                a2.setStartOffset(150);
                a2.setDuration(AppSettings.animatedDelay(120));

                Animation a3 = new ScaleAnimation(1.0f, 0.95238096f, 1.0f, 0.95238096f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                // The start offsets 150 and 270 are raw milliseconds, matching the unscaled ends
                // of the earlier steps: 150, and 150 + 120.
                a3.setStartOffset(270);
                a3.setDuration(AppSettings.animatedDelay(120));

                // This listener sits on the first (shrink) step, not on the whole set, so
                // setActivate runs when that step ends.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log2.log("BarButton onAnimationEnd setActivate:" + pressedTab);
                        BarButtons.setActivate(pressedTab);
                    }
                });
                // false means the set does not share one interpolator; each child keeps its own.
                pressAnimation = new AnimationSet(false);
                pressAnimation.addAnimation(animation);
                pressAnimation.addAnimation(a2);
                pressAnimation.addAnimation(a3);
                pressAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Marks the bar busy again when the set starts, even if cancelAnimation
                        // cleared the flag after the getter claimed it.
                        BarButtons.animationRunning = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // navigateToTab always returns true, so the flag is cleared here every
                        // time and the next press is accepted.
                        if (BarButtons.navigateToTab(BarButtons.pressedTab)) {
                            BarButtons.animationRunning = false;
                        }
                    }
                });
                animationSet = pressAnimation;
            }
        }
        return animationSet;
    }

    /**
     * Follows the same claim-or-null rule as getPressAnimation, for when animations are off. The
     * returned set's end listener does both the highlight and the navigation.
     */
    public static synchronized AnimationSet getDelayAnimation() {
        AnimationSet animationSet;
        if (animationRunning) {
            animationSet = null;
        } else {
            animationRunning = true;
            if (delayAnimation != null) {
                animationSet = delayAnimation;
            } else {
                // 1 ms no-op scale, only used to trigger the tab switch on its end
                Animation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1L);
                delayAnimation = new AnimationSet(false);
                delayAnimation.addAnimation(scaleAnimation);
                delayAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is held true through setActivate and navigation and is cleared
                        // only after navigateToTab returns.
                        BarButtons.animationRunning = true;
                        BarButtons.setActivate(BarButtons.pressedTab);
                        if (BarButtons.navigateToTab(BarButtons.pressedTab)) {
                            BarButtons.animationRunning = false;
                        }
                    }
                });
                animationSet = delayAnimation;
            }
        }
        return animationSet;
    }

    /**
     * Acts like a tap on the home tab, passing through the same lock checks and animation claim as
     * a real click; nothing happens when the bar is not found.
     */
    public static void pressHome() {
        BarButtons barBtn = get();
        if (barBtn != null) {
            handleTabClick(barBtn.homeTab);
        }
    }

    /**
     * Ignored while the screen is locked or a screen animation is running or pending. The view's
     * tag must be an Integer from setup; otherwise the cast throws.
     */
    public static void handleTabClick(View view) {
        AnimationSet animationSet;
        // The guards read global screen-animation state, so taps made during a screen transition
        // are dropped without any feedback.
        if (!BaseScreen.isLocked() && !AnimationSettings.isRunning() && !AnimationSettings.isPending()) {
            NavTypes.Screen screen = ScreenState.currentScreen;
            // The tag is read here only for comparison with the current screen; it is copied into
            // pressedTab only after a set has been claimed.
            int intValue = ((Integer) view.getTag()).intValue();
            // Ignore a press on the tab of the screen that is already shown
            if ((screen != NavTypes.Screen.SCREEN_HOME || intValue != 1) && ((screen != NavTypes.Screen.SCREEN_FORECAST || intValue != 2) && ((screen != NavTypes.Screen.SCREEN_MAPS || intValue != 3) && ((screen != NavTypes.Screen.SCREEN_CITIES || intValue != 4) && (screen != NavTypes.Screen.SCREEN_SETTINGS || intValue != 5))))) {
                // The animation runs on the tab's sized inner bbcRoot view, not on the tab view
                // itself.
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("bbcRoot"));

                // Which set is used depends on AppSettings.isAnimationEnabled. A null set means a
                // press is already in flight, and this one is dropped.
                if (!AppSettings.isAnimationEnabled()) {
                    animationSet = getDelayAnimation();
                } else {
                    animationSet = getPressAnimation();
                }

                // Order matters here: pressedTab is stored before the set starts because the end
                // listeners read it, and deactivate then dims every tab so only the pressed one is
                // lit at the end.
                if (animationSet != null) {
                    AddonsTrace.playClickSound();
                    pressedTab = ((Integer) view.getTag()).intValue();
                    relativeLayout.startAnimation(animationSet);
                    Log2.log("BarButton setDeactivate startAnimation");
                    deactivate();
                }
            }
        }
    }

    /**
     * Opens the screen for a tab tag through WeatherApp.openScreen and then
     * ScreenNavigator.switchScreen, both called with true. Tags outside 1..5 open nothing. It
     * returns true in every case, and that return value is what the end listeners use to clear
     * animationRunning.
     */
    public static boolean navigateToTab(int pressId) {
        switch (pressId) {
            case 1:
                WeatherApp.openScreen(NavTypes.Screen.SCREEN_HOME, true);
                ScreenNavigator.switchScreen(NavTypes.Screen.SCREEN_HOME, true);
                break;
            case 2:
                WeatherApp.openScreen(NavTypes.Screen.SCREEN_FORECAST, true);
                ScreenNavigator.switchScreen(NavTypes.Screen.SCREEN_FORECAST, true);
                break;
            case 3:
                WeatherApp.openScreen(NavTypes.Screen.SCREEN_MAPS, true);
                ScreenNavigator.switchScreen(NavTypes.Screen.SCREEN_MAPS, true);
                break;
            case 4:
                WeatherApp.openScreen(NavTypes.Screen.SCREEN_CITIES, true);
                ScreenNavigator.switchScreen(NavTypes.Screen.SCREEN_CITIES, true);
                break;
            case 5:
                WeatherApp.openScreen(NavTypes.Screen.SCREEN_SETTINGS, true);
                ScreenNavigator.switchScreen(NavTypes.Screen.SCREEN_SETTINGS, true);
                break;
        }
        return true;
    }

    /**
     * Highlights the tab of the current screen. It never clears the other tabs, and prevScreen and
     * the force flag are not read.
     */
    public static void setActiveItem(NavTypes.Screen screen, NavTypes.Screen prevScreen, boolean force) {
        // SCREEN_RUN passes this outer test but matches none of the inner ones, so it highlights
        // nothing, and screens not listed are skipped. Forecast maps to tag 2 and maps to tag 3,
        // whatever order the tests run in.
        if (screen == NavTypes.Screen.SCREEN_HOME || screen == NavTypes.Screen.SCREEN_MAPS || screen == NavTypes.Screen.SCREEN_FORECAST || screen == NavTypes.Screen.SCREEN_CITIES || screen == NavTypes.Screen.SCREEN_SETTINGS || screen == NavTypes.Screen.SCREEN_RUN) {
            if (screen == NavTypes.Screen.SCREEN_HOME) {
                Log2.log("BarButton setActiveItem SCREEN_HOME");
                setActivate(1);
            }
            if (screen == NavTypes.Screen.SCREEN_MAPS) {
                Log2.log("BarButton setActiveItem SCREEN_MAPS");
                setActivate(3);
            }
            if (screen == NavTypes.Screen.SCREEN_FORECAST) {
                Log2.log("BarButton setActiveItem SCREEN_FORECAST");
                setActivate(2);
            }
            if (screen == NavTypes.Screen.SCREEN_CITIES) {
                Log2.log("BarButton setActiveItem SCREEN_CITIES");
                setActivate(4);
            }
            if (screen == NavTypes.Screen.SCREEN_SETTINGS) {
                Log2.log("BarButton setActiveItem SCREEN_SETTINGS");
                setActivate(5);
            }
        }
    }
}

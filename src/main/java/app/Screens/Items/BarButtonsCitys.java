/*
 * Builds the button bar on the cities screen, with a main row of locate, add and update buttons
 * and an edit row of rename, move down, move up and delete buttons. Every button shares one click
 * listener. The listener records the button's integer tag and plays a short bounce, or a
 * one-millisecond no-op when animations are off, and the action then runs from the animation's end
 * callbacks through handleAction. A static animating flag acts as a lock: the fade-out, bounce and
 * no-op getters refuse to hand out a set while it is true, and various listeners release it.
 * hideEditBar fades out the visible edit buttons, and showMainBar then swaps the rows and grows
 * the main buttons in. State lives in static fields, and get() finds the live instance through the
 * current activity's view tree.
 */
package app.Screens.Items;

import ada.Addons.AddonsHelper;
import ada.Addons.AddonsTrace;
import ada.Addons.FontProvider;
import app.log.Log2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.DataUpdate.DataUpdateService;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.ScreenState;
import app.Screens.BaseScreen;
import app.Screens.HomeUpdateWidget;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;

public class BarButtonsCitys extends BaseScreen {
    /**
     * Built lazily by their getters and kept in static fields for reuse. Each set is shared by
     * every view it is started on, and each later setAnimationListener call replaces the earlier
     * listener.
     */
    public static volatile AnimationSet fadeOutSet = null;
    public static volatile AnimationSet fadeInSet = null;
    public static volatile AnimationSet bounceSet = null;
    public static volatile AnimationSet noOpSet = null;

    /**
     * Lock shared by all buttons. The fade-out, bounce and no-op getters and the start callbacks
     * set it. End callbacks, stopBounce, handleAction or the down and up handlers clear it. While
     * it is true, clicks do nothing because the getters return null.
     */
    public static volatile boolean animating = false;

    /**
     * Tag of the last accepted click (1 to 7, as assigned in setup), read by the animation
     * listeners at the bounce peak or end.
     */
    public static int pendingButtonTag = 0;

    /**
     * Kept in step by setActiveUpdateButton; while true, clicks on the update button (tag 3) are
     * dropped.
     */
    static volatile boolean updateButtonActive = false;

    // Event for button click
    static View.OnClickListener buttonclicklistener = new View.OnClickListener() {
        public void onClick(View view) {
            // The listener is attached to the button layout, so bbcRoot is looked up inside the
            // clicked button and only that inner view is animated.
            RelativeLayout root = (RelativeLayout)view.findViewById(ResourceLookup.getIdId("bbcRoot"));

            // The update button is ignored while an update is running
            if(((int)view.getTag()) == 3 && updateButtonActive) return;

            AnimationSet set = null;
            // Both getters return null while another animation holds the lock, which drops the
            // click silently.
            if(!AppSettings.isAnimationEnabled()) set = getNoOpSet();
            else set = getBounceSet();

            if(set != null) {
                AddonsTrace.playClickSound();
                // Stored before the animation starts because the end callbacks read this field,
                // not the view.
                pendingButtonTag = (int)view.getTag();
                root.startAnimation(set);
            }
        }
    };

    LinearLayout citysBundle = null;
    LinearLayout citysEditBundle = null;
    RelativeLayout geoButton = null;
    RelativeLayout addButton = null;
    RelativeLayout updateButton = null;
    RelativeLayout renameButton = null;
    RelativeLayout downButton = null;
    RelativeLayout upButton = null;
    RelativeLayout deleteButton = null;

    /**
     * Releases the lock unconditionally and cancels the bounce if it has been built; setup calls
     * this so a newly set-up bar never starts locked.
     */
    synchronized public static void stopBounce() {
        animating = false;
        if(bounceSet != null) {
            bounceSet.cancel();
        }
    }

    /**
     * Does nothing if no bar is attached. The fade-in getter never takes the lock, so this
     * listener sets and clears the flag itself. That end callback is where the lock taken in
     * hideEditBar is finally released.
     */
    public static void showMainBar() {
        BarButtonsCitys bar = BarButtonsCitys.get();
        if(bar == null) return;

        bar.citysEditBundle.setVisibility(View.GONE);
        bar.citysBundle.setVisibility(View.VISIBLE);

        AnimationSet set = getFadeInSet();

        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });

        bar.geoButton.startAnimation(set);
        bar.addButton.startAnimation(set);
        bar.updateButton.startAnimation(set);
    }

    /**
     * Returns at once when the main row already shows or an animation runs. Otherwise it takes the
     * lock through getFadeOutSet, then shrinks and fades whichever edit buttons are visible and
     * calls showMainBar from the end callback. If none are visible it calls showMainBar directly,
     * and the fade-in's end releases the lock.
     */
    public static void hideEditBar() {
        if(BarButtonsCitys.get().citysBundle.getVisibility() == View.VISIBLE || animating) return;

        AnimationSet set = getFadeOutSet();
        if (set == null) return;

        final BarButtonsCitys bar = BarButtonsCitys.get();
        set.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                Log2.log("onAnimationEnd");
                animation.cancel();
                BarButtonsCitys.showMainBar();
            }
        });

        boolean wasActive = false;

        // Rename and delete are animated as a pair, keyed on the rename button's visibility; down
        // and up are checked separately.
        if(bar.renameButton.getVisibility() == View.VISIBLE) {
            bar.renameButton.startAnimation(set);
            bar.deleteButton.startAnimation(set);

            wasActive = true;
        }

        if(bar.downButton.getVisibility() == View.VISIBLE) {
            bar.downButton.startAnimation(set);

            wasActive = true;
        }

        if(bar.upButton.getVisibility() == View.VISIBLE) {
            bar.upButton.startAnimation(set);

            wasActive = true;
        }

        if(!wasActive) BarButtonsCitys.showMainBar();
    }

    public static void onStop() {}

    /**
     * Takes the lock as a side effect: a non-null result means animating is now true and some end
     * callback must clear it, while null means it was already held. The set scales from 1 to 0.1
     * around the view's centre while alpha goes from 1 to 0, over animatedDelay(100).
     */
    synchronized public static AnimationSet getFadeOutSet() {
        if (animating) return null;
        else animating = true;

        if (fadeOutSet != null) return fadeOutSet;

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

        float toXScale = 0.1f;
        float toYScale = 0.1f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, toXScale,
                1f, toYScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        fadeOutSet = new AnimationSet(true);
        fadeOutSet.addAnimation(alphaAnimation);
        fadeOutSet.addAnimation(scaleAnimation);
        fadeOutSet.setDuration(AppSettings.animatedDelay(100));

        return fadeOutSet;
    }

    /**
     * Grows from 0.1 to full size while fading in. Unlike the other getters it never checks or
     * takes the lock, so it can start while hideEditBar still holds it.
     */
    synchronized public static AnimationSet getFadeInSet() {
        if (fadeInSet != null) return fadeInSet;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

        float fromXScale = 0.1f;
        float fromYScale = 0.1f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                fromXScale, 1f,
                fromYScale, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        fadeInSet = new AnimationSet(true);
        fadeInSet.addAnimation(alphaAnimation);
        fadeInSet.addAnimation(scaleAnimation);
        fadeInSet.setDuration(AppSettings.animatedDelay(100));

        return fadeInSet;
    }

    /**
     * Takes the lock like getFadeOutSet. The three scales multiply: 0.8 over the first step, then
     * 0.8 × 1.3125 = 1.05 from 150 ms, then 1.05 × 0.95238096 ≈ 1.0 from 200 ms, so the button
     * ends at its original size. Built with false, so each part keeps its own interpolator, and
     * with no duration on the set each part also keeps its own duration.
     */
    synchronized public static AnimationSet getBounceSet() {
        if (animating) return null;
        else animating = true;

        if (bounceSet != null) return bounceSet;

        Animation bounceIn = new ScaleAnimation(
                1f, 0.8f,
                1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        bounceIn.setDuration(AppSettings.animatedDelay(150));

        Animation bounceOut = new ScaleAnimation(
                1f, 1.3125f,
                1f, 1.3125f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        bounceOut.setStartOffset(150);
        bounceOut.setDuration(AppSettings.animatedDelay(50));

        Animation backIn = new ScaleAnimation(
                1f, 0.95238096f,
                1f, 0.95238096f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        backIn.setStartOffset(200);
        backIn.setDuration(AppSettings.animatedDelay(50));

        bounceSet = new AnimationSet(false);
        bounceSet.addAnimation(bounceIn);
        bounceSet.addAnimation(bounceOut);
        bounceSet.addAnimation(backIn);

        bounceOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Down (5) and up (6) fire at the peak of the bounce rather than at its end.
                // handleAction() then leaves the lock to them.
                switch (pendingButtonTag) {
                    case 5: onDownBounce(); break;
                    case 6: onUpBounce(); break;
                    default: break;
                }
            }
        });

        bounceSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                animating = true;
            }
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // For tags 5 and 6 the lock was already released at the peak by onDownBounce or
                // onUpBounce, and a false return leaves it as they set it.
                if(handleAction(pendingButtonTag)) animating = false;
            }
        });

        return bounceSet;
    }

    /**
     * Used when animations are disabled: an identity scale lasting 1 ms, so clicks still pass
     * through the same lock and end callback. Takes the lock like the other getters.
     */
    synchronized public static AnimationSet getNoOpSet() {
        if (animating) return null;
        else animating = true;

        if (noOpSet != null) return noOpSet;

        Animation noop = new ScaleAnimation(
                1f, 1f,
                1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        noop.setDuration(1);

        noOpSet = new AnimationSet(false);
        noOpSet.addAnimation(noop);

        noOpSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Re-asserts the lock before the action. For tags 5 and 6, where handleAction()
                // returns false, the down and up handlers release it.
                animating = true;
                switch (pendingButtonTag) {
                    case 5: onDownBounce(); break;
                    case 6: onUpBounce(); break;
                    default: break;
                }
                if(handleAction(pendingButtonTag)) animating = false;
            }
        });

        return noOpSet;
    }

    public BarButtonsCitys(Context context) {
        super(context);
    }

    public BarButtonsCitys(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarButtonsCitys(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the bar up through the current activity's container on every call. It returns null
     * when there is no activity or container, or when any exception or OutOfMemoryError occurs
     * during the lookup.
     */
    public static BarButtonsCitys get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if(activity == null) return null;

            RelativeLayout root = (RelativeLayout)activity.findViewById(ResourceLookup.getIdId(activity, "container"));
            if(root == null) return null;

            return (BarButtonsCitys)root.findViewById(ResourceLookup.getIdId(activity, "bar_buttons_citys"));
        }
        catch(Exception | OutOfMemoryError e) {}

        return null;
    }

    // Returns false when the action is handled elsewhere and the animation lock must stay
    public static boolean handleAction(int button) {
        // Tags match setup: 1 locate, 2 add, 3 update, 4 rename, 5 down, 6 up, 7 delete. Unknown
        // tags fall through and return true, which releases the lock.
        switch (button) {
            case 1: locateCity(); break;
            case 2: addCity(); break;
            case 3: updateCities(); break;
            case 4: onRenameBounce(); break;
            case 5:
            case 6: return false;
            // The lock is cleared before onDeleteBounce runs so that handler sees it free; the
            // caller clears it again when true is returned.
            case 7: animating = false; onDeleteBounce(); break;

            default: break;
        }

        return true;
    }

    // The down and up handlers release the lock that handleAction() keeps for them; the others are
    // empty by default
    public static void onDownBounce() { animating = false; }
    public static void onUpBounce() { animating = false; }
    public static void onDeleteBounce() {}
    public static void onRenameBounce() {}

    /**
     * Acts only on the cities screen. At ten or more stored cities it shows the limit message
     * instead of opening search, at most once per 500 ms. For example, after a message at 1000 ms,
     * a click at 1300 is skipped (300 ≤ 500), while one at 1600 shows it again and moves the mark
     * to 1600.
     */
    public static void addCity() {
        if(ScreenState.currentScreen != NavTypes.Screen.SCREEN_CITIES) return;
        if(CityStore.loadCities(WeatherApp.getCurrentActivity()).size() >= 10) {
            long now = System.currentTimeMillis();
            if((now - lastActionTime) > 500) {
                lastActionTime = now;
                AddonsHelper.showCityLimit();
            }
        }
        else {
            ScreenCities.animateToSearch(false);
        }
    }

    /**
     * Same as addCity but opens search with true. lastActionTime is shared, so a limit message
     * from either button throttles both.
     */
    public static void locateCity() {
        if(ScreenState.currentScreen != NavTypes.Screen.SCREEN_CITIES) return;
        if(CityStore.loadCities(WeatherApp.getCurrentActivity()).size() >= 10) {
            long now = System.currentTimeMillis();
            if((now - lastActionTime) > 500) {
                lastActionTime = now;
                AddonsHelper.showCityLimit();
            }
        }
        else {
            ScreenCities.animateToSearch(true);
        }
    }

    /**
     * Time in milliseconds of the last city-limit message, shared by addCity and locateCity.
     */
    static volatile long lastActionTime = 0;

    /**
     * Also updates HomeUpdateWidget and the flag the click listener checks. The button is dimmed
     * to half alpha while an update is active and restored to full alpha afterwards. The flag is
     * set before the bar lookup, so it holds even when no bar is attached.
     */
    public static void setActiveUpdateButton(boolean active) {
        HomeUpdateWidget.setActive(active);
        updateButtonActive = active;

        BarButtonsCitys bar = BarButtonsCitys.get();
        if(bar == null) return;

        try {
            if(!updateButtonActive) {
                bar.updateButton.setAlpha(1.0f);
            }
            else {
                bar.updateButton.setAlpha(0.5f);
            }
        }
        catch(Exception ignored) {}
    }

    /**
     * Resets the last update key of every stored city, then sends one update broadcast through
     * DataUpdateService. A location entry is loaded by the fixed key "location" rather than its
     * id. Cities that fail to load are skipped, a missing or empty list returns without
     * broadcasting, and any exception is swallowed.
     */
    public static void updateCities() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(activity);
            if (cities == null || cities.size() <= 0) return;

            for (CityStore.CityEntry entry : cities) {
                String id = entry.getCityId();

                CityData data = CityStore.loadCity(entry.isLocation() ? "location" : id, activity, true);
                if (data == null) continue;

                data.setLastUpdateKey("0");
            }

            DataUpdateService.sendUpdateBroadcast(activity, null, true);
        }
        catch (Exception ignored) {}
    }

    /**
     * Sizes one button from a 140 by 128 design grid times scale. With a bar 256 px high, scale is
     * 2: root 280 by 256, image top margin 28 and side padding 64, text margin 4 and text size 40
     * px. The label is loaded from its resource, then rewritten in title case.
     */
    public static void setupButton(RelativeLayout view, int imageRes, int textRes, double scale) {
        ScreenScaler.initScreenScale();
        RootActivity activity = WeatherApp.getCurrentActivity();

        RelativeLayout root = (RelativeLayout)view.findViewById(ResourceLookup.getIdId("bbcRoot"));
        RelativeLayout.LayoutParams rootLayoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
        rootLayoutParams.width = (int)(140 * scale);
        rootLayoutParams.height = (int)(128 * scale);

        ImageView image = (ImageView)view.findViewById(ResourceLookup.getIdId("bbcImage"));
        image.setImageResource(imageRes);

        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        imageLayoutParams.topMargin = (int)(14 * scale);
        image.setPadding((int)(32 * scale), 0, (int)(32 * scale), 0);

        Typeface font = FontProvider.getRegularFont(activity);

        TextView text = (TextView)view.findViewById(ResourceLookup.getIdId("bbcText"));
        text.setTypeface(font);

        text.setText(textRes);
        text.setText(DeviceUtils.toTitleCase(text.getText().toString()));

        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) text.getLayoutParams();
        textLayoutParams.topMargin = (int)(2 * scale);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20 * scale));
    }

    @Override
    public void setup() {
        final RootActivity activity = WeatherApp.getCurrentActivity();
        if(activity == null) return;

        stopBounce();

        ScreenScaler.initScreenScale();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)getLayoutParams();
        layoutParams.height = ScreenScaler.getBadgeHeight();
        layoutParams.bottomMargin = ScreenScaler.getThumbHeight();
        setLayoutParams(layoutParams);

        // Button sizes depend on the bar's real height, known only after layout, so they are set
        // in a one-shot listener. It removes itself on the first call where get() finds the bar,
        // and it reads the button fields assigned further down in this method.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                BarButtonsCitys combo = BarButtonsCitys.get();

                if(combo != null) {
                    combo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // 128 is the design height, so each button's root ends up as tall as the bar.
                    double scale = combo.getHeight() / 128d;

                    setupButton(geoButton, ResourceLookup.getDrawableId("bbc_geo_off"), ResourceLookup.getStringId("bbc_geo"), scale);
                    setupButton(addButton, ResourceLookup.getDrawableId("bbc_add_off"), ResourceLookup.getStringId("bbc_add"), scale);
                    setupButton(updateButton, ResourceLookup.getDrawableId("bbc_update_off"), ResourceLookup.getStringId("bbc_update"), scale);
                    setupButton(renameButton, ResourceLookup.getDrawableId("bbc_rename_off"), ResourceLookup.getStringId("bbc_rename"), scale);
                    setupButton(downButton, ResourceLookup.getDrawableId("bbc_down_off"), ResourceLookup.getStringId("bbc_down"), scale);
                    setupButton(upButton, ResourceLookup.getDrawableId("bbc_up_off"), ResourceLookup.getStringId("bbc_up"), scale);
                    setupButton(deleteButton, ResourceLookup.getDrawableId("bbc_delete_off"), ResourceLookup.getStringId("bbc_delete"), scale);
                }
            }
        });

        citysBundle = (LinearLayout)findViewById(ResourceLookup.getIdId(activity, "bar_citys_bundle"));
        geoButton = (RelativeLayout)citysBundle.findViewById(ResourceLookup.getIdId(activity, "bar_citys_geo"));
        addButton = (RelativeLayout)citysBundle.findViewById(ResourceLookup.getIdId(activity, "bar_citys_add"));
        updateButton = (RelativeLayout)citysBundle.findViewById(ResourceLookup.getIdId(activity, "bar_citys_update"));

        citysEditBundle = (LinearLayout)findViewById(ResourceLookup.getIdId(activity, "bar_citys_bundle_edit"));
        renameButton = (RelativeLayout)citysEditBundle.findViewById(ResourceLookup.getIdId(activity,
                "bar_citys_rename"));
        downButton = (RelativeLayout)citysEditBundle.findViewById(ResourceLookup.getIdId(activity, "bar_citys_down"));
        upButton = (RelativeLayout)citysEditBundle.findViewById(ResourceLookup.getIdId(activity, "bar_citys_up"));
        deleteButton = (RelativeLayout)citysEditBundle.findViewById(ResourceLookup.getIdId(activity,
                "bar_citys_delete"));

        // The edit row starts hidden; showMainBar hides it again when returning to the main row.
        citysEditBundle.setVisibility(View.GONE);

        geoButton.setOnClickListener(buttonclicklistener);
        addButton.setOnClickListener(buttonclicklistener);
        updateButton.setOnClickListener(buttonclicklistener);

        renameButton.setOnClickListener(buttonclicklistener);
        downButton.setOnClickListener(buttonclicklistener);
        upButton.setOnClickListener(buttonclicklistener);
        deleteButton.setOnClickListener(buttonclicklistener);

        // System click sounds are off because the shared listener plays its own sound, and only
        // for accepted clicks.
        geoButton.setSoundEffectsEnabled(false);
        addButton.setSoundEffectsEnabled(false);
        updateButton.setSoundEffectsEnabled(false);

        renameButton.setSoundEffectsEnabled(false);
        downButton.setSoundEffectsEnabled(false);
        upButton.setSoundEffectsEnabled(false);
        deleteButton.setSoundEffectsEnabled(false);

        // These tags are the codes that handleAction and the bounce listeners switch on; changing
        // one means changing those switches too.
        geoButton.setTag(1);
        addButton.setTag(2);
        updateButton.setTag(3);

        renameButton.setTag(4);
        downButton.setTag(5);
        upButton.setTag(6);
        deleteButton.setTag(7);
    }
}

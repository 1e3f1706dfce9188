/*
 * Builds the settings screen and turns row taps into stored preferences. setup hands six layout
 * containers to inner section classes; most of them label their rows, scale fonts, show each
 * stored value and attach tap, long-press and touch handlers. A tapped row's id is routed to the
 * section that owns it. That section fills a choice list, highlights the row and returns the index
 * of the current value. A picked option id is broadcast to all sections, and only the owner stores
 * it through AppSettings, updates its label and may refresh data. Static helpers find the live
 * screen through get() and do nothing when it is absent.
 */
package app.Screens;
import ada.Addons.FontProvider;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.util.ScreenScaler;
import java.util.Locale;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import app.Wallpaper.MyWallpaper_Service;
import app.util.Clock;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import ada.Addons.AddonsHelper;
import ada.Addons.MyFabric;
import ada.Addons.PermissionHelper;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import app.AppConstants;
import app.DataUpdate.DataUpdateHelper;
import app.DataUpdate.DataUpdateService;
import app.Screens.Items.BarCities;
import app.notification.WeatherNotification;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.LocationChecker;
import app.weather.RequestHeaders;
import java.util.ArrayList;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import ada.UI.CustomTypefaceSpan;
import android.text.Spanned;
import android.text.Spannable;
import java.util.Iterator;
import ada.Addons.AddonManager;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import android.net.Uri;
import ada.Addons.AdManager;
import ada.Addons.BlurImagePicker;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * The screen view itself. It owns the five sections that answer choice lists, and the routing
 * methods below assume setup has already created all of them.
 */
public class ScreenSettings extends BaseScreen {
    public static float dimAmount = 0.0f;
    public static float currentTimeStep = 66.0f;
    /**
     * Shared by every settings row. A short tap, and through setListeners also a long press, opens
     * the app's own choice list for the tapped row view by way of ScreenSettingsContext.show.
     */
    static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ScreenSettingsContext.show(view);
        }
    };
    /**
     * Shared touch handler attached to every row by setListeners. It only paints the highlight and
     * never consumes the gesture.
     */
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN paints the highlight; returning false lets the click and
            // long-click listeners still receive the gesture. Clearing the highlight is left to
            // resetBackgrounds and setHighlighted(view, false).
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setHighlighted(view, true);
                return false;
            }
            return false;
        }
    };
    /**
     * Regular font loaded in setup before any section is built. Every section constructor reads
     * this field, so it must be assigned first or the rows would get a null typeface.
     */
    Typeface typeface = null;
    /**
     * Units section: distance, wind, temperature, pressure, pressure source and altitude. It stays
     * null until setup has run with a current activity.
     */
    LayerMenu unitsSection = null;
    /**
     * Notification bar section. refreshBar and the location-tracking code in AddSection reach it
     * through get().
     */
    BarSection barSection = null;
    /**
     * Graphics section. AddSection.setMapLayerVisible reads its alphaText to show or hide the
     * alpha row.
     */
    GraphicsSection graphicsSection = null;
    /**
     * Information rows. They are built in setup, but none of the routing methods below refer to
     * this section because its rows have no choice lists.
     */
    InfoPanel alertsItem = null;
    /**
     * Extra-options section. The static updateWallpaperLabel writes through its valueLabel.
     */
    AddSection addSection = null;
    /**
     * Forecast options: weekends, period, comfort trend, yesterday's conditions and info style.
     */
    ForecastSection dataHolder = null;

    public ScreenSettings(Context context) {
        super(context);
    }

    public ScreenSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenSettings(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Removes every colon from a label, so 'Wind:' becomes 'Wind'. A null line throws.
     */
    public static String stripColons(String line) {
        String result = line.replace(":", "");
        return result;
    }

    /**
     * Divides the requested size by the system font scale before handing it to ScreenScaler. With
     * fontSize 1.5 and a font scale of 1.25, the factor passed on is 1.2; a font scale of 1.0
     * leaves the factor unchanged.
     */
    static void setScaledTextFont(TextView view, Typeface typeface, float fontSize) {
        float scaleFactor = fontSize / Resources.getSystem().getConfiguration().fontScale;
        ScreenScaler.applyFontScale(view, typeface, scaleFactor);
    }

    /**
     * Same division as setScaledTextFont, applied to a whole row or header layout through
     * ScreenScaler.scaleHeaderLayout.
     */
    static void applyScaledSize(RelativeLayout layout, float fontSize) {
        float scaleFactor = fontSize / Resources.getSystem().getConfiguration().fontScale;
        ScreenScaler.scaleHeaderLayout(layout, scaleFactor);
    }

    /**
     * Gives a row the shared handlers. Both tap and long press open the choice list, and the touch
     * listener paints the highlight. The long-click handler returns true, which marks the long
     * press as consumed.
     */
    static void setListeners(RelativeLayout layout) {
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public boolean onLongClick(View view) {
                itemClickListener.onClick(view);
                return true;
            }
        });
        layout.setOnClickListener(itemClickListener);
        layout.setOnTouchListener(touchListener);
    }

    /**
     * Appends '_ru' for Russian or '_en' for English before the lookup. On a Russian device
     * 'settings_wind_ms' becomes 'settings_wind_ms_ru'; any other language looks up the base name
     * unchanged. The wind and pressure labels that go through here therefore need both suffixed
     * resources for those two languages.
     */
    private static int getLocalizedId(String resourceName) {
        int id;
        try {
            String lang = Locale.getDefault().getLanguage();
            if (lang.equalsIgnoreCase("ru")) {
                resourceName = resourceName + "_ru";
            }
            if (lang.equalsIgnoreCase("en")) {
                resourceName = resourceName + "_en";
            }
            id = ResourceLookup.getStringId(resourceName);
        } catch (Exception ex) {
            id = ResourceLookup.getStringId(resourceName);
        }
        return id;
    }

    /**
     * Starts the screen's animator, but only when the screen is showing and has an animator.
     */
    public static void startAnimation() {
        BaseScreen screen = get();
        if (screen != null && screen.animator != null) {
            screen.animator.start();
        }
    }

    /**
     * Finds the live settings screen by looking for the 'screen_settings' view inside the current
     * activity's 'fragment_all_bg' container. Each of these returns null: no activity, no
     * container, the view missing, a view of another type, any exception, and even an
     * OutOfMemoryError. Every caller must therefore handle null.
     */
    public static ScreenSettings get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) {
                return null;
            }
            RelativeLayout bg = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("fragment_all_bg"));
            if (bg == null) {
                return null;
            }
            View v = bg.findViewById(ResourceLookup.getIdId("screen_settings"));
            // The instanceof test also rejects an unrelated view that happens to carry the same
            // id.
            if (v instanceof ScreenSettings) {
                return (ScreenSettings) v;
            }
            return null;
        } catch (Exception ex) {
            return null;
        } catch (OutOfMemoryError oom) {
            return null;
        }
    }

    /**
     * Returns early when the screen is already present, so a second call cannot stack another
     * copy. Otherwise it asks BaseScreen.transition to bring the settings layout into the
     * 'fragment_all_bg' container with the given slide direction. It also passes a Runnable that
     * reports SCREEN_SETTINGS to WeatherApp.
     */
    public static void show(NavTypes.SlideDirection animType, boolean animationLock) {
        if (get() != null) {
            return;
        }
        transition(animType, ResourceLookup.getLayoutId("screen_settings"), ResourceLookup.getIdId("fragment_all_bg"), new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_SETTINGS);
            }
        }, animationLock);
    }

    /**
     * Acts only while the screen is present. It passes null for the container, and the live screen
     * itself where show passes its notification Runnable.
     */
    public static void refresh(NavTypes.SlideDirection animType, boolean animationLock) {
        ScreenSettings settings = get();
        if (settings == null) {
            return;
        }
        int resource = ResourceLookup.getLayoutId("screen_settings");
        transition(animType, resource, null, settings, animationLock);
    }

    /**
     * Paints the 'bg' frame of a row. It first searches inside the given view, which finds the
     * frame when the view is the row layout, as with the touch listener. It then searches inside
     * the view's parent, which finds it when a value label is passed, as the section methods do.
     * Any exception is swallowed, including a null view or a parent that is not a RelativeLayout,
     * so passing a label that was never assigned does nothing.
     */
    public static void setHighlighted(View view, boolean highlighted) {
        RelativeLayout parent;
        try {
            FrameLayout frame = (FrameLayout) view.findViewById(ResourceLookup.getIdId("bg"));
            if (frame == null && (parent = (RelativeLayout) view.getParent()) != null) {
                frame = (FrameLayout) parent.findViewById(ResourceLookup.getIdId("bg"));
            }
            if (frame != null) {
                // true gives the highlight color and false the resting color; every section's
                // clear method depends on false putting the resting color back.
                if (highlighted) {
                    frame.setBackgroundColor(Color.parseColor("#009cff"));
                } else {
                    frame.setBackgroundColor(Color.parseColor("#26000000"));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Marks the menu item that holds the current value by wrapping its text in a colored font tag
     * and parsing it with Html.fromHtml.
     */
    public static void setMenuTitle(MenuItem item, String html) {
        item.setTitle(new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + html + "</font>")));
        // Below API 21, the marked item also gets its own click listener that forwards to
        // dispatchMenuItem on the live screen. Only the item passed here gets that listener, and
        // it reports the click as handled even when no screen is found.
        if (Build.VERSION.SDK_INT < 21) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override // android.view.MenuItem.OnMenuItemClickListener
                public boolean onMenuItemClick(MenuItem item2) {
                    // The screen is looked up when the item is clicked rather than captured here,
                    // so the click goes to whichever settings screen is live at that moment.
                    ScreenSettings settings = get();
                    if (settings != null) {
                        settings.dispatchMenuItem(item2);
                        return true;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Null items are ignored, so callers may pass the result of a getItem lookup without checking
     * it first.
     */
    public static void setCheckedState(MenuItem item, boolean checked) {
        if (item != null) {
            item.setCheckable(true);
            item.setChecked(checked);
        }
    }

    /**
     * Counterpart of setMenuTitle for ChoiceRow lists: the current value is shown through the
     * row's selected state.
     */
    public static void enableOption(ChoiceRow option, String title) {
        option.setSelected(true);
    }

    /**
     * Builds the sections in a fixed order. The typeface is loaded first because every section
     * constructor reads it. GraphicsSection is created before AddSection, so that
     * AddSection.setMapLayerVisible can find the alpha row through get(). With no current activity
     * the method returns before any section exists, and every section field stays null.
     */
    @Override // app.Screens.BaseScreen
    public void setup() {
        RootActivity act = WeatherApp.getCurrentActivity();
        if (act == null) {
            return;
        }
        setPadding(0, 0, 0, ScreenScaler.getThumbHeight());
        this.typeface = FontProvider.getRegularFont(act);
        // Each section receives the LinearLayout that holds its block and looks up its own rows
        // inside it by id, so the same row ids can repeat across blocks.
        LinearLayout unitsContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_units_all"));
        this.unitsSection = new LayerMenu(act, unitsContainer);
        LinearLayout barContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_bar_all"));
        this.barSection = new BarSection(act, barContainer);
        LinearLayout graphicsContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_graphics_all"));
        this.graphicsSection = new GraphicsSection(act, graphicsContainer);
        LinearLayout alertsContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_info_all"));
        this.alertsItem = new InfoPanel(act, alertsContainer);
        LinearLayout addContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_add_all"));
        this.addSection = new AddSection(act, addContainer);
        LinearLayout forecastContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("settings_forecast_all"));
        this.dataHolder = new ForecastSection(act, forecastContainer);
    }

    /**
     * Re-reads which wallpaper is active. The wallpaper row shows on only when the active live
     * wallpaper comes from this app's package. A static wallpaper, or another app's live
     * wallpaper, shows off. Nothing happens when the screen, the section or the label is missing,
     * and an exception leaves the label as it was.
     */
    public static void updateWallpaperLabel() {
        ScreenSettings settings = get();
        if (settings == null) {
            return;
        }
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null || settings.addSection == null || settings.addSection.valueLabel == null) {
                return;
            }
            // getWallpaperInfo returns null when the wallpaper is not a live wallpaper, which is
            // why that case falls through to off below.
            WallpaperInfo curWallPaper = WallpaperManager.getInstance(activity).getWallpaperInfo();
            if (curWallPaper != null) {
                if (curWallPaper.getPackageName().equalsIgnoreCase(activity.getPackageName())) {
                    settings.addSection.valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
                    return;
                } else {
                    settings.addSection.valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
                    return;
                }
            }
            settings.addSection.valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
        } catch (Exception ex) {
        }
    }

    /**
     * Refreshes the notification-bar rows from the stored notification city. It does nothing when
     * the screen or section is missing, and it swallows any exception the refresh throws.
     */
    public static void refreshBar() {
        try {
            ScreenSettings settings = get();
            if (settings == null) {
                return;
            }
            if (settings.barSection != null) {
                settings.barSection.refreshLocation();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Fills a platform context menu for the pressed row. The row id picks the owning section, and
     * that section adds the options, highlights the row and returns the index of the current
     * value, or -1. A row id not listed here leaves the menu empty and nothing checked.
     */
    public void populateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The current activity is handed to the section builders, which read settings and
        // resources through it.
        RootActivity act = WeatherApp.getCurrentActivity();
        int result = -1;
        int id = v.getId();
        // Notification-bar rows go to BarSection.
        if (id == ResourceLookup.getIdId("item_layer_notification_zero") || id == ResourceLookup.getIdId("item_layer_notification_extreme") || id == ResourceLookup.getIdId("item_layer_notification_morning") || id == ResourceLookup.getIdId("item_layer_notification_evening") || id == ResourceLookup.getIdId("item_layer_notification_morning_time") || id == ResourceLookup.getIdId("item_layer_notification_evening_time") || id == ResourceLookup.getIdId("item_layer_icon") || id == ResourceLookup.getIdId("item_layer_city") || id == ResourceLookup.getIdId("item_layer_style") || id == ResourceLookup.getIdId("item_layer_color")) {
            result = this.barSection.buildMenu(contextMenu, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_animation") || id == ResourceLookup.getIdId("item_layer_alpha") || id == ResourceLookup.getIdId("item_layer_quality") || id == ResourceLookup.getIdId("item_layer_atmosphere") || id == ResourceLookup.getIdId("item_layer_icons")) {
            result = this.graphicsSection.fillContextMenu(contextMenu, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_alt") || id == ResourceLookup.getIdId("item_layer_sensor") || id == ResourceLookup.getIdId("item_layer_pressure") || id == ResourceLookup.getIdId("item_layer_temperature") || id == ResourceLookup.getIdId("item_layer_distance") || id == ResourceLookup.getIdId("item_layer_wind")) {
            result = this.unitsSection.buildContextMenu(contextMenu, act, id);
        } else if (id == ResourceLookup.getIdId("item_map_provider") || id == ResourceLookup.getIdId("item_layer_service") || id == ResourceLookup.getIdId("item_layer_provider") || id == ResourceLookup.getIdId("item_layer_time_current") || id == ResourceLookup.getIdId("item_layer_timecorrect") || id == ResourceLookup.getIdId("item_layer_temperature_provider") || id == ResourceLookup.getIdId("item_layer_mobile") || id == ResourceLookup.getIdId("item_layer_rate") || id == ResourceLookup.getIdId("item_layer_alerts") || id == ResourceLookup.getIdId("item_layer_share") || id == ResourceLookup.getIdId("item_layer_wallpaper") || id == ResourceLookup.getIdId("item_layer_crimea") || id == ResourceLookup.getIdId("item_layer_sound") || id == ResourceLookup.getIdId("item_layer_tracking")) {
            result = this.addSection.buildContextMenu(contextMenu, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_info_style") || id == ResourceLookup.getIdId("item_layer_period") || id == ResourceLookup.getIdId("item_layer_comfort") || id == ResourceLookup.getIdId("item_layer_yesterday")) {
            result = this.dataHolder.populateMenu(contextMenu, act, id);
        }
        // Group 0 becomes exclusive-checkable, so at most one item can show a check mark. Every
        // section adds its items to group 0.
        contextMenu.setGroupCheckable(0, true, true);
        // Every item is unchecked first, then only the index returned by the section is checked;
        // with -1 nothing is checked. Example: the units builder returns 6 for a stored pressure
        // of 6, so the seventh item, id 341, gets the check.
        int size = contextMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = contextMenu.getItem(i);
            setCheckedState(item, false);
        }
        if (result != -1) {
            MenuItem item2 = contextMenu.getItem(result);
            setCheckedState(item2, true);
        }
    }

    /**
     * Same routing as populateContextMenu, but for the app's own choice list. This list also
     * covers the background, texture, globe-fix and weekends rows. The returned index, or -1, goes
     * to ScreenSettingsContext.applySelection.
     */
    public void handleContextAction(ScreenSettingsContext ctx, View v) {
        RootActivity act = WeatherApp.getCurrentActivity();
        int result = -1;
        int id = v.getId();
        if (id == ResourceLookup.getIdId("item_layer_notification_zero") || id == ResourceLookup.getIdId("item_layer_notification_extreme") || id == ResourceLookup.getIdId("item_layer_notification_morning") || id == ResourceLookup.getIdId("item_layer_notification_evening") || id == ResourceLookup.getIdId("item_layer_notification_morning_time") || id == ResourceLookup.getIdId("item_layer_notification_evening_time") || id == ResourceLookup.getIdId("item_layer_icon") || id == ResourceLookup.getIdId("item_layer_city") || id == ResourceLookup.getIdId("item_layer_style") || id == ResourceLookup.getIdId("item_layer_color")) {
            result = this.barSection.buildMenuItems(ctx, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_background") || id == ResourceLookup.getIdId("item_layer_texture") || id == ResourceLookup.getIdId("item_layer_globefix") || id == ResourceLookup.getIdId("item_layer_animation") || id == ResourceLookup.getIdId("item_layer_alpha") || id == ResourceLookup.getIdId("item_layer_quality") || id == ResourceLookup.getIdId("item_layer_atmosphere") || id == ResourceLookup.getIdId("item_layer_icons")) {
            result = this.graphicsSection.selectOption(ctx, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_alt") || id == ResourceLookup.getIdId("item_layer_sensor") || id == ResourceLookup.getIdId("item_layer_pressure") || id == ResourceLookup.getIdId("item_layer_temperature") || id == ResourceLookup.getIdId("item_layer_distance") || id == ResourceLookup.getIdId("item_layer_wind")) {
            result = this.unitsSection.buildSettingsMenu(ctx, act, id);
        } else if (id == ResourceLookup.getIdId("item_map_provider") || id == ResourceLookup.getIdId("item_layer_service") || id == ResourceLookup.getIdId("item_layer_provider") || id == ResourceLookup.getIdId("item_layer_time_current") || id == ResourceLookup.getIdId("item_layer_timecorrect") || id == ResourceLookup.getIdId("item_layer_temperature_provider") || id == ResourceLookup.getIdId("item_layer_mobile") || id == ResourceLookup.getIdId("item_layer_rate") || id == ResourceLookup.getIdId("item_layer_alerts") || id == ResourceLookup.getIdId("item_layer_share") || id == ResourceLookup.getIdId("item_layer_wallpaper") || id == ResourceLookup.getIdId("item_layer_crimea") || id == ResourceLookup.getIdId("item_layer_sound") || id == ResourceLookup.getIdId("item_layer_tracking")) {
            result = this.addSection.populateMenu(ctx, act, id);
        } else if (id == ResourceLookup.getIdId("item_layer_weekends") || id == ResourceLookup.getIdId("item_layer_info_style") || id == ResourceLookup.getIdId("item_layer_period") || id == ResourceLookup.getIdId("item_layer_comfort") || id == ResourceLookup.getIdId("item_layer_yesterday")) {
            result = this.dataHolder.populateMenuItems(ctx, act, id);
        }
        // applySelection receives -1 unchanged when no section handled the row.
        ScreenSettingsContext.applySelection(ctx, result);
    }

    /**
     * Broadcasts a chosen id to all five sections. Their option ids do not overlap: graphics 200
     * to 262, units 310 to 361, extras 500 to 581 and 800 to 841, forecast 700 to 742, bar 9001 to
     * 9702 and 20000 upward. Only the owner acts. Every section still clears its highlights first,
     * so any pick removes all highlights, and BarSection reloads the city list for each id it does
     * not recognise.
     */
    public void dispatchMenuItem(MenuItem item) {
        int id = item.getItemId();
        RootActivity activity = WeatherApp.getCurrentActivity();
        this.unitsSection.selectOption(id, activity);
        this.graphicsSection.applyOption(id, activity);
        this.barSection.onOptionSelected(id, activity);
        this.addSection.applySetting(id, activity);
        this.dataHolder.onOptionSelected(id, activity);
    }

    /**
     * Same broadcast for a row of the app's own list. The row's getPosition() value serves as the
     * option id.
     */
    public void dispatchOption(ChoiceRow option) {
        int id = option.getPosition();
        RootActivity activity = WeatherApp.getCurrentActivity();
        this.unitsSection.selectOption(id, activity);
        this.graphicsSection.applyOption(id, activity);
        this.barSection.onOptionSelected(id, activity);
        this.addSection.applySetting(id, activity);
        this.dataHolder.onOptionSelected(id, activity);
    }

    /**
     * Clears the row highlights in all five sections without changing any setting.
     */
    public void updateSections() {
        RootActivity activity = WeatherApp.getCurrentActivity();
        this.unitsSection.hideValues(activity);
        this.graphicsSection.hideTexts(activity);
        this.barSection.hideLabels(activity);
        this.addSection.resetBackgrounds(activity);
        this.dataHolder.hideOptionLayers(activity);
    }

    /**
     * Extra options: foreground service, map and weather providers, temperature source, Crimea,
     * sound, sharing, alerts, live wallpaper, location tracking, network use, rate, time
     * correction and current-time source. Each row keeps its value label in a field. applySetting
     * writes both the label and the setting, and the two menu builders read the same settings to
     * mark the current value. Several rows are hidden depending on platform level, locale or
     * resources.
     */
    public class AddSection {

        TextView serviceLabel = null;
        TextView timeCorrectLabel = null;
        TextView currentTimeLabel = null;
        TextView crimeaLabel = null;
        TextView soundLabel = null;
        TextView valueLabel = null;
        TextView trackingLabel = null;
        TextView shareLabel = null;
        TextView alertsLabel = null;
        TextView mobileLabel = null;
        TextView rateLabel = null;
        TextView temperatureLabel = null;
        TextView providerLabel = null;
        TextView mapProviderLabel = null;
        /**
         * Option ids of this section. The switch in applySetting and both menu builders write the
         * same numbers as literals, so a renumbering has to be made in all three places.
         */
        final int itemId500 = 500;
        final int itemId501 = 501;
        final int itemId510 = 510;
        final int itemId511 = 511;
        final int itemId520 = 520;
        final int itemId521 = 521;
        final int itemId530 = 530;
        final int itemId531 = 531;
        final int itemId540 = 540;
        final int itemId541 = 541;
        final int itemId550 = 550;
        final int itemId551 = 551;
        final int itemId560 = 560;
        final int itemId561 = 561;
        final int itemId570 = 570;
        final int itemId571 = 571;
        final int itemId572 = 572;
        final int itemId573 = 573;
        final int itemId574 = 574;
        final int itemId575 = 575;
        final int itemId580 = 580;
        final int itemId581 = 581;
        final int itemId800 = 800;
        final int itemId801 = 801;
        final int itemId810 = 810;
        final int itemId811 = 811;
        final int itemId820 = 820;
        final int itemId821 = 821;
        final int itemId830 = 830;
        final int itemId831 = 831;
        final int itemId840 = 840;
        final int itemId841 = 841;
        /**
         * Start time of the current burst of header taps. Together with tapCount it drives the
         * hidden reveal in the header click handler.
         */
        long lastTapTime = 0;
        long tapCount = 0;

        /**
         * Each row is set up in the same pattern. The row is scaled, its title is set after
         * removing colons, and it is registered for a context menu. setListeners attaches the
         * shared handlers, the value label is kept in a field, and the stored value is shown. Some
         * rows are hidden afterwards by platform level, locale or resource checks.
         */
        public AddSection(RootActivity context, LinearLayout parent) {

            Resources res = context.getResources();
            // The scaled density of the current activity is the size factor for every row in this
            // section.
            float scale = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

            parent.setBackgroundColor(0);

            RelativeLayout header = parent.findViewById(ResourceLookup.getIdId("header_layout"));



            applyScaledSize(header, scale);
            // Row layouts hold item_up for the title and item_down for the value, while headers
            // hold item_text instead.
            TextView text = header.findViewById(ResourceLookup.getIdId("item_text"));
            setScaledTextFont(text, typeface, scale);
            // The header title is upper-cased after its colons are removed.
            text.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_lwp"))).toUpperCase());


            // Tapping the header repeatedly in quick succession reveals the service row.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        long timestamp = Clock.currentTimeSeconds();
                        // Clock.currentTimeSeconds() units are not shown, so the 5 is in those units. A gap
                        // larger than 5 since the last tap starts a new burst with the count reset
                        // to zero before this tap is counted.
                        if (timestamp - lastTapTime > 5) {
                            lastTapTime = timestamp;
                            tapCount = 0;
                        }
                        // All taps of a burst must fall within 5 of the first one, because
                        // lastTapTime moves only when a burst starts. Example: taps at 100, 101,
                        // 102, 103, 104 and 105 give counts 1 to 6, and the sixth one exceeds 5. A
                        // tap at 106 instead would restart the count at 1.
                        tapCount++;
                        // Reaching the sixth tap resets both fields, so another full burst is
                        // needed to trigger again.
                        if (tapCount > 5) {
                            lastTapTime = timestamp;
                            tapCount = 0;


                            ScreenSettings ss = ScreenSettings.get();
                            if (ss != null && ss.addSection != null && ss.addSection.serviceLabel != null) {


                                // Walks from the service value label up to its row, then to the
                                // view that holds the row, and sets that outer view to VISIBLE.
                                View row = (View) ss.addSection.serviceLabel.getParent();


                                View section = (View) row.getParent();
                                section.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            AppSettings.isForegroundServiceVisible(context);
            // Foreground-service row.
            RelativeLayout item = parent.findViewById(ResourceLookup.getIdId("item_layer_service"));


            applyScaledSize(item, scale);
            TextView label1 = item.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label1, typeface, scale);

            label1.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "fservice"))));

            TextView value = item.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, scale);

            // Registering the row lets the platform build a context menu for it; the id checks in
            // populateContextMenu decide which section fills it.
            context.registerForContextMenu(item);

            setListeners(item);


            // serviceLabel is the value half of the row. setHighlighted reaches the row background
            // from it through the parent.
            serviceLabel = value;

            if (AppSettings.isForegroundServiceEnabled(context)) {

                serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));


            }

            // The service row is hidden below API 24, and also whenever the stored visibility flag
            // is off. Either condition alone is enough to hide it.
            if (Build.VERSION.SDK_INT < 24) {

                item.setVisibility(View.GONE);
            }

            boolean serviceVisible = AppSettings.isForegroundServiceVisible(context);
            if (!serviceVisible)
            item.setVisibility(View.GONE);
            // Map-provider row. Its value also decides whether the graphics alpha row is shown.
            RelativeLayout item1 = parent.findViewById(ResourceLookup.getIdId("item_map_provider"));


            applyScaledSize(item1, scale);
            TextView label2 = item1.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label2, typeface, scale);

            label2.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_map_provider"))));

            TextView value1 = item1.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value1, typeface, scale);

            context.registerForContextMenu(item1);

            setListeners(item1);


            mapProviderLabel = value1;

            // Stored 0 shows the first provider label and hides the alpha row; 1 shows the other
            // label and shows the row. Any other value leaves both label and alpha row as they
            // are.
            switch (AppSettings.getMapProvider(context)) {


                case 0:

                    mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_windy"));
                    // Goes through get(), so it takes effect only when the live screen's
                    // graphicsSection already holds the alpha label.
                    setMapLayerVisible(false);
                    break;

                case 1:

                    mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_old"));
                    setMapLayerVisible(true);
                    break;
            }


            // Weather-provider row.
            RelativeLayout item9 = parent.findViewById(ResourceLookup.getIdId("item_layer_provider"));



            applyScaledSize(item9, scale);
            TextView label3 = item9.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label3, typeface, scale);


            label3.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "wp_title"))));

            TextView value2 = item9.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value2, typeface, scale);

            // When the 'selector_alert' lookup gives 0, the row gets the shared choice-list
            // handlers. Otherwise the row is not registered for a context menu, and a tap opens
            // the update dialog instead.
            if (ResourceLookup.getStringId(context, "selector_alert") == 0) {
                context.registerForContextMenu(item9);

                setListeners(item9);
            } else {

                item9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The dialog is always built on the main looper: directly when the tap is
                        // already there, otherwise posted to a main-thread Handler.
                        if (Looper.getMainLooper().equals(Looper.myLooper())) {

                            showUpdateProviderDialog();
                        } else {

                            // A Handler bound to the main looper runs the posted Runnable on the
                            // UI thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    showUpdateProviderDialog();
                                }
                            });
                        }
                    }
                });
            }


            providerLabel = value2;

            // Stored 0 and 1 select the two provider names. Any other value leaves the label as
            // laid out.
            switch (AppSettings.getWeatherProvider(context)) {
                case 0:


                    providerLabel.setText(ResourceLookup.getStringId("weather_custom"));
                    break;

                case 1:


                    providerLabel.setText(ResourceLookup.getStringId("weather_bit"));
                    break;
            }

            // A 0 result for 'selector' hides the whole row, whichever click branch was chosen
            // above.
            if (ResourceLookup.getStringId(context, "selector") == 0)

                item9.setVisibility(View.GONE);


            // Temperature-data source row: stored 0 and 1 pick its two source labels.
            RelativeLayout item2 = parent.findViewById(ResourceLookup.getIdId("item_layer_temperature_provider"));


            applyScaledSize(item2, scale);
            TextView label4 = item2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label4, typeface, scale);

            label4.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_temperature_data"))));

            TextView value3 = item2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value3, typeface, scale);

            context.registerForContextMenu(item2);

            setListeners(item2);


            temperatureLabel = value3;

            switch (AppSettings.getTempProvider(context)) {


                case 0:

                    temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_data_station"));
                    break;

                case 1:


                    temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_data_48"));
                    break;
            }

            // Crimea row, shown only when DeviceUtils.isRussianLocale reports a Russian locale.
            RelativeLayout item3 = parent.findViewById(ResourceLookup.getIdId("item_layer_crimea"));


            applyScaledSize(item3, scale);
            TextView label5 = item3.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label5, typeface, scale);

            label5.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_crimea"))));

            TextView value4 = item3.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value4, typeface, scale);

            context.registerForContextMenu(item3);

            setListeners(item3);


            crimeaLabel = value4;

            switch (AppSettings.getCrimea(context)) {


                case 0:

                    crimeaLabel.setText(ResourceLookup.getStringId("settings_crimea_russia"));
                    break;

                case 1:

                    crimeaLabel.setText(ResourceLookup.getStringId("settings_crimea_ukraine"));
                    break;
            }

            boolean isRu = DeviceUtils.isRussianLocale();
            if (!isRu) {

                item3.setVisibility(View.GONE);
            }


            // Sound row.
            RelativeLayout item4 = parent.findViewById(ResourceLookup.getIdId("item_layer_sound"));
            applyScaledSize(item4, scale);
            TextView label6 = item4.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label6, typeface, scale);

            label6.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_sound"))));

            TextView value5 = item4.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value5, typeface, scale);

            context.registerForContextMenu(item4);

            setListeners(item4);


            // The field must be assigned before updateSoundText, which writes through it.
            soundLabel = value5;
            updateSoundText(context);


            // Share row.
            RelativeLayout item8 = parent.findViewById(ResourceLookup.getIdId("item_layer_share"));
            applyScaledSize(item8, scale);
            TextView label7 = item8.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label7, typeface, scale);

            label7.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "setting_share_header"))));

            TextView value6 = item8.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value6, typeface, scale);

            context.registerForContextMenu(item8);

            setListeners(item8);


            // Assigned before updateShareText for the same reason: that method writes through the
            // field.
            shareLabel = value6;
            updateShareText(context);

            // Weather-alerts row.
            RelativeLayout item5 = parent.findViewById(ResourceLookup.getIdId("item_layer_alerts"));



            applyScaledSize(item5, scale);
            TextView label8 = item5.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label8, typeface, scale);

            // This title does not come from a resource. Russian devices get a fixed Russian text,
            // and every other language gets a fixed English one.
            String language = Locale.getDefault().getLanguage();
            boolean isRussian = language.equalsIgnoreCase("ru");
            if (isRussian) {
                label8.setText("Оповещение о погоде США и Канады");
            } else {
                label8.setText("Weather alerts for USA & Canada only");
            }

            TextView value7 = item5.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value7, typeface, scale);

            context.registerForContextMenu(item5);

            setListeners(item5);


            // Assigned before updateAlertsText, which writes through the field.
            alertsLabel = value7;
            updateAlertsText(context);

            // A non-zero lookup for 'noalerts' hides the alerts row. Its label is still filled in
            // before that.
            int noAlerts = ResourceLookup.getStringId(context, "noalerts");


            if (noAlerts != 0) {
                item5.setVisibility(View.GONE);
            }


            // Live-wallpaper row.
            RelativeLayout item6 = parent.findViewById(ResourceLookup.getIdId("item_layer_wallpaper"));
            applyScaledSize(item6, scale);
            TextView label9 = item6.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label9, typeface, scale);

            label9.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_livewallpaper"))));

            TextView value8 = item6.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value8, typeface, scale);

            context.registerForContextMenu(item6);

            setListeners(item6);


            // Assigned before updateWallpaperText, which reads the system wallpaper and writes the
            // result through this field.
            valueLabel = value8;
            updateWallpaperText(context);

            // An empty 'enablewallpaper' string hides the wallpaper row.
            String s = context.getResources().getString(ResourceLookup.getStringId(context, "enablewallpaper"));
            if (s == null || s.equalsIgnoreCase("")) {

                item6.setVisibility(View.GONE);
            }



            // Location-tracking row.
            RelativeLayout item11 = parent.findViewById(ResourceLookup.getIdId("item_layer_tracking"));
            applyScaledSize(item11, scale);
            TextView label10 = item11.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label10, typeface, scale);

            label10.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_tracking"))));

            TextView value9 = item11.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value9, typeface, scale);

            context.registerForContextMenu(item11);

            setListeners(item11);


            // Assigned before refreshTrackingLabel, which writes through the field.
            trackingLabel = value9;
            refreshTrackingLabel(context);



            // Network row: stored 0 and 1 pick the Wi-Fi or cellular label.
            RelativeLayout item10 = parent.findViewById(ResourceLookup.getIdId("item_layer_mobile"));
            applyScaledSize(item10, scale);
            TextView label12 = item10.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label12, typeface, scale);

            label12.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_mobile_h"))));

            TextView value11 = item10.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value11, typeface, scale);

            context.registerForContextMenu(item10);

            setListeners(item10);


            mobileLabel = value11;

            switch (AppSettings.getMobile(context)) {


                case 0:

                    mobileLabel.setText(ResourceLookup.getStringId("settings_mobile_wifi"));
                    break;


                case 1:


                    mobileLabel.setText(ResourceLookup.getStringId("settings_mobile_cell"));
                    break;
            }

            // Hidden when the 'wifi_seting_enable' string is empty.
            String s1 = context.getResources().getString(ResourceLookup.getStringId(context, "wifi_seting_enable"));
            if (s1 == null || s1.equalsIgnoreCase("")) {

                item10.setVisibility(View.GONE);
            }

            // Rate row. The six stored values 0 to 5 are also the menu positions 0 to 5.
            RelativeLayout item12 = parent.findViewById(ResourceLookup.getIdId("item_layer_rate"));


            applyScaledSize(item12, scale);
            TextView label13 = item12.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label13, typeface, scale);

            label13.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_rate_h"))));

            TextView value12 = item12.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value12, typeface, scale);

            context.registerForContextMenu(item12);

            setListeners(item12);


            rateLabel = value12;

            // Value 4 shows settings_rate_6, and value 5 shows settings_rate_5. applySetting and
            // both menu builders use the same pairing, so the stored value, not the resource
            // suffix, gives the menu index.
            switch (AppSettings.getRate(context)) {


                case 0:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_1"));
                    break;

                case 1:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_2"));
                    break;

                case 2:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_3"));
                    break;

                case 3:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_4"));
                    break;

                case 4:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_6"));
                    break;
                case 5:

                    rateLabel.setText(ResourceLookup.getStringId("settings_rate_5"));
                    break;
            }


            // Time-correction row.
            RelativeLayout item13 = parent.findViewById(ResourceLookup.getIdId("item_layer_timecorrect"));


            applyScaledSize(item13, scale);
            TextView label14 = item13.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label14, typeface, scale);


            label14.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_time_correct"))));

            TextView value13 = item13.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value13, typeface, scale);

            context.registerForContextMenu(item13);

            setListeners(item13);


            // Assigned before updateTimeCorrectText, which writes through the field.
            timeCorrectLabel = value13;
            updateTimeCorrectText(context);


            // Current-time source row: stored 0 shows device time and 1 shows GMT.
            RelativeLayout item14 = parent.findViewById(ResourceLookup.getIdId("item_layer_time_current"));



            applyScaledSize(item14, scale);
            TextView label15 = item14.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label15, typeface, scale);

            label15.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_current_time"))));

            TextView value14 = item14.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value14, typeface, scale);

            context.registerForContextMenu(item14);

            setListeners(item14);


            currentTimeLabel = value14;

            switch (AppSettings.getTimeCurrent(context)) {


                case 0:

                    currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_device"));
                    break;

                case 1:

                    currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_gmt"));
                    break;
            }

        }

        /**
         * On only for a stored value of exactly 1; any other value shows off.
         */
        public void updateTimeCorrectText(Context context) {

            if (1 == AppSettings.getTimeCorrect(context)) {

                timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
            }
        }

        /**
         * Like updateShareText and updateSoundText below, this only refreshes a label from a
         * stored flag and writes no setting.
         */
        public void updateAlertsText(Context context) {

            if (AppSettings.isAlertsEnabled(context)) {

                alertsLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                alertsLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
            }
        }

        public void updateShareText(Context context) {

            if (AppSettings.isShareEnabled(context)) {

                shareLabel.setText(ResourceLookup.getStringId("setting_share_on"));
            } else {

                shareLabel.setText(ResourceLookup.getStringId("setting_share_off"));
            }
        }

        public void updateSoundText(Context context) {

            if (AppSettings.isSoundEnabled(context)) {

                soundLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                soundLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
            }
        }

        /**
         * Turns the app's live wallpaper on or off. On opens the system live-wallpaper chooser
         * with this app's service preselected. If starting it throws, the label that applySetting
         * already set to on is put back to off. Off calls WallpaperManager.clear(), which resets
         * the wallpaper to the system default. With no current activity nothing happens.
         */
        public void applyLiveWallpaper(boolean on) {

            try {
                RootActivity activity = WeatherApp.getCurrentActivity();
                if (activity != null) {
                    if (on) {
                        try {
                            Intent intent = new Intent();

                            // These are the platform's ACTION_CHANGE_LIVE_WALLPAPER action and
                            // EXTRA_LIVE_WALLPAPER_COMPONENT extra, written as strings. The extra
                            // names the wallpaper service to preview.
                            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                            String packageName = activity.getPackageName();
                            // getCanonicalName gives the fully qualified service class name that
                            // the ComponentName needs.
                            String className = MyWallpaper_Service.class.getCanonicalName();
                            ComponentName component = new ComponentName(packageName, className);

                            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);
                            // Request code 5555 tags the chooser's result when it comes back to
                            // the activity.
                            activity.startActivityForResult(intent, 5555);
                        } catch (Exception e) {
                            // The revert goes through get() rather than this section, so it is
                            // skipped when the screen is not showing.
                            ScreenSettings sb = ScreenSettings.get();
                            if (sb != null) {

                                sb.addSection.valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
                            }
                        }
                    } else {

                        Context appContext = activity.getApplicationContext();

                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(appContext);


                        wallpaperManager.clear();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets the wallpaper label and returns true only when the active wallpaper is a live
         * wallpaper from this app's package. A static wallpaper, another package or any exception
         * gives off and false. The menu builders call it to pick the selected index, so opening
         * the list also refreshes the label.
         */
        public boolean updateWallpaperText(Context context) {
            boolean isOurs = false;
            try {
                WallpaperManager manager = WallpaperManager.getInstance(context);

                WallpaperInfo info = manager.getWallpaperInfo();

                if (info != null) {

                    // Package names are compared ignoring case.
                    String packageName = info.getPackageName();
                    String ownPackage = context.getPackageName();

                    if (packageName.equalsIgnoreCase(ownPackage)) {

                        valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
                        isOurs = true;
                    } else {

                        valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
                    }
                } else {

                    valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
                }
            } catch (Exception e) {

                valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
            }
            return isOurs;
        }

		/**
		 * Switches location tracking. Enabling first requires an enabled location provider, then
		 * stores tracking as off and asks for location permission. Only the grant path can store
		 * it as on, after a city for the last known location has been found and added. Disabling
		 * removes the 'location' city, and if that city fed the notification, resets the active
		 * city and refreshes views. All failures are swallowed.
		 */
		public void setLocationTracking(boolean enable) {
			try {
				RootActivity activity = WeatherApp.getCurrentActivity();
				if (activity != null) {
					if (enable) {
						if (!LocationChecker.isAnyProviderEnabled(activity)) {
							AddonsHelper.showLocationPermission();
						} else {
							try {
								// Tracking is stored as off until the grant path confirms a city,
								// so a refused or failed request leaves it off.
								AppSettings.setTracking(activity, false);
								// first runnable runs once location access is granted, second one when it is refused
								PermissionHelper.requestLocationPermission(new Runnable() {
									@Override
									public void run() {
										try {
											RootActivity activity = WeatherApp.getCurrentActivity();
											if (activity != null) {
												// A null last known location ends the attempt with
												// tracking off and the label reset.
												Location location = LocationChecker.getLastLocation(activity);
												if (location == null) {
													AppSettings.setTracking(activity, false);
													AddSection.this.trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
												} else {
													// The progress dialog covers the location search. It
													// is dismissed on the found path, the not-found path
													// and in the catch below.
													AddonsHelper.showProgressSafely("",
															activity.getResources().getString(ResourceLookup.getStringId("key_wait_search")),
															activity);
													// An empty or null result list turns tracking off
													// and resets the label.
													ArrayList<CityData> list = CitySearch.searchByLocation(activity, location, true);
													if (list != null && list.size() > 0) {
														// Only the first search result is kept. It is added
														// with the true flag, and its data is then fetched
														// under the 'location' key using the app's cache
														// timeout and maximum cache age.
														CityStore.addCity(list.get(0), true, activity);
														CitySearch.fetchCityUpdate("location", activity, RequestHeaders.AppType.APP,
																AppConstants.cacheTimeoutMs, AppConstants.maxCacheAgeMs);
														AppSettings.setTracking(activity, true);
													} else {
														AppSettings.setTracking(activity, false);
														AddSection.this.trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
													}
													AddonsHelper.dismissProgressOnMain();
												}
											}
										} catch (Exception | OutOfMemoryError e) {
											// On any exception or OutOfMemoryError, the progress
											// dialog is closed and the label shows off.
											AddonsHelper.dismissProgressOnMain();
											AddSection.this.trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
										}
									}
								}, new Runnable() {
									@Override
									public void run() {
										try {
											// Refusal path: stores tracking as off and resets the
											// label.
											AppSettings.setTracking(WeatherApp.getCurrentActivity(), false);
											AddSection.this.trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
										} catch (Exception ignored) {
										}
									}
								});
							} catch (Exception ignored) {
							}
						}
					} else {
						try {
							// The notification city is read before the 'location' city is removed,
							// because the check below must know whether the removed city was the
							// one in the notification.
							String selectedCity = AppSettings.getNotificationId(activity);
							AppSettings.setTracking(activity, enable);
							// Removes the city stored under 'location', then refreshes the
							// notification and the city carousel so neither keeps showing it.
							CityStore.removeCityByName("location", activity);
							WeatherNotification.refreshNotification(activity);
							BarCities.refreshCarousel();
							// Only when the notification followed the removed city: the active
							// city becomes 0, all data is refreshed, the city screen is redrawn
							// and the bar rows are updated.
							if (selectedCity.equalsIgnoreCase("location")) {
								AppSettings.setActiveCity(activity, 0);
								DataUpdateHelper.refreshAll(activity);
								CityStore.refreshScreen();
								ScreenSettings settings = ScreenSettings.get();
								if (settings != null && settings.barSection != null) {
									settings.barSection.refresh(activity);
								}
							}
						} catch (Exception ignored) {
						}
					}
				}
			} catch (Exception ignored) {
			}
		}

		/**
		 * Only a stored value of exactly 1 counts as on.
		 */
		public void refreshTrackingLabel(Context context) {
			if(1 == AppSettings.getTracking(context))
				trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
			else
				trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
		}

		/**
		 * Shows a dialog offering to get the provider app. Download opens the store page for the
		 * package named by the 'selector' string and logs the event through MyFabric. Cancel only
		 * closes the dialog. The method returns early with no current activity and swallows any
		 * failure while building or showing the dialog.
		 */
		void showUpdateProviderDialog() {

			int theme = AddonsHelper.getDialogTheme();

			final RootActivity activity = WeatherApp.getCurrentActivity();

			if (activity == null)
				return;

			try {
				Resources resources = activity.getResources();

				// prepare the alert box
				AlertDialog.Builder alertbox = new AlertDialog.Builder(activity, theme);

				// setCancelable(false) keeps back presses and outside taps from closing the
				// dialog; only the two buttons close it.
				alertbox.setCancelable(false)
					// set positive "download" button
					.setPositiveButton(
						resources.getString(ResourceLookup.getStringId("wp_download")),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The dialog is closed before the store is opened.
								arg0.cancel();

								try {
									// The package name comes from the 'selector' string, read
									// through whichever activity is current when the button is
									// pressed.
									String misc = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "selector"));
									DeviceUtils.openAppStore(WeatherApp.getCurrentActivity(), misc, true);
									MyFabric.send("Select screen", "Goto update provider", "");
								} catch (Exception ignored) {
								}
							}
						}
					)
					// set negative "cancel" button
					.setNegativeButton(resources.getString(ResourceLookup.getStringId("wp_cancel")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.cancel();
							}
						}
					);

				alertbox.setTitle(null);
				alertbox
					.setMessage(resources.getString(ResourceLookup.getStringId("wp_text")));

				AlertDialog alertReal = alertbox.create();

				// display the message
				if(alertReal.isShowing())
					alertReal.dismiss();

				alertReal.show();
			} catch (Exception ignored) {
			}

		}

		/**
		 * Shows or hides the view two levels above the graphics alpha label. It does nothing
		 * unless the live screen's graphicsSection and its alphaText exist.
		 */
		public void setMapLayerVisible(boolean isVisible) {
			ScreenSettings settings = ScreenSettings.get();
			if(settings != null && settings.graphicsSection != null && settings.graphicsSection.alphaText != null) {
				View mapLayerView = (View)((View) settings.graphicsSection.alphaText.getParent()).getParent();
				mapLayerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Applies one option id. It first clears this section's highlights. For its own ids it
		 * then sets the label, writes the setting and, for some ids, does extra work. Ids of other
		 * sections fall to default and change nothing else.
		 */
		public void applySetting(int selected, RootActivity activity){

			resetBackgrounds(activity);
			switch (selected) {
				// Service: the label changes first, then DataUpdateService is restarted with the
				// new state, and the flag is stored last.
				case 830: //enable
					serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					DataUpdateService.restart(activity, true);
					AppSettings.setForegroundService(activity, true);
					break;

				case 831://disable
					serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					DataUpdateService.restart(activity, false);
					AppSettings.setForegroundService(activity, false);
					break;

				// Time correction and current-time source, ids 800 to 811, are the only cases in
				// this switch that call DataUpdateHelper.refreshAll.
				case 800: //OFF date
					timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setTimeCorrect(activity, false);
					DataUpdateHelper.refreshAll(activity);
					break;

				case 801: //ON correct date
					timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setTimeCorrect(activity, true);
					DataUpdateHelper.refreshAll(activity);
					break;
					
				case 810: //Device time
					currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_device"));
					AppSettings.setTimeCurrent(activity, 0);
					DataUpdateHelper.refreshAll(activity);

					break;
					
				case 811: //GMT
					currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_gmt"));
					AppSettings.setTimeCurrent(activity, 1);
					DataUpdateHelper.refreshAll(activity);

					break;


					
				// Crimea: 500 stores 0 and 501 stores 1; nothing else is refreshed.
				case 500: //Rossia
					crimeaLabel.setText(ResourceLookup.getStringId("settings_crimea_russia"));
					AppSettings.setCrimea(activity, 0);
					break;
					
				case 501: //Ukraine
					crimeaLabel.setText(ResourceLookup.getStringId("settings_crimea_ukraine"));
					AppSettings.setCrimea(activity, 1);
					break;
					
				// Sound, share and alerts only store their flag and update the label.
				case 510: //disable
					soundLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setSound(activity, false);
					break;
					
				case 511://enable
					soundLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setSound(activity, true);
					break;


				// Wallpaper: the label is set first, and applyLiveWallpaper reverts it to off if
				// the chooser cannot be started.
				case 530: //disable
					valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					applyLiveWallpaper(false);
					break;
					
				case 531://enable
					valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					applyLiveWallpaper(true);
					break;
					
				// Tracking: the label is set at once. setLocationTracking resets it to off when
				// the location, the search or the permission request fails.
				case 520: //disable
					trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					setLocationTracking(false);
					break;
					
				case 521://enable
					trackingLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					setLocationTracking(true);
					break;

				case 540: //disable
					shareLabel.setText(ResourceLookup.getStringId("setting_share_off"));
					AppSettings.setShare(activity, false);
					break;
					
				case 541://enable
					shareLabel.setText(ResourceLookup.getStringId("setting_share_on"));
					AppSettings.setShare(activity, true);
					break;
					
				case 550: //disable
					alertsLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
					AppSettings.setAlerts(activity, false);
					break;
				
				case 551: //enable
					alertsLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
					AppSettings.setAlerts(activity, true);
					break;
					
				// Network preference: 560 stores 0 and 561 stores 1.
				case 560: //wifi
					mobileLabel.setText(ResourceLookup.getStringId("settings_mobile_wifi"));
					AppSettings.setMobile(activity, 0);
					break;
					
				case 561: //mobile
					mobileLabel.setText(ResourceLookup.getStringId("settings_mobile_cell"));
					AppSettings.setMobile(activity, 1);
					break;
					
				// Rate: ids 570 to 575 store 0 to 5 in order, and 574 shows settings_rate_6 while
				// 575 shows settings_rate_5.
				case 570:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_1"));
					AppSettings.setRate(activity, 0);
					break;
					
				case 571:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_2"));
					AppSettings.setRate(activity, 1);
					break;

				case 572:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_3"));
					AppSettings.setRate(activity, 2);
					break;

				case 573:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_4"));
					AppSettings.setRate(activity, 3);
					break;
					
				case 574:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_6"));
					AppSettings.setRate(activity, 4);
					break;
										
				case 575:
					rateLabel.setText(ResourceLookup.getStringId("settings_rate_5"));
					AppSettings.setRate(activity, 5);
					break;
					
				// Temperature data source: 580 stores 0 and 581 stores 1.
				case 580: // station
					temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_data_station"));
					AppSettings.setTempProvider(activity, 0);
					break;
					
				case 581: //48
					temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_data_48"));
					AppSettings.setTempProvider(activity, 1);
					break;
					
				// Weather provider: 820 stores 0 and 821 stores 1.
				case 820:
					providerLabel.setText(ResourceLookup.getStringId("weather_custom"));
					AppSettings.setWeatherProvider(activity, 0);
					break;
					
				case 821:
					providerLabel.setText(ResourceLookup.getStringId("weather_bit"));
					AppSettings.setWeatherProvider(activity, 1);
					break;

				// The map provider also toggles the graphics alpha row, hidden for 0 and shown for
				// 1, just as the constructor does.
				case 840:
					mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_windy"));
					AppSettings.setMapProvider(activity, 0);
					setMapLayerVisible(false);
					break;

				case 841:
					mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_old"));
					AppSettings.setMapProvider(activity, 1);
					setMapLayerVisible(true);
					break;

				default:
					break;
			}
		}

		/**
		 * Fills a platform context menu for one of this section's rows. It returns the index of
		 * the current value, or -1 for rows it does not handle. Items go in a fixed order, so the
		 * stored value, or an on/off flag turned into 0 or 1, is the item index. The item at that
		 * index gets the highlighted title.
		 */
		public int buildContextMenu(ContextMenu menu, RootActivity activity, int choiceId) {

			int selected = -1;
			Resources res = activity.getResources();
			resetBackgrounds(activity);

            // Each branch highlights its row through the value label before adding items.
            // resetBackgrounds above has already cleared every other row.
            if(choiceId == ResourceLookup.getIdId("item_layer_service")) {
				ScreenSettings.setHighlighted(serviceLabel, true);

				menu.add(0, 830, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				menu.add(0, 831, 0, ResourceLookup.getStringId("settings_atmosphere_off"));

                // Here the on item comes first, so enabled gives 0 and disabled gives 1. The
                // on/off rows further down put off first instead.
                selected = AppSettings.isForegroundServiceEnabled(activity) ? 0 : 1;
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_provider")) {
				ScreenSettings.setHighlighted(providerLabel, true);

				menu.add(0, 820, 0, ResourceLookup.getStringId("weather_custom"));
				menu.add(0, 821, 0, ResourceLookup.getStringId("weather_bit"));

                // Provider, map provider, current time, temperature source, Crimea, network and
                // rate use the stored value directly as the index.
                selected = AppSettings.getWeatherProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("weather_custom")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("weather_bit")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_map_provider")) { //map provider
				ScreenSettings.setHighlighted(mapProviderLabel, true);

				menu.add(0, 840, 0, ResourceLookup.getStringId("settings_map_provider_windy"));
				menu.add(0, 841, 0, ResourceLookup.getStringId("settings_map_provider_old"));

                selected = AppSettings.getMapProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_map_provider_windy")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_map_provider_old")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_timecorrect")) {

				ScreenSettings.setHighlighted(timeCorrectLabel, true);

				menu.add(0, 800, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 801, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                // Only a stored value of exactly 1 selects the on item at index 1.
                selected = 1 == AppSettings.getTimeCorrect(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_time_current")) {
				
				ScreenSettings.setHighlighted(currentTimeLabel, true);
				
				menu.add(0, 810, 0, ResourceLookup.getStringId("settings_current_time_device"));
				menu.add(0, 811, 0, ResourceLookup.getStringId("settings_current_time_gmt"));

				selected = AppSettings.getTimeCurrent(activity);
				MenuItem item = menu.getItem(selected);

				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_current_time_device")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_current_time_gmt")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_temperature_provider")) {
				ScreenSettings.setHighlighted(temperatureLabel, true);

				menu.add(0, 580, 0, ResourceLookup.getStringId("settings_temperature_data_station"));
				menu.add(0, 581, 0, ResourceLookup.getStringId("settings_temperature_data_48"));

                selected = AppSettings.getTempProvider(activity);
				MenuItem item = menu.getItem(selected);

                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_temperature_data_station")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_temperature_data_48")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_crimea")) 
			{
				ScreenSettings.setHighlighted(crimeaLabel, true);
				menu.add(0, 500, 0, ResourceLookup.getStringId("settings_crimea_russia"));
				menu.add(0, 501, 0, ResourceLookup.getStringId("settings_crimea_ukraine"));

                selected = AppSettings.getCrimea(activity);
				MenuItem item = menu.getItem(selected);
				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_crimea_russia")));
				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_crimea_ukraine")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_sound")) 
			{
				ScreenSettings.setHighlighted(soundLabel, true);
				menu.add(0, 510, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 511, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                // Sound, wallpaper, tracking, share and alerts turn a flag into 0 for off and 1
                // for on, matching their off-first item order.
                selected = AppSettings.isSoundEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_wallpaper")) 
			{
				ScreenSettings.setHighlighted(valueLabel, true);
				menu.add(0, 530, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 531, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                // updateWallpaperText also rewrites the row label as a side effect.
                selected = updateWallpaperText(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_tracking")) 
			{
				ScreenSettings.setHighlighted(trackingLabel, true);
				menu.add(0, 520, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 521, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                selected = 1 == AppSettings.getTracking(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_share")) 
			{
				ScreenSettings.setHighlighted(shareLabel, true);
				menu.add(0, 540, 0, ResourceLookup.getStringId("setting_share_off"));
				menu.add(0, 541, 0, ResourceLookup.getStringId("setting_share_on"));

                selected = AppSettings.isShareEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("setting_share_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("setting_share_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_alerts")) 
			{
				ScreenSettings.setHighlighted(alertsLabel, true);
				menu.add(0, 550, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				menu.add(0, 551, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

                selected = AppSettings.isAlertsEnabled(activity) ? 1 : 0;
				MenuItem item = menu.getItem(selected);
                if (selected == 0)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));

                if (selected == 1)
                    ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_mobile")) 
			{
				ScreenSettings.setHighlighted(mobileLabel, true);
				menu.add(0, 560, 0, ResourceLookup.getStringId("settings_mobile_wifi"));
				menu.add(0, 561, 0, ResourceLookup.getStringId("settings_mobile_cell"));

				selected = AppSettings.getMobile(activity);
				MenuItem item = menu.getItem(selected);

				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_mobile_wifi")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_mobile_cell")));
			}
			else if(choiceId == ResourceLookup.getIdId("item_layer_rate")) 
			{
				// Six rate items. Positions 4 and 5 carry settings_rate_6 and settings_rate_5,
				// matching the stored values 4 and 5.
				ScreenSettings.setHighlighted(rateLabel, true);
				menu.add(0, 570, 0, ResourceLookup.getStringId("settings_rate_1"));
				menu.add(0, 571, 0, ResourceLookup.getStringId("settings_rate_2"));
				menu.add(0, 572, 0, ResourceLookup.getStringId("settings_rate_3"));
				menu.add(0, 573, 0, ResourceLookup.getStringId("settings_rate_4"));
				
				menu.add(0, 574, 0, ResourceLookup.getStringId("settings_rate_6"));
				menu.add(0, 575, 0, ResourceLookup.getStringId("settings_rate_5"));

				selected = AppSettings.getRate(activity);
				MenuItem item = menu.getItem(selected);
				if (selected == 0)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_1")));

				if (selected == 1)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_2")));

				if (selected == 2)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_3")));

				if (selected == 3)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_4")));

				if (selected == 4)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_6")));

				if (selected == 5)
					ScreenSettings.setMenuTitle(item, res.getString(ResourceLookup.getStringId("settings_rate_5")));
			}
			
			// -1 when choiceId names no row of this section; populateContextMenu then checks
			// nothing.
			return selected;
		}

	    // Fills the context menu for the pressed row and returns the index of the
	    // currently selected option, or -1 when the row is not handled here.
	    public int populateMenu(ScreenSettingsContext v, RootActivity activity, int i)
	    {
	    	// Starts at 0. Only the final else sets -1, and every handled branch overwrites the
	    	// value with the current index.
	    	int i2 = 0;
	    	Resources resources = activity.getResources();
			// Highlights of all rows in this section are cleared before the chosen row is painted.
			resetBackgrounds(activity);

    		if(i == ResourceLookup.getIdId("item_layer_service"))
    		{
    			ScreenSettings.setHighlighted(serviceLabel, true);
    			v.addItem(0, 830, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
    			v.addItem(0, 831, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
    			// The on item is first, so enabled selects index 0 and disabled selects index 1.
    			if (AppSettings.isForegroundServiceEnabled(activity))
	    		    ScreenSettings.enableOption(v.getItem(0), resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		else
	    		{
	    			ScreenSettings.enableOption(v.getItem(1), resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	    		    i2 = 1;
	    		}
    		} else if(i == ResourceLookup.getIdId("item_map_provider"))
    		{
    			ScreenSettings.setHighlighted(mapProviderLabel, true);
	    		v.addItem(0, 840, 0, ResourceLookup.getStringId("settings_map_provider_windy"));
	    		v.addItem(0, 841, 0, ResourceLookup.getStringId("settings_map_provider_old"));

	    		// The stored value is used directly as the index, as in buildContextMenu.
	    		i2 = AppSettings.getMapProvider(activity);

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_map_provider_windy")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_map_provider_old")));
    		} else if(i == ResourceLookup.getIdId("item_layer_provider")) {
    			ScreenSettings.setHighlighted(providerLabel, true);
	    		v.addItem(0, 820, 0, ResourceLookup.getStringId("weather_custom"));
	    		v.addItem(0, 821, 0, ResourceLookup.getStringId("weather_bit"));

	    		i2 = AppSettings.getWeatherProvider(activity);

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("weather_custom")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("weather_bit")));
    		} else if(i == ResourceLookup.getIdId("item_layer_timecorrect")) {
    			ScreenSettings.setHighlighted(timeCorrectLabel, true);
	    		v.addItem(0, 800, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    		v.addItem(0, 801, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    		// Index 1, the on item, only when the stored value is exactly 1.
	    		boolean bCorrect = false;
	    		i2 = 0;
	    		if (1 == AppSettings.getTimeCorrect(activity))
	    			bCorrect = true;
	    		else
	    			bCorrect = false;

	    		if(bCorrect) {
	    			i2 = 1;
	    		} else {
	    			i2 = 0;
	    		}

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
    		} else if(i == ResourceLookup.getIdId("item_layer_time_current")) {
    			ScreenSettings.setHighlighted(currentTimeLabel, true);
	    		v.addItem(0, 810, 0, ResourceLookup.getStringId("settings_current_time_device"));
	    		v.addItem(0, 811, 0, ResourceLookup.getStringId("settings_current_time_gmt"));

	    		i2 = AppSettings.getTimeCurrent(activity);

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_current_time_device")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_current_time_gmt")));
    		} else if(i == ResourceLookup.getIdId("item_layer_temperature_provider")) {
    			ScreenSettings.setHighlighted(temperatureLabel, true);
	    		v.addItem(0, 580, 0, ResourceLookup.getStringId("settings_temperature_data_station"));
	    		v.addItem(0, 581, 0, ResourceLookup.getStringId("settings_temperature_data_48"));

	    		i2 = AppSettings.getTempProvider(activity);

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_temperature_data_station")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_temperature_data_48")));
    		} else if(i == ResourceLookup.getIdId("item_layer_crimea")) {
    			ScreenSettings.setHighlighted(crimeaLabel, true);
	    		v.addItem(0, 500, 0, ResourceLookup.getStringId("settings_crimea_russia"));
	    		v.addItem(0, 501, 0, ResourceLookup.getStringId("settings_crimea_ukraine"));

	    		i2 = AppSettings.getCrimea(activity);

	    		ChoiceRow menuItem = v.getItem(i2);
	    		if (i2 == 0)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_crimea_russia")));
	    		if (i2 == 1)
	    			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_crimea_ukraine")));
    		} else {
    			if(i == ResourceLookup.getIdId("item_layer_sound")) {
    				ScreenSettings.setHighlighted(soundLabel, true);
	    			v.addItem(0, 510, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 511, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagSound = false;
	    			i2 = 0;
	    			if (AppSettings.isSoundEnabled(activity))
	    				flagSound = true;
	    			else
	    				flagSound = false;

	    			if(flagSound) {
	    				i2 = 1;
	    			} else {
	    				i2 = 0;
	    			}
	    			ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_wallpaper")) {
	    			ScreenSettings.setHighlighted(valueLabel, true);
	    			v.addItem(0, 530, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 531, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagWallpaper = false;
	    			i2 = 0;

	    			// updateWallpaperText refreshes the row label while deciding the index.
	    			if (updateWallpaperText(activity))
	    				flagWallpaper = true;
	    			else
	    				flagWallpaper = false;

	                if (flagWallpaper) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0) enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1) enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_tracking")) {
	    			ScreenSettings.setHighlighted(trackingLabel, true);
	    			v.addItem(0, 520, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 521, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	    			boolean flagTracking = false;
	    			i2 = 0;
	    			if (1 == AppSettings.getTracking(activity))
	    				flagTracking = true;
	    			else
	    				flagTracking = false;

	                if (flagTracking) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_share")) {
	    			ScreenSettings.setHighlighted(shareLabel, true);
	    			v.addItem(0, 540, 0, ResourceLookup.getStringId("setting_share_off"));
	    			v.addItem(0, 541, 0, ResourceLookup.getStringId("setting_share_on"));

	    			boolean flagsharing = false;
	    			i2 = 0;
	    			if (AppSettings.isShareEnabled(activity))
	    				flagsharing = true;
	    			else
	    				flagsharing = false;

	                if (flagsharing) {
	                    i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("setting_share_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("setting_share_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_alerts")) {
	    			ScreenSettings.setHighlighted(alertsLabel, true);
	    			v.addItem(0, 550, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
	    			v.addItem(0, 551, 0, ResourceLookup.getStringId("settings_atmosphere_on"));

	                boolean flagAlerts = false;
	                i2 = 0;
	                if (AppSettings.isAlertsEnabled(activity))
	                	flagAlerts = true;
	                else
	                	flagAlerts = false;

	                if (flagAlerts) {
	                	i2 = 1;
	                } else {
	                	i2 = 0;
	                }
	                ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_mobile")) {
	    			ScreenSettings.setHighlighted(mobileLabel, true);
	        		v.addItem(0, 560, 0, ResourceLookup.getStringId("settings_mobile_wifi"));
	        		v.addItem(0, 561, 0, ResourceLookup.getStringId("settings_mobile_cell"));

	        		i2 = AppSettings.getMobile(activity);

	        		ChoiceRow menuItem = v.getItem(i2);
	        		if (i2 == 0)
	        			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_mobile_wifi")));
	        		if (i2 == 1)
	        			enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_mobile_cell")));
	    		} else if(i == ResourceLookup.getIdId("item_layer_rate")) {
	    			ScreenSettings.setHighlighted(rateLabel, true);
	    			v.addItem(0, 570, 0, ResourceLookup.getStringId("settings_rate_1"));
	                v.addItem(0, 571, 0, ResourceLookup.getStringId("settings_rate_2"));
	                v.addItem(0, 572, 0, ResourceLookup.getStringId("settings_rate_3"));
	                v.addItem(0, 573, 0, ResourceLookup.getStringId("settings_rate_4"));
	                v.addItem(0, 574, 0, ResourceLookup.getStringId("settings_rate_6"));
	                v.addItem(0, 575, 0, ResourceLookup.getStringId("settings_rate_5"));

	                // Rate positions 4 and 5 again carry settings_rate_6 and settings_rate_5.
	                i2 = AppSettings.getRate(activity);
	                ChoiceRow menuItem = v.getItem(i2);
	                if (i2 == 0)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_1")));
	                if (i2 == 1)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_2")));
	                if (i2 == 2)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_3")));
	                if (i2 == 3)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_4")));
	                if (i2 == 4)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_6")));
	                if (i2 == 5)
	                	enableOption(menuItem, resources.getString(ResourceLookup.getStringId("settings_rate_5")));
	    		}else {
	    			i2 = -1;
	    		}
    		}
	    	return i2;
	    }

        /**
         * Clears the highlight of every value label in this section. setHighlighted ignores labels
         * that are still null.
         */
        public void resetBackgrounds(Context ctx) {
            ScreenSettings.setHighlighted(this.serviceLabel, false);
            ScreenSettings.setHighlighted(this.currentTimeLabel, false);
            ScreenSettings.setHighlighted(this.crimeaLabel, false);
            ScreenSettings.setHighlighted(this.temperatureLabel, false);
            ScreenSettings.setHighlighted(this.valueLabel, false);
            ScreenSettings.setHighlighted(this.mobileLabel, false);
            ScreenSettings.setHighlighted(this.rateLabel, false);
            ScreenSettings.setHighlighted(this.alertsLabel, false);
            ScreenSettings.setHighlighted(this.timeCorrectLabel, false);
            ScreenSettings.setHighlighted(this.trackingLabel, false);
            ScreenSettings.setHighlighted(this.shareLabel, false);
            ScreenSettings.setHighlighted(this.providerLabel, false);
            ScreenSettings.setHighlighted(this.mapProviderLabel, false);
            ScreenSettings.setHighlighted(this.soundLabel, false);
        }
    }

	/**
	 * Units section: distance, wind speed, temperature, pressure, pressure source and altitude
	 * correction. For each row the stored value doubles as the index of its item in the choice
	 * lists, so both builders must add items in stored-value order. selectOption maps each option
	 * id back to its value, stores it and refreshes all data.
	 */
	public class LayerMenu {
		/**
		 * The option ids this section handles run from 310 to 361. selectOption and both builders
		 * write them as literals, so a renumbering has to be made in all three places.
		 */
		final int distanceGroupId = 310;
		final int unitsRowId = 311;
		final int distanceRowId;
		final int distanceUpId;
		final int distanceDownId;
		TextView altitudeLabel = null;
		TextView pressureLabel = null;
		TextView distanceLabel = null;
		TextView windLabel = null;
		TextView temperatureLabel = null;
		TextView sensorLabel = null;
		final int windRowId;
		final int windUpId;
		final int pressureGroupId;
		final int temperatureUpId;
		final int pressureRowId;
		final int pressureUpId;
		final int pressureDownId;
		final int sensorRowId;
		final int sensorUpId;
		final int sensorDownId;
		final int altitudeRowId;
		final int altitudeUpId;
		final int altitudeDownId;
		final int altitudeOptionId;
		final int sensorGroupId;
		final int altitudeGroupId;

		/**
		 * Clears the highlight of all six value labels.
		 */
		public void hideValues(Context activity)
		{
			ScreenSettings.setHighlighted(sensorLabel, false);
			ScreenSettings.setHighlighted(pressureLabel, false);
			ScreenSettings.setHighlighted(distanceLabel, false);
			ScreenSettings.setHighlighted(windLabel, false);
			ScreenSettings.setHighlighted(temperatureLabel, false);
			ScreenSettings.setHighlighted(altitudeLabel, false);
		}

		/**
		 * Assigns the id fields, then builds the six rows. Each row gets its title, scaling,
		 * context-menu registration and shared listeners, and its value label is set from the
		 * stored setting. A stored value outside a switch's cases leaves that label as laid out.
		 */
		public LayerMenu(RootActivity activity, LinearLayout scroller) {
	 		distanceRowId = 320;
		    distanceUpId = 321;
		    distanceDownId = 322;
		    windRowId = 323;
		    windUpId = 324;
		    pressureGroupId = 330;
		    temperatureUpId = 331;

		    pressureRowId = 340;
		    pressureUpId = 341;
		    pressureDownId = 342;
		    sensorRowId = 343;
		    sensorUpId = 344;
		    sensorDownId = 345;
		    altitudeRowId = 346;
		    altitudeUpId = 347;
		    altitudeDownId = 350;
		    altitudeOptionId = 351;
		    sensorGroupId = 360;
		    altitudeGroupId = 361;

	    	Resources resources = activity.getResources();

            // The scaled density of the current activity sizes every row.
            float k = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

	    	scroller.setBackgroundColor(0);
	        RelativeLayout layout = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("header_layout"));
            ScreenSettings.applyScaledSize(layout, k);

	        TextView header = (TextView)layout.findViewById(ResourceLookup.getIdId("item_text"));
            setScaledTextFont(header, typeface, k);
            header.setText(ScreenSettings.stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_units"))).toUpperCase());


	        // Distance row.
	        RelativeLayout layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_distance"));
            ScreenSettings.applyScaledSize(layout2, k);

	        TextView textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_distance"))));

	        TextView textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	distanceLabel = textView2;
		    // Distance: stored 0 shows the km label and 1 shows the ml label.
		    switch (AppSettings.getDist(activity)) {
		    	case 0: distanceLabel.setText(ResourceLookup.getStringId("settings_distance_km")); break;
		        case 1: distanceLabel.setText(ResourceLookup.getStringId("settings_distance_ml")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_wind"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_wind"))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);

	    	windLabel = textView2;
		    // Wind labels go through getLocalizedId, so Russian and English devices read the
		    // suffixed resources. Stored 0 to 4 pick the ms, kmh, mph, knots and beaufort labels.
		    switch (AppSettings.getWindSpeed(activity)) {
	            case 0: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_ms")); break;
	            case 1: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_kmh")); break;
	            case 2: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_mph")); break;
	            case 3: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_knots")); break;
	            case 4: windLabel.setText(ScreenSettings.getLocalizedId("settings_wind_beaufort")); break;
	        }

	    	layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_temperature"));
            ScreenSettings.applyScaledSize(layout2, k);

	    	textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	    	textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_temperature_h"))));

	    	textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	temperatureLabel = textView2;
		    switch (AppSettings.getTemp(activity)) {
		        case 0: temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_c")); break;
		        case 1: temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_f")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_pressure"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        // The pressure title is also passed through DeviceUtils.toTitleCase.
	        textView.setText(DeviceUtils.toTitleCase(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_pressure_header")))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	pressureLabel = textView2;
		    // Stored pressure values: 0 torr, 1 mb, 2 kpa, 3 at, 4 atm, 5 psi, 6 kv, 7 hpa. The
		    // cases are written out of order, but each value maps to exactly one label.
		    switch (AppSettings.getPressure(activity)) {
	            case 7: pressureLabel.setText(getLocalizedId("settings_pressure_hpa")); break;
	            case 2: pressureLabel.setText(getLocalizedId("settings_pressure_kpa")); break;
	            case 0: pressureLabel.setText(getLocalizedId("settings_pressure_torr")); break;
	            case 1: pressureLabel.setText(getLocalizedId("settings_pressure_mb")); break;
	            case 6: pressureLabel.setText(getLocalizedId("settings_pressure_kv")); break;
	            case 3: pressureLabel.setText(getLocalizedId("settings_pressure_at")); break;
	            case 4: pressureLabel.setText(getLocalizedId("settings_pressure_atm")); break;
	            case 5: pressureLabel.setText(getLocalizedId("settings_pressure_psi")); break;
		    }

	        layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_sensor"));
            ScreenSettings.applyScaledSize(layout2, k);

	        textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	        textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_sensor_pressure"))));

	        textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	sensorLabel = textView2;
		    // Pressure source: stored 0 shows the device label and 1 shows the meteo label.
		    switch (AppSettings.getSensor2(activity)) {
		        case 0: sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_device")); break;
		        case 1: sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_meteo")); break;
		    }

			// Hide the sensor row on devices without a pressure sensor
			SensorManager sensorManager = (SensorManager) WeatherApp.getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) == null)
			{
			    // layout2 still points at the sensor row here. This check must stay before layout2
			    // is reassigned to the altitude row, or the wrong row would be hidden.
			    layout2.setVisibility(View.GONE);
			}

	    	layout2 = (RelativeLayout)scroller.findViewById(ResourceLookup.getIdId("item_layer_alt"));
            ScreenSettings.applyScaledSize(layout2, k);

	    	textView = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(textView, typeface, k);
	    	textView.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "setting_pressure_altitude"))));

	    	textView2 = (TextView)layout2.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(textView2, typeface, k);

	    	activity.registerForContextMenu(layout2);
	    	setListeners(layout2);
	    	altitudeLabel = textView2;
		    // Altitude: stored 0 shows the use label and 1 shows the not-use label.
		    switch (AppSettings.getAltitude(activity)) {
		        case 0: altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_use")); break;
		        case 1: altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_not_use")); break;
		    }
	    }

		/**
		 * Applies a units option id: stores the matching value, updates the label and refreshes
		 * all data. Ids outside 310 to 361 return early without the refresh; this is the case when
		 * dispatchMenuItem hands over another section's id. Highlights are cleared either way.
		 */
		public void selectOption(final int n, final RootActivity rootActivity) {
			hideValues(rootActivity);
			switch (n) {
				case 310: {
					this.distanceLabel.setText(ResourceLookup.getStringId("settings_distance_km"));
					AppSettings.setDist(rootActivity, 0);
					break;
				}
				case 311: {
					this.distanceLabel.setText(ResourceLookup.getStringId("settings_distance_ml"));
					AppSettings.setDist(rootActivity, 1);
					break;
				}
				// Wind ids are not in value order: 320 stores 2, 321 stores 1, 322 stores 0, 323
				// stores 3 and 324 stores 4. The builders add 322, 321, 320, 323, 324, so each
				// item's position equals the value it stores.
				case 320: {
					this.windLabel.setText(getLocalizedId("settings_wind_mph"));
					AppSettings.setWindSpeed(rootActivity, 2);
					break;
				}
				case 321: {
					this.windLabel.setText(getLocalizedId("settings_wind_kmh"));
					AppSettings.setWindSpeed(rootActivity, 1);
					break;
				}
				case 322: {
					this.windLabel.setText(getLocalizedId("settings_wind_ms"));
					AppSettings.setWindSpeed(rootActivity, 0);
					break;
				}
				case 323: {
					this.windLabel.setText(getLocalizedId("settings_wind_knots"));
					AppSettings.setWindSpeed(rootActivity, 3);
					break;
				}
				case 324: {
					this.windLabel.setText(getLocalizedId("settings_wind_beaufort"));
					AppSettings.setWindSpeed(rootActivity, 4);
					break;
				}
				case 330: {
					this.temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_c"));
					AppSettings.setTemp(rootActivity, 0);
					break;
				}
				case 331: {
					this.temperatureLabel.setText(ResourceLookup.getStringId("settings_temperature_f"));
					AppSettings.setTemp(rootActivity, 1);
					break;
				}
				// Pressure ids likewise: 340 stores 1, 341 stores 6, 342 stores 0, 343 to 346
				// store 2 to 5, and 347 stores 7. The builders add 342, 340, 343, 344, 345, 346,
				// 341, 347, so position n stores n.
				case 340: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_mb"));
					AppSettings.setPressure(rootActivity, 1);
					break;
				}
				case 341: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_kv"));
					AppSettings.setPressure(rootActivity, 6);
					break;
				}
				case 342: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_torr"));
					AppSettings.setPressure(rootActivity, 0);
					break;
				}
				case 343: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_kpa"));
					AppSettings.setPressure(rootActivity, 2);
					break;
				}
				case 344: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_at"));
					AppSettings.setPressure(rootActivity, 3);
					break;
				}
				case 345: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_atm"));
					AppSettings.setPressure(rootActivity, 4);
					break;
				}
				case 346: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_psi"));
					AppSettings.setPressure(rootActivity, 5);
					break;
				}
				case 347: {
					this.pressureLabel.setText(getLocalizedId("settings_pressure_hpa"));
					AppSettings.setPressure(rootActivity, 7);
					break;
				}
				case 350: {
					this.sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_device"));
					AppSettings.setSensor2(rootActivity, 0);
					// Only the device-sensor choice registers the pressure sensor; choosing the other
					// source (351) does not unregister it here.
					DeviceUtils.registerPressureSensor(WeatherApp.getCurrentActivity());
					break;
				}
				case 351: {
					this.sensorLabel.setText(ResourceLookup.getStringId("setting_sensor_pressure_meteo"));
					AppSettings.setSensor2(rootActivity, 1);
					break;
				}
				case 360: {
					this.altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_use"));
					AppSettings.setAltitude(rootActivity, 0);
					break;
				}
				case 361: {
					this.altitudeLabel.setText(ResourceLookup.getStringId("setting_pressure_altitude_not_use"));
					AppSettings.setAltitude(rootActivity, 1);
					break;
				}
				default: {
					return;
				}
			}
			// Reached only after one of the cases above breaks out of the switch.
			DataUpdateHelper.refreshAll(rootActivity);
		}

		/**
		 * Fills a platform context menu for a units row and highlights the row. It returns the
		 * stored value as the item index, or -1 for rows of other sections.
		 */
		public int buildContextMenu(final ContextMenu menu, final RootActivity activity, final int id) {
			final Resources resources = activity.getResources();
			int n = -1;
			// All units highlights are cleared before the pressed row is painted.
			hideValues(activity);
			// the stored setting value is also the index of its item in the menu
			if (id == ResourceLookup.getIdId("item_layer_alt")) {
				ScreenSettings.setHighlighted(altitudeLabel, true);
				menu.add(0, 360, 0, ResourceLookup.getStringId("setting_pressure_altitude_use"));
				menu.add(0, 361, 0, ResourceLookup.getStringId("setting_pressure_altitude_not_use"));
				// Example: a stored altitude of 1 marks the second item, id 361.
				n = AppSettings.getAltitude(activity);
				final MenuItem child = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child, resources.getString(ResourceLookup.getStringId("setting_pressure_altitude_use")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child, resources.getString(ResourceLookup.getStringId("setting_pressure_altitude_not_use")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_sensor")) {
				ScreenSettings.setHighlighted(sensorLabel, true);
				menu.add(0, 350, 0, ResourceLookup.getStringId("setting_sensor_pressure_device"));
				menu.add(0, 351, 0, ResourceLookup.getStringId("setting_sensor_pressure_meteo"));
				// Pressure source: 0 marks the device item, id 350, and 1 marks the meteo item, id
				// 351.
				n = AppSettings.getSensor2(activity);
				final MenuItem child2 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child2, resources.getString(ResourceLookup.getStringId("setting_sensor_pressure_device")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child2, resources.getString(ResourceLookup.getStringId("setting_sensor_pressure_meteo")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_pressure")) {
				ScreenSettings.setHighlighted(pressureLabel, true);
				menu.add(0, 342, 0, getLocalizedId("settings_pressure_torr"));
				menu.add(0, 340, 0, getLocalizedId("settings_pressure_mb"));
				menu.add(0, 343, 0, getLocalizedId("settings_pressure_kpa"));
				menu.add(0, 344, 0, getLocalizedId("settings_pressure_at"));
				menu.add(0, 345, 0, getLocalizedId("settings_pressure_atm"));
				menu.add(0, 346, 0, getLocalizedId("settings_pressure_psi"));
				menu.add(0, 341, 0, getLocalizedId("settings_pressure_kv"));
				menu.add(0, 347, 0, getLocalizedId("settings_pressure_hpa"));
				// Example: stored pressure 7 marks position 7, the hpa item with id 347.
				n = AppSettings.getPressure(activity);
				final MenuItem child3 = menu.getItem(n);
				if (n == 7) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_hpa")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_mb")));
				}
				if (n == 6) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_kv")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_torr")));
				}
				if (n == 2) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_kpa")));
				}
				if (n == 3) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_at")));
				}
				if (n == 4) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_atm")));
				}
				if (n == 5) {
					ScreenSettings.setMenuTitle(child3, resources.getString(getLocalizedId("settings_pressure_psi")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_temperature")) {
				ScreenSettings.setHighlighted(temperatureLabel, true);
				menu.add(0, 330, 0, ResourceLookup.getStringId("settings_temperature_c"));
				menu.add(0, 331, 0, ResourceLookup.getStringId("settings_temperature_f"));
				// Temperature: 0 marks the _c item, id 330, and 1 marks the _f item, id 331.
				n = AppSettings.getTemp(activity);
				final MenuItem child4 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.setMenuTitle(child4, resources.getString(ResourceLookup.getStringId("settings_temperature_c")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child4, resources.getString(ResourceLookup.getStringId("settings_temperature_f")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_distance")) {
				ScreenSettings.setHighlighted(distanceLabel, true);
				menu.add(0, 310, 0, ResourceLookup.getStringId("settings_distance_km"));
				menu.add(0, 311, 0, ResourceLookup.getStringId("settings_distance_ml"));
				// Distance: 0 marks the km item, id 310, and 1 marks the ml item, id 311.
				n = AppSettings.getDist(activity);
				final MenuItem child5 = menu.getItem(n);
				if (n == 1) {
					ScreenSettings.setMenuTitle(child5, resources.getString(ResourceLookup.getStringId("settings_distance_ml")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child5, resources.getString(ResourceLookup.getStringId("settings_distance_km")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_wind")) {
				ScreenSettings.setHighlighted(windLabel, true);
				menu.add(0, 322, 0, getLocalizedId("settings_wind_ms"));
				menu.add(0, 321, 0, getLocalizedId("settings_wind_kmh"));
				menu.add(0, 320, 0, getLocalizedId("settings_wind_mph"));
				menu.add(0, 323, 0, getLocalizedId("settings_wind_knots"));
				menu.add(0, 324, 0, getLocalizedId("settings_wind_beaufort"));
				// Example: stored wind 2 marks position 2, the mph item with id 320.
				n = AppSettings.getWindSpeed(activity);
				final MenuItem child6 = menu.getItem(n);
				if (n == 2) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_mph")));
				}
				if (n == 1) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_kmh")));
				}
				if (n == 0) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_ms")));
				}
				if (n == 3) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_knots")));
				}
				if (n == 4) {
					ScreenSettings.setMenuTitle(child6, resources.getString(getLocalizedId("settings_wind_beaufort")));
				}
			}
			return n;
		}

		/**
		 * Same as buildContextMenu, but for the app's own list: items are added with addItem and
		 * the current one is marked with enableOption.
		 */
		public int buildSettingsMenu(final ScreenSettingsContext menu, final RootActivity activity, final int id) {
			final Resources resources = activity.getResources();
			int n = -1;
			hideValues(activity);
			// the stored setting value is also the index of its item in the menu
			if (id == ResourceLookup.getIdId("item_layer_alt")) {
				ScreenSettings.setHighlighted(altitudeLabel, true);
				menu.addItem(0, 360, 0, ResourceLookup.getStringId("setting_pressure_altitude_use"));
				menu.addItem(0, 361, 0, ResourceLookup.getStringId("setting_pressure_altitude_not_use"));
				n = AppSettings.getAltitude(activity);
				final ChoiceRow item = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item, resources.getString(ResourceLookup.getStringId("setting_pressure_altitude_use")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item, resources.getString(ResourceLookup.getStringId("setting_pressure_altitude_not_use")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_sensor")) {
				ScreenSettings.setHighlighted(sensorLabel, true);
				menu.addItem(0, 350, 0, ResourceLookup.getStringId("setting_sensor_pressure_device"));
				menu.addItem(0, 351, 0, ResourceLookup.getStringId("setting_sensor_pressure_meteo"));
				n = AppSettings.getSensor2(activity);
				final ChoiceRow item2 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item2, resources.getString(ResourceLookup.getStringId("setting_sensor_pressure_device")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item2, resources.getString(ResourceLookup.getStringId("setting_sensor_pressure_meteo")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_pressure")) {
				ScreenSettings.setHighlighted(pressureLabel, true);
				menu.addItem(0, 342, 0, getLocalizedId("settings_pressure_torr"));
				menu.addItem(0, 340, 0, getLocalizedId("settings_pressure_mb"));
				menu.addItem(0, 343, 0, getLocalizedId("settings_pressure_kpa"));
				menu.addItem(0, 344, 0, getLocalizedId("settings_pressure_at"));
				menu.addItem(0, 345, 0, getLocalizedId("settings_pressure_atm"));
				menu.addItem(0, 346, 0, getLocalizedId("settings_pressure_psi"));
				menu.addItem(0, 341, 0, getLocalizedId("settings_pressure_kv"));
				menu.addItem(0, 347, 0, getLocalizedId("settings_pressure_hpa"));
				// Stored pressure n marks position n, in the same item order as buildContextMenu.
				n = AppSettings.getPressure(activity);
				final ChoiceRow item3 = menu.getItem(n);
				if (n == 7) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_hpa")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_mb")));
				}
				if (n == 6) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_kv")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_torr")));
				}
				if (n == 2) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_kpa")));
				}
				if (n == 3) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_at")));
				}
				if (n == 4) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_atm")));
				}
				if (n == 5) {
					ScreenSettings.enableOption(item3, resources.getString(getLocalizedId("settings_pressure_psi")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_temperature")) {
				ScreenSettings.setHighlighted(temperatureLabel, true);
				menu.addItem(0, 330, 0, ResourceLookup.getStringId("settings_temperature_c"));
				menu.addItem(0, 331, 0, ResourceLookup.getStringId("settings_temperature_f"));
				n = AppSettings.getTemp(activity);
				final ChoiceRow item4 = menu.getItem(n);
				if (n == 0) {
					ScreenSettings.enableOption(item4, resources.getString(ResourceLookup.getStringId("settings_temperature_c")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item4, resources.getString(ResourceLookup.getStringId("settings_temperature_f")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_distance")) {
				ScreenSettings.setHighlighted(distanceLabel, true);
				menu.addItem(0, 310, 0, ResourceLookup.getStringId("settings_distance_km"));
				menu.addItem(0, 311, 0, ResourceLookup.getStringId("settings_distance_ml"));
				n = AppSettings.getDist(activity);
				final ChoiceRow item5 = menu.getItem(n);
				if (n == 1) {
					ScreenSettings.enableOption(item5, resources.getString(ResourceLookup.getStringId("settings_distance_ml")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item5, resources.getString(ResourceLookup.getStringId("settings_distance_km")));
				}
			} else if (id == ResourceLookup.getIdId("item_layer_wind")) {
				ScreenSettings.setHighlighted(windLabel, true);
				menu.addItem(0, 322, 0, getLocalizedId("settings_wind_ms"));
				menu.addItem(0, 321, 0, getLocalizedId("settings_wind_kmh"));
				menu.addItem(0, 320, 0, getLocalizedId("settings_wind_mph"));
				menu.addItem(0, 323, 0, getLocalizedId("settings_wind_knots"));
				menu.addItem(0, 324, 0, getLocalizedId("settings_wind_beaufort"));
				// Stored wind n marks position n, in the same item order as buildContextMenu.
				n = AppSettings.getWindSpeed(activity);
				final ChoiceRow item6 = menu.getItem(n);
				if (n == 2) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_mph")));
				}
				if (n == 1) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_kmh")));
				}
				if (n == 0) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_ms")));
				}
				if (n == 3) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_knots")));
				}
				if (n == 4) {
					ScreenSettings.enableOption(item6, resources.getString(getLocalizedId("settings_wind_beaufort")));
				}
			}
			return n;
		}
	}

	/**
	 * Notification-bar section: notification city, style, background color, icon style, above-zero
	 * and extreme alerts, and morning and evening report times. City option ids count up from
	 * 20000 over the cities that currently have data. buildMenu, buildMenuItems and
	 * onOptionSelected must therefore filter the stored list the same way. All rows but the city
	 * row are hidden while no notification city is set.
	 */
	public class BarSection
	{
		// Context menu item ids
		final int					listIdBase				= 20000;
		/**
		 * Option ids for the fixed choices. onOptionSelected switches on these fields directly,
		 * and the builders add the same numbers as literals.
		 */
		final int					notifyStyle0Id			= 9001;
		final int					notifyStyle1Id			= 9002;
		final int					notifyStyle2Id			= 9003;
		final int					colorOriginalId			= 9101;
		final int					colorTransparentId		= 9102;
		final int					reservedIdA				= 9201;
		final int					reservedIdB				= 9202;
		final int					iconImageId				= 9301;
		final int					iconDigitId				= 9302;
		/**
		 * The above-zero and extreme alerts each have an on id and an off id. In both cases the
		 * stored value is 0 for on and 1 for off.
		 */
		final int					zeroOnId				= 9701;
		final int					zeroOffId				= 9702;
		final int					extremeOnId				= 9411;
		final int					extremeOffId			= 9412;
		/**
		 * Morning ids 9521 to 9527 store 0 to 6: 0 means no report, and 1 to 6 are 05:00 to 10:00.
		 */
		final int					morningUnselectedId		= 9521;
		final int					morningFiveId			= 9522;
		final int					morningSixId			= 9523;
		final int					morningSevenId			= 9524;
		final int					morningEightId			= 9525;
		final int					morningNineId			= 9526;
		final int					morningTenId			= 9527;
		/**
		 * Evening ids 9631 to 9637 store 0 to 6: 0 means no report, and 1 to 6 are 19:00 to 00:00.
		 */
		final int					eveningUnselectedId		= 9631;
		final int					eveningSevenPmId		= 9632;
		final int					eveningEightPmId		= 9633;
		final int					eveningNinePmId			= 9634;
		final int					eveningTenPmId			= 9635;
		final int					eveningElevenPmId		= 9636;
		final int					eveningMidnightId		= 9637;
		
		/**
		 * locationItem and cityLayer are set to the same city value label. colorItem and
		 * colorLayer are another such pair, and so are extraViewG and extraViewH.
		 */
		TextView					locationItem			= null;
		TextView					cityLayer				= null;
		TextView					extraViewG				= null;
		TextView					extraViewH				= null;
		TextView					colorItem				= null;
		TextView					colorLayer				= null;
		TextView					extraViewK				= null;
		/**
		 * altitudeView holds the above-zero alert label, and distanceView holds the morning time
		 * label.
		 */
		TextView					altitudeView			= null;
		TextView					extremeAtmosphereText	= null;
		TextView					distanceView			= null;
		TextView					eveningLayer			= null;

		/**
		 * Builds the rows in layout order and shows each stored value. It finishes with refresh,
		 * which sets the city label and hides the dependent rows when no notification city is set.
		 */
		public BarSection(RootActivity activity, LinearLayout layout)
		{
			// The scaled density of the current activity sizes every row of the section.
			Resources res = activity.getResources();
			float scaledDensity = ScreenScaler.getScaledDensity(WeatherApp
					.getCurrentActivity());
			RelativeLayout itemLayer = null;
			TextView itemText;
			//
			// MAIN SECTION
			//
			// Transparent background
			layout.setBackgroundColor(Color.TRANSPARENT);

			// Get the header layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("header_layout"));

			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_text"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
					ResourceLookup.getStringId(activity, "settings_bar")))
					.toUpperCase());

			// Get city layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_city"));

			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
				"settings_bar_location"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			// The city value label is stored under two names. refreshLocation reaches the row
			// through locationItem and writes the city text through cityLayer.
			locationItem = itemText;
			cityLayer = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Get notification style layer
			itemLayer = (RelativeLayout)layout.findViewById(ResourceLookup.getIdId("item_layer_style"));
			// Notification style row. Its value label is kept as both extraViewG and extraViewH.
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
				ResourceLookup.getStringId(activity, "key_notify_style"))));

			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			this.extraViewG = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// here we set the current value for notifier's look
			this.extraViewH = itemText;
			// Notification style: stored 0 to 2 pick the three style labels.
			switch (AppSettings.getNotifyStyle(activity))
			{
				case 0:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_0"));
					break;

				case 1:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_1"));
					break;

				case 2:
					this.extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_2"));
					break;
			}

			// Get background color layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_color"));

			// Background color row.
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
				"settings_bar_color"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			colorItem = itemText;
			colorLayer = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current background color
			switch (AppSettings.getNotifyBgColor(activity))
			{
				// Background color: 0 shows the original label and 1 shows the transparent label.
				case 0:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_original"));
					break;

				case 1:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_transparent"));
					break;
			}
			
			// Notification icon row.
			itemLayer = (RelativeLayout)layout.findViewById(ResourceLookup.getIdId("item_layer_icon"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(
				ResourceLookup.getStringId(activity, "key_notifyicon_style"))));
			itemText = (TextView)itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			this.extraViewK = itemText;

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			//Here we set the current value for icon style
			switch(AppSettings.getNotifyIcon(activity))
			{
				// Icon style: 0 shows the image label and 1 shows the digit label.
				case 0:
					this.extraViewK.setText(ResourceLookup.getStringId("key_notifyicon_style_image"));
					break;

				case 1:
					this.extraViewK.setText(ResourceLookup.getStringId("key_notifyicon_style_digit"));
					break;
			}

			// Get weather over 0 layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_notification_zero"));
			// Above-zero notification row.
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_over_0"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Set value
			altitudeView = itemText;
			// Above-zero alerts: a stored 0 means on, and anything else means off. The extreme row
			// below uses the same convention.
			if (AppSettings.getNotifyZero(activity) == 0)
			{
				altitudeView.setText(ResourceLookup
						.getStringId("settings_atmosphere_on"));
			}
			else
			{
				altitudeView.setText(ResourceLookup
						.getStringId("settings_atmosphere_off"));
			}

			// Extreme-weather notification row.
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_notification_extreme"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_extremal"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Set value
			extremeAtmosphereText = itemText;
			if (AppSettings.getNotifyExtremal(activity) == 0)
			{
				extremeAtmosphereText.setText(ResourceLookup
						.getStringId("settings_atmosphere_on"));
			}
			else
			{
				extremeAtmosphereText.setText(ResourceLookup
						.getStringId("settings_atmosphere_off"));
			}

			// Get morning time layer
			boolean b24Hours = AppSettings.getTimeFormat(activity) == 0;

			// Morning report time row. Time format 0 means 24-hour labels, and any other value
			// gives AM/PM labels. Example: morning value 3 shows '07:00' or '07:00 AM'.
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_notification_morning_time"));
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_morning_time"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current morning time
			distanceView = itemText;
			int morningTimeValue = AppSettings.getMorningTime(activity);
			String morningTimeText = "";
			// Morning report: 0 shows the unselected text, and 1 to 6 show 05:00 to 10:00. An
			// unknown value shows an empty string.
			switch (morningTimeValue)
			{
				case 0:
					morningTimeText = res.getString(ResourceLookup
							.getStringId("settings_bar_location_unselected"));
					break;

				case 1:
					morningTimeText = b24Hours == true ? "05:00" : "05:00 AM";
					break;

				case 2:
					morningTimeText = b24Hours == true ? "06:00" : "06:00 AM";
					break;

				case 3:
					morningTimeText = b24Hours == true ? "07:00" : "07:00 AM";
					break;

				case 4:
					morningTimeText = b24Hours == true ? "08:00" : "08:00 AM";
					break;

				case 5:
					morningTimeText = b24Hours == true ? "09:00" : "09:00 AM";
					break;

				case 6:
					morningTimeText = b24Hours == true ? "10:00" : "10:00 AM";
					break;
			}
			distanceView.setText(morningTimeText);

			// Get evening time layer
			itemLayer = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId("item_layer_notification_evening_time"));
			// Evening report time row.
			applyScaledSize(itemLayer, scaledDensity);
			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(itemText, typeface, scaledDensity);
			itemText.setText(stripColons(res.getString(ResourceLookup.getStringId(activity,
					"settings_notification_evening_time"))));

			itemText = (TextView) itemLayer.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(itemText, typeface, scaledDensity);

			activity.registerForContextMenu(itemLayer);
			setListeners(itemLayer);

			// Show the current evening time
			eveningLayer = itemText;
			int eveningTimeValue = AppSettings.getEveningTime(activity);
			String eveningTimeText = "";
			// Evening report: 0 shows unselected, and 1 to 6 show 19:00 to 00:00, which is 07:00
			// PM to 12:00 AM in 12-hour form. An unknown value shows empty text.
			switch (eveningTimeValue)
			{
				case 0:
					eveningTimeText = res.getString(ResourceLookup
							.getStringId("settings_bar_location_unselected"));
					break;

				case 1:
					eveningTimeText = b24Hours == true ? "19:00" : "07:00 PM";
					break;

				case 2:
					eveningTimeText = b24Hours == true ? "20:00" : "08:00 PM";
					break;

				case 3:
					eveningTimeText = b24Hours == true ? "21:00" : "09:00 PM";
					break;

				case 4:
					eveningTimeText = b24Hours == true ? "22:00" : "10:00 PM";
					break;

				case 5:
					eveningTimeText = b24Hours == true ? "23:00" : "11:00 PM";
					break;

				case 6:
					eveningTimeText = b24Hours == true ? "00:00" : "12:00 AM";
					break;
			}
			eveningLayer.setText(eveningTimeText);

			// refresh needs all the label fields above to be set already, because refreshLocation
			// reaches each row as the parent of its label.
			refresh(activity);
		}

		// Shows the notification city and hides the other rows when none is set
		public void refreshLocation()
		{
			// Uses the current activity rather than a parameter, so a missing activity throws
			// here. refreshBar wraps its call in a try block.
			RootActivity activity = WeatherApp
					.getCurrentActivity();
			Resources res = activity.getResources();

			// City used for the notification
			String cityId = AppSettings.getNotificationId(activity);
			// The city may be unknown even when an id is stored. The rows then stay visible, but
			// the label shows the unselected text.
			CityData city = CityStore.getCity(cityId, activity);

			// Set layer based on city status
			RelativeLayout extraYLayer = (RelativeLayout) this.locationItem.getParent();
			// Each row is reached as the parent of its value label, so every label field must
			// already be assigned.
			RelativeLayout prefIsolineLayer = (RelativeLayout) extraViewG.getParent();
			RelativeLayout colorLayer = (RelativeLayout) this.colorItem.getParent();
			RelativeLayout extraXLayer = (RelativeLayout) extraViewK.getParent();
			RelativeLayout useCelciusLayer = (RelativeLayout) altitudeView.getParent();
			RelativeLayout extremeAtmosphereLayer = (RelativeLayout) extremeAtmosphereText.getParent();
			RelativeLayout prefPressLayer = (RelativeLayout) distanceView.getParent();
			RelativeLayout eveningLayer = (RelativeLayout) this.eveningLayer.getParent();
			
			// A stored id shows all seven dependent rows, and no id hides them all. The city row
			// itself is left as it is.
			if (cityId != null)
			{
				prefIsolineLayer.setVisibility(View.VISIBLE);
				colorLayer.setVisibility(View.VISIBLE);
				extraXLayer.setVisibility(View.VISIBLE);
				useCelciusLayer.setVisibility(View.VISIBLE);
				extremeAtmosphereLayer.setVisibility(View.VISIBLE);
				prefPressLayer.setVisibility(View.VISIBLE);
				eveningLayer.setVisibility(View.VISIBLE);
			}
			else
			{
				prefIsolineLayer.setVisibility(View.GONE);
				colorLayer.setVisibility(View.GONE);
				extraXLayer.setVisibility(View.GONE);
				useCelciusLayer.setVisibility(View.GONE);
				extremeAtmosphereLayer.setVisibility(View.GONE);
				prefPressLayer.setVisibility(View.GONE);
				eveningLayer.setVisibility(View.GONE);
			}

			if (city == null)
			{
				cityLayer.setText(res.getString(ResourceLookup
						.getStringId("settings_bar_location_unselected")));
				cityLayer.requestLayout();
			}
			else
			{
				String name = city.getName();
				// Cities flagged as location get the accent marker in front of the name, and a
				// default-font span covers the first character.
				if (CityStore.isLocationFlagged(city))
				{
					String locationMarkerStr = FontProvider.getAccentMarker(true);
					
					String combinedStr = locationMarkerStr + name;
					SpannableStringBuilder locationName = new SpannableStringBuilder(
						combinedStr);
					locationName.setSpan(new CustomTypefaceSpan("",
						FontProvider.getDefaultFont(activity)),		
						0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					
					this.cityLayer.setText(locationName);
				}
				else
				{
					cityLayer.setText(name);
					cityLayer.requestLayout();
				}
			}
		}

		public void refresh(Context context)
		{
			// Redraws the city label and the row visibility; the constructor and
			// setLocationTracking both come through here.
			refreshLocation();
		}

		// Applies the chosen context menu item
		public void onOptionSelected(int option, RootActivity activity)
		{
			// result marks the choices that need a full data refresh afterwards. The icon-style
			// choices refresh only the notification and leave result false.
			boolean result = false;
			hideLabels(activity);
			// Morning and evening labels use the same 24-hour or AM/PM choice as the constructor.
			boolean b24Hours = AppSettings.getTimeFormat(activity) == 0;

			switch (option)
			{
				// Style choices store 0 to 2 and ask for a full data refresh.
				case notifyStyle0Id:
					extraViewH.setText(ResourceLookup
						.getStringId("key_notify_style_0"));

					AppSettings.setNotifyStyle(activity, 0);

					result = true;
					break;
				case notifyStyle1Id:
					extraViewH.setText(ResourceLookup
						.getStringId("key_notify_style_1"));

					AppSettings.setNotifyStyle(activity, 1);

					result = true;
					break;
				case notifyStyle2Id:
					extraViewH.setText(ResourceLookup
							.getStringId("key_notify_style_2"));

					AppSettings.setNotifyStyle(activity, 2);

					result = true;
					break;
				// Color choices store 0 for original and 1 for transparent.
				case colorOriginalId:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_original"));

					AppSettings.setNotifyBgColor(activity, 0);

					result = true;
					break;

				case colorTransparentId:
					colorLayer.setText(ResourceLookup
							.getStringId("settings_bar_color_transparent"));

					AppSettings.setNotifyBgColor(activity, 1);

					result = true;
					break;

				case iconImageId:
					extraViewK.setText(ResourceLookup
							.getStringId("key_notifyicon_style_image"));

					AppSettings.setNotifyIcon(activity, 0);
					// Icon style changes redraw the notification right away instead of setting
					// result, so no full data refresh follows.
					WeatherNotification.refreshNotification(activity);

					break;

				case iconDigitId:
					extraViewK.setText(ResourceLookup
							.getStringId("key_notifyicon_style_digit"));

					AppSettings.setNotifyIcon(activity, 1);
					WeatherNotification.refreshNotification(activity);

					break;

				// Alert switches store 0 for on and 1 for off, matching how the constructor reads
				// them.
				case zeroOnId:
					altitudeView.setText(ResourceLookup
							.getStringId("settings_atmosphere_on"));

					AppSettings.setNotifyZero(activity, 0);
					
					result = true;
					break;

				case zeroOffId:
					altitudeView.setText(ResourceLookup
							.getStringId("settings_atmosphere_off"));

					AppSettings.setNotifyZero(activity, 1);

					result = true;
					break;

				case extremeOnId:
					extremeAtmosphereText.setText(ResourceLookup
							.getStringId("settings_atmosphere_on"));

					AppSettings.setNotifyExtremal(activity, 0);

					result = true;
					break;

				case extremeOffId:
					extremeAtmosphereText.setText(ResourceLookup
							.getStringId("settings_atmosphere_off"));

					AppSettings.setNotifyExtremal(activity, 1);

					result = true;
					break;

				case morningUnselectedId:
					distanceView.setText(activity.getResources()
							.getString(
									ResourceLookup.getStringId("settings_bar_location_unselected")));

					AppSettings.setMorningTime(activity, 0);
					// Every morning choice also calls resetTimestamp for the 'morning_report1' key
					// after storing the new time.
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				// The morning label uses the same 24-hour or AM/PM text as the menu item that was
				// picked.
				case morningFiveId:
					distanceView.setText(b24Hours == true ? "05:00" : "05:00 AM");

					AppSettings.setMorningTime(activity, 1);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningSixId:
					distanceView.setText(b24Hours == true ? "06:00" : "06:00 AM");

					AppSettings.setMorningTime(activity, 2);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningSevenId:
					distanceView.setText(b24Hours == true ? "07:00" : "07:00 AM");

					AppSettings.setMorningTime(activity, 3);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningEightId:
					distanceView.setText(b24Hours == true ? "08:00" : "08:00 AM");

					AppSettings.setMorningTime(activity, 4);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningNineId:
					distanceView.setText(b24Hours == true ? "09:00" : "09:00 AM");

					AppSettings.setMorningTime(activity, 5);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case morningTenId:
					distanceView.setText(b24Hours == true ? "10:00" : "10:00 AM");

					AppSettings.setMorningTime(activity, 6);
					AppSettings.resetTimestamp(activity, "morning_report1");

					result = true;
					break;

				case eveningUnselectedId:
					eveningLayer.setText(activity.getResources()
							.getString(ResourceLookup.getStringId("settings_bar_location_unselected")));

					AppSettings.setEveningTime(activity, 0);
					// Evening choices likewise call resetTimestamp for the 'evening_report1' key.
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningSevenPmId:
					eveningLayer.setText(b24Hours == true ? "19:00" : "07:00 PM");

					AppSettings.setEveningTime(activity, 1);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningEightPmId:
					eveningLayer.setText(b24Hours == true ? "20:00" : "08:00 PM");

					AppSettings.setEveningTime(activity, 2);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningNinePmId:
					eveningLayer.setText(b24Hours == true ? "21:00" : "09:00 PM");

					AppSettings.setEveningTime(activity, 3);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningTenPmId:
					eveningLayer.setText(b24Hours == true ? "22:00" : "10:00 PM");

					AppSettings.setEveningTime(activity, 4);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningElevenPmId:
					eveningLayer.setText(b24Hours == true ? "23:00" : "11:00 PM");

					AppSettings.setEveningTime(activity, 5);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				case eveningMidnightId:
					eveningLayer.setText(b24Hours == true ? "00:00" : "12:00 AM");

					AppSettings.setEveningTime(activity, 6);
					AppSettings.resetTimestamp(activity, "evening_report1");

					result = true;
					break;

				default:
					break;
			}

			// Any recognised fixed choice refreshes all data. Every other id, including ids of
			// other sections, falls through to the city check.
			if (result == true)
			{
				DataUpdateHelper.refreshAll(activity);
			}
			else
			{
				// check whether a city was selected
				ArrayList<CityStore.CityEntry> cityList = CityStore.loadCities(activity);
				// The list is filtered from the end, so removing an entry does not shift entries
				// still to be visited. What remains are the cities with data, in the order
				// buildMenu numbered them. A null list skips both the loop and the check below.
				for (int k = cityList == null ? -1 : cityList.size() - 1; k >= 0; k--)
					if (CityStore.getCity(cityList.get(k).isLocation() ? "location" : cityList.get(k).getCityId(), activity) == null) cityList.remove(k);
				// City picks use ids from 20000 to 20000 + list size: 20000 means "no city" and
				// 20000 + n picks entry n - 1 of the cities with data. With 3 such cities, ids 20000 to 20003 are
				// accepted. The literal 20000 repeats listIdBase and must change with it.
				if (cityList != null && (option >= 20000 && option < 20000 + cityList.size() + 1))
				{
					// The no-city item goes to DataUpdateHelper.disableUpdates; any other id picks
					// entry option - 20001. Example: with filtered cities [A, B], id 20002 picks
					// B.
					if (option == 20000)
					{
						DataUpdateHelper.disableUpdates(activity, true);
					}
					else
					{
						CityStore.CityEntry cityEntry = cityList.get(option - 20000 - 1);
						String cityId = cityEntry.getCityId();
						DataUpdateHelper.updateCity(activity,
							cityEntry.isLocation() ? "location" : cityId);
					}
						
					// Relabels the city row and redoes the row visibility after the change.
					refreshLocation(); //set the labels
				}				
			}
		}

		/**
		 * Clears the highlight on the row labels of this section. colorItem, extraViewG and
		 * locationItem are not included, so any highlight on them is kept.
		 */
		public void hideLabels(final Context context) {
			ScreenSettings.setHighlighted(altitudeView, false);
			ScreenSettings.setHighlighted(extremeAtmosphereText, false);
			ScreenSettings.setHighlighted(distanceView, false);
			ScreenSettings.setHighlighted(eveningLayer, false);
			ScreenSettings.setHighlighted(cityLayer, false);
			ScreenSettings.setHighlighted(extraViewH, false);
			ScreenSettings.setHighlighted(colorLayer, false);
			ScreenSettings.setHighlighted(extraViewK, false);
		}

        /**
         * Fills the popup for the tapped layer and returns the index of the selected entry, or -1.
         */
        public int buildMenu(ContextMenu menu, RootActivity activity, int actionId){
            Resources res = activity.getResources();
            int selectedIndex=-1;
            // true gives 24-hour time labels.
            boolean isOn=AppSettings.getTimeFormat(activity)==0;
            hideLabels(activity);

            // The city, style and color menus are built only when AppSettings.isAlwaysEnabled is
            // true. Otherwise they stay empty and -1 is returned.
            if (actionId == ResourceLookup.getIdId("item_layer_city")) {
                setHighlighted(cityLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    // fakeId counts the cities added so far. The k-th city added gets id 20001 + k
                    // at menu position k + 1, behind the no-city item at position 0.
                    int fakeId = 0;
                    // The no-city item always comes first, with id 20000 at position 0.
                    menu.add(0, 20000, 0, res.getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                    ArrayList<CityStore.CityEntry> cityEntries = CityStore.loadCities(activity);
                    if (cityEntries != null && cityEntries.size() != 0) {
                        // Default font for the spans on location names.
                        Typeface profileFont = FontProvider.getDefaultFont(activity);
                        String currentSeedCity = AppSettings.getNotificationId(activity);
                        for (CityStore.CityEntry entry : cityEntries) {
                            String cityId = entry.getCityId();
                            CityData cityData = CityStore.getCity(entry.isLocation() ? "location" : cityId, activity);
                            // Cities without data are skipped, so ids and positions count only
                            // cities with data. onOptionSelected filters its list the same way.
                            if (cityData != null) {
                                String displayName = cityData.getName();
                                menu.add(0, fakeId + 20000 + 1, 0, displayName);
                                MenuItem item = menu.getItem(fakeId + 1);
                                // First-pass titles: location-flagged cities get the accent marker
                                // and a default-font span on the first character.
                                if (CityStore.isLocationFlagged(cityData)) {
                                    String prefix = FontProvider.getAccentMarker(true);
                                    String labelWithPrefix = prefix + displayName;
                                    SpannableStringBuilder label = new SpannableStringBuilder(labelWithPrefix);
                                    CustomTypefaceSpan prefixSpan = new CustomTypefaceSpan("", profileFont);
                                    label.setSpan(prefixSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    item.setTitle(label);
                                } else {
                                    item.setTitle(displayName);
                                }
                                fakeId++;
                            }
                        }
                        // The second pass colors every city title and records the position of the
                        // notification city. Example: stored cities A, B and C, with no data for B
                        // and C as the notification city, give items 0 none, 1 A and 2 C. The
                        // method then returns 2.
                        if (currentSeedCity != null) {
                            int fakeId2 = -1;
                            int i = 0;
                            Iterator entryIterator = cityEntries.iterator();
                            while (true) {
                                SpannableStringBuilder menuName;
                                String color;
                                if (entryIterator.hasNext()) {
                                    CityStore.CityEntry entry = (CityStore.CityEntry) entryIterator.next();
                                    String cityId = entry.getCityId();
                                    if (entry.isLocation()) {
                                        cityId = "location";
                                    }
                                    // Same skip as in the first pass, so i + 1 stays equal to the
                                    // item's menu position.
                                    if (CityStore.getCity(cityId, activity) == null) continue;
                                    MenuItem item = menu.getItem(i + 1);
                                    // The name is re-read from the first-pass title, so it already
                                    // includes any accent marker.
                                    String currentName = item.getTitle().toString();
                                    // Older platforms need an explicit click listener on each item
                                    if (Build.VERSION.SDK_INT < 21) {
                                        // This listener routes only to this section's
                                        // onOptionSelected, not to the other sections.
                                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                RootActivity activity = WeatherApp.getCurrentActivity();
                                                if(activity!=null)
                                                    onOptionSelected(menuItem.getItemId(),activity);
                                                return true;
                                            }
                                        });
                                    }

                                    // Location entries compare as 'location', the key that holds
                                    // their notification id.
                                    if (cityId.equalsIgnoreCase(currentSeedCity)) {
                                        color = "<font color='#009cff'>";
                                        fakeId2 = i + 1;
                                        menuName = new SpannableStringBuilder(Html.fromHtml(color + currentName + "</font>"));
                                    } else {
                                        color = "<font color='#ffffff'>";
                                        menuName = new SpannableStringBuilder(Html.fromHtml(color + currentName + "</font>"));
                                    }
                                    // Location entries get the default-font span on the first
                                    // character again, because the title was rebuilt from plain
                                    // text.
                                    if (entry.isLocation()) {
                                        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", profileFont);
                                        menuName.setSpan(regularSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    } else {
                                        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", profileFont);
                                        menuName.setSpan(regularSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                    item.setTitle(menuName);
                                    i++;
                                } else {
                                    // -1 when the notification id matches none of the listed
                                    // cities.
                                    selectedIndex = fakeId2;
                                    break;
                                }
                            }
                        } else {
                            // With no notification city, the no-city item at index 0 is marked.
                            selectedIndex = 0;
                            MenuItem defaultItem = menu.getItem(0);
                            String name = defaultItem.getTitle().toString();
                            setMenuTitle(defaultItem, name);
                        }
                    }
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_style")) {
                setHighlighted(extraViewH, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    menu.add(0, 9001, 0, ResourceLookup.getStringId("key_notify_style_0"));
                    menu.add(0, 9002, 0, ResourceLookup.getStringId("key_notify_style_1"));
                    menu.add(0, 9003, 0, ResourceLookup.getStringId("key_notify_style_2"));
                    int style = AppSettings.getNotifyStyle(activity);
                    MenuItem selectedItem = menu.getItem(style);
                    if (style == 0) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_0")));
                    }
                    if (style == 1) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_1")));
                    }
                    if (style == 2) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_2")));
                    }
                    // Style and color use the stored value directly as the index, like the rows
                    // below.
                    selectedIndex = style;
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_color")) {
                setHighlighted(colorLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    menu.add(0, 9101, 0, ResourceLookup.getStringId("settings_bar_color_original"));
                    menu.add(0, 9102, 0, ResourceLookup.getStringId("settings_bar_color_transparent"));
                    int backgroundStyle = AppSettings.getNotifyBgColor(activity);
                    // Example: a stored color of 1 marks the transparent item at position 1.
                    MenuItem selectedItem = menu.getItem(backgroundStyle);
                    if (backgroundStyle == 0) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_bar_color_original")));
                    }
                    if (backgroundStyle == 1) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_bar_color_transparent")));
                    }
                    selectedIndex = backgroundStyle;
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_icon")) {
                setHighlighted(extraViewK, true);
                menu.add(0, 9301, 0, ResourceLookup.getStringId("key_notifyicon_style_image"));
                menu.add(0, 9302, 0, ResourceLookup.getStringId("key_notifyicon_style_digit"));
                int iconStyle = AppSettings.getNotifyIcon(activity);
                MenuItem selectedItem = menu.getItem(iconStyle);
                if (iconStyle == 0) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_image")));
                }
                if (iconStyle == 1) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_digit")));
                }
                selectedIndex = iconStyle;
            } else if (actionId == ResourceLookup.getIdId("item_layer_notification_zero")) {
                setHighlighted(altitudeView, true);
                menu.add(0, 9701, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
                menu.add(0, 9702, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
                // Example: stored 0 marks the on item, id 9701, matching 0 meaning on.
                int style = AppSettings.getNotifyZero(activity);
                MenuItem selectedItem = menu.getItem(style);
                if (style == 0) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (style == 1) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
                }
                selectedIndex = style;
            } else if (actionId == ResourceLookup.getIdId("item_layer_notification_extreme")) {
                setHighlighted(extremeAtmosphereText, true);
                menu.add(0, 9411, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
                menu.add(0, 9412, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
                int flag = AppSettings.getNotifyExtremal(activity);
                MenuItem selectedItem = menu.getItem(flag);
                if (flag == 0) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (flag == 1) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
                }
                selectedIndex = flag;
            } else if (actionId == ResourceLookup.getIdId("item_layer_notification_morning_time")) {
                setHighlighted(distanceView, true);
                menu.add(0, 9521, 0, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                menu.add(0, 9522, 0, isOn ? "05:00" : "05:00 AM");
                menu.add(0, 9523, 0, isOn ? "06:00" : "06:00 AM");
                menu.add(0, 9524, 0, isOn ? "07:00" : "07:00 AM");
                menu.add(0, 9525, 0, isOn ? "08:00" : "08:00 AM");
                menu.add(0, 9526, 0, isOn ? "09:00" : "09:00 AM");
                menu.add(0, 9527, 0, isOn ? "10:00" : "10:00 AM");
                // Example: stored morning value 4 marks position 4, '08:00' or '08:00 AM'.
                int flag = AppSettings.getMorningTime(activity);
                MenuItem selectedItem = menu.getItem(flag);
                if (flag == 0) {
                    setMenuTitle(selectedItem, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (flag == 1) {
                    setMenuTitle(selectedItem, isOn ? "05:00" : "05:00 AM");
                }
                if (flag == 2) {
                    setMenuTitle(selectedItem, isOn ? "06:00" : "06:00 AM");
                }
                if (flag == 3) {
                    setMenuTitle(selectedItem, isOn ? "07:00" : "07:00 AM");
                }
                if (flag == 4) {
                    setMenuTitle(selectedItem, isOn ? "08:00" : "08:00 AM");
                }
                if (flag == 5) {
                    setMenuTitle(selectedItem, isOn ? "09:00" : "09:00 AM");
                }
                if (flag == 6) {
                    setMenuTitle(selectedItem, isOn ? "10:00" : "10:00 AM");
                }
                selectedIndex = flag;
            } else if (actionId == ResourceLookup.getIdId("item_layer_notification_evening_time")) {
                setHighlighted(eveningLayer, true);
                menu.add(0, 9631, 0, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                menu.add(0, 9632, 0, isOn ? "19:00" : "07:00 PM");
                menu.add(0, 9633, 0, isOn ? "20:00" : "08:00 PM");
                menu.add(0, 9634, 0, isOn ? "21:00" : "09:00 PM");
                menu.add(0, 9635, 0, isOn ? "22:00" : "10:00 PM");
                menu.add(0, 9636, 0, isOn ? "23:00" : "11:00 PM");
                menu.add(0, 9637, 0, isOn ? "00:00" : "12:00 AM");
                // Example: stored evening value 6 marks position 6, '00:00' or '12:00 AM'.
                int evening = AppSettings.getEveningTime(activity);
                MenuItem selectedItem = menu.getItem(evening);
                if (evening == 0) {
                    setMenuTitle(selectedItem, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (evening == 1) {
                    setMenuTitle(selectedItem, isOn ? "19:00" : "07:00 PM");
                }
                if (evening == 2) {
                    setMenuTitle(selectedItem, isOn ? "20:00" : "08:00 PM");
                }
                if (evening == 3) {
                    setMenuTitle(selectedItem, isOn ? "21:00" : "09:00 PM");
                }
                if (evening == 4) {
                    setMenuTitle(selectedItem, isOn ? "22:00" : "10:00 PM");
                }
                if (evening == 5) {
                    setMenuTitle(selectedItem, isOn ? "23:00" : "11:00 PM");
                }
                if (evening == 6) {
                    setMenuTitle(selectedItem, isOn ? "00:00" : "12:00 AM");
                }
                selectedIndex = evening;
            }
            // -1 also comes back for the city, style and color rows when isAlwaysEnabled is false,
            // and for the city row when no cities are stored.
            return selectedIndex;

        }

        /**
         * Same as {@link #buildMenu(ContextMenu, RootActivity, int)}, for the app's own choice list.
         */
        public int buildMenuItems(ScreenSettingsContext menu, RootActivity activity, int actionId){
            // Same flow as buildMenu. The city rows carry no per-item click listener, and the
            // current item is marked with enableOption instead of setMenuTitle.
            Resources res = activity.getResources();
            int selectedIndex=-1;
            boolean isOn=AppSettings.getTimeFormat(activity)==0;
            hideLabels(activity);

            if (actionId == ResourceLookup.getIdId("item_layer_city")) {
                setHighlighted(cityLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    int fakeId = 0;
                    menu.addItem(0, 20000, 0, res.getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                    ArrayList<CityStore.CityEntry> cityEntries = CityStore.loadCities(activity);
                    if (cityEntries != null && cityEntries.size() != 0) {
                        Typeface profileFont = FontProvider.getDefaultFont(activity);
                        String currentSeedCity = AppSettings.getNotificationId(activity);
                        for (CityStore.CityEntry entry : cityEntries) {
                            String cityId = entry.getCityId();
                            CityData cityData = CityStore.getCity(entry.isLocation() ? "location" : cityId, activity);
                            if (cityData != null) {
                                String displayName = cityData.getName();
                                menu.addItem(0, fakeId + 20000 + 1, 0, displayName);
                                // Position fakeId + 1 again skips the no-city row at position 0.
                                ChoiceRow item = menu.getItem(fakeId + 1);
                                if (CityStore.isLocationFlagged(cityData)) {
                                    String prefix = FontProvider.getAccentMarker(true);
                                    String labelWithPrefix = prefix + displayName;
                                    SpannableStringBuilder label = new SpannableStringBuilder(labelWithPrefix);
                                    CustomTypefaceSpan prefixSpan = new CustomTypefaceSpan("", profileFont);
                                    label.setSpan(prefixSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    item.setText(label);
                                } else {
                                    item.setText(displayName);
                                }
                                fakeId++;
                            }
                        }
                        if (currentSeedCity != null) {
                            int fakeId2 = -1;
                            int i = 0;
                            Iterator entryIterator = cityEntries.iterator();
                            while (true) {
                                SpannableStringBuilder menuName;
                                String color;
                                if (entryIterator.hasNext()) {
                                    CityStore.CityEntry entry = (CityStore.CityEntry) entryIterator.next();
                                    String cityId = entry.getCityId();
                                    if (entry.isLocation()) {
                                        cityId = "location";
                                    }
                                    // Keeps i aligned with the rows added in the first pass,
                                    // exactly as in buildMenu.
                                    if (CityStore.getCity(cityId, activity) == null) continue;
                                    ChoiceRow item = menu.getItem(i + 1);
                                    String currentName = item.getText().toString();

                                    if (cityId.equalsIgnoreCase(currentSeedCity)) {
                                        color = "<font color='#009cff'>";
                                        fakeId2 = i + 1;
                                        menuName = new SpannableStringBuilder(Html.fromHtml(color + currentName + "</font>"));
                                    } else {
                                        color = "<font color='#ffffff'>";
                                        menuName = new SpannableStringBuilder(Html.fromHtml(color + currentName + "</font>"));
                                    }
                                    if (entry.isLocation()) {
                                        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", profileFont);
                                        menuName.setSpan(regularSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    } else {
                                        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", profileFont);
                                        menuName.setSpan(regularSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                    item.setText(menuName);
                                    i++;
                                } else {
                                    selectedIndex = fakeId2;
                                    break;
                                }
                            }
                        } else {
                            // With no notification city, the no-city row is selected.
                            selectedIndex = 0;
                            ChoiceRow defaultItem = menu.getItem(0);
                            String name = defaultItem.getText().toString();
                            enableOption(defaultItem, name);
                        }
                    }
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_style")) {
                setHighlighted(extraViewH, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    menu.addItem(0, 9001, 0, ResourceLookup.getStringId("key_notify_style_0"));
                    menu.addItem(0, 9002, 0, ResourceLookup.getStringId("key_notify_style_1"));
                    menu.addItem(0, 9003, 0, ResourceLookup.getStringId("key_notify_style_2"));
                    int style = AppSettings.getNotifyStyle(activity);
                    ChoiceRow selectedItem = menu.getItem(style);
                    if (style == 0) {
                        enableOption(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_0")));
                    }
                    if (style == 1) {
                        enableOption(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_1")));
                    }
                    if (style == 2) {
                        enableOption(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_2")));
                    }
                    selectedIndex = style;
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_color")) {
                setHighlighted(colorLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    menu.addItem(0, 9101, 0, ResourceLookup.getStringId("settings_bar_color_original"));
                    menu.addItem(0, 9102, 0, ResourceLookup.getStringId("settings_bar_color_transparent"));
                    int backgroundStyle = AppSettings.getNotifyBgColor(activity);
                    ChoiceRow selectedItem = menu.getItem(backgroundStyle);
                    if (backgroundStyle == 0) {
                        enableOption(selectedItem, res.getString(ResourceLookup.getStringId("settings_bar_color_original")));
                    }
                    if (backgroundStyle == 1) {
                        enableOption(selectedItem, res.getString(ResourceLookup.getStringId("settings_bar_color_transparent")));
                    }
                    selectedIndex = backgroundStyle;
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_icon")) {
                setHighlighted(extraViewK, true);
                menu.addItem(0, 9301, 0, ResourceLookup.getStringId("key_notifyicon_style_image"));
                menu.addItem(0, 9302, 0, ResourceLookup.getStringId("key_notifyicon_style_digit"));
                int iconStyle = AppSettings.getNotifyIcon(activity);
                ChoiceRow selectedItem = menu.getItem(iconStyle);
                if (iconStyle == 0) {
                    enableOption(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_image")));
                }
                if (iconStyle == 1) {
                    enableOption(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_digit")));
                }
                selectedIndex = iconStyle;
            }
            else if (actionId == ResourceLookup.getIdId("item_layer_notification_zero")) {
                setHighlighted(altitudeView, true);
                menu.addItem(0, 9701, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
                menu.addItem(0, 9702, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
                int style = AppSettings.getNotifyZero(activity);
                ChoiceRow selectedItem = menu.getItem(style);
                if (style == 0) {
                    enableOption(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (style == 1) {
                    enableOption(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
                }
                selectedIndex = style;
            }
            else if (actionId == ResourceLookup.getIdId("item_layer_notification_extreme")) {
                setHighlighted(extremeAtmosphereText, true);
                menu.addItem(0, 9411, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
                menu.addItem(0, 9412, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
                int flag = AppSettings.getNotifyExtremal(activity);
                ChoiceRow selectedItem = menu.getItem(flag);
                if (flag == 0) {
                    enableOption(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (flag == 1) {
                    enableOption(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
                }
                selectedIndex = flag;
            }

            else if (actionId == ResourceLookup.getIdId("item_layer_notification_morning_time")) {
                setHighlighted(distanceView, true);
                menu.addItem(0, 9521, 0, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                menu.addItem(0, 9522, 0, isOn ? "05:00" : "05:00 AM");
                menu.addItem(0, 9523, 0, isOn ? "06:00" : "06:00 AM");
                menu.addItem(0, 9524, 0, isOn ? "07:00" : "07:00 AM");
                menu.addItem(0, 9525, 0, isOn ? "08:00" : "08:00 AM");
                menu.addItem(0, 9526, 0, isOn ? "09:00" : "09:00 AM");
                menu.addItem(0, 9527, 0, isOn ? "10:00" : "10:00 AM");
                int flag = AppSettings.getMorningTime(activity);
                ChoiceRow selectedItem = menu.getItem(flag);
                if (flag == 0) {
                    enableOption(selectedItem,activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (flag == 1) {
                    enableOption(selectedItem,isOn ? "05:00" : "05:00 AM");
                }
                if (flag == 2) {
                    enableOption(selectedItem,isOn ? "06:00" : "06:00 AM");
                }
                if (flag == 3) {
                    enableOption(selectedItem,isOn ? "07:00" : "07:00 AM");
                }
                if (flag == 4) {
                    enableOption(selectedItem,isOn ? "08:00" : "08:00 AM");
                }
                if (flag == 5) {
                    enableOption(selectedItem,isOn ? "09:00" : "09:00 AM");
                }
                if (flag == 6) {
                    enableOption(selectedItem,isOn ? "10:00" : "10:00 AM");
                }
                selectedIndex = flag;
            }
            else if (actionId == ResourceLookup.getIdId("item_layer_notification_evening_time")) {
                setHighlighted(eveningLayer, true);
                menu.addItem(0, 9631, 0, activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                menu.addItem(0, 9632, 0, isOn ? "19:00" : "07:00 PM");
                menu.addItem(0, 9633, 0, isOn ? "20:00" : "08:00 PM");
                menu.addItem(0, 9634, 0, isOn ? "21:00" : "09:00 PM");
                menu.addItem(0, 9635, 0, isOn ? "22:00" : "10:00 PM");
                menu.addItem(0, 9636, 0, isOn ? "23:00" : "11:00 PM");
                menu.addItem(0, 9637, 0, isOn ? "00:00" : "12:00 AM");
                int evening = AppSettings.getEveningTime(activity);
                ChoiceRow selectedItem = menu.getItem(evening);
                if (evening == 0) {
                    enableOption(selectedItem,activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (evening == 1) {
                    enableOption(selectedItem,isOn ? "19:00" : "07:00 PM");
                }
                if (evening == 2) {
                    enableOption(selectedItem,isOn ? "20:00" : "08:00 PM");
                }
                if (evening == 3) {
                    enableOption(selectedItem,isOn ? "21:00" : "09:00 PM");
                }
                if (evening == 4) {
                    enableOption(selectedItem,isOn ? "22:00" : "10:00 PM");
                }
                if (evening == 5) {
                    enableOption(selectedItem,isOn ? "23:00" : "11:00 PM");
                }
                if (evening == 6) {
                    enableOption(selectedItem,isOn ? "00:00" : "12:00 AM");
                }
                selectedIndex = evening;
            }
            return selectedIndex;
        }
	}

	/**
	 * Graphics section: texture download, quality, atmosphere, globe rotation fix, icon pack,
	 * animation and layer alpha, plus a background row that is hidden. Most stored values double
	 * as item indices. Layer alpha is stored as a percentage instead, and both builders map it to
	 * an index.
	 */
	public class GraphicsSection {

		/**
		 * Option ids 200 to 262, one block of ten per setting. applyOption switches on these
		 * fields.
		 */
		final int qualityLow = 200;
		final int qualityMed = 201;
		final int qualityHi = 202;
		
		final int atmosphereOn = 210;
		final int atmosphereOff = 211;
		
		/**
		 * Icon ids: 221 stores 0, 222 stores 1 and 220 stores 2. The builders add the items in
		 * that order.
		 */
		final int iconsClassic = 220;
		final int iconsPack1 = 221;
		final int iconsPack2 = 222;
		
		/**
		 * The alpha ids store 25, 50, 75 and 100 percent.
		 */
		final int alpha25 = 230;
		final int alpha50 = 231;
		final int alpha75 = 232;
		final int alpha100 = 233;
		
		final int animOn = 240;
		final int animOff = 241;
		
		final int globeOff = 250;
		final int globeOn = 251;
		
		final int texturesOff = 260;
		final int texturesWifi = 261;
		final int texturesRequest = 262;
		
		TextView qualityText = null;
		TextView atmosphereText = null;
		TextView iconsText = null;
		TextView alphaText = null;
		TextView animationText = null;
		TextView globeText = null;
		TextView texturesText = null;
		TextView backgroundText = null;
		
		/**
		 * Clears the highlight on all eight value labels. setHighlighted ignores any that are
		 * still null.
		 */
		public void hideTexts(Context appC)
		{
			setHighlighted(qualityText,false);
			setHighlighted(atmosphereText,false);
			setHighlighted(iconsText,false);
			setHighlighted(alphaText,false);
			setHighlighted(animationText,false);
			setHighlighted(globeText, false);
			setHighlighted(texturesText,false);
			setHighlighted(backgroundText,false);
		}
		
		/**
		 * Sets up the eight rows. The background row is prepared but hidden, and the alpha label
		 * is filled last through updateAlphaText.
		 */
		public GraphicsSection(RootActivity c,LinearLayout info)
		{
			Resources resources = c.getResources();
			
			float density = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());
			
			info.setBackgroundColor(0x00000000);
			
			// header
			RelativeLayout rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("header_layout"));
			applyScaledSize(rl,density);
			TextView tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_text"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_text"))).toUpperCase());
			
			// background
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_background"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_background"))));
			
			backgroundText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(backgroundText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// background text
			backgroundText.setText("");
			// The background row gets empty text and is then hidden.
			rl.setVisibility(View.GONE);
			
			// texture layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_texture"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"textures_header"))));
			
			texturesText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(texturesText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// texture texts
			switch (AppSettings.getLoadingTexture(c)) { 
			// Texture loading: stored 0, 1 and 2 pick the off, wifi and request labels.
			case 0:
				texturesText.setText(ResourceLookup.getStringId("textures_off")); break;
				case 1:
					texturesText.setText(ResourceLookup.getStringId("textures_wifi")); break;
				case 2:
					texturesText.setText(ResourceLookup.getStringId("textures_request"));
				break;
			}
			
			// quality layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_quality"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_quality"))));
			
			qualityText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(qualityText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// quality texts
			switch (AppSettings.getQuality(c)) { 
			// Quality: 0 low, 1 medium, 2 high.
			case 0:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_low")); break;
			case 1:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_med")); break;
			case 2:
				qualityText.setText(ResourceLookup.getStringId("settings_quality_hi")); break;
		    }
		
			// atmosphere layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_atmosphere"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_gr_Atmosphere"))));
			
			atmosphereText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(atmosphereText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// atmosphere texts
			switch (AppSettings.getAtmosphere(c)) {
			// Atmosphere: 0 means on and 1 means off.
			case 0:
				atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_on")); break;
			case 1:
				atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_off")); break;
			}
			
			// globe layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_globefix"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"key_globe_rotate"))));
			
			globeText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(globeText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// Globe fix: 0 shows off and 1 shows on, the reverse of the atmosphere convention.
			switch (AppSettings.getGlobeFix(c)) { 
			case 0:
				globeText.setText(ResourceLookup.getStringId("settings_atmosphere_off")); break;
			case 1:
				globeText.setText(ResourceLookup.getStringId("settings_atmosphere_on")); break;
		    }
			
			// icons layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_icons"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_icons"))));
			
			iconsText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(iconsText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
	
			// icons texts
			switch (AppSettings.getIcons(c)) {
			// Stored 0 shows pack 1, 1 shows pack 2, and 2 shows pack 3, the iconsClassic id.
			case 0:
				iconsText.setText(getIconsPackName(iconsPack1)); break;
			case 1:
				iconsText.setText(getIconsPackName(iconsPack2)); break;
			case 2:
				iconsText.setText(getIconsPackName(iconsClassic)); break;
			}
			
			// animation layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_animation"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"anim_header"))));
			
			animationText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(animationText, typeface,density);

			c.registerForContextMenu(rl);
			setListeners(rl);
			
			// animation texts
			switch (AppSettings.getAnimation(c)) {
			case 0:
				animationText.setText(ResourceLookup.getStringId("anim_on")); break;
			case 1:
				animationText.setText(ResourceLookup.getStringId("anim_off")); break;
		    }
			
			// alpha layer
			rl = (RelativeLayout)info.findViewById(ResourceLookup.getIdId("item_layer_alpha"));
			applyScaledSize(rl,density);
			tv = (TextView)rl.findViewById(ResourceLookup.getIdId("item_up"));
			setScaledTextFont(tv, typeface,density);
			tv.setText(stripColons(resources.getString(ResourceLookup.getStringId(c,"settings_header_5_item_1"))));
			
			alphaText = (TextView)rl.findViewById(ResourceLookup.getIdId("item_down"));
			setScaledTextFont(alphaText, typeface,density);
			
			c.registerForContextMenu(rl);
			setListeners(rl);
			
			updateAlphaText(c);
		}

		/**
		 * Shows the stored percentage with a percent sign, so 75 becomes '75%'. Any value is shown
		 * as it is, even one without a menu item.
		 */
		public void updateAlphaText(Context context) {
			int a = AppSettings.getLayerAlpha(context);
			alphaText.setText(a+"%");
		}

		/**
		 * Applies a graphics option id: stores it, updates the label and does any follow-up work
		 * for that setting. Ids of other sections only clear the highlights.
		 */
		public void applyOption(int id, RootActivity c) {

			hideTexts(c); // clear all highlights
			
			switch(id) {

		// Alpha options store the percentage itself, not an index.
		case alpha25:
			alphaText.setText("25%");
			AppSettings.setLayerAlpha(c, 25);
			break;
		case alpha50:
			alphaText.setText("50%");
			AppSettings.setLayerAlpha(c, 50);
			break;
		case alpha75:
			alphaText.setText("75%");
			AppSettings.setLayerAlpha(c, 75);
			break;
		case alpha100:
			alphaText.setText("100%");
			AppSettings.setLayerAlpha(c, 100);
			break;
		case qualityLow:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_low"));
			AppSettings.setQuality(c, 0);
			break;
		case qualityMed:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_med"));
			AppSettings.setQuality(c, 1);
			break;
		case qualityHi:
			qualityText.setText(ResourceLookup.getStringId("settings_quality_hi"));
			AppSettings.setQuality(c, 2);
			break;
		case atmosphereOn:
			atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
			AppSettings.setAtmosphere(c, 0);
			break;
		case atmosphereOff:
			atmosphereText.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
			AppSettings.setAtmosphere(c, 1);
			break;
		// Both animation choices clear the same four static animation fields in BarButtonsCitys
		// and BarButtons before storing the new flag.
		case animOn:
			
			// drop cached bar images so they are rebuilt
			BarButtonsCitys.fadeOutSet = null;
			BarButtonsCitys.fadeInSet = null;
			BarButtonsCitys.bounceSet = null;
			BarButtons.pressAnimation = null;
			
			animationText.setText(ResourceLookup.getStringId("anim_on"));
			AppSettings.setAnimation(c, 0);
			break;
		case animOff:
			
			BarButtonsCitys.fadeOutSet = null;
			BarButtonsCitys.fadeInSet = null;
			BarButtonsCitys.bounceSet = null;
			BarButtons.pressAnimation = null;
			
			animationText.setText(ResourceLookup.getStringId("anim_off"));
			AppSettings.setAnimation(c, 1);
			break;
		// The globe labels reuse the anim_on and anim_off strings.
		case globeOff:
			globeText.setText(ResourceLookup.getStringId("anim_off"));
			AppSettings.setGlobeFix(c, 0);
			break;
		case globeOn:
			globeText.setText(ResourceLookup.getStringId("anim_on"));
			AppSettings.setGlobeFix(c, 1);
			break;
		// Icon pack changes refresh all data.
		case iconsPack1:
			iconsText.setText(getIconsPackName(iconsPack1));
			AppSettings.setIcons(c, 0);
			DataUpdateHelper.refreshAll(c);
			break;
		case iconsPack2:
			iconsText.setText(getIconsPackName(iconsPack2));
			AppSettings.setIcons(c, 1);
			DataUpdateHelper.refreshAll(c);
			break;
		case iconsClassic:
			iconsText.setText(getIconsPackName(iconsClassic));
			AppSettings.setIcons(c, 2);
			DataUpdateHelper.refreshAll(c);
			break;
		case texturesOff:
			texturesText.setText(ResourceLookup.getStringId("textures_off"));
			AppSettings.setLoadingTexture(c, 0);
			break;
		// Both download choices initialise AddonManager and request the texture download at once;
		// choosing off only stores the value.
		case texturesWifi:

			texturesText.setText(ResourceLookup.getStringId("textures_wifi"));
			AppSettings.setLoadingTexture(c, 1);
			
			AddonManager.init(WeatherApp.getCurrentActivity());
			AddonManager.requestTextureDownload(WeatherApp.getCurrentActivity());
			
			break;
		case texturesRequest:
			texturesText.setText(ResourceLookup.getStringId("textures_request"));
			AppSettings.setLoadingTexture(c, 2);
			
			AddonManager.init(WeatherApp.getCurrentActivity());
			AddonManager.requestTextureDownload(WeatherApp.getCurrentActivity());
			
			break;
		}
			
		}

		/**
		 * Builds a pack title from the icons_pack string plus ' 1', ' 2' or ' 3', for ids 221, 222
		 * and 220. Unknown ids, or any failure while reading resources, return an empty string.
		 */
		String getIconsPackName(int type) {
			
			String packName = "";
			
			try {
				Resources r = WeatherApp.getCurrentActivity().getResources();
				
				switch (type) {
				case iconsPack1:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 1";
					break;
				case iconsPack2:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 2";
					break;	
				case iconsClassic:
					packName = r.getString(ResourceLookup.getStringId("icons_pack")) + " 3";
					break;
				}
			}
			catch (Exception e) {
				;
			}
			
			return packName;
		}

		/**
		 * Fills a platform context menu for a graphics row and returns the current item's index.
		 * It returns -1 for rows it does not handle, including the background row.
		 */
		public int fillContextMenu(ContextMenu menu, RootActivity c, int vId) {

			int i = -1;
			Resources resources = c.getResources();
			
			hideTexts(c); // clear all highlights
			
			if (vId == ResourceLookup.getIdId("item_layer_texture"))
			{
				MenuItem card = null;
				// Each branch highlights its row first; hideTexts above has cleared the rest.
				setHighlighted(texturesText,true);
				menu.add(0, texturesOff, 0, ResourceLookup.getStringId("textures_off"));
				menu.add(0, texturesWifi, 0, ResourceLookup.getStringId("textures_wifi"));
				menu.add(0, texturesRequest, 0, ResourceLookup.getStringId("textures_request"));
				
				// Texture: stored 0 to 2 index the off, wifi and request items.
				int selection = AppSettings.getLoadingTexture(c);
				i = selection;
				
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_off")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_wifi")));
				if (selection == 2) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("textures_request")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_globefix"))
			{
				MenuItem card = null;
				setHighlighted(globeText,true);
				menu.add(0, globeOff, 0, ResourceLookup.getStringId("anim_off"));
				menu.add(0, globeOn, 0,ResourceLookup.getStringId("anim_on"));
				// Globe fix: 0 marks the off item and 1 the on item, matching the off-first order.
				int selection = AppSettings.getGlobeFix(c);
				i = selection;

				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_off")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_on")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_animation"))
			{
				MenuItem card = null;
				setHighlighted(animationText,true);
				menu.add(0, animOn, 0, ResourceLookup.getStringId("anim_on"));
				menu.add(0, animOff, 0, ResourceLookup.getStringId("anim_off"));
				// Animation: 0 marks the on item, which is added first.
				int selection = AppSettings.getAnimation(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_on")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("anim_off")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_quality"))
			{
				MenuItem card = null;
				setHighlighted(qualityText,true);
				menu.add(0, qualityLow, 0, ResourceLookup.getStringId("settings_quality_low"));
				menu.add(0, qualityMed, 0, ResourceLookup.getStringId("settings_quality_med"));
				menu.add(0, qualityHi, 0, ResourceLookup.getStringId("settings_quality_hi"));
				int selection = AppSettings.getQuality(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_low")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_med")));
				if (selection == 2) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_quality_hi")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_atmosphere"))
			{
				MenuItem card = null;
				setHighlighted(atmosphereText,true);
				menu.add(0, atmosphereOn, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				menu.add(0, atmosphereOff, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				// Atmosphere: 0 marks the on item, which is added first.
				int selection = AppSettings.getAtmosphere(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
				if (selection == 1) setMenuTitle(card,resources.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_icons"))
			{
				MenuItem card = null;
				setHighlighted(iconsText,true);
				// Items go in the order pack 1, pack 2, classic, so stored values 0, 1 and 2 line
				// up with their positions.
				menu.add(0, iconsPack1, 0, getIconsPackName(iconsPack1));
				menu.add(0, iconsPack2, 0, getIconsPackName(iconsPack2));
				menu.add(0, iconsClassic, 0, getIconsPackName(iconsClassic));
				int selection = AppSettings.getIcons(c);
				i = selection;
				card = menu.getItem(selection);
				
				if (selection == 0) setMenuTitle(card,getIconsPackName(iconsPack1));
				if (selection == 1) setMenuTitle(card,getIconsPackName(iconsPack2));
				if (selection == 2) setMenuTitle(card,getIconsPackName(iconsClassic));
			}
			else if (vId == ResourceLookup.getIdId("item_layer_alpha"))
			{
				MenuItem card = null;
				setHighlighted(alphaText,true);
				menu.add(0, alpha25, 0, "25%");
				menu.add(0, alpha50, 0, "50%");
				menu.add(0, alpha75, 0, "75%");
				menu.add(0, alpha100, 0, "100%");
				
				// The stored percent maps to an index: 25 to 0, 50 to 1, 75 to 2 and 100 to 3. Any
				// other value, such as 60, keeps the default 2 and marks the 75% item.
				int layerAlpha = AppSettings.getLayerAlpha(c);
				int s = 2;
				
				switch (layerAlpha) {
				case 25:
					s = 0;
					break;
				case 50:
					s = 1;
					break;
				case 75:
					s = 2;
					break;
				case 100:
					s = 3;
					break;
				}
				
				i = s;
				card = menu.getItem(s);
				
				if (s == 0) setMenuTitle(card,"25%");
				if (s == 1) setMenuTitle(card,"50%");
				if (s == 2) setMenuTitle(card,"75%");
				if (s == 3) setMenuTitle(card,"100%");
			} 

			// -1 for rows not handled here, so populateContextMenu checks nothing.
			return i;
		}

		/**
		 * Same as fillContextMenu, but for the app's own list. It also handles the background row,
		 * which starts the image picker and returns 0 without adding any item.
		 */
		public int selectOption(ScreenSettingsContext screenSettings, RootActivity activity, int singleItemId) {
			Resources t = activity.getResources();

			int selectedOption = -1;
			hideTexts(activity);

			// Background
			if (singleItemId == ResourceLookup.getIdId("item_layer_background")) {
				// The background row is not highlighted; BlurImagePicker.pickImage is started with
				// the current activity.
				ScreenSettings.setHighlighted(backgroundText, false);
				BlurImagePicker.pickImage(WeatherApp.getCurrentActivity());
				selectedOption = 0;
			}

			// Textures
			else if (singleItemId == ResourceLookup.getIdId("item_layer_texture")) {
				ScreenSettings.setHighlighted(texturesText, true);
				screenSettings.addItem(0, 260, 0,
						ResourceLookup.getStringId("textures_off"));
				screenSettings.addItem(0, 261, 0,
						ResourceLookup.getStringId("textures_wifi"));
				screenSettings.addItem(0, 262, 0,
						ResourceLookup.getStringId("textures_request"));
				selectedOption = AppSettings.getLoadingTexture(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_off")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_wifi")));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("textures_request")));
				}
			}

			// Fix globe
			else if (singleItemId == ResourceLookup.getIdId("item_layer_globefix")) {
				ScreenSettings.setHighlighted(globeText, true);
				screenSettings.addItem(0, 250, 0, ResourceLookup.getStringId("anim_off"));
				screenSettings.addItem(0, 251, 0, ResourceLookup.getStringId("anim_on"));
				selectedOption = AppSettings.getGlobeFix(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_off")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_on")));
				}
			}

			// Animation
			else if (singleItemId == ResourceLookup.getIdId("item_layer_animation")) {
				ScreenSettings.setHighlighted(animationText, true);
				screenSettings.addItem(0, 240, 0, ResourceLookup.getStringId("anim_on"));
				screenSettings.addItem(0, 241, 0, ResourceLookup.getStringId("anim_off"));
				selectedOption = AppSettings.getAnimation(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_on")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("anim_off")));
				}
			}

			// Quality
			else if (singleItemId == ResourceLookup.getIdId("item_layer_quality")) {
				ScreenSettings.setHighlighted(qualityText, true);
				screenSettings.addItem(0, 200, 0, ResourceLookup.getStringId("settings_quality_low"));
				screenSettings.addItem(0, 201, 0, ResourceLookup.getStringId("settings_quality_med"));
				screenSettings.addItem(0, 202, 0, ResourceLookup.getStringId("settings_quality_hi"));
				selectedOption = AppSettings.getQuality(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_low")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_med")));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_quality_hi")));
				}
			}

			// Atmosphere
			else if (singleItemId == ResourceLookup.getIdId("item_layer_atmosphere")) {
				ScreenSettings.setHighlighted(atmosphereText, true);
				screenSettings.addItem(0, 210, 0, ResourceLookup.getStringId("settings_atmosphere_on"));
				screenSettings.addItem(0, 211, 0, ResourceLookup.getStringId("settings_atmosphere_off"));
				selectedOption = AppSettings.getAtmosphere(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, t.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
				}
			}

			// Icon Packs
			else if (singleItemId == ResourceLookup.getIdId("item_layer_icons")) {
				ScreenSettings.setHighlighted(iconsText, true);

				// Icon resources shown beside each pack option
				int[] blankRes = {ResourceLookup.getDrawableId("pack3")};
				int[] lightRes = {ResourceLookup.getDrawableId("pack1")};
				int[] darkRes = {ResourceLookup.getDrawableId("pack2")};

				// Each pack item carries one drawable id: pack1 next to pack 1, pack2 next to pack
				// 2, and pack3 next to the classic pack.
				screenSettings.addItem(0, 221, 0, getIconsPackName(221), lightRes);
				screenSettings.addItem(0, 222, 0, getIconsPackName(222), darkRes);
				screenSettings.addItem(0, 220, 0, getIconsPackName(220), blankRes);
				// Stored icons value n marks position n: 0 is pack 1 (id 221), 1 is pack 2 (id
				// 222), and 2 is the classic pack (id 220).
				selectedOption = AppSettings.getIcons(activity);
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(221));
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(222));
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, getIconsPackName(220));
				}
			}

			// Alpha
			else if (singleItemId == ResourceLookup.getIdId("item_layer_alpha")) {
				ScreenSettings.setHighlighted(alphaText, true);
				screenSettings.addItem(0, 230, 0, "25%");
				screenSettings.addItem(0, 231, 0, "50%");
				screenSettings.addItem(0, 232, 0, "75%");
				screenSettings.addItem(0, 233, 0, "100%");
				// Same percentage-to-index mapping as fillContextMenu, with the 75% item as the
				// default.
				switch (AppSettings.getLayerAlpha(activity)) {
				case 25:
					selectedOption = 0;
					break;
				case 50:
					selectedOption = 1;
					break;
				case 75:
					selectedOption = 2;
					break;
				case 100:
					selectedOption = 3;
					break;
				default:
					selectedOption = 2;
					break;
				}
				ChoiceRow contextItem = screenSettings.getItem(selectedOption);
				if (selectedOption == 0) {
					ScreenSettings.enableOption(contextItem, "25%");
				}
				if (selectedOption == 1) {
					ScreenSettings.enableOption(contextItem, "50%");
				}
				if (selectedOption == 2) {
					ScreenSettings.enableOption(contextItem, "75%");
				}
				if (selectedOption == 3) {
					ScreenSettings.enableOption(contextItem, "100%");
				}
			}

			return selectedOption;
		}
	}

	/**
	 * Lays out the rows of the information screen
	 */
	public class InfoPanel {
		/**
		 * Fills the information rows: header, a spacer, version, privacy, terms, site, maps and
		 * support. The link rows open their resource string with ACTION_VIEW. The terms, site,
		 * maps and support rows are hidden when their resource string is empty. No row here is
		 * registered for a context menu.
		 */
		public InfoPanel(RootActivity activity, LinearLayout layoutBase) {
			final Resources t = activity.getResources();
			final float sc = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

			layoutBase.setBackgroundColor(Color.TRANSPARENT);

			// add the layout
			RelativeLayout layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("header_layout"));
			ScreenSettings.applyScaledSize(layout, sc);
			TextView persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_text"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			String optionText = t.getString(ResourceLookup.getStringId(activity, "settings_info"));
			optionText = ScreenSettings.stripColons(optionText).toUpperCase();
			persistentOption.setText(optionText);

			// add empty layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_empty"));
			ScreenSettings.applyScaledSize(layout, sc);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));

			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The spacer row shows empty text in both of its lines.
			persistentOption.setText("");
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			persistentOption.setText("");

			// hide the empty layer unless the run count has expired
			// and a banner is available
			if (!(WeatherApp.checkRunCountExpired(WeatherApp.getCurrentActivity()) && AdManager.hasBanner())) {
				layout.setVisibility(View.GONE);
			}

			// add version layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_version"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "settings_info_version"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = "1.0.0.4";
			persistentOption.setText(optionText);

			// add privacy layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_privacy"));
			ScreenSettings.applyScaledSize(layout, sc);
			// Opens the settings_info_privacy string as a URI. A missing viewer, or any other
			// exception, is swallowed.
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_privacy"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_privacy"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);

			// add terms layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_term"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_term"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_term"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The terms row shows the 'open' text only when its link string is non-empty.
			// Otherwise the whole row is hidden.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_term"));

			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
				optionText = ScreenSettings.stripColons(optionText);
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add site layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_site"));
			ScreenSettings.applyScaledSize(layout, sc);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The site value is prefixed with the http scheme before it is parsed as a
						// URI; the row itself displays the value without the prefix.
						String optionLink = "http://" + WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_site_value"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_site"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_site_value"));
			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add maps layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_maps"));
			ScreenSettings.applyScaledSize(layout, sc);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_maps"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			// The maps row has no click handler. It only displays its value and is hidden when
			// that value is empty.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_maps_value"));
			if (!(optionText == null || optionText.equalsIgnoreCase(""))) {
				persistentOption.setText(optionText);
			} else {
				layout.setVisibility(View.GONE);
			}

			// add support layer
			layout = (RelativeLayout) layoutBase.findViewById(ResourceLookup.getIdId("item_layer_support"));
			ScreenSettings.applyScaledSize(layout, sc);
			// The support row is hidden when its value is empty, and its listener is attached
			// either way. A tap prefixes the http scheme, as the site row does.
			optionText = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_support"));
			if (optionText == null || optionText.equalsIgnoreCase("")) {
				layout.setVisibility(View.GONE);
			}
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String optionLink = "http://" + WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "settings_info_support"));
						Intent openIntent = new Intent(Intent.ACTION_VIEW);
						openIntent.setData(Uri.parse(optionLink));
						WeatherApp.getCurrentActivity().startActivity(openIntent);
					} catch (Exception e) {}
				}
			});
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_up"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "info_support"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
			persistentOption = (TextView) layout.findViewById(ResourceLookup.getIdId("item_down"));
			ScreenSettings.setScaledTextFont(persistentOption, typeface, sc);
			optionText = t.getString(ResourceLookup.getStringId(activity, "open"));
			optionText = ScreenSettings.stripColons(optionText);
			persistentOption.setText(optionText);
		}
	}

    /**
     * Static sizing helper for the settings scroll areas. isWideLayout always returns false, so
     * sizeScrollViews gives the scroll view the full shorter screen side and leaves the side list
     * invisible.
     */
    public static class ScreenBase {

        /**
         * Static references to the views found by the most recent sizeScrollViews call.
         */
        static volatile ScrollView scrollView = null;
        static volatile ListView listView = null;
        static volatile ArrayList<Object> pendingItems = new ArrayList<Object>();
        static volatile int pageCount = 0;
        public static boolean isWideLayout() {
            return false;
        }
        public static float getLayoutFraction() {
            return 0.5f;
        }
        /**
         * Looks up the main scroll view and the side list in the given screen and sizes them from
         * the shorter display side. Example: a 1080 x 2340 display gives 1080, so the scroll view
         * is 1080 pixels wide. In wide layout it would be 540 pixels, with the list shown.
         */
        public static void sizeScrollViews(ScreenSettings settings) {
            scrollView = (ScrollView) settings.findViewById(ResourceLookup.getIdId("settingScroll"));
            listView = (ListView) settings.findViewById(ResourceLookup.getIdId("settingScrollAdd"));
            final WindowManager windowManager = (WindowManager) WeatherApp.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The smaller of width and height, so the result is the same in either orientation.
            int rotation = Math.min(metrics.widthPixels, metrics.heightPixels);
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            RelativeLayout.LayoutParams addViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            if (isWideLayout()) {
                int layoutWidth = rotation;
                scrollViewParams.width = layoutWidth / 2;
                listView.setVisibility(View.VISIBLE);
            } else {
                scrollViewParams.width = rotation;
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Forecast section: weekends, forecast period, comfort trend, yesterday's conditions, and an
     * info style row that is built but hidden. Stored values double as item indices.
     * onOptionSelected only stores a value and updates its label, without a data refresh.
     */
    public class ForecastSection {

        TextView periodText = null;
        TextView comfortText = null;
        TextView conditionsText = null;
        TextView styleText = null;
        TextView weekendsText = null;
        /**
         * Period ids 700 to 703 store 0 to 3, matching the period_1, period_2, period_4 and
         * period_6 labels.
         */
        final int periodId1 = 700;
        final int periodId2 = 701;
        final int periodId4 = 702;
        final int periodId6 = 703;
        /**
         * In each on/off pair, the first id stores 0 and the second stores 1; the same holds for
         * the new/old style pair.
         */
        final int comfortOnId = 710;
        final int comfortOffId = 711;
        final int conditionsOnId = 720;
        final int conditionsOffId = 721;
        final int styleNewId = 730;
        final int styleOldId = 731;
        /**
         * Weekends ids 740 to 742 store 0 to 2.
         */
        final int weekendsId0 = 740;
        final int weekendsId1 = 741;
        final int weekendsId2 = 742;

        public ForecastSection(RootActivity activity, LinearLayout parent) {
            Resources resources = activity.getResources();
            float density = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());
            parent.setBackgroundColor(0);
            RelativeLayout container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("header_layout"));
            applyScaledSize(container, density);
            TextView title = (TextView) container.findViewById(ResourceLookup.getIdId("item_text"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_forecast_h"))).toUpperCase());

            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_weekends"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "key_weekends"))));
            TextView value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            activity.registerForContextMenu(container);
            setListeners(container);
            weekendsText = value;
            // Weekends: stored 0 to 2 pick the three weekends labels.
            int weekends = AppSettings.getWeekends(activity);
            switch (weekends) {
                case 0:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_0"));
                    break;

                case 1:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_1"));
                    break;

                case 2:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_2"));
                    break;
            }
            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_period"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_period"))));
            value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            activity.registerForContextMenu(container);
            setListeners(container);
            periodText = value;
            // Period: stored 0 to 3 show the period_1, period_2, period_4 and period_6 labels.
            int period = AppSettings.getPeriod(activity);
            switch (period) {
                case 0:
                    periodText.setText(ResourceLookup.getStringId("settings_period_1"));
                    break;
                case 1:
                    periodText.setText(ResourceLookup.getStringId("settings_period_2"));
                    break;
                case 2:
                    periodText.setText(ResourceLookup.getStringId("settings_period_4"));
                    break;
                case 3:
                    periodText.setText(ResourceLookup.getStringId("settings_period_6"));
                    break;
            }
            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_comfort"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_comfort_trend"))));
            value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            activity.registerForContextMenu(container);
            setListeners(container);
            comfortText = value;
            // Comfort trend: 0 means on and 1 means off. The conditions row below uses the same
            // convention.
            int comfort = AppSettings.getComfort(activity);
            switch (comfort) {
                case 0:
                    comfortText.setText(ResourceLookup.getStringId("settings_comfort_trend_on"));
                    break;
                case 1:
                    comfortText.setText(ResourceLookup.getStringId("settings_comfort_trend_off"));
                    break;
            }
            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_yesterday"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "key_conditions"))));
            value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            activity.registerForContextMenu(container);
            setListeners(container);
            conditionsText = value;
            int need = AppSettings.getNeedYesterday(activity);
            switch (need) {
                case 0:
                    conditionsText.setText(ResourceLookup.getStringId("key_conditions_on"));
                    break;
                case 1:
                    conditionsText.setText(ResourceLookup.getStringId("key_conditions_off"));
                    break;

            }
            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_info_style"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "fc_style_title"))));
            value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            activity.registerForContextMenu(container);
            setListeners(container);
            styleText = value;
            int _style = AppSettings.getInfoStyle(activity);
            switch (_style) {
                case 0:
                    styleText.setText(ResourceLookup.getStringId("fc_style_new"));
                    break;
                case 1:
                    styleText.setText(ResourceLookup.getStringId("fc_style_old"));
                    break;
            }
            // the info style row is kept hidden
            container.setVisibility(View.GONE);

        }

        /**
         * Clears the highlight on all five value labels.
         */
        public void hideOptionLayers(Context fragment) {
            setHighlighted(periodText, false);
            setHighlighted(comfortText, false);
            setHighlighted(conditionsText, false);
            setHighlighted(styleText, false);
            setHighlighted(weekendsText, false);
        }


        /**
         * Stores a forecast option and updates its label. Unknown ids change nothing except the
         * cleared highlights.
         */
        public void onOptionSelected(int code, RootActivity activity) {
            hideOptionLayers(activity);
            switch (code) {
                case 700:
                    periodText.setText(ResourceLookup.getStringId("settings_period_1"));
                    AppSettings.setPeriod(activity, 0);
                    break;
                case 701:
                    periodText.setText(ResourceLookup.getStringId("settings_period_2"));
                    AppSettings.setPeriod(activity, 1);
                    break;
                case 702:
                    periodText.setText(ResourceLookup.getStringId("settings_period_4"));
                    AppSettings.setPeriod(activity, 2);
                    break;
                case 703:
                    periodText.setText(ResourceLookup.getStringId("settings_period_6"));
                    AppSettings.setPeriod(activity, 3);
                    break;
                case 710:
                    comfortText.setText(ResourceLookup.getStringId("settings_comfort_trend_on"));
                    AppSettings.setComfort(activity, 0);
                    break;
                case 711:
                    comfortText.setText(ResourceLookup.getStringId("settings_comfort_trend_off"));
                    AppSettings.setComfort(activity, 1);
                    break;
                case 720:
                    conditionsText.setText(ResourceLookup.getStringId("key_conditions_on"));
                    AppSettings.setNeedYesterday(activity, 0);
                    break;
                case 721:
                    conditionsText.setText(ResourceLookup.getStringId("key_conditions_off"));
                    AppSettings.setNeedYesterday(activity, 1);
                    break;
                case 730:
                    styleText.setText(ResourceLookup.getStringId("fc_style_new"));
                    AppSettings.setInfoStyle(activity, 0);
                    break;
                case 731:
                    styleText.setText(ResourceLookup.getStringId("fc_style_old"));
                    AppSettings.setInfoStyle(activity, 1);
                    break;
                case 740:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_0"));
                    AppSettings.setWeekends(activity, 0);
                    break;
                case 741:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_1"));
                    AppSettings.setWeekends(activity, 1);
                    break;
                case 742:
                    weekendsText.setText(ResourceLookup.getStringId("key_weekends_2"));
                    AppSettings.setWeekends(activity, 2);
                    break;
            }

        }


        /**
         * Platform context menu for the info style, period, comfort and yesterday rows; the
         * weekends row is handled only by populateMenuItems. Returns the stored value as the
         * index, or -1.
         */
        public int populateMenu(ContextMenu m, RootActivity activity, int selection) {
            Resources resources = activity.getResources();
            int selected = -1;
            hideOptionLayers(activity);

            if (selection == ResourceLookup.getIdId("item_layer_info_style")) {
                setHighlighted(styleText, true);
                m.add(0, styleNewId, 0, ResourceLookup.getStringId("fc_style_new"));
                m.add(0, styleOldId, 0, ResourceLookup.getStringId("fc_style_old"));
                selected = AppSettings.getInfoStyle(activity);
                MenuItem mItem = m.getItem(selected);
                if (selected == 0) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("fc_style_new")));
                }
                if (selected == 1) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("fc_style_old")));
                }

            } else if (selection == ResourceLookup.getIdId("item_layer_period")) {
                setHighlighted(periodText, true);
                m.add(0, periodId1, 0, ResourceLookup.getStringId("settings_period_1"));
                m.add(0, periodId2, 0, ResourceLookup.getStringId("settings_period_2"));
                m.add(0, periodId4, 0, ResourceLookup.getStringId("settings_period_4"));
                m.add(0, periodId6, 0, ResourceLookup.getStringId("settings_period_6"));
                // Example: stored period 2 marks position 2, id 702.
                selected = AppSettings.getPeriod(activity);
                MenuItem mItem = m.getItem(selected);
                if (selected == 0) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_period_1")));
                }
                if (selected == 1) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_period_2")));
                }
                if (selected == 2) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_period_4")));
                }
                if (selected == 3) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_period_6")));
                }

            } else if (selection == ResourceLookup.getIdId("item_layer_comfort")) {
                setHighlighted(comfortText, true);
                m.add(0, comfortOnId, 0, ResourceLookup.getStringId("settings_comfort_trend_on"));
                m.add(0, comfortOffId, 0, ResourceLookup.getStringId("settings_comfort_trend_off"));
                selected = AppSettings.getComfort(activity);
                MenuItem mItem = m.getItem(selected);
                if (selected == 0) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_comfort_trend_on")));
                }
                if (selected == 1) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("settings_comfort_trend_off")));
                }
            } else if (selection == ResourceLookup.getIdId("item_layer_yesterday")) {
                setHighlighted(conditionsText, true);
                m.add(0, conditionsOnId, 0, ResourceLookup.getStringId("key_conditions_on"));
                m.add(0, conditionsOffId, 0, ResourceLookup.getStringId("key_conditions_off"));
                selected = AppSettings.getNeedYesterday(activity);
                MenuItem mItem = m.getItem(selected);
                if (selected == 0) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("key_conditions_on")));
                }
                if (selected == 1) {
                    setMenuTitle(mItem, resources.getString(ResourceLookup.getStringId("key_conditions_off")));
                }
            }
            return selected;

        }

        /**
         * Same as populateMenu, but for the app's own list, with the weekends row handled in
         * front.
         */
        public int populateMenuItems(ScreenSettingsContext m, RootActivity activity, int selection) {
            Resources resources = activity.getResources();
            int selected = -1;
            hideOptionLayers(activity);
            if (selection == ResourceLookup.getIdId("item_layer_weekends")) {
                setHighlighted(weekendsText, true);
                m.addItem(0, weekendsId0, 0, ResourceLookup.getStringId("key_weekends_0"));
                m.addItem(0, weekendsId1, 0, ResourceLookup.getStringId("key_weekends_1"));
                m.addItem(0, weekendsId2, 0, ResourceLookup.getStringId("key_weekends_2"));

                // Example: stored weekends 1 marks the second row, id 741.
                selected = AppSettings.getWeekends(activity);
                ChoiceRow mItem = m.getItem(selected);
                if (selected == 0) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("key_weekends_0")));
                }
                if (selected == 1) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("key_weekends_1")));
                }
                if (selected == 2) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("key_weekends_2")));
                }
            } else if (selection == ResourceLookup.getIdId("item_layer_info_style")) {
                setHighlighted(styleText, true);
                m.addItem(0, styleNewId, 0, ResourceLookup.getStringId("fc_style_new"));
                m.addItem(0, styleOldId, 0, ResourceLookup.getStringId("fc_style_old"));
                selected = AppSettings.getInfoStyle(activity);
                ChoiceRow mItem = m.getItem(selected);
                if (selected == 0) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("fc_style_new")));
                }
                if (selected == 1) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("fc_style_old")));
                }

            } else if (selection == ResourceLookup.getIdId("item_layer_period")) {
                setHighlighted(periodText, true);
                m.addItem(0, periodId1, 0, ResourceLookup.getStringId("settings_period_1"));
                m.addItem(0, periodId2, 0, ResourceLookup.getStringId("settings_period_2"));
                m.addItem(0, periodId4, 0, ResourceLookup.getStringId("settings_period_4"));
                m.addItem(0, periodId6, 0, ResourceLookup.getStringId("settings_period_6"));
                selected = AppSettings.getPeriod(activity);
                ChoiceRow mItem = m.getItem(selected);
                if (selected == 0) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_period_1")));
                }
                if (selected == 1) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_period_2")));
                }
                if (selected == 2) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_period_4")));
                }
                if (selected == 3) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_period_6")));
                }

            } else if (selection == ResourceLookup.getIdId("item_layer_comfort")) {
                setHighlighted(comfortText, true);
                m.addItem(0, comfortOnId, 0, ResourceLookup.getStringId("settings_comfort_trend_on"));
                m.addItem(0, comfortOffId, 0, ResourceLookup.getStringId("settings_comfort_trend_off"));
                selected = AppSettings.getComfort(activity);
                ChoiceRow mItem = m.getItem(selected);
                if (selected == 0) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_comfort_trend_on")));
                }
                if (selected == 1) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("settings_comfort_trend_off")));
                }
            } else if (selection == ResourceLookup.getIdId("item_layer_yesterday")) {
                setHighlighted(conditionsText, true);
                m.addItem(0, conditionsOnId, 0, ResourceLookup.getStringId("key_conditions_on"));
                m.addItem(0, conditionsOffId, 0, ResourceLookup.getStringId("key_conditions_off"));
                selected = AppSettings.getNeedYesterday(activity);
                ChoiceRow mItem = m.getItem(selected);
                if (selected == 0) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("key_conditions_on")));
                }
                if (selected == 1) {
                    enableOption(mItem, resources.getString(ResourceLookup.getStringId("key_conditions_off")));
                }

            }

            return selected;

        }
    }
}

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

public class ScreenSettings extends BaseScreen {
    public static float dimAmount = 0.0f;
    public static float currentTimeStep = 66.0f;
    static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ScreenSettingsContext.show(view);
        }
    };
    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN (0) paints the highlight; returning false lets the click and
            // long-click listeners still receive the gesture. Clearing the highlight is left to
            // resetBackgrounds and setHighlighted(view, false).
            if (motionEvent.getAction() == 0) {
                setHighlighted(view, true);
                return false;
            }
            return false;
        }
    };
    Typeface typeface = null;
    LayerMenu unitsSection = null;
    BarSection barSection = null;
    GraphicsSection graphicsSection = null;
    InfoPanel alertsItem = null;
    AddSection addSection = null;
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

    public static String stripColons(String line) {
        String result = line.replace(":", "");
        return result;
    }

    static void setScaledTextFont(TextView view, Typeface typeface, float fontSize) {
        // With text scaling on, the size is divided by the scale factor before ScreenScaler
        // applies it. With a factor of 1.25, a 20 size becomes 16.
        float scaleFactor = TextScale.isEnabled() ? fontSize / TextScale.getFactor() : fontSize;
        ScreenScaler.applyFontScale(view, typeface, scaleFactor);
    }

    static void applyScaledSize(RelativeLayout layout, float fontSize) {
        float scaleFactor = TextScale.isEnabled() ? fontSize / TextScale.getFactor() : fontSize;
        ScreenScaler.scaleHeaderLayout(layout, scaleFactor);
    }

    static void setListeners(RelativeLayout layout) {
        // A long click does the same as a click and returns true, so no further long-click
        // handling runs.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override // android.view.View.OnLongClickListener
            public boolean onLongClick(View view) {
                itemClickListener.onClick(view);
                return true;
            }
        });
        layout.setOnClickListener(itemClickListener);
    }

    private static int getLocalizedId(String resourceName) {
        int id;
        try {
            // Only "ru" and "en" get a suffix. Any other language looks up the bare name; if the
            // lookup throws, it is retried with whatever name was built so far.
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

    public static void startAnimation() {
        BaseScreen screen = get();
        if (screen != null && screen.animator != null) {
            screen.animator.start();
        }
    }

    /**
     * Finds the screen through the current activity's "fragment_all_bg" container. It returns null
     * when there is no activity, container or matching view, and also on any exception or
     * OutOfMemoryError, so callers must treat null as "not shown".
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
     * Does nothing if the screen is already shown, so repeated calls cannot stack a second copy.
     * The Runnable reports the screen change to WeatherApp.
     */
    public static void show(NavTypes.SlideDirection animType, boolean animationLock) {
        if (get() != null) {
            return;
        }
        animateScreen(animType, ResourceLookup.getLayoutId("screen_settings"), ResourceLookup.getIdId("fragment_all_bg"), new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_SETTINGS);
            }
        }, animationLock);
    }

    /**
     * Re-animates the existing screen with the same layout; it passes a null container and the
     * screen itself as the callback, unlike show.
     */
    public static void refresh(NavTypes.SlideDirection animType, boolean animationLock) {
        ScreenSettings settings = get();
        if (settings == null) {
            return;
        }
        int resource = ResourceLookup.getLayoutId("screen_settings");
        animateScreen(animType, resource, null, settings, animationLock);
    }

    public static void setHighlighted(View view, boolean highlighted) {
        RelativeLayout parent;
        try {
            FrameLayout frame = (FrameLayout) view.findViewById(ResourceLookup.getIdId("bg"));
            // When the view has no child with id "bg", the parent is searched instead. The cast
            // assumes the parent is a RelativeLayout; any other parent throws and is swallowed by
            // the catch below.
            if (frame == null && (parent = (RelativeLayout) view.getParent()) != null) {
                frame = (FrameLayout) parent.findViewById(ResourceLookup.getIdId("bg"));
            }
            if (frame != null) {
                if (highlighted) {
                    // Opaque blue marks the pressed row; the #26000000 value in the other branch
                    // is black at alpha 0x26 out of 0xFF, about 15 percent, used as the resting
                    // background.
                    frame.setBackgroundColor(Color.parseColor("#009cff"));
                } else {
                    frame.setBackgroundColor(Color.parseColor("#26000000"));
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void setMenuTitle(MenuItem item, String html) {
        // The title is wrapped in a font tag, so html is parsed as markup; any tags or entities in
        // it take effect.
        item.setTitle(new SpannableStringBuilder(Html.fromHtml("<font color='#009cff'>" + html + "</font>")));
        // Below API 21 each item gets its own click listener that forwards to dispatchMenuItem on
        // the live settings screen. It returns true even when no screen is found, so the click is
        // consumed either way.
        if (Build.VERSION.SDK_INT < 21) {
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override // android.view.MenuItem.OnMenuItemClickListener
                public boolean onMenuItemClick(MenuItem item2) {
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

    public static void setCheckedState(MenuItem item, boolean checked) {
        if (item != null) {
            item.setCheckable(true);
            item.setChecked(checked);
        }
    }

    /**
     * Only marks the option selected; title is not used.
     */
    public static void enableOption(ChoiceRow option, String title) {
        option.setSelected(true);
    }

    @Override // app.Screens.BaseScreen
    public void initialize() {
        // Without an activity no section is built and every section field stays null.
        RootActivity act = WeatherApp.getCurrentActivity();
        if (act == null) {
            return;
        }
        // Bottom padding equals the thumb height from ScreenScaler, so the last rows are not
        // hidden under it.
        setPadding(0, 0, 0, ScreenScaler.getThumbHeight());
        this.typeface = FontProvider.getRegularFont(act);
        // TextScale is attached before the sections are built, so their font sizing can already
        // use the scale factor.
        TextScale.attach(this);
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
     * Shows "on" only when the live wallpaper belongs to this app's own package. The label shows
     * "off" for another package's live wallpaper, and also when getWallpaperInfo returns null,
     * which it does for a static wallpaper. Any exception leaves the label unchanged.
     */
    public static void updateWallpaperLabel() {
        ScreenSettings settings = get();
        if (settings == null) {
            return;
        }
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            // addSection and its valueLabel may still be null if initialize has not finished or
            // returned early.
            if (activity == null || settings.addSection == null || settings.addSection.valueLabel == null) {
                return;
            }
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
     * Swallows every exception, so a failed location update leaves the bar section as it was
     * without notice.
     */
    public static void refreshBar() {
        try {
            ScreenSettings settings = get();
            if (settings == null) {
                return;
            }
            if (settings.barSection != null) {
                settings.barSection.updateLocation();
            }
        } catch (Exception ex) {
        }
    }

    public void populateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        RootActivity act = WeatherApp.getCurrentActivity();
        int result = -1;
        int id = v.getId();
        // The id lists here and in handleContextAction are not identical: background, texture,
        // globefix and weekends are routed only by handleContextAction. An id in no list leaves
        // result at -1, so the menu is built by no section and nothing is checked.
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
        // Group 0 is made exclusive-checkable, then every item is unchecked so only the index
        // returned by the section ends up checked. The index must be below contextMenu.size() or
        // getItem fails.
        contextMenu.setGroupCheckable(0, true, true);
        int size = contextMenu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = contextMenu.getItem(i);
            setCheckedState(item, false);
        }
        // A result of -1 means the section reported no current selection, so all items stay
        // unchecked.
        if (result != -1) {
            MenuItem item2 = contextMenu.getItem(result);
            setCheckedState(item2, true);
        }
    }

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
        ScreenSettingsContext.applySelection(ctx, result);
    }

    /**
     * Every section receives the same id and must ignore ids it does not own. Ids must therefore
     * be unique across all five sections, or one pick would change several settings.
     */
    public void dispatchMenuItem(MenuItem item) {
        int id = item.getItemId();
        RootActivity activity = WeatherApp.getCurrentActivity();
        // All five section fields are set only by initialize; if it returned early for lack of an
        // activity, these calls throw NullPointerException.
        this.unitsSection.selectOption(id, activity);
        this.graphicsSection.applyOption(id, activity);
        this.barSection.handleMenuAction(id, activity);
        this.addSection.applySetting(id, activity);
        this.dataHolder.onOptionSelected(id, activity);
    }

    /**
     * Uses the row position as the id, so positions share one id space with menu item ids across
     * all sections.
     */
    public void dispatchOption(ChoiceRow option) {
        int id = option.getPosition();
        RootActivity activity = WeatherApp.getCurrentActivity();
        this.unitsSection.selectOption(id, activity);
        this.graphicsSection.applyOption(id, activity);
        this.barSection.handleMenuAction(id, activity);
        this.addSection.applySetting(id, activity);
        this.dataHolder.onOptionSelected(id, activity);
    }

    public void updateSections() {
        RootActivity activity = WeatherApp.getCurrentActivity();
        this.unitsSection.resetBackgrounds(activity);
        this.graphicsSection.resetBackgrounds(activity);
        this.barSection.resetBackgrounds(activity);
        this.addSection.resetBackgrounds(activity);
        this.dataHolder.resetBackgrounds(activity);
    }

    /**
     * Holds the setting rows of the "add" section; resetBackgrounds clears the highlight of each
     * of its labels.
     */
    public class AddSection {
        final int mapProviderBackId;
        final int mapProviderId;
        final int mapTotalSizeId;
        final int mapOptionBase;
        final int layerOptionBase;
        final int temperatureProviderBackId;
        final int browserBackId;
        final int timeCurrentBackId;
        final int timeCorrectBackId;
        final int mobileBackId;
        final int rateBackId;
        final int alertsBackId;
        final int shareBackId;
        final int wallpaperBackId;
        final int crimeaBackId;
        final int mobileId;
        final int crimeaId;
        final int shareId;
        final int wallpaperId;
        final int soundBackId;
        final int soundId;
        final int trackingBackId;
        final int trackingId;
        final int privacyBackId;
        final int privacyId;
        final int browserId;
        final int crimeaOptionBase;
        final int crimeaTitleRes;
        final int mobileTitleRes;
        final int rateTitleRes;
        final int rateOptionBase;
        final int tintRowId;
        long lastClickTime;
        long lastUpdateTime;
        TextView mapProviderLabel = null;
        TextView mapProviderDescLabel = null;
        TextView currentTimeLabel = null;
        TextView crimeaLabel = null;
        TextView temperatureProviderLabel = null;
        TextView valueLabel = null;
        TextView mobileLabel = null;
        TextView rateLabel = null;
        TextView alertsLabel = null;
        TextView timeCorrectLabel = null;
        TextView mapProviderBackLabel = null;
        TextView localizationLabel = null;
        TextView browserLabel = null;
        TextView soundLabel = null;

        /**
         * Labels still null are passed as is. setHighlighted swallows the exception that
         * view.findViewById raises on null, so an unset label is simply skipped.
         */
        public void resetBackgrounds(Context ctx) {
            ScreenSettings.setHighlighted(this.mapProviderDescLabel, false);
            ScreenSettings.setHighlighted(this.currentTimeLabel, false);
            ScreenSettings.setHighlighted(this.crimeaLabel, false);
            ScreenSettings.setHighlighted(this.temperatureProviderLabel, false);
            ScreenSettings.setHighlighted(this.valueLabel, false);
            ScreenSettings.setHighlighted(this.mobileLabel, false);
            ScreenSettings.setHighlighted(this.rateLabel, false);
            ScreenSettings.setHighlighted(this.alertsLabel, false);
            ScreenSettings.setHighlighted(this.timeCorrectLabel, false);
            ScreenSettings.setHighlighted(this.mapProviderBackLabel, false);
            ScreenSettings.setHighlighted(this.localizationLabel, false);
            ScreenSettings.setHighlighted(this.browserLabel, false);
            ScreenSettings.setHighlighted(this.mapProviderLabel, false);
            ScreenSettings.setHighlighted(this.soundLabel, false);
        }
    }
}

package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;
import app.util.ScreenScaler;
import app.weather.AppSettings;

import java.util.ArrayList;

public class ScreenSettings extends BaseScreen {

    /**
     * The starting value of 0 means the scale has not been set yet.
     */
    public static float scaleFactor = 0.0F;
    Typeface typeface = null;
    ForecastSection dataHolder = null;

    public static class ScreenBase {

        /**
         * These are static, so they hold the views of the most recently sized screen and are
         * shared across all instances.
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
         * Sizes the settings scroll view and shows or hides the list beside it. This must run
         * after the layout holding both ids has been set on the screen, because both views are
         * looked up by id.
         */
        public static void sizeScrollViews(ScreenSettings settings) {
            scrollView = (ScrollView) settings.findViewById(ResourceLookup.getIdId("settingScroll"));
            listView = (ListView) settings.findViewById(ResourceLookup.getIdId("settingScrollAdd"));
            final WindowManager windowManager = (WindowManager) WeatherApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The shorter side of the display is used, so the width is the same in portrait and in
            // landscape. For example, a 1080 by 1920 display gives 1080.
            int rotation = Math.min(metrics.widthPixels, metrics.heightPixels);
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            RelativeLayout.LayoutParams addViewParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            // isWideLayout always returns false, so the else branch always runs: the scroll view
            // takes the full short side and the list stays invisible.
            if (isWideLayout()) {
                int layoutWidth = rotation;
                // In the wide layout the settings scroll takes half the short side, for example
                // 540 of 1080, and the list is shown next to it.
                scrollViewParams.width = layoutWidth / 2;
                listView.setVisibility(View.VISIBLE);
            } else {
                scrollViewParams.width = rotation;
                listView.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Builds the forecast settings rows and keeps the value TextView of each row, so that a menu
     * choice can update the label in place. Every row follows the same steps: scale, set the
     * title, register for the context menu, then show the stored value.
     */
    public class ForecastSection {

        TextView periodText = null;
        TextView comfortText = null;
        TextView conditionsText = null;
        TextView styleText = null;
        TextView weekendsText = null;
        /**
         * These are the menu item ids for each option. onOptionSelected switches on the same
         * numbers written out as literals, so the two must change together.
         */
        final int periodId1 = 700;
        final int periodId2 = 701;
        final int periodId4 = 702;
        final int periodId6 = 703;
        final int comfortOnId = 710;
        final int comfortOffId = 711;
        final int conditionsOnId = 720;
        final int conditionsOffId = 721;
        final int styleNewId = 730;
        final int styleOldId = 731;
        final int weekendsId0 = 740;
        final int weekendsId1 = 741;
        final int weekendsId2 = 742;

        /**
         * The header and every row are looked up by id inside parent, so parent must hold all of
         * these layouts. Each row reuses the shared item_up and item_down ids for its title and
         * value.
         */
        public ForecastSection(RootActivity activity, LinearLayout parent) {
            Resources resources = activity.getResources();
            float density = ScreenScaler.getScaledDensity(WeatherApp.getAppContext());
            // A color value of 0 makes the parent's background fully transparent.
            parent.setBackgroundColor(0);
            RelativeLayout container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("header_layout"));
            applyScaledSize(container, density);
            TextView title = (TextView) container.findViewById(ResourceLookup.getIdId("item_text"));
            // The typeface field is read here, while the section is still being built, so it has
            // to be assigned before this section is created if a custom font is wanted.
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "settings_forecast_h"))).toUpperCase());

            container = (RelativeLayout) parent.findViewById(ResourceLookup.getIdId("item_layer_weekends"));
            applyScaledSize(container, density);
            title = (TextView) container.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(title, typeface, density);
            title.setText(stripColons(resources.getString(ResourceLookup.getStringId(activity, "key_weekends"))));
            TextView value = (TextView) container.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, density);
            // The row itself is registered for the context menu, so the row's view id is what
            // later reaches populateMenu as the selection.
            activity.registerForContextMenu(container);
            setListeners(container);
            weekendsText = value;
            int weekends = AppSettings.getWeekends(activity);
            // Only 0, 1 and 2 have a label. Any other stored value leaves the value text as it is
            // in the layout.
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
            int period = AppSettings.getPeriod(activity);
            // Stored values 0 to 3 map to the 1, 2, 4 and 6 labels. Any other value leaves the
            // text unchanged.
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
            int comfort = AppSettings.getComfort(activity);
            // 0 means the trend is on and 1 means it is off. Any other value leaves the text
            // unchanged.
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
            // 0 means on and 1 means off. Any other value leaves the text unchanged.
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
            // 0 is the new style and 1 is the old style. The row is hidden just below, but its
            // value is still set so that it stays current.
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
         * Clears the highlight on every row value. The context argument is not used.
         */
        public void hideOptionLayers(Context fragment) {
            setHighlighted(periodText, false);
            setHighlighted(comfortText, false);
            setHighlighted(conditionsText, false);
            setHighlighted(styleText, false);
            setHighlighted(weekendsText, false);
        }


        /**
         * Handles a chosen menu item by code. Each code updates the row's label and stores the
         * matching setting number, so the screen and AppSettings stay in step. Codes 700 to 742
         * mirror the final id fields of this class. An unknown code changes nothing beyond
         * clearing the highlights.
         */
        public void onOptionSelected(int code, RootActivity activity) {
            // All highlights are cleared first, so no row stays marked once a choice has been
            // made.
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
         * Fills a platform ContextMenu for the row whose view id is given, highlights that row's
         * value, and returns the stored setting for it. It returns -1 when the id matches no
         * handled row, and the menu is then left empty. The weekends row is not handled here and
         * also gets -1.
         */
        public int populateMenu(ContextMenu m, RootActivity activity, int selection) {
            Resources resources = activity.getResources();
            int selected = -1;
            // Any highlight left from an earlier menu is cleared before the chosen row is marked.
            hideOptionLayers(activity);

            if (selection == ResourceLookup.getIdId("item_layer_info_style")) {
                setHighlighted(styleText, true);
                m.add(0, styleNewId, 0, ResourceLookup.getStringId("fc_style_new"));
                m.add(0, styleOldId, 0, ResourceLookup.getStringId("fc_style_old"));
                selected = AppSettings.getInfoStyle(activity);
                // The stored setting is used directly as the index into the menu, so the two items
                // above must stay in the order new (0), old (1) to match AppSettings.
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
                selected = AppSettings.getPeriod(activity);
                // Index into the menu by the stored period, so the four items must keep the order
                // 1, 2, 4, 6 that matches the stored values 0 to 3.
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
                // The stored comfort value selects the item by position: 0 is the "on" item and 1
                // is the "off" item, which is the order they were added in.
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
                // The stored value selects the item by position: 0 is the "on" item and 1 is the
                // "off" item, as added above.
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
         * Builds the same kind of option list as populateMenu, but into a ScreenSettingsContext,
         * and it also covers the weekends row. It returns the stored setting, or -1 when the view
         * id matches no row.
         */
        public int populateMenuItems(ScreenSettingsContext m, RootActivity activity, int selection) {
            Resources resources = activity.getResources();
            int selected = -1;
            hideOptionLayers(activity);
            if (selection == ResourceLookup.getIdId("item_layer_weekends")) {
                setHighlighted(weekendsText, true);
                m.addItem(0, weekendsId0, 0, ResourceLookup.getStringId("key_weekends_0"));
                m.addItem(0, weekendsId1, 0, ResourceLookup.getStringId("key_weekends_1"));

                selected = AppSettings.getWeekends(activity);
                // The value read from AppSettings doubles as the menu position, so the order of
                // the addItem calls above must match the stored setting numbers.
                ContextMenuItem mItem = m.getItem(selected);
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
                // The stored style value is the item position, so new must stay first and old
                // second.
                ContextMenuItem mItem = m.getItem(selected);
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
                // The stored period value 0 to 3 is the item position, matching the order the four
                // items were added in.
                ContextMenuItem mItem = m.getItem(selected);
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
                // Position 0 is "on" and position 1 is "off", the same numbering AppSettings
                // stores for comfort.
                ContextMenuItem mItem = m.getItem(selected);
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
                // Position 0 is "on" and position 1 is "off", the same numbering AppSettings
                // stores for this setting.
                ContextMenuItem mItem = m.getItem(selected);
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

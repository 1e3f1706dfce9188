package app.Screens;

import ada.Addons.FontProvider;
import ada.UI.CustomTypefaceSpan;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.TextView;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Settings screen whose bar rows open a choice popup, either as a platform context menu or as the
 * app's own choice list.
 */
public class ScreenSettings extends BaseScreen {
	
	public static float dimAmount = 0;
	public static float currentTimeStep=66;
	Typeface typeface = null;
	ForecastSection dataHolder = null;

	/**
	 * Holds the bar's row views and builds the popup for whichever row was tapped. Each popup's
	 * first row is position 0, and the stored setting value is used directly as the row position
	 * to mark.
	 */
	public class BarSection {

		TextView locationItem;
		TextView colorLayer;
		TextView cityLayer;
		TextView altitudeView;
		TextView distanceView;
        TextView extremeAtmosphereText;
		TextView extraViewH;
		TextView extraViewK;
        TextView eveningLayer;

        final int menuBaseId;
        final int menuColorId;
        final int colorTransparentId;
        final int menuZeroId;
        final int menuExtremeId;
        final int extremeOffId;
        final int eveningAlways;
        final int eveningTime19;
        final int eveningTime20;

        /**
         * Fills the popup for the tapped layer and returns the index of the selected entry, or -1.
         */
        public int buildMenu(ContextMenu menu, RootActivity activity, int actionId){
            Resources res = activity.getResources();
            int selectedIndex=-1;
            // A stored time format of 0 selects 24-hour labels such as "19:00". Any other value
            // gives 12-hour labels such as "07:00 PM".
            boolean isOn=AppSettings.getTimeFormat(activity)==0;
            hideLabels(activity);

            // City popup layout: row 0 is the "unselected" entry with id 20000. Each city with
            // stored data then gets id 20001, 20002 and so on, in list order. Cities whose data is
            // null get no row and use no id.
            if (actionId == ResourceLookup.getIdId("item_layer_city")) {
                setHighlighted(cityLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    int fakeId = 0;
                    menu.add(0, 20000, 0, res.getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                    ArrayList<CityStore.CityEntry> cityEntries = CityStore.loadCities(activity);
                    if (cityEntries != null && cityEntries.size() != 0) {
                        Typeface profileFont = FontProvider.getDefaultFont(activity);
                        String currentSeedCity = AppSettings.getNotificationId(activity);
                        for (CityStore.CityEntry entry : cityEntries) {
                            String cityId = entry.getCityId();
                            // Entries flagged as the device location are looked up under the fixed
                            // key "location", not their own city id.
                            CityData cityData = CityStore.getCity(entry.isLocation() ? "location" : cityId, activity);
                            if (cityData != null) {
                                String displayName = cityData.getName();
                                menu.add(0, fakeId + 20000 + 1, 0, displayName);
                                // fakeId counts only the rows added so far, so fakeId + 1 is the
                                // position of the row just added after the leading "unselected"
                                // row. For example, the third city with data sits at position 3
                                // with id 20003.
                                MenuItem item = menu.getItem(fakeId + 1);
                                // Location-flagged cities get an accent marker prefixed to the
                                // name. The default font is applied to that first character only.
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
                        // Second pass: recolours every city row and finds the one matching the
                        // stored notification city. The comparison ignores case.
                        if (currentSeedCity != null) {
                            // Stays -1 when no entry matches the stored city, so the method then
                            // returns -1 and no row is marked.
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
                                    // Rows are read back by position i + 1, skipping the leading
                                    // "unselected" row, and walked in the same order as the list.
                                    MenuItem item = menu.getItem(i + 1);
                                    // The title is flattened to plain text here, which drops the
                                    // typeface span set in the first pass. That is why the span is
                                    // applied again below.
                                    String currentName = item.getTitle().toString();
                                    // Older platforms need an explicit click listener on each item
                                    if (Build.VERSION.SDK_INT < 21) {
                                        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                            @Override
                                            public boolean onMenuItemClick(MenuItem menuItem) {
                                                // The activity is looked up when the click happens
                                                // rather than captured, and the click is ignored if
                                                // none is current.
                                                RootActivity activity = WeatherApp.getCurrentActivity();
                                                if(activity!=null)
                                                    handleMenuAction(menuItem.getItemId(),activity);
                                                return true;
                                            }
                                        });
                                    }

                                    // The stored city is shown in blue and all others in white.
                                    // The matching row's position becomes the return value.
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
                                        // Location rows carry the accent marker as their first
                                        // character, so the font is set over that single character
                                        // again.
                                        menuName.setSpan(regularSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    } else {
                                        CustomTypefaceSpan regularSpan = new CustomTypefaceSpan("", profileFont);
                                        // A zero-length span at position 0, so non-location names
                                        // keep the text's own font.
                                        menuName.setSpan(regularSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                    }
                                    item.setTitle(menuName);
                                    i++;
                                } else {
                                    // The loop ends only when the iterator is exhausted. The
                                    // result is the last matching row, or -1 if no row matched.
                                    selectedIndex = fakeId2;
                                    break;
                                }
                            }
                        } else {
                            // With no stored notification city, the "unselected" row at position 0
                            // is the one marked.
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
                    // The stored style is used as the row position, so it must be 0, 1 or 2 to
                    // name an existing row.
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
                    selectedIndex = style;
                }
            } else if (actionId == ResourceLookup.getIdId("item_layer_color")) {
                setHighlighted(colorLayer, true);
                boolean isEnabled = AppSettings.isAlwaysEnabled(activity);
                if (isEnabled) {
                    menu.add(0, 9101, 0, ResourceLookup.getStringId("settings_bar_color_original"));
                    menu.add(0, 9102, 0, ResourceLookup.getStringId("settings_bar_color_transparent"));
                    int backgroundStyle = AppSettings.getNotifyBgColor(activity);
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
                // The 12-hour labels keep a leading zero, for example "05:00 AM".
                menu.add(0, 9522, 0, isOn ? "05:00" : "05:00 AM");
                menu.add(0, 9523, 0, isOn ? "06:00" : "06:00 AM");
                menu.add(0, 9524, 0, isOn ? "07:00" : "07:00 AM");
                menu.add(0, 9525, 0, isOn ? "08:00" : "08:00 AM");
                menu.add(0, 9526, 0, isOn ? "09:00" : "09:00 AM");
                menu.add(0, 9527, 0, isOn ? "10:00" : "10:00 AM");
                int flag = AppSettings.getMorningTime(activity);
                // The stored morning value must be between 0 and 6 to match one of the seven rows.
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
                // The last evening choice is midnight, shown as "00:00" in 24-hour format rather
                // than "24:00".
                menu.add(0, 9637, 0, isOn ? "00:00" : "12:00 AM");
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
            // The selected position, or -1 when nothing was added or no city matched.
            return selectedIndex;

        }

        /**
         * Same as {@link #buildMenu(ContextMenu, RootActivity, int)}, for the app's own choice list.
         */
        public int buildMenuItems(ScreenSettingsContext menu, RootActivity activity, int actionId){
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
                        // Same first pass as in buildMenu: a city whose data is null gets no row,
                        // and fakeId + 1 is the position of the row just added.
                        for (CityStore.CityEntry entry : cityEntries) {
                            String cityId = entry.getCityId();
                            CityData cityData = CityStore.getCity(entry.isLocation() ? "location" : cityId, activity);
                            if (cityData != null) {
                                String displayName = cityData.getName();
                                menu.addItem(0, fakeId + 20000 + 1, 0, displayName);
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
                        // Same recolouring pass as in buildMenu. The stored city is blue, and the
                        // return value stays -1 if nothing matches.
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
                                    // Position i + 1 skips the leading "unselected" row at
                                    // position 0.
                                    ChoiceRow item = menu.getItem(i + 1);
                                    // Reading the text back as a plain string drops the earlier
                                    // typeface span, so the span is set again below.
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
                                        // A zero-length span at position 0, so non-location names
                                        // keep the text's own font.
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
                            // With no stored notification city, the "unselected" row is marked.
                            selectedIndex = 0;
                            ChoiceRow defaultItem = menu.getItem(0);
                            String name = defaultItem.getText().toString();
                            setMenuTitle(defaultItem, name);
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
                    // The stored style is used as the row position, so it must be 0, 1 or 2.
                    ChoiceRow selectedItem = menu.getItem(style);
                    if (style == 0) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_0")));
                    }
                    if (style == 1) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_1")));
                    }
                    if (style == 2) {
                        setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notify_style_2")));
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
                    // The stored background value must be 0 or 1.
                    ChoiceRow selectedItem = menu.getItem(backgroundStyle);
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
                menu.addItem(0, 9301, 0, ResourceLookup.getStringId("key_notifyicon_style_image"));
                menu.addItem(0, 9302, 0, ResourceLookup.getStringId("key_notifyicon_style_digit"));
                int iconStyle = AppSettings.getNotifyIcon(activity);
                // The icon popup is filled whatever isAlwaysEnabled returns.
                ChoiceRow selectedItem = menu.getItem(iconStyle);
                if (iconStyle == 0) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_image")));
                }
                if (iconStyle == 1) {
                    setMenuTitle(selectedItem, res.getString(ResourceLookup.getStringId("key_notifyicon_style_digit")));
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
                    setMenuTitle(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (style == 1) {
                    setMenuTitle(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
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
                    setMenuTitle(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_on")));
                }
                if (flag == 1) {
                    setMenuTitle(selectedItem,res.getString(ResourceLookup.getStringId("settings_atmosphere_off")));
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
                // The stored morning value must be between 0 and 6 to match one of the seven rows.
                ChoiceRow selectedItem = menu.getItem(flag);
                if (flag == 0) {
                    setMenuTitle(selectedItem,activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (flag == 1) {
                    setMenuTitle(selectedItem,isOn ? "05:00" : "05:00 AM");
                }
                if (flag == 2) {
                    setMenuTitle(selectedItem,isOn ? "06:00" : "06:00 AM");
                }
                if (flag == 3) {
                    setMenuTitle(selectedItem,isOn ? "07:00" : "07:00 AM");
                }
                if (flag == 4) {
                    setMenuTitle(selectedItem,isOn ? "08:00" : "08:00 AM");
                }
                if (flag == 5) {
                    setMenuTitle(selectedItem,isOn ? "09:00" : "09:00 AM");
                }
                if (flag == 6) {
                    setMenuTitle(selectedItem,isOn ? "10:00" : "10:00 AM");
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
                // The stored evening value must be between 0 and 6. Position 6 is midnight.
                ChoiceRow selectedItem = menu.getItem(evening);
                if (evening == 0) {
                    setMenuTitle(selectedItem,activity.getResources().getString(ResourceLookup.getStringId("settings_bar_location_unselected")));
                }
                if (evening == 1) {
                    setMenuTitle(selectedItem,isOn ? "19:00" : "07:00 PM");
                }
                if (evening == 2) {
                    setMenuTitle(selectedItem,isOn ? "20:00" : "08:00 PM");
                }
                if (evening == 3) {
                    setMenuTitle(selectedItem,isOn ? "21:00" : "09:00 PM");
                }
                if (evening == 4) {
                    setMenuTitle(selectedItem,isOn ? "22:00" : "10:00 PM");
                }
                if (evening == 5) {
                    setMenuTitle(selectedItem,isOn ? "23:00" : "11:00 PM");
                }
                if (evening == 6) {
                    setMenuTitle(selectedItem,isOn ? "00:00" : "12:00 AM");
                }
                selectedIndex = evening;
            }
            // The selected position, or -1 when nothing was added or no city matched.
            return selectedIndex;
        }
	}
}

/*
 * Builds the wallpaper settings screen, where each setting is a row whose tap or long press opens
 * a context menu of choices. SettingsPanel fills the rows from WallpaperSettings.
 * populateContextMenu lists a row's options and returns which one to check, and applyMenuChoice
 * writes the picked option back and updates the row's label. The activity routes the context-menu
 * callbacks to its single panel. A static weak reference to the current activity lets callbacks
 * and updateLocationText reach it, so setInstance must run before the panel is built.
 */
package app.Wallpaper;

import ada.UI.CustomTypefaceSpan;

import ada.Addons.FontProvider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ResourceLookup;
import app.Screens.ScreenSettings;
import app.WeatherApp;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.CityStore.CityEntry;
import app.weather.WallpaperSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyWallpaper_Settings extends PreferenceActivity
{
    /**
     * Holds the screen's value labels, its rows and the menu item ids; one instance is built in
     * onCreate and kept in panel.
     */
    public class SettingsPanel
    {
        /**
         * Value labels, the item_down text of each row, kept so that menu choices and highlights
         * can update them later.
         */
        TextView atmosphereValue = null;
        TextView qualityValue = null;
        TextView horizontalSpeedValue = null;
        TextView verticalSpeedValue = null;
        TextView animationValue = null;
        TextView locationValue = null;
        /**
         * speedRow is a header with no menu, while the two speed rows open menus; all three are
         * hidden while animation is off.
         */
        RelativeLayout speedRow = null;
        RelativeLayout horizontalSpeedRow = null;
        RelativeLayout verticalSpeedRow = null;
        RelativeLayout locationRow = null;

        /**
         * Menu item ids. Because they are final and initialised with constants, they are constant
         * expressions, which lets applyMenuChoice use them as case labels. Each group has its own
         * range below locationBaseId, so an id alone tells which setting and value it means.
         */
        final int atmosphereOnId = 310;
        final int atmosphereOffId = 311;
        final int qualityLowId = 320;
        final int qualityMedId = 321;
        final int qualityHighId = 322;
        final int animationOnId = 350;
        final int animationOffId = 351;
        final int horizontalSpeed0Id = 330;
        final int horizontalSpeed1Id = 331;
        final int horizontalSpeed2Id = 332;
        final int horizontalSpeed3Id = 333;
        final int horizontalSpeed4Id = 334;
        final int verticalSpeed0Id = 340;
        final int verticalSpeed1Id = 341;
        final int verticalSpeed2Id = 342;
        final int verticalSpeed3Id = 343;
        final int verticalSpeed4Id = 344;
        /**
         * Id of the no-city item; the city at position k of the stored list gets 1001 + k, so the
         * third city (k = 2) gets 1003.
         */
        final int locationBaseId = 1000;

        /**
         * Clears the highlight on every value label. It is called when a menu opens, when a choice
         * is applied and when the menu closes, so only the row whose menu is open stays
         * highlighted.
         */
        public void resetHighlights(Context context)
        {
            ScreenSettings.setHighlighted(atmosphereValue, false);
            ScreenSettings.setHighlighted(qualityValue, false);
            ScreenSettings.setHighlighted(horizontalSpeedValue, false);
            ScreenSettings.setHighlighted(verticalSpeedValue, false);
            ScreenSettings.setHighlighted(animationValue, false);
            ScreenSettings.setHighlighted(locationValue, false);
        }

        /**
         * Binds each row of the given layout: it sets the row's label from a string resource with
         * colons stripped, registers the row for the context menu, attaches the click listeners
         * and shows the stored value. Every row must exist in the layout, since each findViewById
         * result is used directly.
         */
        public SettingsPanel(MyWallpaper_Settings parent, LinearLayout all)
        {
            final MyWallpaper_Settings fparent = parent;
            final LinearLayout fall = all;
            final Resources fresources = parent.getResources();
            TextView tv;
            RelativeLayout rl;
            RelativeLayout hdr;
            // A color of 0 makes the container's background fully transparent.
            fall.setBackgroundColor(0);

            // Resource ids looked up by name; the choice ids go to setText(int) and the key ids to
            // getString.
            int choiceAtmosphereOn = ResourceLookup.getStringId(fparent, "settings_atmosphere_on");
            int choiceAtmosphereOff = ResourceLookup.getStringId(fparent, "settings_atmosphere_off");
            int choiceQualityLo = ResourceLookup.getStringId(fparent, "settings_quality_low");
            int choiceQualityMed = ResourceLookup.getStringId(fparent, "settings_quality_med");
            int choiceQualityHi = ResourceLookup.getStringId(fparent, "settings_quality_hi");
            int keyAtmosphere =
                    ResourceLookup.getStringId(fparent, "settings_atmosphere");
            int keyQuality =
                    ResourceLookup.getStringId(fparent, "settings_quality");
            int keySpeed =
                    ResourceLookup.getStringId(fparent, "wallpaper_speed");
            int keyHSpeed =
                    ResourceLookup.getStringId(fparent,
                            "wallpaper_speed_horizontal");
            int keyVSpeed =
                    ResourceLookup.getStringId(fparent,
                            "wallpaper_speed_vertical");
            int keyCurrentLocation =
                    ResourceLookup.getStringId(fparent,
                            "settings_bar_location");
            int keyAnimation =
                    ResourceLookup.getStringId(fparent, "wp_animation");

            // Header
            hdr =
                    (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(
                            fparent, "header_layout"));
            tv = (TextView)hdr.findViewById(ResourceLookup.getIdId(fparent, "item_text"));
            // The header shows the Settings string with colons stripped, in upper case.
            tv.setText(ScreenSettings.stripColons(
                            fresources.getString(ResourceLookup.getStringId(fparent,
                                    "key_Settings"))).toUpperCase());

            // Animation
            rl =(RelativeLayout)fall.findViewById(ResourceLookup.getIdId(
                    fparent, "wp_animation"));
            // item_up holds the row's label and item_down its value; every menu row follows this
            // pattern.
            tv = (TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(
                            fresources.getString(keyAnimation)));
            tv = (TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            // Registering the row gives it a context menu, which onCreateContextMenu fills
            // according to this row's view id.
            fparent.registerForContextMenu(rl);
            attachListeners(rl);
            animationValue = tv;
            // Animation reuses the atmosphere on/off strings; a stored value other than 0 or 1
            // leaves the layout's default text.
            switch(WallpaperSettings.getAnim(fparent)) {
                case 0:
                    animationValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_off")); break;
                case 1:
                    animationValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_on")); break;
                default:break;
            }
                    
            
            // Atmosphere
            rl = (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(
                            fparent, "settings_atmosphere"));
            tv =(TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(
                            fresources.getString(keyAtmosphere)));
            tv = (TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            fparent.registerForContextMenu(rl);
            attachListeners(rl);
            atmosphereValue = tv;
            // Atmosphere uses the same on/off mapping; other values keep the layout's text.
            switch (WallpaperSettings.getAtmos(fparent))
            {
                case 0:
                    atmosphereValue.setText(choiceAtmosphereOff);
                    break;
                case 1:
                    atmosphereValue.setText(choiceAtmosphereOn);
                    break;
            }

            // Quality
            rl = (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(
                            fparent, "settings_quality"));
            tv = (TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(
                            fresources.getString(keyQuality)));
            tv = (TextView)rl.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            fparent.registerForContextMenu(rl);
            attachListeners(rl);
            qualityValue = tv;
            // Quality 0, 1 and 2 map to low, medium and high; any other stored value keeps the
            // layout's text.
            switch (WallpaperSettings.getQuality(fparent))
            {
                case 0:
                    qualityValue.setText(choiceQualityLo);
                    break;
                case 1:
                    qualityValue.setText(choiceQualityMed);
                    break;
                case 2:
                    qualityValue.setText(choiceQualityHi);
                    break;
            }

            // Speed
            speedRow = (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(fparent, "wallpaper_speed"));
            tv = (TextView)speedRow.findViewById(ResourceLookup.getIdId(fparent, "item_text"));
            tv.setText(ScreenSettings.stripColons(
            fresources.getString(keySpeed)).toUpperCase());

            // Horizontal speed
            horizontalSpeedRow =(RelativeLayout)fall.findViewById(ResourceLookup.getIdId(fparent, "wallpaper_speed_horizontal"));
            tv = (TextView)horizontalSpeedRow.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(
                        fresources.getString(keyHSpeed)));
            tv =(TextView)horizontalSpeedRow.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            fparent.registerForContextMenu(horizontalSpeedRow);
            attachListeners(horizontalSpeedRow);
            horizontalSpeedValue = tv;
            // The speed label is simply the stored digit 0 to 4.
            switch (WallpaperSettings.getSpeedX(fparent))
            {
                case 0:
                    horizontalSpeedValue.setText("0");
                    break;
                case 1:
                    horizontalSpeedValue.setText("1");
                    break;
                case 2:
                    horizontalSpeedValue.setText("2");
                    break;
                case 3:
                    horizontalSpeedValue.setText("3");
                    break;
                case 4:
                    horizontalSpeedValue.setText("4");
                    break;
            }

            // Vertical speed
            verticalSpeedRow =
                    (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(
                            fparent, "wallpaper_speed_vertical"));
            tv = (TextView)verticalSpeedRow.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(fresources.getString(keyVSpeed)));
            tv =(TextView)verticalSpeedRow.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            fparent.registerForContextMenu(verticalSpeedRow);
            attachListeners(verticalSpeedRow);
            verticalSpeedValue = tv;
            switch (WallpaperSettings.getSpeedY(fparent))
            {
                case 0:
                    verticalSpeedValue.setText("0");
                    break;
                case 1:
                    verticalSpeedValue.setText("1");
                    break;
                case 2:
                    verticalSpeedValue.setText("2");
                    break;
                case 3:
                    verticalSpeedValue.setText("3");
                    break;
                case 4:
                    verticalSpeedValue.setText("4");
                    break;
            }

            // Current location
            locationRow = (RelativeLayout)fall.findViewById(ResourceLookup.getIdId(fparent, "item_layer_city"));
            tv = (TextView)locationRow.findViewById(ResourceLookup.getIdId(fparent, "item_up"));
            tv.setText(ScreenSettings.stripColons(
                            fresources.getString(keyCurrentLocation)));
           tv =(TextView)locationRow.findViewById(ResourceLookup.getIdId(fparent, "item_down"));
            fparent.registerForContextMenu(locationRow);
            attachListeners(locationRow);
            locationValue = tv;
            // Must follow the assignment of locationValue, which updateLocationText writes to.
            updateLocationText();

            // Runs last, after all three speed rows are assigned, because it sets the visibility
            // of each one.
            updateSpeedVisibility(fparent);
        }

        /**
         * Shows the name of the stored wallpaper city, or the unselected text when no city is
         * found. It reaches the activity through getInstance rather than a parameter, so
         * setInstance must have run first.
         */
        public void updateLocationText()
        {
            MyWallpaper_Settings fparent = getInstance();
            Resources fresources = fparent.getResources();

            String id = WallpaperSettings.getWallpaperId(fparent);
            // A null result, whatever its cause, shows the unselected text.
            CityData city = CityStore.getCity(id, fparent);
            if (city == null)
            {
                locationValue.setText(fresources.getString(ResourceLookup.getStringId(
                        fparent, "settings_bar_location_unselected")));
                locationValue.requestLayout();
            }
            else
            {
                String cityName = city.getName();
                boolean locationCity = CityStore.isLocationFlagged(city);
                // For a flagged location city, the text is the accent marker followed by the name.
                // The span from index 0 to 1 draws only that first character in the default font.
                if (locationCity) {
                    String flg = FontProvider.getAccentMarker(true) + cityName;
                    SpannableStringBuilder builder = new SpannableStringBuilder(flg);
                    builder.setSpan(new CustomTypefaceSpan("", FontProvider.getDefaultFont(fparent)), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    locationValue.setText(builder);
                } else {
                    locationValue.setText(cityName);
                    locationValue.requestLayout();
                }
            }
        }

        /**
         * Shows the speed header and both speed rows only when animation is stored as 1. Any other
         * value hides them with GONE, so they take no space.
         */
        public void updateSpeedVisibility(Context context)
        {
            if (WallpaperSettings.getAnim(context) == 1)
            {
                speedRow.setVisibility(View.VISIBLE);
                horizontalSpeedRow.setVisibility(View.VISIBLE);
                verticalSpeedRow.setVisibility(View.VISIBLE);
            }
            else
            {
                speedRow.setVisibility(View.GONE);
                horizontalSpeedRow.setVisibility(View.GONE);
                verticalSpeedRow.setVisibility(View.GONE);
            }
        }

        /**
         * Handles a chosen menu item id. Ids from locationBaseId up select the wallpaper city;
         * every other id is matched to one fixed option, whose label is updated and value saved.
         * An unknown id below 1000 changes nothing beyond resetting highlights and setting the
         * dirty flag.
         */
        public void applyMenuChoice(int id, MyWallpaper_Settings fparent)
        {
            resetHighlights(fparent);
            // Set on every call, before any setting is written, even when the id matches nothing.
            WallpaperRenderer.dirty = true;
            // Location ids are tested first; every fixed option id lies below 1000, so the switch
            // never sees a city id.
            if (id >= locationBaseId)
            {
                // The list is reloaded here, so the id is checked against the current size; if the
                // list is null the choice is dropped.
                ArrayList<CityEntry> cities = CityStore.loadCities(fparent);
                if (cities != null)
                {
                    // Valid ids run from 1000 to 1000 + size. With 3 cities that is 1000 to 1003,
                    // and id 1002 picks cities.get(1), the second city.
                    if (id >= locationBaseId && id < locationBaseId + cities.size() + 1)
                    {
                        if (id == locationBaseId)
                        {
                            // Id 1000 is the no-city item, and it clears the stored id.
                            WallpaperSettings.setWallpaperId(fparent, null);
                        }
                        else
                        {
                            // Minus one, because id 1000 is the no-city item.
                            CityEntry city = cities.get(id - locationBaseId - 1);
                            String cityId = city.getCityId();
                            // A location entry is stored as the fixed id "location" rather than
                            // its city id, which is what populateContextMenu compares against.
                            String wpId = city.isLocation() ? "location" : cityId;
                            WallpaperSettings.setWallpaperId(fparent, wpId);
                        }
                        updateLocationText();
                    }
                }
            }
            else
            {
                switch (id)
                {
                    // Saves the value before calling updateSpeedVisibility, because that method
                    // reads the stored value to show or hide the speed rows.
                    case animationOnId:
                        animationValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_on"));
                        WallpaperSettings.setAnim(fparent, 1);
                        updateSpeedVisibility(fparent);
                        break;
                    case animationOffId:
                        animationValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_off"));
                        WallpaperSettings.setAnim(fparent, 0);
                        updateSpeedVisibility(fparent);
                        break;
                    case atmosphereOnId:
                        atmosphereValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_on"));
                        WallpaperSettings.setAtmos(fparent, 1);
                        break;
                    case atmosphereOffId:
                        atmosphereValue.setText(ResourceLookup.getStringId(fparent, "settings_atmosphere_off"));
                        WallpaperSettings.setAtmos(fparent, 0);
                        break;
                    // Quality ids 320 to 322 store 0 to 2.
                    case qualityLowId:
                        qualityValue.setText(ResourceLookup.getStringId(fparent, "settings_quality_low"));
                        WallpaperSettings.setQuality(fparent, 0);
                        break;
                    case qualityMedId:
                        qualityValue.setText(ResourceLookup.getStringId(fparent, "settings_quality_med"));
                        WallpaperSettings.setQuality(fparent, 1);
                        break;
                    case qualityHighId:
                        qualityValue.setText(ResourceLookup.getStringId(fparent, "settings_quality_hi"));
                        WallpaperSettings.setQuality(fparent, 2);
                        break;

                    // Each speed id stores its last digit as the speed: 333 stores a horizontal
                    // speed of 3, and 342 a vertical speed of 2.
                    case horizontalSpeed0Id:
                        horizontalSpeedValue.setText("0");
                        WallpaperSettings.setSpeedX(fparent, 0);
                        break;
                    case horizontalSpeed1Id:
                        horizontalSpeedValue.setText("1");
                        WallpaperSettings.setSpeedX(fparent, 1);
                        break;
                    case horizontalSpeed2Id:
                        horizontalSpeedValue.setText("2");
                        WallpaperSettings.setSpeedX(fparent, 2);
                        break;
                    case horizontalSpeed3Id:
                        horizontalSpeedValue.setText("3");
                        WallpaperSettings.setSpeedX(fparent, 3);
                        break;
                    case horizontalSpeed4Id:
                        horizontalSpeedValue.setText("4");
                        WallpaperSettings.setSpeedX(fparent, 4);
                        break;
                    case verticalSpeed0Id:
                        verticalSpeedValue.setText("0");
                        WallpaperSettings.setSpeedY(fparent, 0);
                        break;
                    case verticalSpeed1Id:
                        verticalSpeedValue.setText("1");
                        WallpaperSettings.setSpeedY(fparent, 1);
                        break;
                    case verticalSpeed2Id:
                        verticalSpeedValue.setText("2");
                        WallpaperSettings.setSpeedY(fparent, 2);
                        break;
                    case verticalSpeed3Id:
                        verticalSpeedValue.setText("3");
                        WallpaperSettings.setSpeedY(fparent, 3);
                        break;
                    case verticalSpeed4Id:
                        verticalSpeedValue.setText("4");
                        WallpaperSettings.setSpeedY(fparent, 4);
                        break;
                }
            }
        }

        /**
         * Adds the options for the row with the given view id and highlights that row's value
         * label. It returns the menu position of the current value for onCreateContextMenu to
         * check, or -1 when none is chosen. All options go in group 0.
         */
        public int populateContextMenu(ContextMenu menu, MyWallpaper_Settings fparent, int viewId)
        {
            int choiceAtmosphereOn = ResourceLookup.getStringId(fparent, "settings_atmosphere_on");
            int choiceAtmosphereOff = ResourceLookup.getStringId(fparent, "settings_atmosphere_off");
            int choiceQualityLo = ResourceLookup.getStringId(fparent, "settings_quality_low");
            int choiceQualityMed = ResourceLookup.getStringId(fparent, "settings_quality_med");
            int choiceQualityHi = ResourceLookup.getStringId(fparent, "settings_quality_hi");
            int curCondition;
            // Stays -1 when the view id matches no row, so nothing is checked.
            int chosenIndex = -1;

            resetHighlights(fparent);

            Resources fresources = fparent.getResources();
            if (viewId == ResourceLookup.getIdId(fparent, "item_layer_city"))
            {
                ScreenSettings.setHighlighted(locationValue, true);
                // The no-city item always sits at menu position 0, so city items start at position
                // 1.
                menu.add(0, locationBaseId, 0,
                        fresources.getString(ResourceLookup.getStringId(fparent,
                                "settings_bar_location_unselected")));
                ArrayList<CityEntry> cities = CityStore.loadCities(fparent);
                // With no cities, only the no-city item is shown and nothing is checked, even when
                // no city is stored.
                if (cities == null || cities.size() == 0)
                    return chosenIndex;
                // i counts the city items actually added, so menu position i + 1 is the item just
                // added.
                int i = 0;
                Typeface typeface = FontProvider.getDefaultFont(fparent);
                String wallpaperId = WallpaperSettings.getWallpaperId(fparent);
                for (CityEntry city : cities) {
                    String cityId = city.getCityId();
                    // The location entry is looked up under "location", the same key that
                    // applyMenuChoice stores.
                    CityData cityData = CityStore.getCity(city.isLocation() ? "location" : cityId, fparent);
                    // A city that cannot be loaded is left out without moving i, so menu positions
                    // stay packed; ids follow the position in the full city list.
                    if (cityData == null) continue;
                    String name = cityData.getName();
                    menu.add(0, locationBaseId + cities.indexOf(city) + 1, 0,
                            name);
                    MenuItem item = menu.getItem(i + 1);
                    // Flagged location cities get the accent marker drawn in the default font, as
                    // in updateLocationText.
                    if (CityStore.isLocationFlagged(cityData)) {
                        String flg = FontProvider.getAccentMarker(true) + name;
                        SpannableStringBuilder builder = new SpannableStringBuilder(flg);
                        builder.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        item.setTitle(builder);
                    }
                    else {
                        item.setTitle(name);
                    }
                    i++;
                }
                // This second pass walks the full city list and skips cities that were not added,
                // so its positions line up with the menu.
                if (wallpaperId != null) {
                // Runs only when a city is stored; it recolors each title and marks the stored
                // city as chosen.
                i = 0;
                for (CityEntry city : cities)
                {
                    String cityId = city.getCityId();
                    // Uses "location" for the location entry, which is how applyMenuChoice stores
                    // it.
                    if (city.isLocation()) cityId = "location";
                    // This is the same skip test as in the first pass; without it, i would drift
                    // away from the menu positions.
                    if (CityStore.getCity(cityId, fparent) == null) continue;
                    MenuItem item = menu.getItem(i + 1);
                    String title = item.getTitle().toString();
                        // Below API 21, each city item also gets its own click listener, which
                        // applies the choice directly through getInstance and panel. Returning
                        // true consumes the click.
                        if (android.os.Build.VERSION.SDK_INT < 21) {
                            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    MyWallpaper_Settings fparent = getInstance();
                                    if (fparent != null)
                                        panel.applyMenuChoice(item.getItemId(), fparent);

                                    return true;
                                }
                            });
                        }
                    SpannableStringBuilder builder;
                        // Case-insensitive match against the stored id. The match sets
                        // chosenIndex: for example, the second added city has i = 1 and gives
                        // chosenIndex 2.
                        if (cityId.equalsIgnoreCase(wallpaperId)) {
                            chosenIndex = i + 1;
                            // The title is wrapped in a font color tag and converted with
                            // Html.fromHtml, which turns the color into a span. The first color
                            // marks the stored city; the second is used for every other city.
                            cityId = "<font color='#009cff'>" + title + "</font>";
                            builder = new SpannableStringBuilder(Html.fromHtml(cityId));
                        } else {
                            cityId = "<font color='#ffffff'>" + title + "</font>";
                            builder = new SpannableStringBuilder(Html.fromHtml(cityId));
                        }
                    // Location entries get the typeface span over their first character again,
                    // because the title was rebuilt from its plain text, which drops earlier
                    // spans.
                    if (city.isLocation()) {
                        builder.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        builder.setSpan(new CustomTypefaceSpan("", typeface), 0, 0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    item.setTitle(builder);
                    i++;
                }
                }
                else {
                    // With no stored city, the no-city item at position 0 is the one checked.
                    chosenIndex = 0;
                    MenuItem item = menu.getItem(0);
                    ScreenSettings.setMenuTitle(item, item.getTitle().toString());
                }
            }
            else if (viewId == ResourceLookup.getIdId(fparent, "wp_animation"))
            {
                ScreenSettings.setHighlighted(animationValue, true);
                menu.add(0, animationOnId, 0, ResourceLookup.getStringId(fparent, "settings_atmosphere_on"));
                menu.add(0, animationOffId, 0, ResourceLookup.getStringId(fparent, "settings_atmosphere_off"));
                
                // Both on/off menus add "on" first and "off" second, so a stored 1 maps to
                // position 0 and a stored 0 to position 1. For any other value, chosenIndex keeps
                // the stored value.
                curCondition = WallpaperSettings.getAnim(fparent);
                chosenIndex = curCondition;
                switch (curCondition)
                {
                    case 1:
                        chosenIndex = 0;
                        ScreenSettings.setMenuTitle(menu.getItem(0),
                                fresources.getString(choiceAtmosphereOn));
                        break;
                    case 0:
                        chosenIndex = 1;
                        ScreenSettings.setMenuTitle(menu.getItem(1),
                                fresources.getString(choiceAtmosphereOff));
                        break;
                }
            }
            else if (viewId == ResourceLookup.getIdId(fparent, "settings_atmosphere"))
            {
                ScreenSettings.setHighlighted(atmosphereValue, true);
                menu.add(0, atmosphereOnId, 0, ResourceLookup.getStringId(fparent, "settings_atmosphere_on"));
                menu.add(0, atmosphereOffId, 0, ResourceLookup.getStringId(fparent, "settings_atmosphere_off"));
                
                // Uses the same on/off ordering as animation.
                curCondition = WallpaperSettings.getAtmos(fparent);
                chosenIndex = curCondition;
                switch (curCondition)
                {
                    case 1:
                        chosenIndex = 0;
                        ScreenSettings.setMenuTitle(menu.getItem(0),
                                fresources.getString(choiceAtmosphereOn));
                        break;
                    case 0:
                        chosenIndex = 1;
                        ScreenSettings.setMenuTitle(menu.getItem(1),
                                fresources.getString(choiceAtmosphereOff));
                        break;
                }
            }
            else if (viewId == ResourceLookup.getIdId(fparent, "settings_quality"))
            {
                ScreenSettings.setHighlighted(qualityValue, true);
                menu.add(0, qualityLowId, 0, ResourceLookup.getStringId(fparent, "settings_quality_low"));
                menu.add(0, qualityMedId, 0, ResourceLookup.getStringId(fparent, "settings_quality_med"));
                menu.add(0, qualityHighId, 0, ResourceLookup.getStringId(fparent, "settings_quality_hi"));

                // Quality items are added in the order low, medium, high, so the stored value 0 to
                // 2 is also its menu position.
                curCondition = WallpaperSettings.getQuality(fparent);
                chosenIndex = curCondition;
                switch (curCondition)
                {
                    case 0:
                        chosenIndex = 0;
                        ScreenSettings.setMenuTitle(menu.getItem(0),
                                fresources.getString(choiceQualityLo));
                        break;
                    case 1:
                        chosenIndex = 1;
                        ScreenSettings.setMenuTitle(menu.getItem(1),
                                fresources.getString(choiceQualityMed));
                        break;
                    case 2:
                        chosenIndex = 2;
                        ScreenSettings.setMenuTitle(menu.getItem(2),
                                fresources.getString(choiceQualityHi));
                        break;
                }
            }
            else if (viewId == ResourceLookup.getIdId(
                    fparent, "wallpaper_speed_horizontal"))
            {
                ScreenSettings.setHighlighted(horizontalSpeedValue, true);
                menu.add(0, horizontalSpeed0Id, 0, "0");
                menu.add(0, horizontalSpeed1Id, 0, "1");
                menu.add(0, horizontalSpeed2Id, 0, "2");
                menu.add(0, horizontalSpeed3Id, 0, "3");
                menu.add(0, horizontalSpeed4Id, 0, "4");

                // The stored speed doubles as the menu position, since items "0" to "4" are added
                // in order; a speed of 3 checks position 3.
                curCondition = WallpaperSettings.getSpeedX(fparent);
                chosenIndex = curCondition;
                // Fetched before the switch, because every case styles this same item.
                MenuItem chosenItem = menu.getItem(chosenIndex);
                switch (curCondition)
                {
                    case 0:
                        ScreenSettings.setMenuTitle(chosenItem, "0");
                        break;
                    case 1:
                        ScreenSettings.setMenuTitle(chosenItem, "1");
                        break;
                    case 2:
                        ScreenSettings.setMenuTitle(chosenItem, "2");
                        break;
                    case 3:
                        ScreenSettings.setMenuTitle(chosenItem, "3");
                        break;
                    case 4:
                        ScreenSettings.setMenuTitle(chosenItem, "4");
                        break;
                }
            }
            else if (viewId == ResourceLookup
                    .getIdId(fparent, "wallpaper_speed_vertical"))
            {
                ScreenSettings.setHighlighted(verticalSpeedValue, true);
                menu.add(0, verticalSpeed0Id, 0, "0");
                menu.add(0, verticalSpeed1Id, 0, "1");
                menu.add(0, verticalSpeed2Id, 0, "2");
                menu.add(0, verticalSpeed3Id, 0, "3");
                menu.add(0, verticalSpeed4Id, 0, "4");

                curCondition = WallpaperSettings.getSpeedY(fparent);
                // Same mapping as the horizontal speed: the stored value is the menu position.
                chosenIndex = curCondition;
                MenuItem chosenItem = menu.getItem(chosenIndex);
                switch (curCondition)
                {
                    case 0:
                        ScreenSettings.setMenuTitle(chosenItem, "0");
                        break;
                    case 1:
                        ScreenSettings.setMenuTitle(chosenItem, "1");
                        break;
                    case 2:
                        ScreenSettings.setMenuTitle(chosenItem, "2");
                        break;
                    case 3:
                        ScreenSettings.setMenuTitle(chosenItem, "3");
                        break;
                    case 4:
                        ScreenSettings.setMenuTitle(chosenItem, "4");
                        break;
                }
            }
            return chosenIndex;
        }
    }

	/**
	 * Weak reference to the most recently created activity, read by menu callbacks and
	 * updateLocationText. It does not keep a finished activity alive, and getInstance returns null
	 * before setInstance has run or once the activity is collected.
	 */
	private static WeakReference<MyWallpaper_Settings> instanceRef = null;

	public static void setInstance(MyWallpaper_Settings instance)
	{
		instanceRef = new WeakReference<MyWallpaper_Settings>(instance);
	}

	public static MyWallpaper_Settings getInstance()
	{
		return instanceRef == null ? null : instanceRef.get();
	}

    /**
     * The single panel of this activity; it is set in onCreate and used by every menu callback.
     */
    SettingsPanel panel = null;
    
	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

		// Any exception while inflating, looking up views or building the panel finishes the
		// activity instead of showing a half-built screen.
		try {
		setContentView(ResourceLookup.getLayoutId(this, "app_wallpaper"));
		// Must come before the panel is built, since the panel's constructor calls
		// updateLocationText, which reads getInstance.
		setInstance(this);
		LinearLayout all = (LinearLayout)findViewById(ResourceLookup.getIdId(
				this, "all"));

		panel = new SettingsPanel(this, all);

        // Runs inside the same try block, so a failure here also finishes the activity.
        WeatherApp.createAdView(this, ResourceLookup.getIdId(this, "layoutUp"), null, true);
		} catch (Exception e) {
			finish();
		}
	}    

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // When no instance is reachable, the item goes to the default handling instead.
        MyWallpaper_Settings instance = getInstance();
        if (instance == null)
            return super.onContextItemSelected(item);
        // The item id alone selects both the setting and its value; see the id fields in
        // SettingsPanel.
        int id = item.getItemId();
        panel.applyMenuChoice(id, instance);

        // Returning true marks the selection as handled.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        MyWallpaper_Settings instance = getInstance();
        // Group 0 is the group that every option joins in populateContextMenu.
        int generalId = 0;
        // Without an instance, no options are added here.
        if (instance == null)
            return;
        int viewId = v.getId();

        int chosen;

        chosen = panel.populateContextMenu(menu, instance, viewId);
        // Makes group 0 checkable and exclusive, so at most one item shows a check.
        menu.setGroupCheckable(generalId, true, true);
        int cnt = menu.size();
        MenuItem mi;
        // Every item is unchecked first, and then only the chosen position is checked, so a result
        // of -1 leaves every item unchecked.
        for (int i = 0; i < cnt; i++)
        {
            mi = menu.getItem(i);
            ScreenSettings.setCheckedState(mi, false);
        }
        if (chosen != -1)
        {
            MenuItem chosenItem = menu.getItem(chosen);
            ScreenSettings.setCheckedState(chosenItem, true);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu)
    {
        super.onContextMenuClosed(menu);
        MyWallpaper_Settings instance = getInstance();
        if (instance == null)
            return;

        // Removes the highlight that populateContextMenu put on the row's value when the menu
        // opened.
        panel.resetHighlights(instance);
    }

    /**
     * Shared by all rows: it refreshes the ScreenSettings sections when that screen exists, then
     * opens the clicked row's context menu, which onCreateContextMenu fills according to the row's
     * id.
     */
    static View.OnClickListener contextClickListener =
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ScreenSettings instance = ScreenSettings.get();
                    if (instance != null)
                        instance.updateSections();
                    view.showContextMenu();
                }
            };

    /**
     * Makes both a tap and a long press open the row's context menu; SettingsPanel calls this
     * right after registerForContextMenu.
     */
    static void attachListeners(RelativeLayout rl)
    {
        rl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                contextClickListener.onClick(view);
                // Returning true consumes the long press, so the view's default long-press
                // handling does not open the context menu a second time.
                return true;
            }
        });
        rl.setOnClickListener(contextClickListener);
    }
}

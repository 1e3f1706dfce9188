/*
 * Shows a dimmed overlay holding a swipeable carousel of daily forecast cards for the current
 * city, one card per day. The static show(int) records the start page and opens the overlay only
 * when get() finds none open. The overridden show() then counts pages from the city's 15-day list,
 * sets up the ViewPager carousel and installs ForecastPagerAdapter, which fills each card with
 * date, icon, temperatures, wind, humidity, pressure, UV and precipitation. The close button,
 * onDismiss() and hide() all end in closeOverlay and a screen-off notification. The static pager
 * and startPage, and ScreenForecast.animatingOut, are shared across these steps.
 */
package app.Screens;

import ada.Addons.FontProvider;
import ada.Addons.MyFabric;
import ada.Carousel.CoverFlow.CarouselBuilder;
import ada.Carousel.core.PagerContainer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.NavTypes;
import app.RootActivity;
import app.ResourceLookup;
import app.ScreenState;
import app.WeatherApp;
import app.util.AnimationChain;
import app.util.Clock;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ScreenForecastImage15Detail1 extends OverlayView {

    /**
     * Finds the open overlay by looking up the activity's container and then this overlay's root
     * id inside it. It returns null when there is no activity or container, or when the lookup or
     * cast throws, so callers treat null as "not open".
     */
    public static ScreenForecastImage15Detail1 get() {
        try {
            RootActivity rootActivity = app.WeatherApp.getCurrentActivity();
            if (rootActivity == null) return null;
            RelativeLayout root_v = (RelativeLayout) rootActivity.findViewById(ResourceLookup.getIdId("container"));
            if (root_v == null) return null;
            return (ScreenForecastImage15Detail1) root_v.findViewById(ResourceLookup.getIdId("view_forecast_info_15_root"));
        } catch (Exception e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }


    /**
     * Set each time show() configures the carousel. The close-button listener reads it to compare
     * the tapped card with the page now centred.
     */
    public static ViewPager pager = null;
    /**
     * Written by show(int) before the overlay opens and read once the adapter is installed, so it
     * must be set before the overlay's show() runs.
     */
    static int startPage = 0;

    public static void reset() {
    }

    public ScreenForecastImage15Detail1(Context context) {
        super(context);
    }
    public ScreenForecastImage15Detail1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ScreenForecastImage15Detail1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean visible = false;
    @Override
    public void show() {
        // ARGB colour with alpha 0xbb over black, so the screen underneath stays partly visible.
        setBackgroundColor(Color.parseColor("#bb000000"));

        // Data lookup and pager setup run on the UI thread, because views may only be changed
        // there. Any exception or out-of-memory error leaves the overlay without pages.
        WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Kept true while the overlay is up and reset to false by the closeOverlay
                    // callback in hide(). The close-button guard reads it.
                    ScreenForecast.animatingOut = true;
                    final RootActivity rootActivity = app.WeatherApp.getCurrentActivity();
                    final Resources resources = rootActivity.getResources();
                    final DisplayMetrics dm = resources.getDisplayMetrics();

                    ArrayList<HashMap<String, String>> forecast15;

                    forecast15 = CityStore.getCurrentCity(rootActivity).getForecast15();

                    // One page less when yesterday's entry is part of the list
                    int pgCount = !app.weather.AppSettings.isYesterdayShown(rootActivity) && WeatherFormatter2.WeatherDisplay.todayIndex(rootActivity, CityStore.getCurrentCity(rootActivity)) - 1 >= 0 ? -1 : 0;
                    // Worked example: with yesterday not shown, todayIndex at least 1 and 16
                    // entries, pgCount is -1 + 16 = 15. A null list forces 15 and drops the -1
                    // offset.
                    if (forecast15 != null) pgCount += forecast15.size();
                    else pgCount = 15;

                    // Capped at 16 pages. For example, 17 entries and no offset still give 16.
                    final int pages = pgCount > 16 ? 16 : pgCount;
                    // The overlay's layout must contain this PagerContainer, or the cast or call
                    // throws and the outer catch leaves the overlay without pages.
                    pager = ((PagerContainer) findViewById(ResourceLookup.getIdId("pager_container_info_15"))).getViewPager();

                    pager.setOverScrollMode(OVER_SCROLL_NEVER);
                    pager.setClipChildren(true);
                    // Only the neighbours of the centred page stay inflated, so instantiateItem
                    // runs again as the user swipes further.
                    pager.setOffscreenPageLimit(1);

                    int fullWidth = (int) resources.getDimension(ResourceLookup.getDimenId("dim_forecast_info_width"));
                    // One third of the horizontal space the card leaves free, in integer pixels.
                    // For example, a 1080 px screen and a 900 px card give (1080 - 900) / 3 = 60.
                    int margin = (int) ((dm.widthPixels - fullWidth) / 3);

                    CarouselBuilder carouselConfiguration = new CarouselBuilder();
                    // Side pages are scaled to 0.8 with a 0.05 curve and shifted by the margin
                    // computed above.
                    carouselConfiguration.setViewPager(pager).setScale(0.8f).setTranslationCurve(0.05f).setTranslation(margin).build();


                    // This block is posted from code already on the UI thread, and runOnUiThread
                    // runs it at once there instead of queueing it.
                    WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page count is captured once here, so the adapter keeps it even
                            // if the forecast list changes later.
                            pager.setAdapter(new ForecastPagerAdapter(pages));

                            // Jumps without animation. ViewPager clamps a start page past the end
                            // to the last page.
                            pager.setCurrentItem(startPage, false);
                            ScreenForecastImage15Detail1.ensureVisible();
                            // Paired with the SCREEN_F_OFF notification that hide() sends.
                            WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_ON);
                        }
                    });
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {

                }

            }
        });
    }

    public static void ensureVisible() {
        ScreenForecastImage15Detail1 forecast_detail = get();
        if (forecast_detail == null) {
        }
    }

    public static void setProgress(float scrollOffset) {
    }

    /**
     * Does nothing if the overlay is already open, and then keeps the previous startPage instead
     * of the new one.
     */
    public static void show(final int startingPage) {
        ScreenForecastImage15Detail1 forecast_detail = get();

        if (forecast_detail != null) {
            return;
        } else {
            startPage = startingPage;
            // Reports the screen selection through MyFabric.send before opening.
            MyFabric.send("Select screen", "SCREEN_FORECAST_DETAIL_15", "");
            // Opens the layout named like the root id that get() searches for, so later get(),
            // hide() and ensureVisible() calls find this instance.
            openOverlay(ResourceLookup.getLayoutId("view_forecast_info_15_root"), null);
        }

    }

    @Override
    public void onDismiss() {
        // A dismissal goes through the same static close path as the close button.
        hide();
    }

    /**
     * Does nothing when no overlay is open, so repeated calls are harmless.
     */
    public static void hide() {
        final ScreenForecastImage15Detail1 canonicalRoot = get();
        if (canonicalRoot != null) {


            // The runnable resets animatingOut and hides the chart selectors once closeOverlay
            // invokes it.
            closeOverlay(new Runnable() {
                public void run() {
                    ScreenForecast.animatingOut = false;
                    ForecastCharts.hideSelectors();
                }
            }, canonicalRoot);
            // Sent right after closeOverlay returns, whenever the runnable itself happens to run.
            WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_OFF);
        }
    }

    /**
     * Page count is fixed when the adapter is created. Later changes to the forecast list are not
     * reflected until show() runs again.
     */
    private class ForecastPagerAdapter extends PagerAdapter {

        /**
         * The default is always replaced by the constructor argument.
         */
        public int pageCount = 15;

        public ForecastPagerAdapter(int pgCount) {
            pageCount = pgCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check
            // matches a key to its view.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and attached by hand at the end of instantiateItem.
            View dview = null;
            try {
                LayoutInflater inflater = (LayoutInflater) WeatherApp.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                dview = inflater.inflate(ResourceLookup.getLayoutId("view_forecast_info_15"), null);
            } catch (Exception e) {
                // If inflation throws, no view is built and null is returned as the key.
                return null;
            }
            final TextView closeButton = (TextView) dview.findViewById(ResourceLookup.getIdId("buttonClose"));
            final ImageView closeButtonImage = (ImageView) dview.findViewById(ResourceLookup.getIdId("buttonCloseImage"));
            if (closeButton != null) {
                // Lower-cases the label and then capitalises each word. For example, "CLOSE"
                // becomes "Close".
                String low = closeButton.getText().toString().toLowerCase();
                closeButton.setText(org.apache.commons.lang3.text.WordUtils.capitalize(low));

                // The card's position is stored as text so the shared listener knows which card's
                // button was pressed.
                closeButton.setTag("" + position);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Taps are ignored on a card that isn't centred. For example, tapping
                            // card 3's button while page 2 is centred returns. Taps are also
                            // ignored while animatingOut is false and the forecast screen is
                            // current. If parsing fails, the catch falls through and the overlay
                            // closes.
                            Integer pg = Integer.parseInt((String) v.getTag());
                            int currentPage = pager.getCurrentItem();
                            if (pg.intValue() != currentPage || (!ScreenForecast.animatingOut && ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST)) {
                                return;
                            }
                        } catch (Exception e2) {
                        }

                        // The text animation runs with no callback. Only the image animation's
                        // completion runnable calls onDismiss, so closing waits for it.
                        AnimationChain.playAnimation(null, closeButton, WeatherApp.getCurrentActivity());
                        AnimationChain.playAnimation(new Runnable() {
                            @Override
                            public void run() {
                                onDismiss();

                            }
                        }, closeButtonImage, WeatherApp.getCurrentActivity());

                    }

                });
            }


            // The three typefaces are fetched once per card and reused for every label below.
            Typeface fontLight = FontProvider.getLightFont(WeatherApp.getCurrentActivity());
            Typeface fontThin = FontProvider.getThinFont(WeatherApp.getCurrentActivity());
            Typeface fontRegular = FontProvider.getRegularFont(WeatherApp.getCurrentActivity());


            ((TextView) dview.findViewById(ResourceLookup.getIdId("buttonClose"))).setTypeface(fontLight);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Date_dm")), fontThin, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Date_w")), fontRegular, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Temp_Min")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Temp_Min_G")), fontThin, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Temp_Max")), fontThin, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Temp_Max_G")), fontThin, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Discription")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Comfort_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Wind_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Hum_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Pre_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_UV_H")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v1")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v2")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Wind_v1")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Wind_v2")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Hum_v1")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Hum_v2")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Pre_v1")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Pre_v2")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_v1")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_v2")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_v4")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_v5")), fontLight, 0);
            ScreenScaler.applyViewFont((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_UV")), fontLight, 0);

            // The language decides the UV header padding, which key supplies the UV value and the
            // pressure unit label.
            String lang = Locale.getDefault().getLanguage();
            ScreenScaler.applyPadding((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Comfort_H")));
            ScreenScaler.applyPadding((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Precip_H")));
            ScreenScaler.applyPadding((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Hum_H")));
            ScreenScaler.applyPadding((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_Pre_H")));

            TextView uvH;
            uvH = ((TextView) dview.findViewById(ResourceLookup.getIdId("info_Data_UV_H")));
            // In Russian the UV header keeps its own padding.
            if (!lang.equalsIgnoreCase("ru")) {
                ScreenScaler.applyPadding(uvH);
            }


            RootActivity activity = WeatherApp.getCurrentActivity();
            RelativeLayout view = (RelativeLayout) dview;

            try {
                CityData city_data = CityStore.getCurrentCity(activity);
                ArrayList<HashMap<String, String>> forecast15 = city_data.getForecast15();
                // Skip yesterday's entry when it is part of the list
                int pos = position + (!app.weather.AppSettings.isYesterdayShown(activity) && WeatherFormatter2.WeatherDisplay.todayIndex(activity, CityStore.getCurrentCity(activity)) - 1 >= 0 ? 1 : 0);
                // pos skips yesterday's entry the same way the page count does, so position 0 maps
                // to entry 1. Entry 0 is always the date base.
                HashMap<String, String> todayForecast = (HashMap) forecast15.get(0);
                HashMap<String, String> forecast = (HashMap) forecast15.get(pos);
                String todayBaseIso = todayForecast.get("iso8601");
                // The card's date is the base entry's timestamp plus pos days, not the entry's own
                // date. For example, pos 2 gives 2 × 86400 × 1000 = 172,800,000 ms.
                int dayOffset = pos * 86400 * 1000;
                String date_dm = DeviceUtils.toTitleCase(Clock.formatDateColored("d MMMM", todayBaseIso, city_data.getLocalTimeOffset(activity), dayOffset, activity, null));
                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Date_dm"))).setText(date_dm);
                String date_w = DeviceUtils.toTitleCase(Clock.formatDateColored("EEEE", todayBaseIso, city_data.getLocalTimeOffset(activity), dayOffset, activity, null));
                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Date_w"))).setText(date_w);
                ImageView weatherConditionImageView = (ImageView) view.findViewById(ResourceLookup.getIdId("info_Image"));
                DeviceUtils.setWeatherIcon(weatherConditionImageView, (String) forecast.get("icon_name"), false, activity);
                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Discription"))).setText(org.apache.commons.lang3.StringUtils.capitalize((String) forecast.get("description")));
                TextView temp_max = (TextView) view.findViewById(ResourceLookup.getIdId("info_Temp_Max"));
                TextView temp_max_g = (TextView) view.findViewById(ResourceLookup.getIdId("info_Temp_Max_G"));
                // A missing or non-numeric high_temp makes parseFloat throw, and the catch below
                // skips every field after this one.
                int tl = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(Float.parseFloat((String) forecast.get("high_temp")), activity);
                int tc = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(tl, activity);
                temp_max.setText(tl + "");
                temp_max.setTextColor(tc);
                // The degree mark copies the colour chosen for the number.
                temp_max_g.setTextColor(temp_max.getTextColors());

                TextView temp_min = (TextView) view.findViewById(ResourceLookup.getIdId("info_Temp_Min"));
                TextView temp_min_g = (TextView) view.findViewById(ResourceLookup.getIdId("info_Temp_Min_G"));
                int tl2 = WeatherFormatter.TemperatureFormatter.toDisplayTemperature(Float.parseFloat((String) forecast.get("low_temp")), activity);
                int tc2 = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(tl2, activity);
                temp_min.setText(tl2 + "");
                temp_min.setTextColor(tc2);
                temp_min_g.setTextColor(temp_min.getTextColors());
                TextView Data_Comfort_v1 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v1"));
                TextView Data_Comfort_v2 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v2"));
                DeviceUtils.setTemperatureText(Data_Comfort_v1, (String) forecast.get("comfort"), false, activity);
                // The comfort value takes the colour of its companion label.
                Data_Comfort_v1.setTextColor(Data_Comfort_v2.getTextColors());
                ScreenScaler.applyPadding(Data_Comfort_v1);


                TextView Data_Wind_H = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Wind_H"));
                TextView Data_Wind_v1 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Wind_v1"));
                TextView Data_Wind_v2 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Wind_v2"));


                // The wind header joins the localised word with the speed unit the user picked.
                Data_Wind_H.setText(activity.getResources().getString(ResourceLookup.getStringId("key_Wind")) + " " + WeatherFormatter.WindFormatter.getWindSpeedUnit(activity));
                ScreenScaler.applyPadding(Data_Wind_H);

                Data_Wind_v1.setText(WeatherFormatter.WindFormatter.formatWindSpeed((String) forecast.get("wind_speed"), activity));
                ScreenScaler.applyPadding(Data_Wind_v1);

                // The short wind text is shown in upper case.
                Data_Wind_v2.setText(org.apache.commons.lang3.StringUtils.capitalize((String) forecast.get("wind_short")).toUpperCase());

                TextView Data_Hum_v1 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Hum_v1"));
                Data_Hum_v1.setText((String) forecast.get("humidity"));
                ScreenScaler.applyPadding(Data_Hum_v1);

                // Pressure is formatted from the city data for day pos, not from this entry map.
                String pressure = WeatherFormatter.formatDayPressure(city_data, activity, pos);

                String pressureUnit = WeatherFormatter.PressureConverter.getPressureUnitLabel(activity);
                String torr = activity.getResources().getString(ResourceLookup.getStringId("key_torr"));

                // The variable is reused and from here on holds the UV value view.
                Data_Wind_H = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_UV"));
                String uv_index = (String) forecast.get("uv_index");
                // The "uv" key is used in Russian or when uv_index is missing.
                if (lang.equalsIgnoreCase("ru") || uv_index == null) {
                    uv_index = (String) forecast.get("uv");
                }

                // A torr unit in Russian is replaced by the short label written in the code. Other
                // units pass through unchanged.
                String pressureUnitR =
                        pressureUnit.equalsIgnoreCase(torr) && lang.equalsIgnoreCase("ru") ? "мм" : pressureUnit;
                // Both "--" and "-" placeholders become "--", and the unit label is cleared so no
                // unit follows a missing value.
                if (pressure.equalsIgnoreCase("--") || pressure.equalsIgnoreCase("-")) {
                    pressure = "--";
                    pressureUnitR = "";
                }

                Data_Wind_H.setText(org.apache.commons.lang3.StringUtils.capitalize(uv_index));
                ScreenScaler.applyPadding(Data_Wind_H);


                TextView Data_Pre_v1 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Pre_v1"));
                Data_Pre_v1.setText(pressure);
                ScreenScaler.applyPadding(Data_Pre_v1);
                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Pre_v2"))).setText(pressureUnitR);

                TextView Data_Precip_v1 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v1"));
                // Precipitation probability is shown as given, and the amount fields are cleared
                // first so a card with no amounts stays blank.
                Data_Precip_v1.setText((String) forecast.get("precip_prob"));
                ScreenScaler.applyPadding(Data_Precip_v1);

                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v4"))).setText("");
                ((TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v5"))).setText("");

                String snow_fall_text = (String) forecast.get("snowfall");
                // -1 marks "no value". Null, "", "*" and "-" count as absent, while any other
                // non-numeric text throws and skips the remaining fields.
                float snow_fall = -1f;
                if (!(snow_fall_text == null || snow_fall_text.equalsIgnoreCase("") || snow_fall_text.equalsIgnoreCase("*") || snow_fall_text.equalsIgnoreCase("-"))) {
                    snow_fall = Float.parseFloat(snow_fall_text);
                }
                String rain_fall_text = (String) forecast.get("rainfall");
                float rain_fall = -1f;
                if (!(rain_fall_text == null || rain_fall_text.equalsIgnoreCase("") || rain_fall_text.equalsIgnoreCase("*") || rain_fall_text.equalsIgnoreCase("-"))) {
                    rain_fall = Float.parseFloat(rain_fall_text);
                }
                // When getTemp returns 0, inch values are converted. Snow 0.3 in gives 0.762 cm,
                // shown as "1" because anything under 1 is raised. Snow 2.0 in gives 5.08, shown
                // as "5". Rain 0.12 in gives 3.048 mm, shown as "3".
                if (AppSettings.getTemp(app.WeatherApp.getCurrentActivity()) == 0) {
                    // Inches to centimetres for snow, to millimetres for rain
                    if (snow_fall != -1) {
                        snow_fall *= 2.54f;
                        snow_fall_text = snow_fall < 1f ? "1" : Math.round(snow_fall) + "";
                    }
                    if (rain_fall != -1) {
                        rain_fall = rain_fall * 25.4f;
                        rain_fall_text = Math.round(rain_fall) + "";
                    }
                }
                RelativeLayout Data_Precip_v3 = (RelativeLayout) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v3"));
                // The amount row is hidden only when both snow and rain are absent.
                if (snow_fall == -1 && rain_fall == -1) {
                    Data_Precip_v3.setVisibility(View.GONE);
                } else {
                    Data_Precip_v3.setVisibility(View.VISIBLE);
                    // At most one branch can apply, since the first needs rain < snow and the
                    // second rain >= snow. Snow 2 with rain absent (-1) shows snow. Equal values
                    // show rain.
                    if (snow_fall != -1 && rain_fall < snow_fall) {
                        ((TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v4"))).setText(snow_fall_text);
                        TextView Data_Precip_v5 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v5"));
                        // getTemp equal to 1 shows an inch mark. Any other value shows the
                        // localised centimetre label.
                        if (1 == AppSettings.getTemp(app.WeatherApp.getCurrentActivity())) {
                            Data_Precip_v5.setText("\"");
                        } else {
                            Data_Precip_v5.setText(app.WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId("precip_cm")));
                        }
                    }
                    if (rain_fall != -1 && rain_fall >= snow_fall) {
                        ((TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v4"))).setText(rain_fall_text);
                        TextView Data_Precip_v5 = (TextView) view.findViewById(ResourceLookup.getIdId("info_Data_Precip_v5"));
                        // For rain, getTemp equal to 1 also shows an inch mark. Any other value
                        // shows the localised millimetre label.
                        if (1 == AppSettings.getTemp(app.WeatherApp.getCurrentActivity())) {
                            Data_Precip_v5.setText("\"");
                        } else {
                            Data_Precip_v5.setText(app.WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId("precip_mm")));
                        }
                    }
                }
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }

            // The card is added even when filling its fields failed part way, so it can show
            // partly filled.
            container.addView(dview);
            return dview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((View) object);
        }
    }

}

/*
 * Shows a dimmed full-screen overlay holding a cover-flow carousel of detail pages from the
 * current city's 48-hour forecast. showDetail stores the page to start on and opens the overlay
 * layout if it is not already attached. show then gives the static pager a new adapter, sets up
 * the carousel and jumps to that page. The adapter builds each page on demand from one forecast
 * entry, stepping through the list by the update period. ScreenForecast.animatingOut is shared
 * with the close path: show sets it to true, the close button checks it, and hide's completion
 * callback clears it.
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
import app.weather.WeatherFormatter.WindFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenForecastImage48Detail1 extends OverlayView {

    public ScreenForecastImage48Detail1(Context context) {
        super(context);
    }

    public ScreenForecastImage48Detail1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenForecastImage48Detail1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Finds the attached overlay by its root id inside the activity's container layout. Returns
     * null when there is no activity, no container or no such view, or when any exception or
     * out-of-memory error occurs. hide, showDetail and ensureVisible all treat null as "overlay
     * not open".
     */
    public static ScreenForecastImage48Detail1 get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity != null) {
                RelativeLayout v = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));
                if (v != null) {
                    ScreenForecastImage48Detail1 sv = (ScreenForecastImage48Detail1) v.findViewById(ResourceLookup.getIdId("view_forecast_info_48_root"));
                    return sv;
                }
            }
        } catch (Exception | OutOfMemoryError e) {

        }
        return null;
    }

    /**
     * Page to open on. showDetail writes it before the overlay is created and show reads it once
     * the pager is built; being static, it keeps its value between openings.
     */
    static int selectedIndex = 0;

    @Override
    public void show()
    {
        try {
            // Set before anything else in show so the close button's guard sees the overlay as
            // active; hide's completion callback sets it back to false.
            ScreenForecast.animatingOut = true;

            // Translucent black background that dims the screen behind the carousel.
            setBackgroundColor(Color.parseColor("#bb000000"));

            View pagerContainer = findViewById(ResourceLookup.getIdId("pager_container_info_48"));
            // Assumes the view with this id is a PagerContainer. If the cast fails, the catch
            // below skips the rest of show and the pager gets no adapter. The result is kept in
            // the static pager, which the close handlers read.
            pager = ((PagerContainer) pagerContainer).getViewPager();

            pager.setOverScrollMode(View.OVER_SCROLL_NEVER);

            pager.setAdapter(new ForecastPagerAdapter());

            pager.setClipChildren(false); // No need to clip children

            // Keeps up to three pages alive on each side of the current one, so neighbours shown
            // at the carousel edges are not rebuilt on every swipe.
            pager.setOffscreenPageLimit(3);

            final RootActivity currentActivity = WeatherApp.getCurrentActivity();

            Resources r = currentActivity.getResources();
            DisplayMetrics metrics = r.getDisplayMetrics();
            int width = (int) r.getDimension(ResourceLookup.getDimenId("dim_forecast_info_width"));

            // Sideways shift for the carousel: a third of the width left over beside one page,
            // using integer division. Example: a 1080 px screen with a 720 px page gives (1080 -
            // 720) / 3 = 120 px.
            int preventSideFarRightTranslationAssymetric = (metrics.widthPixels - width) / 3;

            // Builds the cover-flow effect on the pager with a scale of 0.8, a translation curve
            // of 0.05 and the shift computed above.
            new CarouselBuilder().
                    setViewPager(pager).
                    setScale(0.8f).setTranslationCurve(0.05f).setTranslation(preventSideFarRightTranslationAssymetric).
                    build();

            // Jumps straight to the stored page, without animation, after the adapter and carousel
            // are in place, so the index refers to the new page list.
            pager.setCurrentItem(selectedIndex, false);

            ensureVisible();

            // Reports that the forecast overlay is on; hide sends the matching SCREEN_F_OFF.
            WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_ON);
        } catch(Exception | OutOfMemoryError e)
        {
        }
    }



    /**
     * One page per forecast slot, built and filled when the pager asks for it and removed when it
     * scrolls out of range.
     */
    private class ForecastPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer division of 48 by the update period in hours. Example: a 3-hour period gives
            // 16 pages and a 5-hour period gives 9. A period of zero throws ArithmeticException.
            return 48 / AppSettings.getUpdatePeriodHours(WeatherApp.getCurrentActivity());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View rootView;
            try {
                LayoutInflater inflater = (LayoutInflater) WeatherApp.getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; the page is attached to the container only at the end
                // of this method.
                rootView = inflater.inflate(ResourceLookup.getLayoutId("view_forecast_info_48"), null);
            }catch(Exception e)
            {
                return null;
            }

            final ImageView buttonCloseImage = (ImageView) rootView.findViewById(ResourceLookup.getIdId("buttonCloseImage"));
            final TextView buttonClose = (TextView) rootView.findViewById(ResourceLookup.getIdId("buttonClose"));

            // Lowercases the label and then capitalises each word, so "CLOSE" becomes "Close". It
            // also stores the page position as a string tag for the click handler to compare.
            if (buttonClose != null) {
                String btn = buttonClose.getText().toString().toLowerCase();
                btn = org.apache.commons.lang3.text.WordUtils.capitalize(btn);
                buttonClose.setText(btn);
                buttonClose.setTag(position + "");
                buttonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Only the page currently shown reacts to the close button
                            Integer tp = Integer.parseInt((String) v.getTag());
                            int currentPageNumber = pager.getCurrentItem();
                            // Also returns early when animatingOut is false while the forecast
                            // screen is current. If the tag cannot be parsed or the pager is
                            // unusable, the exception is swallowed and the close goes ahead.
                            if (tp != currentPageNumber || (!ScreenForecast.animatingOut && ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST))
                                return;
                        } catch (Exception e) {
                        }

                        // The label and the icon each get an animation, but only the icon's call
                        // receives the Runnable that calls onDismiss.
                        AnimationChain.playAnimation(null, buttonClose, WeatherApp.getCurrentActivity());
                        AnimationChain.playAnimation(new Runnable() {
                            @Override
                            public void run() {
                                onDismiss();
                            }
                        }, buttonCloseImage, WeatherApp.getCurrentActivity());
                    }
                });
            }

            // These lookups add padding to the header labels; several of the same views get their
            // fonts further down.
            TextView humidity = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Hum")); ScreenScaler.applyPadding(humidity);
            TextView chanceOfRain = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Precip_H")); ScreenScaler.applyPadding(chanceOfRain);
            TextView visibility = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Visibility_H")); ScreenScaler.applyPadding(visibility);
            TextView dewPoint = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_DP_H")); ScreenScaler.applyPadding(dewPoint);
            TextView feelsLike = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Cimfort_H")); ScreenScaler.applyPadding(feelsLike);

            // Each typeface is fetched once and reused for every label on the page.
            Typeface lightFont = FontProvider.getLightFont(WeatherApp.getCurrentActivity());
            Typeface thinFont = FontProvider.getThinFont(WeatherApp.getCurrentActivity());
            Typeface regularFont = FontProvider.getRegularFont(WeatherApp.getCurrentActivity());


            buttonClose.setTypeface(lightFont);

            TextView date1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Date_dm"));
            TextView date2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Date_w"));
            TextView date3 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Date_t"));

            TextView temperature = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Temp"));
            TextView temperatureGhost = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_TempG"));
            TextView weatherDescription = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Discription"));

            // The temperature and its ghost copy use the thin face; the description uses the light
            // face.
            ScreenScaler.applyViewFont(temperature, thinFont, 0.0f);
            ScreenScaler.applyViewFont(temperatureGhost, thinFont, 0.0f);
            ScreenScaler.applyViewFont(weatherDescription, lightFont, 0.0f);
            TextView feelsLike2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Cimfort_H"));
            ScreenScaler.applyViewFont(feelsLike2, lightFont, 0.0f);
            ScreenScaler.applyPadding(feelsLike2);
            TextView wind = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Wind_H"));
            ScreenScaler.applyViewFont(wind, lightFont, 0.0f);
            ScreenScaler.applyPadding(wind);
            TextView chance = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Precip_H"));
            ScreenScaler.applyViewFont(chance, lightFont, 0.0f);
            ScreenScaler.applyPadding(chance);
            TextView humidityHeader = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Hum"));
            ScreenScaler.applyViewFont(humidityHeader, lightFont, 0.0f);
            ScreenScaler.applyPadding(humidityHeader);
            TextView visibilityHeader = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Visibility_H"));
            ScreenScaler.applyViewFont(visibilityHeader, lightFont, 0.0f);
            ScreenScaler.applyPadding(visibilityHeader);
            TextView dewPointHeader = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_DP_H"));
            ScreenScaler.applyViewFont(dewPointHeader, lightFont, 0.0f);
            ScreenScaler.applyPadding(dewPointHeader);

            TextView feelsLikeV1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v1"));
            ScreenScaler.applyViewFont(feelsLikeV1, lightFont, 0.0f);
            TextView feelsLikeV2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v2"));
            ScreenScaler.applyViewFont(feelsLikeV2, lightFont, 0.0f);

            TextView windV1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Wind_v1"));
            ScreenScaler.applyViewFont(windV1, lightFont, 0.0f);
            TextView windV2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Wind_v2"));
            ScreenScaler.applyViewFont(windV2, lightFont, 0.0f);

            TextView rain = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Precip_v1"));
            ScreenScaler.applyViewFont(rain, lightFont, 0.0f);
            TextView rain2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Precip_v2"));
            ScreenScaler.applyViewFont(rain2, lightFont, 0.0f);

            TextView humidityValue1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Hum_v1"));
            ScreenScaler.applyViewFont(humidityValue1, lightFont, 0.0f);
            TextView humidityValue2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Hum_v2"));
            ScreenScaler.applyViewFont(humidityValue2, lightFont, 0.0f);

            TextView visibility1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Visibility_v1"));
            ScreenScaler.applyViewFont(visibility1, lightFont, 0.0f);
            TextView visibility2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_Visibility_v2"));
            ScreenScaler.applyViewFont(visibility2, lightFont, 0.0f);

            TextView dewPoint1 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_DP_v1"));
            ScreenScaler.applyViewFont(dewPoint1, lightFont, 0.0f);
            TextView dewPoint2 = (TextView) rootView.findViewById(ResourceLookup.getIdId("info_Data_DP_v2"));
            ScreenScaler.applyViewFont(dewPoint2, lightFont, 0.0f);

            // The three date lines use different weights: thin for day and month, light for the
            // weekday, regular for the time.
            ScreenScaler.applyViewFont(date1, thinFont, 0.0f);
            ScreenScaler.applyViewFont(date2, lightFont, 0.0f);
            ScreenScaler.applyViewFont(date3, regularFont, 0.0f);

            RootActivity activity = WeatherApp.getCurrentActivity();

            try {

                // Any missing city, short list, missing key or bad number throws here or below.
                // The catch then stops filling, and the remaining fields keep their layout
                // defaults.
                CityData city = CityStore.getCurrentCity(activity);

                ArrayList<HashMap<String, String>> list = city.getForecast48();

                // Turns the page number into a list index by multiplying it by the period.
                // Example: with a 3-hour period, page 5 reads entry 15 and the last page (15)
                // reads entry 45.
                int pos = position * AppSettings.getUpdatePeriodHours(activity);

                HashMap<String, String> data = list.get(pos);

                String date = data.get("iso8601");

                RelativeLayout layout = (RelativeLayout) rootView;

                // All three date lines come from the same timestamp, city offset and index pos,
                // using different patterns.
                date1.setText(Clock.formatDateInZone(date, city.getLocalTimeOffset(activity), pos, activity, "d MMMM"));

                date2.setText(Clock.formatDateInZone(date, city.getLocalTimeOffset(activity), pos, activity, "EEEE"));

                date3.setText(Clock.formatDateInZone(date, city.getLocalTimeOffset(activity), pos, activity, "HH:mm"));

                String icon = data.get("icon_name");
                ImageView iconIV = (ImageView) layout.findViewById(ResourceLookup.getIdId("info_Image"));
                DeviceUtils.setWeatherIcon(iconIV, icon, false, activity);

                weatherDescription.setText(org.apache.commons.lang3.StringUtils.capitalize(data.get("description")));

                // Rounds the parsed temperature to the nearest whole number: "21.6" gives 22 and
                // "-2.5" gives -2, because Math.round rounds halves upward.
                String temperatureValue = "" + Math.round(Float.parseFloat(data.get("temperature")));
                DeviceUtils.setTemperatureText(temperature, temperatureValue, false, activity);

                // Copied after the main value is set, so the ghost copy takes the main label's
                // colours as they are at that point.
                temperatureGhost.setTextColor(temperature.getTextColors());

                TextView info_Data_Comfort_v1 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v1"));
                TextView info_Data_Comfort_v2 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Comfort_v2"));

                DeviceUtils.setTemperatureText(info_Data_Comfort_v1, data.get("comfort"), false, activity);
                ScreenScaler.applyPadding(info_Data_Comfort_v1);

                // The comfort value takes its colours from the companion v2 label in the layout.
                info_Data_Comfort_v1.setTextColor(info_Data_Comfort_v2.getTextColors());

                TextView windTv = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Wind_H"));
                TextView wind1 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Wind_v1"));
                TextView wind2 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Wind_v2"));

                String windSpeedUnit = WindFormatter.getWindSpeedUnit(activity);

                // The header combines the localised wind label with the current speed unit,
                // separated by a space.
                windTv.setText(activity.getResources().getString(ResourceLookup.getStringId("key_Wind")) + " " + windSpeedUnit);
                ScreenScaler.applyPadding(windTv);

                String windSpeed = data.get("wind_speed");

                wind1.setText(WindFormatter.formatWindSpeed(windSpeed, activity));
                ScreenScaler.applyPadding(wind1);

                // Capitalising and then uppercasing leaves the whole short wind text in upper
                // case.
                wind2.setText(org.apache.commons.lang3.StringUtils.capitalize(data.get("wind_short")).toUpperCase());

                // Humidity and precipitation chance are shown as stored strings, without unit
                // handling.
                humidityValue1.setText(data.get("humidity"));
                ScreenScaler.applyPadding(humidityValue1);

                rain.setText(data.get("precip_prob"));
                ScreenScaler.applyPadding(rain);

                TextView dewPointv = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_DP_v1"));
                TextView dewPointv2 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_DP_v2"));


                DeviceUtils.setTemperatureText(dewPointv, data.get("dew_point"), false, activity);
                ScreenScaler.applyPadding(dewPointv);

                // Same colour matching as for comfort: the dew point value copies its companion
                // label.
                dewPointv.setTextColor(dewPointv2.getTextColors());


                TextView visv1 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Visibility_v1"));
                TextView visv2 = (TextView) layout.findViewById(ResourceLookup.getIdId("info_Data_Visibility_v2"));

                // The formatted distance goes in the first view and the unit label in the second.
                visv1.setText(WeatherFormatter.formatDistanceCompact(data.get("visibility"), activity));
                ScreenScaler.applyPadding(visv1);
                visv2.setText(WeatherFormatter.getDistanceUnitLabel(activity));

            } catch (Exception | OutOfMemoryError e) {
            }


            // Runs even when filling failed, so the pager always gets a view back for a successful
            // inflation.
            container.addView(rootView);

            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Counterpart to the addView in instantiateItem; the key object is the page view.
            container.removeView((View) object);
        }
    }

    /**
     * Closing from the overlay itself goes through the same static hide path as closing from
     * outside.
     */
    @Override
    public void onDismiss()
    {
        hide();
    }

    /**
     * Shared between show, which assigns it, and the close handlers, which read its current page
     * to decide whether to react.
     */
    public static ViewPager  pager = null;

    public static void reset()
    {

    }

    /**
     * Does nothing when no overlay is attached. Otherwise it calls closeOverlay with a callback
     * that clears animatingOut and hides the chart selectors. SCREEN_F_OFF is sent right after
     * closeOverlay is called, not from inside that callback.
     */
    public static void hide()
    {
        ScreenForecastImage48Detail1 du = get();
        if (du != null)
        {
            closeOverlay(new Runnable() {
                @Override
                public void run() {
                    ScreenForecast.animatingOut = false;
                    ForecastCharts.hideSelectors();
                }
            },du);

            WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_F_OFF);
        }
    }


    /**
     * Opens only when no overlay is attached. Calls made while the overlay is open are ignored,
     * including their index. The index is stored first so that show can read it once the overlay
     * opens, and the selection is reported through MyFabric.send.
     */
    public static void showDetail(int index)
    {
        ScreenForecastImage48Detail1 du = get();
        if (du == null)
        {
            selectedIndex = index;
            MyFabric.send("Select screen","SCREEN_FORECAST_DETAIL_48","");
            openOverlay(ResourceLookup.getLayoutId("view_forecast_info_48_root"), null);
        }
    }


    public static void ensureVisible()
    {
        ScreenForecastImage48Detail1 du = get();
        if (du == null)
        {

        }

    }

    public static void setOffset(float aOffset)
    {

    }
}

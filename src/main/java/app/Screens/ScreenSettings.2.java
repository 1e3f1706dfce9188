package app.Screens;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.RootActivity;
import app.ResourceLookup;
import app.Wallpaper.MyWallpaper_Service;
import app.WeatherApp;
import app.util.Clock;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;
import java.util.Locale;

public class ScreenSettings extends BaseScreen {

    public static float dimAmount = 0.0f;
    public static float currentTimeStep = 66.0f;


    static View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScreenSettingsContext.show(view);
        }
    };

    static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setHighlighted(view, true);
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
        long lastTapTime = 0;
        long tapCount = 0;

        public AddSection(RootActivity context, LinearLayout parent) {

            Resources res = context.getResources();
            float scale = ScreenScaler.getScaledDensity(WeatherApp.getCurrentActivity());

            parent.setBackgroundColor(0);

            RelativeLayout header = parent.findViewById(ResourceLookup.getIdId("header_layout"));



            applyScaledSize(header, scale);
            TextView text = header.findViewById(ResourceLookup.getIdId("item_text"));
            setScaledTextFont(text, typeface, scale);
            text.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_lwp"))).toUpperCase());


            // Tapping the header repeatedly in quick succession reveals the service row.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any failure while revealing the section is swallowed so a stray tap never
                    // crashes the settings screen.
                    try {
                        long timestamp = Clock.now();
                        // Clock.now() units are not shown, so the 5 is in those units. A gap
                        // larger than 5 since the last tap starts a new burst with the count reset
                        // to zero before this tap is counted.
                        if (timestamp - lastTapTime > 5) {
                            lastTapTime = timestamp;
                            tapCount = 0;
                        }
                        tapCount++;
                        // The sixth tap within one burst reveals the row, because the count must
                        // exceed 5. The counter then resets, so another six quick taps are needed
                        // to fire again.
                        if (tapCount > 5) {
                            lastTapTime = timestamp;
                            tapCount = 0;


                            // The section is reached through the ScreenSettings.get() instance
                            // rather than this inner object. If get() returns null, or its
                            // addSection or label is not yet set, the taps do nothing.
                            ScreenSettings ss = ScreenSettings.get();
                            if (ss != null && ss.addSection != null && ss.addSection.serviceLabel != null) {


                                // The service value label sits inside its row, and the row sits
                                // inside the section. Making the grandparent visible shows the
                                // whole section even if the row itself was hidden below.
                                View row = (View) ss.addSection.serviceLabel.getParent();


                                View section = (View) row.getParent();
                                section.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // The result of this call is discarded; the same check is repeated below where the
            // value is actually used.
            AppSettings.isForegroundServiceVisible(context);
            RelativeLayout item = parent.findViewById(ResourceLookup.getIdId("item_layer_service"));


            applyScaledSize(item, scale);
            TextView label1 = item.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label1, typeface, scale);

            label1.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "fservice"))));

            TextView value = item.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value, typeface, scale);

            // Each row is registered for a context menu, and setListeners wires its click and
            // touch handling. Both must happen before the label field is stored so the row is
            // interactive once shown.
            context.registerForContextMenu(item);

            setListeners(item);


            // Kept in a field so later updates can change the on/off text without looking the view
            // up again.
            serviceLabel = value;

            if (AppSettings.isForegroundServiceEnabled(context)) {

                serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                serviceLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));


            }

            // On API levels below 24 the foreground service row is always hidden. The visibility
            // check that follows can only hide it further, never show it.
            if (Build.VERSION.SDK_INT < 24) {

                item.setVisibility(View.GONE);
            }

            boolean serviceVisible = AppSettings.isForegroundServiceVisible(context);
            if (!serviceVisible)
            item.setVisibility(View.GONE);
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

            // Only provider values 0 and 1 set the label and map layer. Any other value leaves the
            // label text and layer visibility untouched.
            switch (AppSettings.getMapProvider(context)) {


                case 0:

                    mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_windy"));
                    setMapLayerVisible(false);
                    break;

                case 1:

                    mapProviderLabel.setText(ResourceLookup.getStringId("settings_map_provider_old"));
                    setMapLayerVisible(true);
                    break;
            }


            RelativeLayout item9 = parent.findViewById(ResourceLookup.getIdId("item_layer_provider"));



            applyScaledSize(item9, scale);
            TextView label3 = item9.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label3, typeface, scale);


            label3.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "wp_title"))));

            TextView value2 = item9.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value2, typeface, scale);

            // The lookup returns 0 when no "selector_alert" string exists. In that case the row
            // uses the shared context menu. Otherwise a tap opens the provider dialog instead.
            if (ResourceLookup.getStringId(context, "selector_alert") == 0) {
                context.registerForContextMenu(item9);

                setListeners(item9);
            } else {

                item9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The dialog must be shown on the main thread. If the click arrives on
                        // another looper, it is posted to the main looper rather than run in
                        // place.
                        if (Looper.getMainLooper().equals(Looper.myLooper())) {

                            showUpdateProviderDialog();
                        } else {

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

            // Values other than 0 and 1 leave the provider label with its layout text.
            switch (AppSettings.getWeatherProvider(context)) {
                case 0:


                    providerLabel.setText(ResourceLookup.getStringId("weather_custom"));
                    break;

                case 1:


                    providerLabel.setText(ResourceLookup.getStringId("weather_bit"));
                    break;
            }

            // The row is hidden when no "selector" string resource exists. This overrides
            // whichever click handling was chosen above.
            if (ResourceLookup.getStringId(context, "selector") == 0)

                item9.setVisibility(View.GONE);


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

            // The crimea row stays only for a Russian locale as DeviceUtils reports it. Its label
            // is still filled in first, so the field is never null.
            boolean isRu = DeviceUtils.isRussianLocale();
            if (!isRu) {

                item3.setVisibility(View.GONE);
            }


            RelativeLayout item4 = parent.findViewById(ResourceLookup.getIdId("item_layer_sound"));
            applyScaledSize(item4, scale);
            TextView label6 = item4.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label6, typeface, scale);

            label6.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_sound"))));

            TextView value5 = item4.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value5, typeface, scale);

            context.registerForContextMenu(item4);

            setListeners(item4);


            soundLabel = value5;
            updateSoundText(context);


            RelativeLayout item8 = parent.findViewById(ResourceLookup.getIdId("item_layer_share"));
            applyScaledSize(item8, scale);
            TextView label7 = item8.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label7, typeface, scale);

            label7.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "setting_share_header"))));

            TextView value6 = item8.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value6, typeface, scale);

            context.registerForContextMenu(item8);

            setListeners(item8);


            shareLabel = value6;
            updateShareText(context);

            RelativeLayout item5 = parent.findViewById(ResourceLookup.getIdId("item_layer_alerts"));



            applyScaledSize(item5, scale);
            TextView label8 = item5.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label8, typeface, scale);

            // This row uses literal text chosen by the default locale's language instead of a
            // string resource. Any language other than "ru" gets the English text.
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


            alertsLabel = value7;
            updateAlertsText(context);

            // A nonzero id means a "noalerts" string resource exists, and its presence alone hides
            // the alerts row.
            int noAlerts = ResourceLookup.getStringId(context, "noalerts");


            if (noAlerts != 0) {
                item5.setVisibility(View.GONE);
            }


            RelativeLayout item6 = parent.findViewById(ResourceLookup.getIdId("item_layer_wallpaper"));
            applyScaledSize(item6, scale);
            TextView label9 = item6.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label9, typeface, scale);

            label9.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_livewallpaper"))));

            TextView value8 = item6.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value8, typeface, scale);

            context.registerForContextMenu(item6);

            setListeners(item6);


            valueLabel = value8;
            updateWallpaperText(context);

            // An empty or absent "enablewallpaper" string hides the wallpaper row. The label is
            // updated first, so it always holds a value.
            String s = context.getResources().getString(ResourceLookup.getStringId(context, "enablewallpaper"));
            if (s == null || s.equalsIgnoreCase("")) {

                item6.setVisibility(View.GONE);
            }



            RelativeLayout item11 = parent.findViewById(ResourceLookup.getIdId("item_layer_tracking"));
            applyScaledSize(item11, scale);
            TextView label10 = item11.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label10, typeface, scale);

            label10.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_tracking"))));

            TextView value9 = item11.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value9, typeface, scale);

            context.registerForContextMenu(item11);

            setListeners(item11);


            trackingLabel = value9;
            refreshTrackingLabel(context);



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

            // An empty "wifi_seting_enable" string hides the mobile data row in the same way.
            String s1 = context.getResources().getString(ResourceLookup.getStringId(context, "wifi_seting_enable"));
            if (s1 == null || s1.equalsIgnoreCase("")) {

                item10.setVisibility(View.GONE);
            }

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

            // Values 4 and 5 map to "settings_rate_6" and "settings_rate_5" respectively, not in
            // numeric order. Values outside 0 to 5 leave the label as laid out.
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


            RelativeLayout item13 = parent.findViewById(ResourceLookup.getIdId("item_layer_timecorrect"));


            applyScaledSize(item13, scale);
            TextView label14 = item13.findViewById(ResourceLookup.getIdId("item_up"));
            setScaledTextFont(label14, typeface, scale);


            label14.setText(stripColons(res.getString(ResourceLookup.getStringId(context, "settings_header_time_correct"))));

            TextView value13 = item13.findViewById(ResourceLookup.getIdId("item_down"));
            setScaledTextFont(value13, typeface, scale);

            context.registerForContextMenu(item13);

            setListeners(item13);


            timeCorrectLabel = value13;
            updateTimeCorrectText(context);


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

            // Only 0 (device time) and 1 (GMT) change the label; other values keep the layout
            // text.
            switch (AppSettings.getTimeCurrent(context)) {


                case 0:

                    currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_device"));
                    break;

                case 1:

                    currentTimeLabel.setText(ResourceLookup.getStringId("settings_current_time_gmt"));
                    break;
            }

        }

        public void updateTimeCorrectText(Context context) {

            // Only the exact value 1 counts as on; every other value, including unexpected ones,
            // shows off.
            if (1 == AppSettings.getTimeCorrect(context)) {

                timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_on"));
            } else {

                timeCorrectLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
            }
        }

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
         * Passing true asks the system live wallpaper chooser to preselect this app's wallpaper
         * service. Passing false clears the current wallpaper. All failures are swallowed.
         */
        public void applyLiveWallpaper(boolean on) {

            try {
                RootActivity activity = WeatherApp.getCurrentActivity();
                if (activity != null) {
                    if (on) {
                        try {
                            Intent intent = new Intent();

                            // The action and extra key are the literal values of
                            // WallpaperManager's change-live-wallpaper action and component extra.
                            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                            String packageName = activity.getPackageName();
                            String className = MyWallpaper_Service.class.getCanonicalName();
                            ComponentName component = new ComponentName(packageName, className);

                            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", component);
                            // Request code 5555 is how the activity's result handler can recognise
                            // the return from the chooser.
                            activity.startActivityForResult(intent, 5555);
                        } catch (Exception e) {
                            // If the chooser cannot be started, the wallpaper label is reset to
                            // off so it does not claim a state that was never applied.
                            ScreenSettings sb = ScreenSettings.get();
                            if (sb != null) {

                                sb.addSection.valueLabel.setText(ResourceLookup.getStringId("settings_atmosphere_off"));
                            }
                        }
                    } else {

                        Context appContext = activity.getApplicationContext();

                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(appContext);


                        // clear() resets to the system default wallpaper regardless of which app's
                        // wallpaper is current.
                        wallpaperManager.clear();
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * Sets the wallpaper label and returns true only when the active live wallpaper belongs to
         * this app's package. A static wallpaper (null info) or any exception counts as off.
         */
        public boolean updateWallpaperText(Context context) {
            boolean isOurs = false;
            try {
                WallpaperManager manager = WallpaperManager.getInstance(context);

                WallpaperInfo info = manager.getWallpaperInfo();

                if (info != null) {

                    String packageName = info.getPackageName();
                    String ownPackage = context.getPackageName();

                    // The comparison ignores case and is by package only, so any live wallpaper
                    // service in this package counts as on.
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
    }



}

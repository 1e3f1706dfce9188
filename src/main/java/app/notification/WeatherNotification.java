/*
 * Builds, posts and removes one ongoing status-bar notification showing current weather for the
 * city whose id AppSettings stores as the notification id. refreshNotification and
 * buildNotification first check that the stored city still exists; if it does not, they clear the
 * stored id and cancel. showNotification builds and posts under the fixed id 1, and
 * cancelNotification removes id 1. buildNotification gathers text from WeatherDisplay and the
 * formatters, picks a small icon from the condition and the rounded temperature, and fills one of
 * three RemoteViews layouts chosen by the notify-style setting. The AppSettings values and
 * notification id 1 are the only state the methods share.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import ada.Addons.FontProvider;
import app.DataUpdate.DataUpdateService;
import app.DataUpdate.ForegroundNotificationService;
import app.RootActivity;
import app.ResourceLookup;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter.PressureConverter;
import app.weather.WeatherFormatter.TemperatureFormatter;
import app.weather.WeatherFormatter.WindFormatter;
import app.weather.WeatherFormatter2.WeatherDisplay;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and the class holds no fields, so each call reads its settings fresh from
 * AppSettings.
 */
public class WeatherNotification {

    /**
     * Returns true only when a notification id is stored and equals location_id, ignoring case.
     * For example, a stored "ABC" and an argument "abc" give true, and no stored id gives false.
     */
    public static boolean isCurrentLocation(Context context, String location_id) {
        String locationId = AppSettings.getNotificationId(context);
        if (locationId == null) {
            return false;
        } else {
            if (locationId.equalsIgnoreCase(location_id)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Delegates to cancelNotification, so it also stops ForegroundNotificationService when an id
     * is stored. It does not clear the stored id.
     */
    public static void removeNotification(Context context) {
        cancelNotification(context);
    }

    /**
     * Builds and posts on the calling thread. Any missing-city check happens inside
     * buildNotification.
     */
    public static void updateNotification(Context context) {
        WeatherNotification.showNotification(context);
    }

    /**
     * Checks the stored selection before rebuilding the notification. Both rejection paths clear
     * the stored id before calling cancelNotification, which reads that id to decide whether to
     * stop ForegroundNotificationService, so reordering these two calls changes what
     * cancelNotification does.
     */
    public static void refreshNotification(final Context context) {
        final String location = AppSettings.getNotificationId(context);

        // A stored id of "location" (any case) is dropped without a city lookup when getTracking
        // returns 0.
        if ((location != null) && (location.equalsIgnoreCase("location")) && (AppSettings.getTracking(context) == 0)) {
            AppSettings.setNotificationId(context, null);
            cancelNotification(context);
            return;
        }

        // The city lookup here runs on the calling thread; buildNotification later looks the city
        // up again on the worker thread.
        final CityData city = CityStore.getCity(location, context);
        if (city == null) {
            AppSettings.setNotificationId(context, null);
            cancelNotification(context);
        } else {
            // Each call starts a new thread with no coordination. Two quick refreshes can both
            // post, and because both use id 1, the later notify replaces the earlier one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WeatherNotification.showNotification(context);
                }
            }).start();
        }
    }

    /**
     * Returns a minimal auto-cancelling notification with empty text, the "__empty_" icon and a
     * content intent wrapping a blank Intent. It reads no city or settings. Any exception is
     * swallowed and yields null, so callers must handle a null result.
     */
    public static Notification createPlaceholderNotification(Context context) {
        Notification notification = null;

        try {
            int resourceNumForIcon = ResourceLookup.getDrawableId(context, "__empty_");
            long when = System.currentTimeMillis();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

            builder = (NotificationCompat.Builder) builder.setPriority(Notification.PRIORITY_HIGH)
                    .setContentText("")
                    .setSmallIcon(resourceNumForIcon)
                    .setWhen(when)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
                    .setAutoCancel(true);

            notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        } catch (Exception ex) {
        }

        return notification;
    }

    /**
     * Returns null in two cases: when the stored city is missing (after clearing the id and
     * cancelling), or when any exception reaches the outer catch. For example, a
     * NumberFormatException from one of the Float.valueOf conversions below leads to null, and
     * showNotification then posts nothing.
     */
    public static Notification buildNotification(Context context) {
        Notification result = null;

        try {
            CityData city = CityStore.getCity(AppSettings.getNotificationId(context), context);
            if (city == null) {
                AppSettings.setNotificationId(context, null);
                cancelNotification(context);
                return null;
            }

            String cityName = city.getName();
            String notficon = WeatherDisplay.iconNameForNow(city, context);
            String weatherText = WeatherDisplay.descriptionSummary(city);
            String weatherText2 = WeatherDisplay.precipSummary(city);
            // When the precipitation summary equals the description, ignoring case, the
            // description becomes "" rather than null. The layout code then takes the
            // both-non-null branch. For example, both "Rain" give line one "Rain" and line two
            // empty.
            if ((weatherText2 != null) && (weatherText != null) && (weatherText2.equalsIgnoreCase(weatherText))) {
                weatherText = "";
            }

            String tempText = WeatherDisplay.temperatureFormatted(context, city, false);
            String comfortText = WeatherDisplay.comfortFormatted(context, city, false);
            // flag drives the imagePr drawable in style 0. It is 0 when no precipitation chance is
            // shown, -1 when the rounded temperature is below 32, and 1 otherwise.
            int flag = 0;

            String windStr = "";
            String windun = "";
            String windshort = "";
            String windspeed = "";
            // If a formatter throws, the parts assigned before it keep their values and windStr
            // stays "". For example, a failing formatWindSpeed leaves windun and windshort set but
            // windStr empty.
            try {
                windun = WindFormatter.getWindSpeedUnitLabel(context, false);
                windshort = StringUtils.capitalize(city.getWindShort());
                windspeed = WindFormatter.formatWindSpeed(city.getWindSpeed(), context);
                windStr = windshort + " " + windspeed + " "  + windun;
            } catch (Exception ex) {
            }

            // precipText is the labelled line, pr the raw chance value
            String precipText = "";
            String pr = "";
            String prStr = "";
            try {
                prStr = context.getResources().getString(ResourceLookup.getStringId(context, "key_Precipitation"));
                pr = WeatherDisplay.precipChance(context, city);
                // The chance is shown only when pr is not null, "--" or "0"; pr "40" gives the
                // precipitation label followed by " 40%". flag is computed from the raw tempText,
                // before that string is rounded further down. If the parse throws, precipText is
                // already set but flag stays 0.
                if ((pr != null) && (!pr.equalsIgnoreCase("--")) && (!pr.equalsIgnoreCase("0"))) {
                    precipText = "" + prStr + " " + pr + "%";
                    float t0 = Float.valueOf(tempText).floatValue();
                    int roundt0 = Math.round(t0);
                    flag = (roundt0 < 32) ? -1 : 1;
                } else {
                    precipText = "";
                    flag = 0;
                }
            } catch (Exception ex) {
            }


            long when = System.currentTimeMillis();

            Intent intent = new Intent(context, RootActivity.class);

            // comfortTempStr stays "--" when comfortText is null. Otherwise the formatted value is
            // rounded, so "21.6" becomes "22".
            String comfortTempStr = "--";
            if (comfortText != null) {
                String t = TemperatureFormatter.formatTemperature(comfortText, context);
                float t1 = Float.valueOf(t).floatValue();
                int roundt1 = Math.round(t1);
                comfortTempStr = roundt1 + "";
            }

            NotificationCompat.Builder builder = null;
            // The temperature icon path needs both an icon name and a temperature other than "--".
            // Otherwise the else branch uses the "__empty" icon and forces tempText to "--".
            if ((tempText != null) && (notficon != null) && (!tempText.equalsIgnoreCase("--"))) {
                String t = TemperatureFormatter.formatTemperature(tempText, context);
                float t1 = Float.valueOf(t).floatValue();
                int roundt1 = Math.round(t1);
                tempText = "" + roundt1;

                // The small-icon resource name is the prefix, then "_" if the temperature is
                // negative, then the absolute rounded temperature. For example, "rain" at -3.4
                // rounds to -3 and gives "__rain_" + "_" + "3" = "__rain__3". With getNotifyIcon
                // equal to 1 the same temperature gives "__empty__3".
                String notficons = getIconName(notficon);
                if (AppSettings.getNotifyIcon(context) == 1) {
                    notficons = "__empty_";
                }

                if (roundt1 < 0) {
                    notficons += "_";
                }

                int resourceNumForIcon = ResourceLookup.getDrawableId(context, notficons + Math.abs(roundt1));
                String body = "";

                // Auto-cancel is off here; the ongoing and no-clear flags are added after build.
                builder = new NotificationCompat.Builder(context.getApplicationContext())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(body)
                        .setSmallIcon(resourceNumForIcon)
                        .setWhen(when)
                        .setAutoCancel(false);
            } else {
                // This fallback name has no trailing underscore and no temperature appended.
                int resourceNumForIcon = ResourceLookup.getDrawableId(context, "__empty");
                String body = "";

                builder = new NotificationCompat.Builder(context.getApplicationContext())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(body)
                        .setSmallIcon(resourceNumForIcon)
                        .setWhen(when)
                        .setAutoCancel(false);
                tempText = "--";


            }
            // Tapping the notification opens RootActivity through this PendingIntent, which uses
            // request code 0 and no flags.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            // Style 0 uses app_notification_3, style 2 uses app_notification_2, and style 1 or any
            // other value uses app_notification_1. The fill blocks below run only for 0, 1 and 2,
            // so an unknown style gets layout 1 with none of its texts set.
            int notificationStyle = AppSettings.getNotifyStyle(context);
            RemoteViews contentView;
            switch (notificationStyle) {
                case 0:
                    contentView = new RemoteViews(context.getPackageName(), ResourceLookup.getLayoutId(context, "app_notification_3"));
                    break;
                case 1:
                    contentView = new RemoteViews(context.getPackageName(), ResourceLookup.getLayoutId(context, "app_notification_1"));
                    break;
                case 2:
                    contentView = new RemoteViews(context.getPackageName(), ResourceLookup.getLayoutId(context, "app_notification_2"));
                    break;
                default:
                    contentView = new RemoteViews(context.getPackageName(), ResourceLookup.getLayoutId(context, "app_notification_1"));
                    break;
            }

            // For a flagged city, FontProvider's accent marker is drawn in gray (#999999,
            // replacing the earlier green) at text size 40. It goes into a 32x40 bitmap at
            // baseline y 34, which is shown in textCityNameLoc, and four spaces are prepended to
            // the city name.
            boolean fff = CityStore.isLocationFlagged(city);
            if (fff) {
                String accentText = FontProvider.getAccentMarker(true);
                int textsize = 40;
                int width, height;

                width = (int)(32 );
                height = (int) (40);
                Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(mutableBitmap);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);
                paint.setColor(Color.GREEN);
                paint.setSubpixelText(true);
                paint.setTypeface(FontProvider.getDefaultFont(context));
                paint.setColor(Color.parseColor("#999999"));
                paint.setTextSize((float) textsize);
                canvas.drawText(accentText, 0, 34, paint);
                cityName = "    " + cityName;
                contentView.setImageViewBitmap(ResourceLookup.getIdId(context, "textCityNameLoc"), mutableBitmap);
            } else {
                // Resource id 0 leaves textCityNameLoc without an image for unflagged cities.
                contentView.setImageViewResource(ResourceLookup.getIdId(context, "textCityNameLoc"), 0);
            }

            // Setting 1 makes the root fully transparent; 0 and any other value give white.
            int notifyBgColor = AppSettings.getNotifyBgColor(context);
            int idDrawable = ResourceLookup.getIdId(context, "not_root");
            switch (notifyBgColor) {
                case 0:
                    contentView.setInt(idDrawable, "setBackgroundColor", Color.parseColor("#ffffff"));
                    break;
                case 1:
                    contentView.setInt(idDrawable, "setBackgroundColor", Color.parseColor("#00000000"));
                    break;
                default:
                    contentView.setInt(idDrawable, "setBackgroundColor", Color.parseColor("#ffffff"));
                    break;
            }

            // Style 1 shows the temperature with a degree sign and two description lines. Both
            // lines are set to "" first, so any line not covered by the cases below stays empty.
            if (notificationStyle == 1) {
                if (notficon != null) {
                    int drawable2 = DeviceUtils.getIconResId(notficon, false, context);
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), drawable2);
                } else {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), 0);
                }

                contentView.setTextViewText(ResourceLookup.getIdId(context, "textTemperature"), tempText + "°");
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textCityName"), cityName);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), "");
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription2"), "");


                // These three tests cover one of the descriptions null or both non-null. When both
                // are null, the empty strings set above remain.
                if ((weatherText2 != null) && (weatherText == null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText2);
                }
                if ((weatherText2 == null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText);
                }
                if ((weatherText2 != null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText2);
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription2"), weatherText);
                }

                // The bottom line is the padded precipitation text, if any, followed by the
                // comfort label and value. For example, a chance of 40 and comfort 22 give "
                // <precip label> 40%  <comfort label> 22°".
                String prStr2 = "";
                if (!precipText.equalsIgnoreCase("")) {
                    prStr2 = " " + precipText + "  " ;
                }
                String prStr3 = context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort")) ;
                prStr3 = prStr3 + " " + comfortTempStr + "°";

                prStr2 =  prStr2 + prStr3;
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textPrecipComfort"), prStr2);
            }

            // Style 2 shows the temperature without a degree sign and joins both descriptions into
            // one view with a space. It also fills a grid of resource-string headers and values
            // for comfort, wind, humidity, pressure and precipitation.
            if (notificationStyle == 2) {
                if (notficon != null) {
                    int drawable2 = DeviceUtils.getIconResId(notficon, false, context);
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), drawable2);
                } else {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), 0);
                }
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textTemperature"), tempText);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textCityName"), cityName);
                if ((weatherText2 != null) && (weatherText == null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription"), weatherText2);
                }
                if ((weatherText2 == null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription"), weatherText);
                }
                if ((weatherText2 != null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription"), weatherText2 + " " + weatherText);
                }


                String prStr3 = context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort"));
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_fill"), prStr3);

                String prStr4 = context.getResources().getString(ResourceLookup.getStringId(context, "key_Wind"));
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_wind"), prStr4);

                String prStr5 = context.getResources().getString(ResourceLookup.getStringId(context, "key_humidity"));
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_hum"), prStr5);

                String prStr6 = context.getResources().getString(ResourceLookup.getStringId(context, "key_pressure"));
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_pressure"), prStr6);

                String prStr7 = context.getResources().getString(ResourceLookup.getStringId(context, "key_Precipitation"));
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_precip"), prStr7);

                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_fill"), comfortTempStr + "°");

                // The wind unit goes into the header-side view, and direction plus speed go into
                // the data view. Each of these is "" if wind formatting failed before assigning
                // it.
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_wind_data"), windun);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_wind"), windshort + " " +windspeed  );

                // The humidity string from the city is shown as-is with "%" appended.
                String hudData = city.getHumidity();
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_hum"), hudData + "%");

                String pressuretext = PressureConverter.getPressureUnitLabel(context);
                String currentLanguage = Locale.getDefault().getLanguage();

                // When the pressure unit label equals the key_torr string and the default locale
                // language is "ru", the label is replaced by a fixed Cyrillic literal.
                String ru_mm = context.getResources().getString(ResourceLookup.getStringId(context, "key_torr"));
                if (pressuretext.equalsIgnoreCase(ru_mm)) {
                    if (currentLanguage.equalsIgnoreCase("ru")) {
                        pressuretext = "(мм)";
                    }
                }
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_header_pressure_data"), pressuretext);

                String tim1 = WeatherFormatter.formatCurrentPressure(city, context);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_pressure"), tim1);

                // Unlike precipText, this cell does no filtering of "--" or "0". pr "0" shows
                // "0%", and only a null pr shows "--".
                if (pr == null) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_precip"), "--");
                } else {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "info_data_precip"), pr + "%");
                }

            }

            // Style 0 shows the comfort value without a degree sign in its own view. It sets
            // imagePr from flag ("notsicon" for -1, "notricon" for 1, none for 0) and adds
            // separate wind and precipitation lines.
            if (notificationStyle == 0) {
                if (notficon != null) {
                    int drawable2 = DeviceUtils.getIconResId(notficon, false, context);
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), drawable2);
                } else {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imageWeather"), 0);
                }
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textTemperature"), tempText);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textCityName"), cityName);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textTemperatureComfort"), comfortTempStr);
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), "");
                contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription2"), "");
                if ((weatherText2 != null) && (weatherText == null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText2);
                }
                if ((weatherText2 == null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText);
                }
                if ((weatherText2 != null) && (weatherText != null)) {
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription1"), weatherText2);
                    contentView.setTextViewText(ResourceLookup.getIdId(context, "textDiscription2"), weatherText);
                }

                if (flag == -1) {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imagePr"), ResourceLookup.getDrawableId(context, "notsicon"));
                }
                if (flag == 1) {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imagePr"), ResourceLookup.getDrawableId(context, "notricon"));
                }
                if (flag == 0) {
                    contentView.setImageViewResource(ResourceLookup.getIdId(context, "imagePr"), 0);
                }

                contentView.setTextViewText(ResourceLookup.getIdId(context, "textW"), windStr);

                contentView.setTextViewText(ResourceLookup.getIdId(context, "textP"), precipText);
            }
            // builder is non-null here because both branches above assign it. The custom view is
            // attached through the builder and is also written directly to the built
            // Notification's contentView and contentIntent fields.
            NotificationCompat.Builder builder2 = builder;
            builder2.setContent(contentView);
            Notification notification = builder2.build();
            notification.contentIntent = pendingIntent;
            try {
                notification.contentView = contentView;
            } catch (Exception ex) {
            }

            // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep the notification from being dismissed by
            // the user; only cancelNotification removes it.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            result = notification;
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Posts under the fixed id 1, replacing any earlier weather notification. A null build posts
     * nothing, and all exceptions are swallowed.
     */
    static void showNotification(Context context) {
        try {
            Notification notification = buildNotification(context);
            if (notification != null) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(1, notification);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops ForegroundNotificationService only while a notification id is still stored, then
     * always cancels id 1.
     */
    static void cancelNotification(Context context) {
        if (AppSettings.getNotificationId(context) != null) {
            // the instance lookup has no effect on what follows
            if (DataUpdateService.getInstance() != null) {
            }
            ForegroundNotificationService.stopService(context);
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1);
    }

    /**
     * Maps a condition icon name, by whole-string match ignoring case, to a small-icon prefix to
     * which buildNotification appends the temperature. Any name not listed falls through to
     * "__thunder_". The argument must be non-null because equalsIgnoreCase is called on it;
     * buildNotification checks for null before calling.
     */
    public static String getIconName(String icon_name) {
        if (icon_name.equalsIgnoreCase("cloudy")) {
            return "__clouds_";
        }

        if (icon_name.equalsIgnoreCase("cw_no_report_icon")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("dense_fog")) {
            return "__fog_";
        }
        if (icon_name.equalsIgnoreCase("early_fog")) {
            return "__fog_";
        }
        if (icon_name.equalsIgnoreCase("flood")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("hail")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("haze")) {
            return "__fog_";
        }
        if (icon_name.equalsIgnoreCase("heavy_rain")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("heavy_snow")) {
            return "__snow_";
        }
        if (icon_name.equalsIgnoreCase("high_clouds")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("hurricane")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("ice_fog")) {
            return "__fog_";
        }
        if (icon_name.equalsIgnoreCase("light_fog")) {
            return "__fog_";
        }
        if (icon_name.equalsIgnoreCase("light_snow")) {
            return "__snow_";
        }
        if (icon_name.equalsIgnoreCase("mostly_cloudy")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("mostly_sunny")) {
            return "__sun_";
        }
        // Both night-clear names map to the moon prefix, while the other night names listed here
        // map to the clouds, sun, rain or thunder prefixes.
        if (icon_name.equalsIgnoreCase("night_c")) {
            return "__moon_";
        }
        if (icon_name.equalsIgnoreCase("night_clear")) {
            return "__moon_";
        }
        if (icon_name.equalsIgnoreCase("night_high_clouds")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("night_mc")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("night_mostly_clear")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("night_mostly_cloudy")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("night_partly_cloudy")) {
            return "__sun_";
        }
        if (icon_name.equalsIgnoreCase("night_sprinkles")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("night_thunderstorms")) {
            return "__thunder_";
        }
        if (icon_name.equalsIgnoreCase("partly_cloudy")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("passing_clouds")) {
            return "__clouds_";
        }
        if (icon_name.equalsIgnoreCase("rain")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("sandstorm")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("scattered_tstorms")) {
            return "__thunder_";
        }
        if (icon_name.equalsIgnoreCase("severe_tstorms")) {
            return "__thunder_";
        }
        if (icon_name.equalsIgnoreCase("showers")) {
            return "__rain_";
        }
        // Sleet and snow-rain mix use the rain prefix, not snow.
        if (icon_name.equalsIgnoreCase("sleet")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("snow_rain_mix")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("snow")) {
            return "__snow_";
        }
        if (icon_name.equalsIgnoreCase("sprinkles")) {
            return "__rain_";
        }
        if (icon_name.equalsIgnoreCase("sunny")) {
            return "__sun_";
        }
        if (icon_name.equalsIgnoreCase("tornado")) {
            return "__alert_";
        }
        if (icon_name.equalsIgnoreCase("tstorms")) {
            return "__thunder_";
        }
        // Reached for any unrecognised name, so a new condition name shows the thunder icon until
        // it is added above.
        return "__thunder_";
    }
}

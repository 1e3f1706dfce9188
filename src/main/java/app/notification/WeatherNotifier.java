/*
 * Posts weather notifications for the one city chosen for notifications: alerts when a refresh
 * moves its temperature across fixed values, and morning or evening summary reports at hours the
 * user picks. checkTemperatureAlerts compares old and new readings and calls showTextNotification.
 * checkDailyReports runs on a background thread and works out from the current hour and stored
 * timestamps whether a report is due. It then reloads the city and hands it to sendMorningReport
 * or sendEveningReport, which fill a ReportContent through buildTodayReport or buildTomorrowReport
 * and post it with showReportNotification. All shared state lives in AppSettings (the notification
 * city id, the on/off settings and the last-report timestamps), and errors are swallowed at each
 * level, so a failure means a missing notification rather than a crash.
 */
package app.notification;

import ada.Addons.MyFabric;
import ada.Info.InfoLib;
import app.log.Log2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import app.DataUpdate.DataUpdateReceiver;
import app.ResourceLookup;
import app.util.Clock;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2.WeatherDisplay;

import com.meteoscope.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherNotifier {

    /**
     * Posts up to four threshold alerts when a refresh changes the notification city's
     * temperature. Nothing happens unless both readings belong to the same city and that city
     * matches the stored notification id. Any exception, such as an unparseable temperature
     * string, is swallowed and no alert is posted.
     */
    public static void checkTemperatureAlerts(final Context context, CityData oldData, CityData newData)
    {
        try {
            String curCity = AppSettings.getNotificationId(context);
            String oldCity = oldData.getCityId();
            String newCity = newData.getCityId();
            // Only two readings of the same city are compared; a difference between two different
            // cities would mean nothing.
            if (!oldCity.equalsIgnoreCase(newCity)) return;
            // The location entry is tracked under the notification id "location" rather than its
            // own city id, so the id is swapped before the match.
            if (CityStore.isLocationFlagged(newData))
                newCity = "location";
            if (!newCity.equalsIgnoreCase(curCity)) return;
            if (newData == null) {
                AppSettings.setNotificationId(context, null);
                return;
            }
            boolean doZero = false;
            boolean doExtremal = false;
            // A setting of 0 turns the alert on; any other value leaves it off.
            if (AppSettings.getNotifyZero(context) == 0) doZero = true;
            if (AppSettings.getNotifyExtremal(context) == 0) doExtremal = true;

            float oldTemp = Float.parseFloat(oldData.getTemperature());
            float newTemp = Float.parseFloat(newData.getTemperature());
            String newCityName = newData.getName();

            // The order of the keys matters: indexes 0 and 1 are the upward and downward crossings
            // of 32, indexes 2 and 3 the extreme thresholds, matching notification ids 12 to 15
            // below.
            String[] textKeys = new String[]{"settings_notification_text_zero_up","settings_notification_text_zero_down","settings_notification_text_extremal_up","settings_notification_text_extremal_down"};
            String[] text = new String[textKeys.length];
            for (int i = 0; i < textKeys.length; i++) {
                text[i] = context.getResources().getString(ResourceLookup.getStringId(context,textKeys[i]));
            }


            // A crossing needs the old value on one side and the new value on the other. For
            // example, 30.5 then 33 posts id 12, while 33 then 35 posts nothing; reaching exactly
            // 32 counts as upward.
            if (doZero) {
                if (oldTemp < 32 && newTemp >= 32)
                    showTextNotification(context,newCityName,text[0],12);
                if (oldTemp >= 32 && newTemp < 32)
                    showTextNotification(context,newCityName,text[1],13);
            }
            // The upward extreme fires on reaching 104 from below, and the downward one on
            // dropping below -40 from -40 or above. Each kind reuses its own id, so a repeat
            // replaces the earlier alert of that kind.
            if (doExtremal) {
                if (oldTemp < 104.0f  && newTemp >= 104.0f)
                    showTextNotification(context,newCityName,text[2],14);
                if (oldTemp >= -40.0f && newTemp < -40.0f)
                    showTextNotification(context,newCityName,text[3],15);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each call starts a new thread that may send at most the reports due in the current hour. It
     * stops early when the city is missing (clearing the id), when both report times are off, when
     * an app update prompt is shown, when the update check answers null or one of three InfoLib
     * markers, or when no report is due.
     */
    public static void checkDailyReports(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String need = AppSettings.getNotificationId(context);
                    CityData data = CityStore.getCity(need, context);
                    boolean doRep = true;
                    // The stored notification city no longer exists, so the setting is cleared and
                    // later checks stop at the null id.
                    if (data == null) {
                        AppSettings.setNotificationId(context, null);
                        return;
                    }
                    boolean isLoc = CityStore.isLocationFlagged(data);
                    int mo = AppSettings.getMorningTime(context);
                    int ev = AppSettings.getEveningTime(context);
                    // Both settings at 0 disables reports; a single 0 just matches no case in the
                    // switches below.
                    if (mo == 0 && ev == 0) doRep = false;
                    if (doRep) {
                        // The hour is read in 24-hour form with Locale.US digits, so
                        // Integer.parseInt gets ASCII digits whatever the device language.
                        SimpleDateFormat format = new SimpleDateFormat("HH", Locale.US);
                        Date dateTime = new Date();
                        String nowHours = format.format(dateTime);
                        SimpleDateFormat format2 = new SimpleDateFormat("mm", Locale.US);
                        String nowMinutes = format2.format(dateTime);

                        Log2.log("report: "+nowHours+":"+nowMinutes);

                        int hr = Integer.parseInt(nowHours);
                        boolean doMorning = false;
                        boolean doEvening = false;
                        Log2.log("report check active");
                        // Morning settings 1 to 6 pick hours 5 to 10. For example, setting 3 makes
                        // a report due on any check between 07:00 and 07:59; values outside 1 to 6
                        // never match.
                        switch (mo) {
                            case 1:
                                if (hr == 5)
                                    doMorning = true;
                                break;
                            case 2:
                                if (hr == 6)
                                    doMorning = true;
                                break;
                            case 3:
                                if (hr == 7)
                                    doMorning = true;
                                break;
                            case 4:
                                if (hr == 8)
                                    doMorning = true;
                                break;
                            case 5:
                                if (hr == 9)
                                    doMorning = true;
                                break;
                            case 6:
                                if (hr == 10)
                                    doMorning = true;
                                break;
                        }
                        // Evening settings 1 to 6 pick hours 19 to 23 and then hour 0, just after
                        // midnight.
                        switch (ev) {
                            case 1:
                                if (hr == 19)
                                    doEvening = true;
                                break;
                            case 2:
                                if (hr == 20)
                                    doEvening = true;
                                break;
                            case 3:
                                if (hr == 21)
                                    doEvening = true;
                                break;
                            case 4:
                                if (hr == 22)
                                    doEvening = true;
                                break;
                            case 5:
                                if (hr == 23)
                                    doEvening = true;
                                break;
                            case 6:
                                if (hr == 0)
                                    doEvening = true;
                                break;
                        }

                        // When this shows an app update prompt, no report is sent on this pass.
                        if(MyFabric.checkUpdateAndShow(context)) {
                            Log2.log("report fabric update");
                            return;
                        }

                        Log2.log("report active need:"+data.getCityId()+", loc:"+isLoc);

                        boolean update = false;

                        InfoLib.init(context);
                        // The answer decides whether reports go on: null or any of the three
                        // InfoLib markers stops here, and any other value is passed as-is to the
                        // city loader below.
                        String check = InfoLib.getUpdateUrl(data.getCityId(), "0", context,AppSettings.isAlertsEnabled(context));

                        if (check == null)
                            return;

                        boolean u1 = check.equalsIgnoreCase(InfoLib.upd());
                        boolean u2 = check.equalsIgnoreCase(InfoLib.sub());
                        boolean u3 = check.equalsIgnoreCase(InfoLib.cor());

                        if (check != null && (u1 || u2 || u3))
                            update = true;

                        if (update) {
                            Log2.log("report info need update");
                            return;
                        }


                        long now = Clock.currentTimeSeconds();

                        // a report already sent within the last hour is not repeated
                        if (doMorning == true) {
                            // The guard compares seconds since the stored timestamp with 3600. For
                            // example, a report stored at 07:05 and a check at 07:40 give 2100, so
                            // the morning report is dropped on this pass.
                            long haveTime = AppSettings.getTimestamp(context, "morning_report1");
                            if ((now - haveTime) < 1 * 60 * 60) {
                                doMorning = false;
                                Log2.log("report morning time lost:" + (now - haveTime));
                            }
                        }

                        if (doEvening == true) {
                            long haveTime = AppSettings.getTimestamp(context, "evening_report1");
                            if ((now - haveTime) < 1 * 60 * 60) {
                                doEvening = false;
                                Log2.log("report evening time lost:" + (now - haveTime));
                            }
                        }

                        if (doMorning == false && doEvening == false) {
                            Log2.log("report active none");
                            return;
                        }

                        // The city is reloaded before sending. On success the stored data is read
                        // again, and the reports below go out whether or not it succeeded.
                        if (isLoc) {
                            // The location entry is loaded under the key "location" but read back
                            // with the stored id. A failed reload, or a null read, leaves data as
                            // read at the start of the run.
                            if (DataUpdateReceiver.CityLoader.loadCityWithRetry(context, "location", check)) {
                                Log2.log("report loading ok");
                                CityData fresh = CityStore.getCity(need, context);
                                if (fresh != null) data = fresh;
                            }
                        } else {
                            if (DataUpdateReceiver.CityLoader.loadCityWithRetry(context, need, check)) {
                                Log2.log("report loading ok");
                                CityData fresh = CityStore.getCity(need, context);
                                if (fresh != null) data = fresh;
                            }
                        }


                        // The timestamp is written only after the report call, so the hourly guard
                        // sees it on the next check within the same hour.
                        if (doMorning) {
                            sendMorningReport(context, data);
                            AppSettings.setTimestampAfter(context, "morning_report1", 0);
                        }
                        if (doEvening) {
                            sendEveningReport(context, data);
                            AppSettings.setTimestampAfter(context, "evening_report1", 0);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the whole sequence ends with only this log line.
                    Log2.log("report e:3 "+e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Holds a report as three HTML strings: title and summary for the collapsed notification, and
     * body for the expanded text. Body starts as a copy of summary, with further lines appended.
     */
    public static class ReportContent {
        public String title = "";
        public String summary = "";
        public String body = "";

        /**
         * From API 24 the overload that takes a mode flag is used; older versions only have the
         * one-argument form.
         */
        public static Spanned toSpanned(String html) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
            return Html.fromHtml(html);
        }
    }

    /**
     * The evening report describes tomorrow and is posted under id 11, so a new one replaces the
     * last. The morning report uses id 10.
     */
    public static void sendEveningReport(Context context, CityData data) {
        ReportContent srt = buildTomorrowReport(context,data);
        Log2.log("report evening:" + srt.title);
        showReportNotification(context, srt, 11, WeatherDisplay.tomorrowIcon(context,data),3, CityStore.isLocationFlagged(data));
    }

    public static void sendMorningReport(Context context, CityData data) {
        ReportContent srt = buildTodayReport(context,data);
        Log2.log("report morning:" + srt.title);
        showReportNotification(context,srt,10, WeatherDisplay.todayIconName(context,data),2,CityStore.isLocationFlagged(data));
    }
    /**
     * Builds today's report from string templates whose "sss" placeholder takes a value. Each
     * extra body line is built in its own try block, so a failure drops only that line and the
     * remaining lines are still added.
     */
    public static ReportContent buildTodayReport(Context context, CityData data) {
        ReportContent content = new ReportContent();
        content.title = context.getResources().getString(ResourceLookup.getStringId(context, "key_today"));
        String nam = data.getName();
        // Every "sss" in the title template becomes the city name.
        content.title = content.title.replace("sss",nam);

        content.summary = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_today"));
        String mid = WeatherDisplay.todayHighTemp(context,data,true);
        // The summary gets today's high in bold, and the body starts from this filled summary.
        content.summary = content.summary.replace("sss","<b>" + mid + "°</b>");
        content.body = content.summary+ "";
        {
            try {
                String diff = WeatherDisplay.yesterdayHighTemp(context,data,true);
                // The float-to-int casts compare whole degrees. For example, today "21.6" and
                // yesterday "18.2" become 21 and 18, so the higher line is added with "<b>3°</b>";
                // equal whole values add no line.
                int hii = (int) Float.parseFloat(mid);
                int low = (int) Float.parseFloat(diff);
                if (hii > low) {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_today_higher"));
                    content.body = content.body + "<br>" + reko;
                    int xx = hii - low;
                    String diff2 = xx + "";
                    // replace runs over the whole body, but the summary's placeholder is already
                    // filled, so only the "sss" of the newly appended line changes.
                    content.body = content.body.replace("sss", "<b>" + diff2 + "°</b>");
                }
                if (hii < low) {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_today_lower"));
                    content.body = content.body + "<br>" + reko;
                    int xx = low - hii;
                    String diff2 = xx + "";
                    content.body = content.body.replace("sss", "<b>" + diff2 + "°</b>");
                }
            } catch (Exception e) {}
        }

        {
            try {
                // If the description call throws, nothing is appended, because the line break is
                // added only after it returns.
                String text = WeatherDisplay.todayDescription(context,data);

                content.body = content.body + "<br>";
                content.body = content.body + "<b>" + text + "</b>";

            } catch (Exception e) {


            }
        }

        {
            try {
                String mid2 = WeatherDisplay.todayPrecipProb(context,data);

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_report_precip"));

                    content.body = content.body + "<br>" + reko;
                    content.body = content.body + " <b>" + mid2 + "%</b>";
                }

            } catch (Exception e) {
            }

        }
        {
            try {
                // Parentheses are stripped from the unit label, so "(km/h)" becomes "km/h".
                String units = WeatherFormatter.WindFormatter.getWindSpeedUnit(context);
                units = units.replace("(", "");
                units = units.replace(")", "");

                String mid3 = WeatherDisplay.todayWindText(context,data);



                String mid2 = WeatherDisplay.todayWindLong(context,data);



                String mid4 = WeatherFormatter.WindFormatter.getLocalizedWindDirection(context,mid3);

                // When no localized direction is found for the short wind text, the longer wind
                // form is shown instead.
                if (mid4 == null) mid4 = mid2;

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_Wind"));

                    // Hyphens become spaces so toTitleCase treats each part as a word. Then all
                    // spaces, including any in the original text, become hyphens.
                    mid4 = mid4.replace("-", " ");
                    mid4 = DeviceUtils.toTitleCase(mid4);
                    mid4 = mid4.replace(" ", "-");
                    String mid5 = WeatherDisplay.todayWindSpeed(context,data);


                    content.body = content.body + "<br>" + reko;
                    // The line reads: label, then bold speed and unit, then direction.
                    content.body = content.body + " <b>" + mid5 + " " + units + "</b> " + mid4;
                }

            } catch (Exception e) {
            }


        }

        {
            try {
                String mid2 = WeatherDisplay.todayPressure(context,data);

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_Pressure"));

                    content.body = content.body + "<br>" + reko;
                    // Pressure is followed by the unit label from the pressure converter, in bold
                    // with the value.
                    content.body = content.body + " <b>" + mid2 + " " + WeatherFormatter.PressureConverter.getPressureUnitLabel(context) + "</b>";
                }

            } catch (Exception e) {
            }

        }

        return content;
    }

    /**
     * Builds tomorrow's report in the same way as buildTodayReport. The summary template takes the
     * high at "sss" and the low at "qqq", and the comparison line uses today's high as its
     * baseline.
     */
    public static ReportContent buildTomorrowReport(Context context, CityData data) {
        ReportContent content = new ReportContent();
        content.title = context.getResources().getString(ResourceLookup.getStringId(context, "key_tomorrow"));
        String nam = data.getName();
        content.title = content.title.replace("sss",nam);

        content.summary = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_tomorrow"));
        String high = WeatherDisplay.tomorrowHighTemp(context,data,true);
        content.summary = content.summary.replace("sss","<b>" + high + "°</b>");
        String low = WeatherDisplay.tomorrowLowTemp(context,data,true);
        // "qqq" is replaced after "sss" has been filled, so the high value cannot be mistaken for
        // a placeholder.
        content.summary = content.summary.replace("qqq","<b>" + low + "°</b>");
        content.body = content.summary+ "";
        {
            try {
                String diff = WeatherDisplay.todayHighTemp(context,data,true);
                // For example, today "19.9" becomes 19 and tomorrow "17.0" becomes 17, so the
                // lower line shows "<b>2°</b>".
                int low2 = (int) Float.parseFloat(diff);
                int hii = (int) Float.parseFloat(WeatherDisplay.tomorrowHighTemp(context,data,true));
                if (hii > low2) {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_tomorrow_higher"));
                    content.body = content.body + "<br>" + reko;
                    int xx = hii - low2;
                    String diff2 = xx + "";
                    content.body = content.body.replace("sss", "<b>" + diff2 + "°</b>");
                }
                if (hii < low2) {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_temperature_tomorrow_lower"));
                    content.body = content.body + "<br>" + reko;
                    int xx = low2 - hii;
                    String diff2 = xx + "";
                    content.body = content.body.replace("sss", "<b>" + diff2 + "°</b>");
                }
            } catch (Exception e) {}
        }

        {
            try {
                String text = WeatherDisplay.tomorrowDescription(context,data);

                content.body = content.body+ "<br>";
                content.body = content.body+ "<b>" + text + "</b>";

            } catch (Exception e) {


            }
        }

        {
            try {
                String mid2 = WeatherDisplay.tomorrowPrecipProb(context,data);

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_report_precip"));

                    content.body = content.body+ "<br>" + reko;
                    content.body = content.body+ " <b>" + mid2 + "%</b>";
                }

            } catch (Exception e) {}

        }
        {
            try {
                String units = WeatherFormatter.WindFormatter.getWindSpeedUnit(context);
                units = units.replace("(", "");
                units = units.replace(")", "");

                String mid3 = WeatherDisplay.tomorrowWindText(context,data);

                String mid2 = WeatherDisplay.tomorrowWindLong(context,data);


                String mid4 = WeatherFormatter.WindFormatter.getLocalizedWindDirection(context,mid3);

                if (mid4 == null) mid4 = mid2;

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_Wind"));

                    mid4 = mid4.replace("-", " ");
                    mid4 = DeviceUtils.toTitleCase(mid4);
                    mid4 = mid4.replace(" ", "-");
                    String mid5 = WeatherDisplay.tomorrowWindSpeed(context,data);

                    content.body = content.body+ "<br>" + reko;
                    content.body = content.body+ " <b>" + mid5 + " " + units + "</b> " + mid4;
                }

            } catch (Exception e) {}


        }

        {
            try {
                String mid2 = WeatherDisplay.tomorrowPressure(context,data);

                {
                    String reko = context.getResources().getString(ResourceLookup.getStringId(context, "key_Pressure"));

                    content.body = content.body+ "<br>" + reko;
                    content.body = content.body+ " <b>" + mid2 + " " + WeatherFormatter.PressureConverter.getPressureUnitLabel(context) + "</b>";
                }

            } catch (Exception e) {}

        }

        return content;
    }

    /**
     * Posts a plain alert with the city name as title and the given text, using the launcher icon
     * as large icon. Any exception means nothing is posted.
     */
    static void showTextNotification(Context context, String title, String text, int id) {
        try  {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification mNofification = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle((CharSequence) title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.notificationbar)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),ResourceLookup.getMipmapId(context, "ic_launcher")))
                    .setPriority(1)
                    .setDefaults(2)
                    .setCategory("msg")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(false).build();


            // hide the small icon shown at the right of the large icon
            try{
                // getIdentifier returns 0 when the platform has no view with that name, and then
                // nothing is changed.
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (imageViewId != 0) {
                    if (mNofification.contentIntent !=null)
                        mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                    if (mNofification.bigContentView !=null)
                        mNofification.bigContentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }
            }catch(Exception e){



            }


            // The same hiding is tried again in separate try blocks, so an exception in one
            // attempt, such as a view object that is null, does not stop the others or the posting
            // below.
            try{
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (imageViewId != 0)
                {
                    mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }


            }catch(Exception e){



            }

            try{
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (imageViewId != 0)
                {
                    mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                    mNofification.bigContentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }

            }catch(Exception e){



            }

            // Posting with an id that is already shown replaces that notification.
            mNotificationManager.notify(id, mNofification);
        }catch(Exception e){}
    }

    /**
     * Posts a report whose collapsed view shows title and summary, and whose expanded BigTextStyle
     * view shows the title and the full body. The large icon is looked up by adding "_sq" to the
     * icon name, so "rain" becomes "rain_sq".
     */
    static void showReportNotification(Context context, ReportContent content, int id, String icon, int type,boolean loc) {
        try  {
            int resid = DeviceUtils.getIconResId(icon + "_sq", false, context);


            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            // Each HTML string goes through toSpanned, so the bold tags and line breaks in the
            // report show as formatting.
            NotificationCompat.Builder b = new NotificationCompat.Builder(context.getApplicationContext())
                    .setContentTitle(ReportContent.toSpanned(content.title))
                    .setContentText(ReportContent.toSpanned(content.summary))
                    .setSmallIcon(R.drawable.notificationbar)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),resid))
                    .setPriority(1)
                    .setDefaults(2)
                    .setCategory("msg")
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(false);

            bigStyle.setBigContentTitle(ReportContent.toSpanned(content.title));
            bigStyle.bigText(ReportContent.toSpanned(content.body));
            b.setStyle(bigStyle);

            Notification mNofification = b.build();
            // hide the small icon shown at the right of the large icon
            try{
                // getIdentifier returns 0 when the platform has no view with that name, and then
                // this attempt changes nothing.
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (imageViewId != 0) {
                    if (mNofification.contentIntent !=null)
                        mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                    if (mNofification.bigContentView !=null)
                        mNofification.bigContentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }
            }catch(Exception e){



            }


            // The repeated attempts are kept in separate try blocks, so an exception in one still
            // leaves the report to be posted.
            try{
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (imageViewId != 0)
                {
                    mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }


            }catch(Exception e){



            }

            try{
                int imageViewId = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (imageViewId != 0)
                {
                    mNofification.contentView.setViewVisibility(imageViewId, View.INVISIBLE);
                    mNofification.bigContentView.setViewVisibility(imageViewId, View.INVISIBLE);
                }

            }catch(Exception e){



            }


            // The id is 10 for morning and 11 for evening, so each new report replaces the
            // previous one of its kind.
            mNotificationManager.notify(id, mNofification);
        }catch(Exception e){}
    }
}

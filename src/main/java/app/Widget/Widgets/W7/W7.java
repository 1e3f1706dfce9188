/*
 * Renders a home-screen weather widget for one saved city through RemoteViews and bitmaps drawn
 * off-screen. refreshWidgets calls renderWidget for each placed instance. renderWidget binds tap
 * zones and background alpha, then either pushes one message bitmap (missing settings, the
 * need-see notice, an unknown city or an InfoLib status) or reaches WidgetUpdater.refreshWidget,
 * which hands the city to drawWidget. drawWidget either stacks six weather sections on one given
 * canvas or sends each as its own bitmap to image views data_0 to data_5. The action methods open
 * the main screen, with a forecast or home index, or the configuration screen.
 */
package app.Widget.Widgets.W7;

import ada.Info.InfoLib;

import ada.Addons.AddonsHelper;
import ada.Addons.FontProvider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.RemoteViews;

import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.Widgets.weather.WeatherWidgetRenderer;
import app.Widget.config.ConfigActivity;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;

public class W7 extends BaseWidget {

    /**
     * Component class used to list instance ids, to check placement in WidgetStorage and as the
     * target of every broadcast intent built in this file.
     */
    static final Class widgetClass = W7.class;

    /**
     * Picks where a tap on the widget leads. Without placed settings, a resolvable city or with a
     * blocking status, it opens the main screen; otherwise it opens the widget's configuration.
     */
    @Override
    public void onRightUpAction(final Context context, final int widgetId) {
        // Main-screen intent shared by every exit below; NEW_TASK is needed to start an activity
        // from a non-activity context, and CLEAR_TOP reuses a RootActivity already in the task.
        final Intent i = new Intent(context, RootActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
        // The do/while(false) acts as a breakable sequence: each break skips the remaining checks
        // once one activity has been started.
        do {
            // -1 stands for no real widget instance, so the main screen opens directly.
            if(widgetId == -1) {
                context.startActivity(i);
                break;
            }
            ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(context);
            // With no settings but at least one saved city, showConfigActivity is tried anyway; with no
            // cities there is nothing to open.
            if(widgetSettings==null){
                if(savedCities!=null && savedCities.size()>0) {
                    super.showConfigActivity(context, widgetId);
                }else{
                    context.startActivity(i);
                }
                break;
            }
            String cityId = widgetSettings.getCity();
            CityData city = CityStore.getCity(cityId, context);
            // A stored city id that no longer resolves is handled like missing settings: the
            // configuration screen if any city is saved, otherwise the main screen.
            if(city==null){
                if(savedCities!=null && savedCities.size()>0) {
                    super.showConfigActivity(context, widgetId);
                }else{
                    context.startActivity(i);
                }
                break;
            }
            // Any of the three InfoLib statuses blocks opening the city, matching the message
            // bitmaps renderWidget draws for the same statuses.
            boolean isErr=false;
            // init is called before every getUpdateUrl call in this file, and the returned
            // category is compared case-insensitively with the three status strings.
            InfoLib.init(context);
            String cat = InfoLib.getUpdateUrl(city.getCityId(), city.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
            if(cat!=null &&  (
                    cat.equalsIgnoreCase(InfoLib.upd())
                    || cat.equalsIgnoreCase(InfoLib.sub())
                    || cat.equalsIgnoreCase(InfoLib.cor())
                ))
                isErr=true;

            if(isErr){
                context.startActivity(i);
                break;
            }
            // With no blocking status, the need-see notice still takes priority over the
            // configuration screen, in the same order renderWidget checks them.
            if(WeatherApp.shouldShowNeedSee(context)){
                context.startActivity(i);
            }else{
                super.showConfigActivity(context, widgetId);
            }
        }while (false);

    }

    /**
     * Re-renders each instance the manager lists for this class; ids that WidgetStorage does not
     * record as placed are skipped.
     */
    @Override
    public void refreshWidgets(Context context, boolean forced){
        // An error outside the per-instance lookup, including OutOfMemoryError, is dropped
        // silently and ends the loop, so instances after the failing one are not refreshed in this
        // pass.
        try{
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetId = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()));

            for (int widgetId : allWidgetId) {
                if(!WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass))
                    continue;

                // Each flag stays false unless its lookup succeeds; missing settings or an unknown
                // city throw inside the try, leave all three false, and rendering still goes
                // ahead.
                boolean upd=false;
                boolean sub=false;
                boolean cor=false;
                try {
                    CityData cityData = CityStore.getCity(WidgetStorage.loadSettings(widgetId, context).getCity(),
                            context);
                    InfoLib.init(context);
                    String cat = InfoLib.getUpdateUrl(cityData.getCityId(), cityData.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                    if(cat!=null){
                        upd = cat.equalsIgnoreCase(InfoLib.upd());
                        try {
                            sub = cat.equalsIgnoreCase(InfoLib.sub());
                            try {
                                cor = cat.equalsIgnoreCase(InfoLib.cor());
                            } catch (Exception e) {}
                        } catch (Exception e) {}
                    }
                } catch (Exception e) { }
                // renderWidget reloads the status itself and ignores these flags; they only carry
                // the result as computed here.
                renderWidget(context, widgetId, upd, sub, cor, forced);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Opens the main screen with extra key_IntentForecast set to the 1-based position of this
     * widget's city in the saved-city list, or 0 when the id is -1, settings are missing or
     * nothing matches.
     */
    @Override
    public void onDownAction(Context context, int widgetId){
        final Intent i = new Intent(context, RootActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
        int resId=0;
        do {
            if(widgetId == -1
                    || widgetSettings == null){
                break;
            }

            String city = widgetSettings.getCity();

            ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(context);
            // Positions start at 1 so that 0 can mean no match. A device-location entry is matched
            // by the literal "location" instead of its id: with saved entries [location, A, B] and
            // city "B", resId becomes 3; with city "location" it becomes 1.
            int sIndex=1;
            for(CityStore.CityEntry entry :savedCities) {
                String cityId = entry.getCityId();
                if (city.equalsIgnoreCase(entry.isLocation()?"location":cityId)) {
                    resId = sIndex;
                    break;
                }
                sIndex++;
            }
        }while (false);
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final values.
        final int idx=resId;
        // When a RootActivity is currently tracked, it is finished first and the start is posted
        // 1000 ms later on a Handler tied to the calling thread's looper, giving the finish time
        // to run; otherwise the intent starts at once.
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        if(rootActivity!=null){
            rootActivity.finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    i.putExtra("key_IntentForecast", idx);
                    context.startActivity(i);
                }
            }, 1000);
        }else{
            i.putExtra("key_IntentForecast", idx);
            context.startActivity(i);
        }

    }

    /**
     * Same as onDownAction but with the extra "key_IntentHome"; keep the two lookups identical so
     * both yield the same index for a city.
     */
    @Override
    public void onMediumAction(Context context, int widgetId){
        final Intent i = new Intent(context, RootActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
        // Stays 0 when the id is -1, settings are missing or no saved city matches.
        int resId=0;
        do {
            if(widgetId == -1
                    || widgetSettings == null){
                break;
            }

            String city = widgetSettings.getCity();

            ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(context);
            int sIndex=1;
            for(CityStore.CityEntry entry :savedCities) {
                String cityId = entry.getCityId();
                if (city.equalsIgnoreCase(entry.isLocation()?"location":cityId)) {
                    resId = sIndex;
                    break;
                }
                sIndex++;
            }
        }while (false);
        final int idx=resId;
        RootActivity rootActivity = WeatherApp.getCurrentActivity();
        if(rootActivity!=null){
            rootActivity.finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    i.putExtra("key_IntentHome", idx);
                    context.startActivity(i);
                }
            }, 1000);
        }else {
            i.putExtra("key_IntentHome", idx);
            context.startActivity(i);
        }
    }

    @Override
    public void onNullCityAction(Context context, int widgetId){
        try{
            boolean b=true;
            if(!WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass))
                b=false;

            if(b) {
                app.Widget.Widgets.W7.W7.WidgetUpdater.refreshWidget(context, widgetId);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Builds the base views for one instance, then chooses between a message bitmap and a full
     * weather draw. Checks run in a fixed order and the first match wins: no settings, need-see
     * notice, unknown city, then the upd, sub and cor statuses, and only then the weather draw.
     */
    public static void renderWidget(Context context, int widgetId, boolean upd, boolean sub, boolean cor, boolean forced){
        try{
            WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
            do {
                if(widgetId == -1) {
                    break;
                }

                int layoutId = ResourceLookup.getLayoutId(context, "app_widget_7");
                RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                // Tap zones are bound before the first updateAppWidget, so every path below starts
                // from views that already carry the click actions and alpha.
                ClickBinder.bindActions(context, widgetId, widgetView);

                // 128 is the background alpha used when the instance has no saved settings; saved
                // settings supply their own value.
                int alpha=128;
                if(widgetSettings!=null){
                    alpha = widgetSettings.getAlpha();
                }
                int bgId = ResourceLookup.getIdId(context, "bg");
                widgetView.setInt(bgId, "setAlpha", alpha);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // This full update replaces whatever views the host held. Message bitmaps pushed
                // afterwards go through pushBitmap, whose bindClicks call rebinds every tap zone
                // to the null-city action.
                appWidgetManager.updateAppWidget(widgetId, widgetView);

                if(widgetSettings==null) {
                    // Missing settings show the generic error text in the short bitmap, 95 times
                    // the scale high, because full is false.
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, false, false);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }

                boolean needSee = WeatherApp.shouldShowNeedSee(context);
                if(needSee) {
                    // Only needSee is set, so the text comes from WeatherApp.getNeedSeeText.
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, false, false, false, false, true);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }

                CityData city = CityStore.getCity(widgetSettings.getCity(), context);
                if(city==null){
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, false, false);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }
                InfoLib.init(context);
                String cat = InfoLib.getUpdateUrl(city.getCityId(), city.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                // Each status maps to createMessageBitmap flags: upd sets needUpdate alone, sub
                // sets needUpdate and needSub, cor sets needUpdate and needCoorect. For the last
                // two the later flag's text replaces the update text.
                if(cat!=null && cat.equalsIgnoreCase(InfoLib.upd())){

                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, true, false);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }
                if(cat!=null && cat.equalsIgnoreCase(InfoLib.sub())){
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, true, true, false, false);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }

                if(cat!=null && cat.equalsIgnoreCase(InfoLib.cor())){
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, true, false, true, false);
                    WidgetUpdater.pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    break;
                }

                // Without Wi-Fi or mobile data, forced is turned to false before the full draw;
                // full is false in both branches.
                boolean onWifiOrMobile = DeviceUtils.isOnWifiOrMobile(context);
                if(!onWifiOrMobile){
                    WidgetUpdater.refreshWidget(context, widgetId, false, false);
                }else{
                    WidgetUpdater.refreshWidget(context, widgetId, forced, false);
                }
            }while (false);

        } catch (Exception e) {
            // Only Exception is caught and logged with its message; an OutOfMemoryError propagates
            // to the caller.
            String es = e.getMessage();
            AddonsHelper.logError(context, "updateWidgetStatic e:"+es);
        }
    }

    /**
     * Draws the six weather sections for city in one of two modes chosen by dstCanvas. With a
     * canvas, everything stacks onto that single bitmap; with a null canvas, each section gets its
     * own bitmap sent to image views data_0 to data_5. dstBmp is only passed through to the
     * section drawers, and s is the factor from getScaleFactor for the 336 base width.
     */
    public static void drawWidget(boolean forced, boolean drawBackground, Context context, int widgetId, Bitmap dstBmp, Canvas dstCanvas, float s, CityData city) {
        try {
            WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
            do {
                // The background is painted only in canvas mode: the bitmap is cleared to
                // transparent, then a rounded rect of 336 by 420 with radius 18, each times s, is
                // drawn with the saved alpha. Settings must exist here, or getAlpha throws and the
                // catch drops the whole draw.
                if (drawBackground && dstCanvas!=null) {
                    if (drawBackground) {
                        dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, dstCanvas, (int) (336 *s), (int) (420 *s), (int) (18 *s), widgetSettings.getAlpha());
                    }
                }

                if(dstCanvas!=null) {
                    // Offsets are the running top of each section: current 0, details 95, hourly
                    // 95+78+5 = 178, precipitation 178+153+5 = 336, wind 336+12+5 = 353, UV 353+29
                    // = 382.
                    float offset = 0;
                    WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset);

                    offset += 95;
                    WeatherWidgetRenderer.DetailsGrid.drawDetails(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset);

                    int hSpacing = 5;
                    int vSpacing = 5;

                    offset += 78+hSpacing;

                    // Hourly forecast
                    WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset, false, true);

                    // Precipitation
                    offset += 153 + vSpacing;
                    WeatherWidgetRenderer.PrecipBlock.drawPrecipBlock(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset);

                    // Wind
                    offset += 12 + vSpacing;
                    WeatherWidgetRenderer.WindBlock.drawWindBlock(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset);

                    // UV
                    offset += 29;
                    WeatherWidgetRenderer.UvBlock.drawUvBlock(context, widgetId, dstBmp, dstCanvas, s, city, forced, offset);
                }else{

                    // Per-section mode: each section is drawn at offset 0 into a bitmap sized by
                    // its own createBitmap and delivered in a separate RemoteViews.
                    int layoutId = ResourceLookup.getLayoutId(context, "app_widget_7");

                    int data0Id = ResourceLookup.getIdId(context, "data_0");
                    int data1Id = ResourceLookup.getIdId(context, "data_1");
                    int data2Id = ResourceLookup.getIdId(context, "data_2");
                    int data3Id = ResourceLookup.getIdId(context, "data_3");
                    int data4Id = ResourceLookup.getIdId(context, "data_4");
                    int data5Id = ResourceLookup.getIdId(context, "data_5");


                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    // Without a manager nothing can be shown, so the break leaves the do/while and
                    // skips every section.
                    if(appWidgetManager==null)
                        break;

                    {
                        // Only this first section uses updateAppWidget, which replaces the host's
                        // whole views; it also makes bg visible. The later blocks use
                        // partiallyUpdateAppWidget so they add to these views instead of replacing
                        // them, which requires this block to run first.
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);
                        widgetView.setViewVisibility(ResourceLookup.getIdId(context, "bg"),
                                View.VISIBLE);

                        Bitmap dstBmp0 = WeatherWidgetRenderer.CurrentConditions.createBitmap(s);
                        Canvas dstCanvas0 = null;
                        if (dstBmp0 != null)
                            dstCanvas0 = new Canvas(dstBmp0);
                        float offset = 0;
                        WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, dstBmp0, dstCanvas0, s, city, forced, offset);

                        // Setting null before the bitmap queues both actions, so the view is
                        // cleared before the new image is applied.
                        widgetView.setImageViewBitmap(data0Id, null);
                        widgetView.setImageViewBitmap(data0Id, dstBmp0);
                        appWidgetManager.updateAppWidget(widgetId, widgetView);
                        // The bitmap is recycled only after the manager call has been made with
                        // the views holding it; each later block follows the same order.
                        dstBmp0.recycle();
                    }
                    {
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        Bitmap dstBmp1 = WeatherWidgetRenderer.DetailsGrid.createBitmap(s);
                        Canvas dstCanvas1 = null;
                        if (dstBmp1 != null)
                            dstCanvas1 = new Canvas(dstBmp1);
                        float offset = 0;
                        WeatherWidgetRenderer.DetailsGrid.drawDetails(context, widgetId, dstBmp1, dstCanvas1, s, city, forced, offset);

                        widgetView.setImageViewBitmap(data1Id, null);
                        widgetView.setImageViewBitmap(data1Id, dstBmp1);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                        dstBmp1.recycle();
                    }

                    {
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        // The hourly flags match the canvas-mode call (false, true), so both modes
                        // draw the graph the same way.
                        Bitmap dstBmp2 = WeatherWidgetRenderer.HourlyGraph.createBitmap(s, false);
                        Canvas dstCanvas2 = null;
                        if (dstBmp2 != null)
                            dstCanvas2 = new Canvas(dstBmp2);
                        float offset = 0;
                        WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, dstBmp2, dstCanvas2, s, city, forced, offset, false, true);

                        widgetView.setImageViewBitmap(data2Id, null);
                        widgetView.setImageViewBitmap(data2Id, dstBmp2);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                        dstBmp2.recycle();
                    }

                    {
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        Bitmap dstBmp3 = WeatherWidgetRenderer.PrecipBlock.createBitmap(s);
                        Canvas dstCanvas3 = null;
                        if (dstBmp3 != null)
                            dstCanvas3 = new Canvas(dstBmp3);
                        float offset = 0;
                        // Precipitation
                        WeatherWidgetRenderer.PrecipBlock.drawPrecipBlock(context, widgetId, dstBmp3, dstCanvas3, s, city, forced, offset);

                        widgetView.setImageViewBitmap(data3Id, null);
                        widgetView.setImageViewBitmap(data3Id, dstBmp3);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                        dstBmp3.recycle();
                    }

                    {
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        Bitmap dstBmp4 = WeatherWidgetRenderer.WindBlock.createBitmap(s);
                        Canvas dstCanvas4 = null;
                        if (dstBmp4 != null)
                            dstCanvas4 = new Canvas(dstBmp4);
                        float offset = 0;
                        // Wind
                        WeatherWidgetRenderer.WindBlock.drawWindBlock(context, widgetId, dstBmp4, dstCanvas4, s, city, forced, offset);

                        widgetView.setImageViewBitmap(data4Id, null);
                        widgetView.setImageViewBitmap(data4Id, dstBmp4);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                        dstBmp4.recycle();
                    }

                    {
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        Bitmap dstBmp5 = WeatherWidgetRenderer.UvBlock.createBitmap(s);
                        Canvas dstCanvas5 = null;
                        if (dstBmp5 != null)
                            dstCanvas5 = new Canvas(dstBmp5);
                        float offset = 0;
                        // UV
                        WeatherWidgetRenderer.UvBlock.drawUvBlock(context, widgetId, dstBmp5, dstCanvas5, s, city, forced, offset);

                        widgetView.setImageViewBitmap(data5Id, null);
                        widgetView.setImageViewBitmap(data5Id, dstBmp5);
                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                        dstBmp5.recycle();
                    }

                    {
                        // The last block re-attaches tap actions and alpha, because the full
                        // update of the first section used fresh views without them.
                        RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);

                        ClickBinder.bindActions(context, widgetId, widgetView);

                        if(widgetSettings!=null){
                            int bgId = ResourceLookup.getIdId(context, "bg");
                            widgetView.setInt(bgId, "setAlpha", widgetSettings.getAlpha());
                        }

                        appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                    }

                }
            } while (false);
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Pushes either a message bitmap or the per-section weather draw to the home screen for one
     * instance.
     */
    public static class WidgetUpdater {

        /**
         * Light refresh: shows the stored message or missing-city bitmap, otherwise hands the city
         * to pushLocationUpdate instead of drawing directly.
         */
        public static void refreshWidget(Context context, int widgetId) {
            try{
                int layoutId = ResourceLookup.getLayoutId(context, "app_widget_7");
                WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
                do {
                    // An id of -1 or missing settings end the refresh with nothing pushed.
                    if(widgetId == -1
                            || widgetSettings == null)
                        break;

                    // Any stored message, whatever its text, shows the update-needed text in the
                    // short bitmap; the message value itself is never drawn.
                    String msg = widgetSettings.getMessage();
                    if(msg!=null) {
                        Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, true, false);
                        pushBitmap(emptyBitmap, context, widgetId, layoutId);
                        break;
                    }

                    String city = widgetSettings.getCity();
                    CityData cityData = CityStore.getCity(city, context);
                    if(cityData==null) {
                        Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, false, false);
                        pushBitmap(emptyBitmap, context, widgetId, layoutId);
                        break;
                    }

                    pushLocationUpdate(context, cityData);

                }while (false);
            } catch (Exception | OutOfMemoryError e) {
            }
            return;
        }

        /**
         * Full refresh used by renderWidget: full selects the 420-high message bitmap over the
         * short one, and forced is passed through to drawWidget. Unlike the two-argument form it
         * has no -1 or null-settings check; missing settings reach the catch and are logged.
         */
        public static void refreshWidget(Context context, int widgetId, boolean forced, boolean full) {
            try{
                int layoutId = ResourceLookup.getLayoutId(context, "app_widget_7");
                WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);

                String msg = widgetSettings.getMessage();
                if(msg!=null) {
                    Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, true, full);
                    pushBitmap(emptyBitmap, context, widgetId, layoutId);
                } else {
                    String city = widgetSettings.getCity();
                    CityData cityData = CityStore.getCity(city, context);
                    if (cityData == null) {
                        Bitmap emptyBitmap = WidgetBitmaps.createMessageBitmap(context, false, full);
                        pushBitmap(emptyBitmap, context, widgetId, layoutId);
                    } else {
                        // A null bitmap and canvas select drawWidget's per-section mode, where
                        // drawBackground true has no effect.
                        W7.drawWidget(forced, true, context, widgetId, null, null, BaseWidget.getScaleFactor(context, 336), cityData);
                    }
                }
            } catch (OutOfMemoryError e) {
                AddonsHelper.logError(context, "Normal e:"+e.getMessage());
            } catch (Exception e) {
                AddonsHelper.logError(context, "Normal e:"+e.getMessage());
            }
        }

        /**
         * Shows one message bitmap: all six section views are emptied and the bitmap goes into
         * data_1 alone. The views are not sent here. bindClicks sends them with updateAppWidget
         * after switching every tap zone to the null-city action, and only then is the bitmap
         * recycled. A null bitmap, as returned when createMessageBitmap fails, leaves the widget
         * as it was.
         */
        public static void pushBitmap(Bitmap dstBmp, Context context, int widgetId, int layoutId) {
            if(dstBmp==null)
                return;
            try{
                int data0Id = ResourceLookup.getIdId(context, "data_0");
                int data1Id = ResourceLookup.getIdId(context, "data_1");
                int data2Id = ResourceLookup.getIdId(context, "data_2");
                int data3Id = ResourceLookup.getIdId(context, "data_3");
                int data4Id = ResourceLookup.getIdId(context, "data_4");
                int data5Id = ResourceLookup.getIdId(context, "data_5");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if(appWidgetManager==null)
                    return;

                RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);
                widgetView.setImageViewBitmap(data0Id, null);
                widgetView.setImageViewBitmap(data1Id, null);
                widgetView.setImageViewBitmap(data2Id, null);
                widgetView.setImageViewBitmap(data3Id, null);
                widgetView.setImageViewBitmap(data4Id, null);
                widgetView.setImageViewBitmap(data5Id, null);
                widgetView.setImageViewBitmap(data1Id, dstBmp);

                ClickBinder.bindClicks(context, widgetId, true, widgetView);

                dstBmp.recycle();
            } catch (OutOfMemoryError | Exception e) {
            }
        }
    }

    /**
     * Attaches broadcast PendingIntents to the four tap zones image_lu, image_ru, image_d and
     * image_m.
     */
    public static class ClickBinder {

        /**
         * Clears the click intents and background drawables of all four zones, then, when
         * majorException is true, points every zone at one actionnullcity broadcast. It reuses
         * remoteViews when one is given, else builds fresh views, and finishes with a full
         * updateAppWidget, so it both binds and publishes.
         */
        static void bindClicks(Context context, int widgetId, boolean majorException, RemoteViews remoteViews) {
            try{
                int data0Id = ResourceLookup.getIdId(context, "image_lu");
                int data1Id = ResourceLookup.getIdId(context, "image_ru");
                int data2Id = ResourceLookup.getIdId(context, "image_d");
                int data3Id = ResourceLookup.getIdId(context, "image_m");
                int layoutId = ResourceLookup.getLayoutId(context, "app_widget_7");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                if(appWidgetManager==null)
                    return;
                RemoteViews remoteView;
                if(remoteViews==null)
                    remoteView = new RemoteViews(context.getPackageName(), layoutId);
                else
                    remoteView = remoteViews;

                // un-bind clicks
                remoteView.setOnClickPendingIntent(data0Id, null);
                remoteView.setOnClickPendingIntent(data1Id, null);
                remoteView.setOnClickPendingIntent(data2Id, null);
                remoteView.setOnClickPendingIntent(data3Id, null);
                remoteView.setInt(data0Id, "setBackgroundResource", 0);
                remoteView.setInt(data1Id, "setBackgroundResource", 0);
                remoteView.setInt(data2Id, "setBackgroundResource", 0);
                remoteView.setInt(data3Id, "setBackgroundResource", 0);

                if(majorException) {
                    // Each action string carries the widget id. Since all PendingIntents share
                    // request code 0, the differing actions keep instances from sharing one
                    // PendingIntent, and FLAG_UPDATE_CURRENT refreshes an existing match.
                    Intent intent = new Intent(context, widgetClass);
                    intent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
                    PendingIntent pendingIntentOnLeftUp = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteView.setOnClickPendingIntent(data0Id, pendingIntentOnLeftUp);
                    remoteView.setOnClickPendingIntent(data1Id, pendingIntentOnLeftUp);
                    remoteView.setOnClickPendingIntent(data2Id, pendingIntentOnLeftUp);
                    remoteView.setOnClickPendingIntent(data3Id, pendingIntentOnLeftUp);
                }

                // Alpha is reapplied here because the full update below replaces the whole view
                // tree.
                WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
                if(widgetSettings!=null) {
                    int bgId = ResourceLookup.getIdId(context, "bg");
                    remoteView.setInt(bgId, "setAlpha", widgetSettings.getAlpha());
                }
                appWidgetManager.updateAppWidget(widgetId, remoteView);
            }catch (OutOfMemoryError | Exception e) {
            }
        }

        /**
         * Binds the four normal tap actions onto remoteView without sending it; the caller must
         * follow with updateAppWidget or partiallyUpdateAppWidget. image_lu sends actionconfig,
         * image_ru actionrightup, image_d actiondown and image_m actionmedium, each suffixed with
         * the widget id; only image_lu gets the left border drawable, the others get the right
         * one.
         */
        public static void bindActions(Context context, int widgetId, RemoteViews remoteView) {
            try {
                int data0Id = ResourceLookup.getIdId(context, "image_lu");
                int data1Id = ResourceLookup.getIdId(context, "image_ru");
                int data2Id = ResourceLookup.getIdId(context, "image_d");
                int data3Id = ResourceLookup.getIdId(context, "image_m");

                // left up
                Intent intentConfig = new Intent(context, widgetClass);
                intentConfig.setAction("com.deluxeware.weathernow.actionconfig_" + widgetId);
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntentOnLeftUp = PendingIntent.getBroadcast(context, 0, intentConfig, flags);
                int id = ResourceLookup.getDrawableId(context, "widget_item_border_left");
                remoteView.setInt(data0Id, "setBackgroundResource", id);
                remoteView.setOnClickPendingIntent(data0Id, pendingIntentOnLeftUp);


                // right up
                Intent intentRightUp = new Intent(context, widgetClass);
                intentRightUp.setAction("com.deluxeware.weathernow.actionrightup_" + widgetId);
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntentOnLeftDown = PendingIntent.getBroadcast(context, 0, intentRightUp, flags);
                id = ResourceLookup.getDrawableId(context, "widget_item_border_right");
                remoteView.setInt(data1Id, "setBackgroundResource", id);
                remoteView.setOnClickPendingIntent(data1Id, pendingIntentOnLeftDown);

                // down
                Intent intentUp = new Intent(context, widgetClass);
                intentUp.setAction("com.deluxeware.weathernow.actiondown_" + widgetId);
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntentOnRightUp = PendingIntent.getBroadcast(context, 0, intentUp, flags);
                id = ResourceLookup.getDrawableId(context, "widget_item_border_right");
                remoteView.setInt(data2Id, "setBackgroundResource", id);
                remoteView.setOnClickPendingIntent(data2Id, pendingIntentOnRightUp);

                // medium
                Intent intentDown = new Intent(context, widgetClass);
                intentDown.setAction("com.deluxeware.weathernow.actionmedium_" + widgetId);
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntentOnRightDown = PendingIntent.getBroadcast(context, 0, intentDown, flags);
                id = ResourceLookup.getDrawableId(context, "widget_item_border_right");
                remoteView.setInt(data3Id, "setBackgroundResource", id);
                remoteView.setOnClickPendingIntent(data3Id, pendingIntentOnRightDown);

            }catch(OutOfMemoryError | Exception e) {
            }
        }

    }

    /**
     * Draws the standalone bitmaps: centered text messages, the configuration preview and a blank
     * panel.
     */
    public static class WidgetBitmaps {

        /**
         * needSub, needCoorect and needSee default to false.
         */
        public static Bitmap createMessageBitmap(Context context, boolean needUpdate, boolean full) {
            return WidgetBitmaps.createMessageBitmap(context, needUpdate, false, false, full);
        }

        /**
         * needSee defaults to false.
         */
        public static Bitmap createMessageBitmap(Context context, boolean needUpdate, boolean needSub, boolean needCoorect, boolean full) {
            return WidgetBitmaps.createMessageBitmap(context, needUpdate, needSub, needCoorect, full, false);
        }

        /**
         * Returns a rounded panel with one centered message, or null if drawing fails. The text
         * starts as widget_error_text and each set flag replaces it in the order needUpdate,
         * needSub, needCoorect, needSee, so the last set flag wins; the first three also pass
         * through insertAppName.
         */
        public static Bitmap createMessageBitmap(Context context, boolean needUpdate, boolean needSub, boolean needCoorect, boolean full, boolean needSee) {
            Bitmap dstBmp = null;
            try {
                float s = getScaleFactor(context, 336);
                int width = (int)(336 *s);
                int height = (int)(420 *s);
                int smallHeight = (int)(95*s);
                int radius = (int)(18 *s);
                float textSize = 13;

                // full keeps the height at 420 times s; otherwise it drops to 95 times s, with the
                // width unchanged.
                if(!full)
                    height = smallHeight;
                // ARGB_4444 uses half the memory of ARGB_8888 at the cost of color depth.
                dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas dstCanvas = new Canvas(dstBmp);
                Typeface typeFace = FontProvider.getRegularFont(context);

                WeatherFormatter2.RoundedDrawer.drawShadowedRect(context, dstCanvas, width, height, radius, 255, 0);

                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(typeFace);
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                int textId = ResourceLookup.getStringId(context, "widget_error_text");
                String textErrorStr = context.getResources().getString(textId);
                textPaint.setTextSize(textSize*s);
                if(needUpdate) {
                    int popupTextId = ResourceLookup.getStringId(context, "widget_update_text");
                    textErrorStr = context.getResources().getString(popupTextId);
                    textErrorStr = WeatherFormatter2.insertAppName(textErrorStr, context);
                    textPaint.setTextSize(textSize*s);
                }
                if(needSub) {
                    int popupTextId = ResourceLookup.getStringId(context, "key_widget_sub");
                    textErrorStr = context.getResources().getString(popupTextId);
                    textErrorStr = WeatherFormatter2.insertAppName(textErrorStr, context);
                    textPaint.setTextSize(textSize*s);
                }
                if(needCoorect) {
                    int popupTextId = ResourceLookup.getStringId(context, "key_reload");
                    textErrorStr = context.getResources().getString(popupTextId);
                    textErrorStr = WeatherFormatter2.insertAppName(textErrorStr, context);
                    textPaint.setTextSize(textSize*s);
                }
                if(needSee) {
                    textErrorStr = WeatherApp.getNeedSeeText(context);
                    textPaint.setTextSize(textSize*s);
                }

                // Text wraps to the width minus 10 times s and is centered line by line. With s =
                // 2 the bitmap is 672 wide and the layout 652, so centeredX = (672 - 652) / 2 =
                // 10; a 60-pixel text block in the 190-high short bitmap gives centeredY = (190 -
                // 60) / 2 = 65.
                StaticLayout textStaticLayout = new StaticLayout(
                        textErrorStr, textPaint, (width - ((int)(10*s))),
                        Layout.Alignment.ALIGN_CENTER, 1, 1, false);
                int textHeight = textStaticLayout.getHeight();
                int textWidth = textStaticLayout.getWidth();
                int centeredX = (width - textWidth)/2;
                int centeredY = (height - textHeight)/2;
                dstCanvas.save();
                dstCanvas.translate(centeredX, centeredY);
                textStaticLayout.draw(dstCanvas);
                dstCanvas.restore();
            } catch (OutOfMemoryError | Exception e) {
                dstBmp = null;
            }
            return dstBmp;
        }

        /**
         * Builds the configuration preview. ConfigActivity.widgetIndex is a 0-based index into the
         * saved cities, with a device-location entry looked up as "location". A resolved city is
         * drawn full size through drawWidget in canvas mode with id -1, forced false and no
         * background; otherwise the full-size error message is returned. Only OutOfMemoryError is
         * caught here.
         */
        public static Bitmap createWidgetBitmap(Context context) {
            Bitmap dstBmp=null;
            try {
                int selectedCityIndex = ConfigActivity.widgetIndex;
                CityData city=null;
                ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(context);
                // A null list or an index outside 0 to size-1 leaves city null and falls through
                // to the message bitmap.
                if(savedCities!=null && selectedCityIndex >=0 && savedCities.size()>selectedCityIndex) {
                    CityStore.CityEntry cityEntry = savedCities.get(selectedCityIndex);
                    String cityId = cityEntry.getCityId();
                    city = CityStore.getCity(cityEntry.isLocation()?"location":cityId, context);
                }
                if(city!=null) {
                    float s = getScaleFactor(context, 336);
                    int width = (int)(336 *s);
                    int height = (int)(420 *s);
                    dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas dstCanvas = new Canvas(dstBmp);
                    W7.drawWidget(false, false, context, -1, dstBmp, dstCanvas, s, city);
                }else{
                    dstBmp = WidgetBitmaps.createMessageBitmap(context, false, true);
                }
            } catch (OutOfMemoryError e) {
                dstBmp = null;
            }
            return dstBmp;
        }

        /**
         * Returns a full-size panel, 336 by 420 times s with radius 18 times s, cleared and then
         * filled by drawRoundedRect at alpha 255, with no text; it returns null if the allocation
         * runs out of memory.
         */
        public static Bitmap createEmptyBitmap(Context context) {
            Bitmap dstBmp = null;
            try {
                float s = getScaleFactor(context, 336);
                int width = (int)(336 *s);
                int height = (int)(420 *s);
                int radius = (int)(18 *s);
                dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas dstCanvas = new Canvas(dstBmp);
                dstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, dstCanvas, width, height, radius, 255);
            } catch (OutOfMemoryError e) {
                dstBmp = null;
            }

            return dstBmp;
        }

    }

}

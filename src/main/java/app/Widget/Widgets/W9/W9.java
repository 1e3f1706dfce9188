/*
 * Home-screen weather widget provider that turns saved widget settings and city data into
 * RemoteViews bitmaps and routes taps back into the app. refreshWidgets visits each placed widget
 * of this class, asks InfoLib for the city's status and passes the resulting flags to
 * updateWidget. updateWidget then shows either a text status bitmap or the full drawing through
 * WidgetUpdater and drawWidget. WidgetClickBinder attaches per-widget broadcast actions to three
 * tap areas, and the tap handlers choose between the main activity and the configuration screen.
 * WidgetBitmaps renders status text, configuration previews and backgrounds at a scale derived
 * from a 336-unit base width.
 */
package app.Widget.Widgets.W9;

import ada.Info.InfoLib;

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

import app.RootActivity;
import app.ResourceLookup;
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
import java.util.Iterator;

/**
 * The tap handlers, the refresh pass and the static renderers all share the layout named
 * app_widget_9 and the view ids bg, data_0 and data_1.
 */
public class W9 extends BaseWidget {

    /**
     * Used both to list this provider's widget ids and as the target class of every click
     * broadcast built below, so all tap actions are delivered back to this provider.
     */
    static final Class widgetClass = W9.class;

    @Override
    public void onRightUpAction(Context context, int widgetId) {
        // NEW_TASK lets the activity start from a non-activity context. CLEAR_TOP drops anything
        // above an existing instance instead of stacking a new one.
        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

        // A -1 id or missing settings means there is no widget state to act on, so only the main
        // activity opens.
        if (widgetId != -1 && settings != null) {
            CityData cl = CityStore.getCity(settings.getCity(), context);
            ArrayList<CityStore.CityEntry> cityEntries = CityStore.loadCities(context);

            // Without a stored city, the configuration screen opens only when there are saved
            // cities to choose from. With none, the main activity opens instead.
            if (cl == null) {
                if (cityEntries != null && cityEntries.size() > 0) {
                    super.showConfigActivity(context, widgetId);
                } else {
                    context.startActivity(intent);
                }
            } else {
                InfoLib.init(context);
                String info = InfoLib.getUpdateUrl(cl.getCityId(), cl.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));

                // Any of the three InfoLib markers (update, subscription, corrupted) sends the
                // user to the main activity, as does a pending need-see notice. Only a city with
                // none of these opens the configuration screen.
                if (info != null && (info.equalsIgnoreCase(InfoLib.upd()) || info.equalsIgnoreCase(InfoLib.sub())
                        || info.equalsIgnoreCase(InfoLib.cor()))) {
                    context.startActivity(intent);
                } else if (WeatherApp.shouldShowNeedSee(context)) {
                    context.startActivity(intent);
                } else {
                    super.showConfigActivity(context, widgetId);
                }
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Redraws each instance of this provider that WidgetStorage records as placed. The three flags
     * start false and stay false if loading settings, the city or the InfoLib status throws. A
     * failed lookup therefore reaches the normal drawing path in updateWidget rather than a status
     * bitmap. A failure outside the per-widget block, including out-of-memory, silently ends the
     * whole pass.
     */
    @Override
    public void refreshWidgets(Context context, boolean needSeeVisible) {
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context.getPackageName(), widgetClass.getName());
            int widgetIds1[] = widgetManager.getAppWidgetIds(widget);
            int count = widgetIds1.length;

            for (int index = 0; index < count; ++index) {
                int widgetId = widgetIds1[index];

                // Ids the system reports for this provider are skipped unless storage marks them
                // as placed for this class.
                if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
                    boolean needUpdate = false;
                    boolean needSubscription = false;
                    boolean isCorrupted = false;

                    try {
                        WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);
                        CityData cl = CityStore.getCity(settings.getCity(), context);
                        InfoLib.init(context);
                        String info = InfoLib.getUpdateUrl(cl.getCityId(), cl.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));

                        // Each flag is a case-insensitive match against one InfoLib marker, so at
                        // most one of them is true. A null status leaves all three false.
                        if (info != null) {
                            needUpdate = info.equalsIgnoreCase(InfoLib.upd());
                            needSubscription = info.equalsIgnoreCase(InfoLib.sub());
                            isCorrupted = info.equalsIgnoreCase(InfoLib.cor());
                        }
                    } catch (Exception e) {
                    }

                    updateWidget(context, widgetId, needUpdate, needSubscription, isCorrupted, needSeeVisible);
                }
            }
        } catch (OutOfMemoryError | Exception e) {
        }

    }

    /**
     * Entries match by the literal key location for location entries and by city id otherwise,
     * compared case-insensitively with the widget's stored city. Example: saved entries [id A,
     * location, id B] with widget city location give key_IntentForecast 2.
     */
    @Override
    public void onDownAction(Context context, int widgetId) {
        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 1-based position of the widget's city in the saved list; 0 when it is not found
        int forecastIndex = 0;
        WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

        if (widgetId != -1 && settings != null) {
            String city = settings.getCity();
            forecastIndex = 1;
            Iterator iterator = CityStore.loadCities(context).iterator();

            // The loop breaks on the first match. Running out of entries resets the index to 0
            // before the same break.
            while (true) {
                if (iterator.hasNext()) {
                    CityStore.CityEntry entry = (CityStore.CityEntry) iterator.next();
                    String woeid = entry.getCityId();

                    if (!city.equalsIgnoreCase(entry.isLocation() ? "location" : woeid)) {
                        ++forecastIndex;
                        continue;
                    }
                } else {
                    forecastIndex = 0;
                }
                break;
            }
        }

        // When an activity is running, it is finished first and the new start is posted on a
        // Handler 1000 ms later, not issued straight after finish(). The index is copied to a
        // final local so the Runnable can read it.
        RootActivity currentActivity = WeatherApp.getCurrentActivity();

        if (currentActivity != null) {
            currentActivity.finish();
            final int finalForecastIndex = forecastIndex;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("key_IntentForecast", finalForecastIndex);
                    context.startActivity(intent);
                }
            }, 1000L);
        } else {
            intent.putExtra("key_IntentForecast", forecastIndex);
            context.startActivity(intent);
        }

    }

    /**
     * For a placed widget, this re-runs WidgetUpdater.updateWidget, which either shows the update
     * notice again, shows the error bitmap or hands a present city to pushLocationUpdate. Any
     * failure is swallowed.
     */
    @Override
    public void onNullCityAction(Context context, int widgetId) {
        try {
            if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass)) {
                WidgetUpdater.updateWidget(context, widgetId);
            }
        } catch (OutOfMemoryError | Exception e) {
        }

    }


    /**
     * Sends a base RemoteViews carrying the click bindings and background alpha (128 when settings
     * are missing), then decides what fills the data views. The order of precedence is: no
     * settings, need-see notice, no city, update needed, subscription, corrupted. Only after all
     * of these is the forecast drawn, with needSeeVisible forced to false when the device has
     * neither Wi-Fi nor mobile connection. A widget id of -1 does nothing.
     */
    public static void updateWidget(Context context, int widgetId, boolean needUpdate, boolean needSub, boolean isCorrupted, boolean needSeeVisible) {
        try {
            WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

            if (widgetId != -1) {
                int layout = ResourceLookup.getLayoutId(context, "app_widget_9");
                RemoteViews widgetView = new RemoteViews(context.getPackageName(), layout);
                WidgetClickBinder.bindClickIntents(context, widgetId, widgetView);
                int alpha = 128;

                if (settings != null) {
                    alpha = settings.getAlpha();
                }

                // RemoteViews calls setAlpha by name on the bg view when the host applies the
                // update, so that view must expose setAlpha taking an int.
                widgetView.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", alpha);
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                widgetManager.updateAppWidget(widgetId, widgetView);

                if (settings == null) {
                    WidgetUpdater.showBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, widgetId, layout);
                } else if (WeatherApp.shouldShowNeedSee(context)) {
                    WidgetUpdater.showBitmap(WidgetBitmaps.createTextBitmap(context, false, false, false, true), context, widgetId, layout);
                } else {
                    CityData city = CityStore.getCity(settings.getCity(), context);

                    if (city == null) {
                        WidgetUpdater.showBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, widgetId, layout);
                    } else if (needUpdate) {
                        WidgetUpdater.showBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, widgetId, layout);
                    } else if (needSub) {
                        WidgetUpdater.showBitmap(WidgetBitmaps.createStatusBitmap(context, true, true, false), context, widgetId, layout);
                    } else if (isCorrupted) {
                        WidgetUpdater.showBitmap(WidgetBitmaps.createStatusBitmap(context, true, false, true), context, widgetId, layout);
                    } else if (!DeviceUtils.isOnWifiOrMobile(context)) {
                        WidgetUpdater.updateWidgetWithFlag(context, widgetId, false);
                    } else {
                        WidgetUpdater.updateWidgetWithFlag(context, widgetId, needSeeVisible);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * With a null canvas this pushes one RemoteViews update holding the current panel, graph
     * panel, click bindings and alpha; with a canvas it draws both parts into the one supplied
     * bitmap, the graph offset 95 down.
     */
    public static void drawWidget(boolean needSeeVisible, boolean clean, Context context, int widgetId, Bitmap widgetBitmap, Canvas widgetCanvas, float scale, CityData cl) {
        try {
            WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

            // Clearing applies only to the canvas path. The bitmap is wiped and the rounded
            // background is redrawn at 336 by 229 scaled, radius 18, with the stored alpha.
            // Example at scale 1.5: 504 by 343 with radius 27.
            if (clean && widgetCanvas != null) {
                widgetCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, widgetCanvas, (int) (336 * scale), (int) (229.0F * scale), (int) (18 * scale), settings.getAlpha());
            }

            // Without a canvas, each panel gets its own bitmap from WeatherWidgetRenderer. Current
            // conditions go to data_0 and the hourly graph to data_1, both drawn at vertical
            // offset 0.
            if (widgetCanvas == null) {
                int layout = ResourceLookup.getLayoutId(context, "app_widget_9");
                int data_0 = ResourceLookup.getIdId(context, "data_0");
                int data_1 = ResourceLookup.getIdId(context, "data_1");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                if (appWidgetManager != null) {
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
                    remoteViews.setViewVisibility(ResourceLookup.getIdId(context, "bg"), View.VISIBLE);
                    Bitmap currentBitmap = WeatherWidgetRenderer.CurrentConditions.createBitmap(scale);
                    Canvas currentCanvas = null;

                    // If the renderer returns a null bitmap, the canvas stays null and both are
                    // still passed to drawCurrent.
                    if (currentBitmap != null) {
                        currentCanvas = new Canvas(currentBitmap);
                    }

                    WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, currentBitmap, currentCanvas, scale, cl, needSeeVisible, 0F);
                    remoteViews.setImageViewBitmap(data_0, null);
                    remoteViews.setImageViewBitmap(data_0, currentBitmap);
                    Bitmap hourlyBitmap = WeatherWidgetRenderer.HourlyGraph.createBitmap(scale, true);
                    Canvas hourlyCanvas = null;

                    if (hourlyBitmap != null) {
                        hourlyCanvas = new Canvas(hourlyBitmap);
                    }

                    WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, hourlyBitmap, hourlyCanvas, scale, cl, needSeeVisible, 0.0F, true, false);
                    remoteViews.setImageViewBitmap(data_1, null);
                    remoteViews.setImageViewBitmap(data_1, hourlyBitmap);
                    // Clicks and alpha go on the same RemoteViews, since each RemoteViews update
                    // carries only what was set on it.
                    WidgetClickBinder.bindClickIntents(context, widgetId, remoteViews);

                    if (settings != null) {
                        remoteViews.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", settings.getAlpha());
                    }

                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    // Both bitmaps are recycled only after updateAppWidget has been called with
                    // the views that hold them.
                    currentBitmap.recycle();
                    hourlyBitmap.recycle();
                }
            } else {
                // Here both renderers draw into the caller's bitmap and nothing is sent to the
                // widget host. createCurrentBitmap uses this path for configuration previews,
                // passing widget id -1.
                WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, widgetBitmap, widgetCanvas, scale, cl, needSeeVisible, 0F);
                WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, widgetBitmap, widgetCanvas, scale, cl, needSeeVisible, 95.0F, true, false);
            }
        } catch (OutOfMemoryError | Exception e) {
        }

    }

    /**
     * Helpers that render one widget from its stored settings, either as a single status bitmap or
     * through drawWidget.
     */
    public static class WidgetUpdater {
        public WidgetUpdater() {
        }

        /**
         * Message present shows the update notice; otherwise a present city is handed to the
         * shared pushLocationUpdate path rather than drawn here.
         */
        public static void updateWidget(Context context, int widgetId) {
            try {
                int layout = ResourceLookup.getLayoutId(context, "app_widget_9");
                WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

                // Nothing is sent when the id is -1 or settings are missing, so the widget keeps
                // what it showed before.
                if (widgetId != -1 && settings != null) {
                    if (settings.getMessage() != null) {
                        showBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, widgetId, layout);
                    } else {
                        CityData city = CityStore.getCity(settings.getCity(), context);

                        if (city == null) {
                            showBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, widgetId, layout);
                        } else {
                            BaseWidget.pushLocationUpdate(context, city);
                        }
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
            }

        }

        /**
         * Makes the same message and city checks as updateWidget, but a present city is drawn here
         * through the remote path of drawWidget, with clean true and no canvas. With null settings
         * the getMessage call throws and the catch turns the call into a no-op.
         */
        public static void updateWidgetWithFlag(Context context, int widgetId, boolean needSeeVisible) {
            try {
                int layout = ResourceLookup.getLayoutId(context, "app_widget_9");
                WidgetSettings settings = WidgetStorage.loadSettings(widgetId, context);

                if (settings.getMessage() != null) {
                    showBitmap(WidgetBitmaps.createErrorBitmap(context, true), context, widgetId, layout);
                } else {
                    CityData city = CityStore.getCity(settings.getCity(), context);

                    if (city == null) {
                        showBitmap(WidgetBitmaps.createErrorBitmap(context, false), context, widgetId, layout);
                    } else {
                        // The scale comes from the 336-unit base width, the same width the status
                        // bitmaps use.
                        float scale = BaseWidget.getScaleFactor(context, 336.0F);
                        W9.drawWidget(needSeeVisible, true, context, widgetId, null, null, scale, city);
                    }
                }
            } catch (OutOfMemoryError | Exception e) {
            }

        }

        /**
         * Shows a single status image: data_0 is cleared, the bitmap goes to data_1, and
         * bindButtons attaches the tap action and sends the update. The bitmap is recycled
         * afterwards, so callers must not reuse it. A null bitmap sends nothing.
         */
        public static void showBitmap(Bitmap bitmap, Context context, int widgetId, int layout) {
            if (bitmap != null) {
                try {
                    // data_3 and data_4 hold the ids of the views named data_0 and data_1.
                    int data_3 = ResourceLookup.getIdId(context, "data_0");
                    int data_4 = ResourceLookup.getIdId(context, "data_1");
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    if (appWidgetManager != null) {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);
                        remoteViews.setImageViewBitmap(data_3, null);
                        remoteViews.setImageViewBitmap(data_4, null);
                        remoteViews.setImageViewBitmap(data_4, bitmap);
                        WidgetClickBinder.bindButtons(context, widgetId, true, remoteViews);
                        bitmap.recycle();
                    }
                } catch (OutOfMemoryError | Exception e) {
                }
            }

        }
    }

    public static class WidgetClickBinder {
        public WidgetClickBinder() {
        }

        /**
         * Resets all three tap areas to no click intent and no background. When active is true, it
         * points all three at one per-widget broadcast whose action ends in nullcity_ plus the
         * widget id. Unlike bindClickIntents, this method sends the update itself. A null views
         * argument is replaced by a fresh RemoteViews of the same layout.
         */
        static void bindButtons(Context context, int widgetId, boolean active, RemoteViews views) {
            try {
                int image_lu = ResourceLookup.getIdId(context, "image_lu");
                int image_ru = ResourceLookup.getIdId(context, "image_ru");
                int image_d = ResourceLookup.getIdId(context, "image_d");
                int layout = ResourceLookup.getLayoutId(context, "app_widget_9");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                if (appWidgetManager != null) {
                    if (views == null) {
                        views = new RemoteViews(context.getPackageName(), layout);
                    }

                    views.setOnClickPendingIntent(image_lu, null);
                    views.setOnClickPendingIntent(image_ru, null);
                    views.setOnClickPendingIntent(image_d, null);
                    views.setInt(image_lu, "setBackgroundResource", 0);
                    views.setInt(image_ru, "setBackgroundResource", 0);
                    views.setInt(image_d, "setBackgroundResource", 0);

                    if (active) {
                        Intent intent = new Intent(context, W9.widgetClass);
                        // The widget id in the action makes each widget's Intent distinct, so
                        // PendingIntents sharing request code 0 do not replace one another across
                        // widgets. FLAG_UPDATE_CURRENT only updates an existing matching one.
                        intent.setAction("com.deluxeware.weathernow.actionnullcity_" + widgetId);
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        views.setOnClickPendingIntent(image_lu, pendingIntent);
                        views.setOnClickPendingIntent(image_ru, pendingIntent);
                        views.setOnClickPendingIntent(image_d, pendingIntent);
                    }

                    appWidgetManager.updateAppWidget(widgetId, views);
                }
            } catch (OutOfMemoryError | Exception e) {
            }

        }

        /**
         * Binds the normal tap actions, each suffixed with the widget id and sent to this class:
         * left-up sends actionconfig_, right-up sends actionrightup_ and down sends actiondown_.
         * The left area gets the left border and the other two get the right border. This method
         * only edits the given RemoteViews and does not send it.
         */
        public static void bindClickIntents(Context context, int widgetId, RemoteViews remoteViews) {
            try {
                int image_lu = ResourceLookup.getIdId(context, "image_lu");
                int image_ru = ResourceLookup.getIdId(context, "image_ru");
                int image_d = ResourceLookup.getIdId(context, "image_d");
                Intent intent = new Intent(context, W9.widgetClass);
                intent.setAction("com.deluxeware.weathernow.actionconfig_" + widgetId);
                PendingIntent intent_lu = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                int borderId = ResourceLookup.getDrawableId(context, "widget_item_border_left");
                remoteViews.setInt(image_lu, "setBackgroundResource", borderId);
                remoteViews.setOnClickPendingIntent(image_lu, intent_lu);
                Intent intent2 = new Intent(context, W9.widgetClass);
                intent2.setAction("com.deluxeware.weathernow.actionrightup_" + widgetId);
                PendingIntent intent_ru = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                int borderId2 = ResourceLookup.getDrawableId(context, "widget_item_border_right");
                remoteViews.setInt(image_ru, "setBackgroundResource", borderId2);
                remoteViews.setOnClickPendingIntent(image_ru, intent_ru);
                Intent intent3 = new Intent(context, W9.widgetClass);
                intent3.setAction("com.deluxeware.weathernow.actiondown_" + widgetId);
                PendingIntent intent_d = PendingIntent.getBroadcast(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
                int borderId3 = ResourceLookup.getDrawableId(context, "widget_item_border_right");
                remoteViews.setInt(image_d, "setBackgroundResource", borderId3);
                remoteViews.setOnClickPendingIntent(image_d, intent_d);
            } catch (OutOfMemoryError | Exception e) {
            }

        }
    }

    /**
     * Bitmap factories shared by the status display in WidgetUpdater and by the configuration
     * screen.
     */
    public static class WidgetBitmaps {
        public WidgetBitmaps() {
        }

        /**
         * createErrorBitmap and createStatusBitmap are shorthands that fix the later flags to
         * false. Both end in createTextBitmap.
         */
        public static Bitmap createErrorBitmap(Context context, boolean needUpdate) {
            return createStatusBitmap(context, needUpdate, false, false);
        }

        public static Bitmap createStatusBitmap(Context context, boolean needUpdate, boolean needSub, boolean isCorrupted) {
            return createTextBitmap(context, needUpdate, needSub, isCorrupted, false);
        }

        /**
         * Draws one centred message onto a bitmap obtained from the hourly-graph renderer. Later
         * flags override earlier ones: default error text, then update, subscription, corrupted,
         * and need-see last, so need-see wins when several are set. Any failure, including
         * out-of-memory, returns null.
         */
        public static Bitmap createTextBitmap(Context context, boolean needUpdate, boolean needSub, boolean isCorrupted, boolean needSeeVisible) {
            Bitmap result = null;

            try {
                float scale = BaseWidget.getScaleFactor(context, 336.0F);
                int w = (int) (scale * 336.0F);
                int h = (int) (scale * 133.0F);
                int corner = (int) (scale * 18.0F);
                result = WeatherWidgetRenderer.HourlyGraph.createBitmap(scale, true);
                Canvas c = new Canvas(result);
                Typeface widgetTypeface = FontProvider.getRegularFont(context);
                // The argument 1 is Paint.ANTI_ALIAS_FLAG.
                TextPaint widgetTitlePaint = new TextPaint(1);
                widgetTitlePaint.setStyle(Paint.Style.FILL);
                widgetTitlePaint.setTypeface(widgetTypeface);
                widgetTitlePaint.setColor(Color.parseColor("#FFFFFF"));
                String text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text"));
                widgetTitlePaint.setTextSize(scale * 13.0F);

                if (needUpdate) {
                    text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text")), context);
                    widgetTitlePaint.setTextSize(scale * 13.0F);
                }

                if (needSub) {
                    text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub")), context);
                    widgetTitlePaint.setTextSize(scale * 13.0F);
                }

                if (isCorrupted) {
                    text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_reload")), context);
                    widgetTitlePaint.setTextSize(scale * 13.0F);
                }

                if (needSeeVisible) {
                    text = WeatherApp.getNeedSeeText(context);
                    widgetTitlePaint.setTextSize(scale * 13.0F);
                }

                // The layout is w minus 10 scaled units wide, and getWidth returns that same
                // width, so the horizontal offset is about 5 scaled units. Vertically, the text
                // block is centred in h. Example at scale 2: w 672, h 266, layout width 652, x
                // offset 10, y offset (266 - textHeight) / 2.
                StaticLayout textLayout = new StaticLayout(text, widgetTitlePaint, w - (int) (scale * 10.0F), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, false);
                int textHeight = textLayout.getHeight();
                int textWidth = textLayout.getWidth();
                // save and restore undo the translation, leaving the canvas as it was.
                c.save();
                c.translate((float) ((w - textWidth) / 2), (float) ((h - textHeight) / 2));
                textLayout.draw(c);
                c.restore();
            } catch (OutOfMemoryError | Exception e) {
                result = null;
            }

            return result;
        }

        /**
         * Configuration preview that takes the city at ConfigActivity.widgetIndex in the saved
         * list, looking up location entries by the key location. The city is drawn into a 336 by
         * 229 scaled ARGB_4444 bitmap through the canvas path of drawWidget with widget id -1. A
         * missing city gives the error bitmap. Only out-of-memory is caught here, and it returns
         * null.
         */
        public static Bitmap createCurrentBitmap(Context context) {
            Bitmap result = null;

            try {
                int widgetIndex = ConfigActivity.widgetIndex;
                ArrayList cityEntries = CityStore.loadCities(context);
                CityData cl = null;

                // The index must be non-negative and below the list size, otherwise cl stays null.
                if (cityEntries != null && widgetIndex >= 0 && cityEntries.size() > widgetIndex) {
                    CityStore.CityEntry entry = (CityStore.CityEntry) cityEntries.get(widgetIndex);
                    String woeid = entry.getCityId();
                    cl = CityStore.getCity(entry.isLocation() ? "location" : woeid, context);
                }

                if (cl == null) {
                    result = createErrorBitmap(context, false);
                } else {
                    float scale = BaseWidget.getScaleFactor(context, 336.0F);
                    int width = (int) (336.0F * scale);
                    int height = (int) (229.0F * scale);
                    result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas c = new Canvas(result);
                    W9.drawWidget(false, false, context, -1, result, c, scale, cl);
                }
            } catch (OutOfMemoryError e) {
                result = null;
            }

            return result;
        }

        /**
         * Plain background preview: a cleared bitmap with the rounded rectangle at full alpha 255.
         * It uses the same 336 by 229 scaled size and radius 18 as drawWidget's cleaned canvas.
         */
        public static Bitmap createBackgroundBitmap(Context context) {
            Bitmap result = null;

            try {
                float scale = BaseWidget.getScaleFactor(context, 336.0F);
                int w = (int) (336.0F * scale);
                int h = (int) (229.0F * scale);
                result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(result);
                c.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, c, w, h, (int) (18.0F * scale), 255);
            } catch (OutOfMemoryError e) {
                result = null;
            }

            return result;
        }
    }
}

/*
 * Renders a 294-unit square home-screen weather widget and handles taps on its hotspots. Redraws
 * enter through refreshWidgets or the WidgetUpdater helpers, and drawWidget picks either a centred
 * status message from WidgetBitmaps or the live forecast. The live forecast comes from
 * drawContent, which runs five GraphDrawer sections stacked top to bottom: header, current
 * weather, details, temperature graph and day columns. The same drawers paint either into one
 * full-size bitmap or into five slot bitmaps pushed through RemoteViews. WidgetClicks binds
 * hotspots to per-widget broadcasts, and per-widget settings are reloaded from WidgetStorage on
 * each call rather than held in fields.
 */
package app.Widget.Widgets.W8;

import ada.Addons.FontProvider;
import ada.Info.InfoLib;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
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
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Provider for the app_widget_8 layout. The drawing is done in static helpers that need only a
 * Context and a widget id; the overridden instance methods route callbacks into them.
 */
public class W8 extends BaseWidget
{
    /**
     * Set once in the static initializer to W8.class. It is used to list this provider's widget
     * ids, to ask WidgetStorage whether an id is placed, and as the target of every hotspot
     * broadcast.
     */
    static final Class widgetClass;

    /**
     * Chooses where a tap on the right-upper hotspot leads. The app activity opens for id -1, when
     * no cities are saved, or when the city's status is one of the three InfoLib states upd, sub
     * or cor. The configuration screen opens when cities exist but the widget's settings or city
     * are missing, or when the status is none of the three states, unless the need-see screen is
     * due, which opens the app instead.
     */
    @Override
    public void onRightUpAction(final Context context, final int appWidgetId) {
        final Intent intent = new Intent(context, RootActivity.class);
        // NEW_TASK is required to start an activity from a Context that is not an activity;
        // CLEAR_TOP closes activities above an existing RootActivity in its task instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Loaded before the id check, but the result is only read for real widget ids.
        final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
        if (appWidgetId == -1) {
            context.startActivity(intent);
            return;
        }
        // Read up front because two branches need to know whether any city is saved; a null or
        // empty list makes those branches fall through to opening the app activity.
        final ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(context);
        if (widgetSettings != null) {
            final CityData city = CityStore.getCity(widgetSettings.getCity(), context);
            if (city != null) {
                // InfoLib is initialised right before each status query, here and in
                // refreshWidgets.
                InfoLib.init(context);
                final String status = InfoLib.getUpdateUrl(city.getCityId(), city.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                // A status equal to upd, sub or cor (case ignored) skips this block and reaches
                // the final startActivity; anything else, null included, leads to the need-see
                // check and then the configuration screen.
                if (status == null || (!status.equalsIgnoreCase(InfoLib.upd()) && !status.equalsIgnoreCase(InfoLib.sub()) && !status.equalsIgnoreCase(InfoLib.cor()))) {
                    if (WeatherApp.shouldShowNeedSee(context)) {
                        context.startActivity(intent);
                        return;
                    }
                    super.showConfigActivity(context, appWidgetId);
                    return;
                }
            }
            else {
                if (cities != null && cities.size() > 0) {
                    super.showConfigActivity(context, appWidgetId);
                    return;
                }
            }
        }
        else {
            if (cities != null && cities.size() > 0) {
                super.showConfigActivity(context, appWidgetId);
                return;
            }
        }
        context.startActivity(intent);
    }

    /**
     * Redraws every placed instance of this provider. For each id the city's InfoLib status is
     * turned into three flags that drawWidget checks in the order update, subscription, reload.
     * Any failure while reading the settings, the city or the status resets all three to false, so
     * the widget still goes on to draw normally. isUpdating is passed through unchanged.
     */
    @Override
    public void refreshWidgets(final Context context, final boolean isUpdating) {
        try {
            final AppWidgetManager instance = AppWidgetManager.getInstance(context);
            // Ids come from AppWidgetManager for this provider's component; the placement check
            // below keeps only those WidgetStorage reports as placed.
            for (final int appWidgetId : instance.getAppWidgetIds(new ComponentName(context.getPackageName(), W8.widgetClass.getName()))) {
                if (WidgetStorage.isWidgetPlaced(context, appWidgetId, W8.widgetClass)) {
                    boolean needsUpdate;
                    boolean needsSubscription;
                    boolean needsReload;
                    try {
                        // A null settings record or an unresolved city throws on the next
                        // dereference and lands in the catch below, giving all-false flags.
                        final CityData city = CityStore.getCity(WidgetStorage.loadSettings(appWidgetId, context).getCity(), context);
                        InfoLib.init(context);
                        final String status = InfoLib.getUpdateUrl(city.getCityId(), city.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                        // A null status sets no flag, so drawWidget continues to its other cases,
                        // ending with the live forecast.
                        if (status != null) {
                            needsUpdate = status.equalsIgnoreCase(InfoLib.upd());
                            try {
                                needsSubscription = status.equalsIgnoreCase(InfoLib.sub());
                                try {
                                    needsReload = status.equalsIgnoreCase(InfoLib.cor());
                                }
                                catch (Exception ex) {
                                    needsReload = false;
                                }
                            }
                            catch (Exception ex) {
                                needsSubscription = false;
                                needsReload = false;
                            }
                        }
                        else {
                            needsReload = false;
                            needsSubscription = false;
                            needsUpdate = false;
                        }
                    }
                    catch (Exception ex) {
                        needsSubscription = false;
                        needsUpdate = false;
                        needsReload = false;
                    }
                    // Called once per placed widget. drawWidget swallows ordinary exceptions
                    // itself, but an OutOfMemoryError that escapes it reaches the outer catch and
                    // ends the loop for the remaining ids.
                    drawWidget(context, appWidgetId, needsUpdate, needsSubscription, needsReload, isUpdating);
                }
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
        }
        catch (Exception ex) {}
    }

    /**
     * Opens the app on its forecast screen for this widget's city. The extra key_IntentForecast
     * carries the city's position in the saved list, e.g. the third entry gives 3; it stays 0 for
     * id -1, missing settings or no match. If a RootActivity is currently running it is finished
     * first and the start waits one second.
     */
    @Override
    public void onDownAction(final Context context, final int appWidgetId) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Position of the widget's city in the city list (1-based), 0 if not found
        int index = 0;
        final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
        if (appWidgetId != -1 && widgetSettings != null) {
            final String city = widgetSettings.getCity();
            int position = 1;
            for (final CityStore.CityEntry cityEntry : CityStore.loadCities(context)) {
                final String cityId = cityEntry.getCityId();
                // Location entries are matched by the fixed key "location" instead of their city
                // id, so a widget set to the current location picks the first location entry; case
                // is ignored and the loop stops at the first match.
                if (city.equalsIgnoreCase(cityEntry.isLocation() ? "location" : cityId)) {
                    index = position;
                    break;
                }
                ++position;
            }
        }
        // The RootActivity WeatherApp currently tracks, or null when none is running.
        final RootActivity currentActivity = WeatherApp.getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finish();
            // Copied into a final local because index is reassigned above and an anonymous class
            // may only capture effectively final locals.
            final int selectedIndex = index;
            // new Handler() binds to the calling thread's Looper, so this path needs a thread that
            // has one; the start then runs 1000 ms after finish() was requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("key_IntentForecast", selectedIndex);
                    context.startActivity(intent);
                }
            }, 1000L);
            return;
        }
        intent.putExtra("key_IntentForecast", index);
        context.startActivity(intent);
    }

    /**
     * This is the same as onDownAction but carries the key_IntentHome extra.
     */
    @Override
    public void onMediumAction(final Context context, final int appWidgetId) {
        final Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Position of the widget's city in the city list (1-based), 0 if not found
        int index = 0;
        final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
        if (appWidgetId != -1 && widgetSettings != null) {
            final String city = widgetSettings.getCity();
            int position = 1;
            for (final CityStore.CityEntry cityEntry : CityStore.loadCities(context)) {
                final String cityId = cityEntry.getCityId();
                if (city.equalsIgnoreCase(cityEntry.isLocation() ? "location" : cityId)) {
                    index = position;
                    break;
                }
                ++position;
            }
        }
        final RootActivity currentActivity = WeatherApp.getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finish();
            final int selectedIndex = index;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent.putExtra("key_IntentHome", selectedIndex);
                    context.startActivity(intent);
                }
            }, 1000L);

        } else {
            intent.putExtra("key_IntentHome", index);
            context.startActivity(intent);
        }
    }

    /**
     * Redraws through updateWidgetBitmap when WidgetStorage reports the id as placed. Every error,
     * OutOfMemoryError included, is dropped so the callback ends quietly.
     */
    @Override
    public void onNullCityAction(final Context context, final int appWidgetId) {
        try {
            if (WidgetStorage.isWidgetPlaced(context, appWidgetId, W8.widgetClass)) {
                W8.WidgetUpdater.updateWidgetBitmap(context, appWidgetId);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {}
        catch (Exception ex) {}
    }

    /**
     * Full redraw of one widget. It first pushes a complete RemoteViews with the four hotspot
     * broadcasts and the background alpha, 128 when there are no settings. Then it fills the
     * content with the first matching case: no settings, need-see notice, unresolved city, update,
     * subscription, reload, and otherwise live data. Live data on a device with neither Wi-Fi nor
     * mobile data gets isUpdating forced to false, so the header shows its refresh icon. Id -1
     * draws nothing.
     */
    public static void drawWidget(final Context context, final int appWidgetId, final boolean needsUpdate, final boolean needsSubscription, final boolean needsReload, final boolean isUpdating) {
        try {
            final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
            if (appWidgetId != -1) {
                final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_8");
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                W8.WidgetClicks.setupButtonIntents(context, appWidgetId, remoteViews);
                int alpha;
                if (widgetSettings != null) {
                    alpha = widgetSettings.getAlpha();
                }
                else {
                    alpha = 128;
                }
                // setAlpha is invoked by name on the bg view through RemoteViews; the value comes
                // straight from the stored settings.
                remoteViews.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", alpha);
                // updateAppWidget replaces everything previously set for this id, so this push
                // starts the widget from the bare layout before the content steps below run.
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
                if (widgetSettings == null) {
                    W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
                }
                else {
                    if (WeatherApp.shouldShowNeedSee(context)) {
                        W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createTextBitmapFull(context, false, false, false, false, true), context, appWidgetId, layoutId);
                    }
                    else {
                        if (CityStore.getCity(widgetSettings.getCity(), context) == null) {
                            W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
                        }
                        else {
                            if (needsUpdate) {
                                W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, true, false), context, appWidgetId, layoutId);
                            }
                            else {
                                if (needsSubscription) {
                                    W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createTextBitmap(context, true, true, false, false), context, appWidgetId, layoutId);
                                }
                                else {
                                    if (needsReload) {
                                        W8.WidgetUpdater.setImageAndUpdate(WidgetBitmaps.createTextBitmap(context, true, false, true, false), context, appWidgetId, layoutId);
                                    }
                                    else {
                                        if (!DeviceUtils.isOnWifiOrMobile(context)) {
                                            W8.WidgetUpdater.updateWidgetWithData(context, appWidgetId, false, false);
                                        }
                                        else {
                                            W8.WidgetUpdater.updateWidgetWithData(context, appWidgetId, isUpdating, false);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws the forecast sections for one city. With a canvas, all five go into that one 294-unit
     * square at stacked offsets: header at 0, current weather at 26 down and 80 across, details at
     * 126, graph at 161, day columns at 249, ending at 294. Without a canvas each section is drawn
     * at its own origin into a bitmap sized to it and pushed into slots data_0 to data_4. scale
     * turns design units into pixels, e.g. scale 2 makes the square 588 px.
     */
    public static void drawContent(final boolean isUpdating, final boolean drawBackground, final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData) {
        try {
            final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
            // Only the single-canvas path paints a background, so drawBackground has no effect
            // when canvas is null. The rounded rectangle is 294 units square with 18-unit corners
            // at the widget's stored alpha.
            if (drawBackground && canvas != null) {
                // CLEAR mode resets every pixel to transparent, so the area outside the rounded
                // corners stays transparent.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, (int)(294.0f * scale), (int)(294.0f * scale), (int)(18.0f * scale), widgetSettings.getAlpha());
            }

            // Without a canvas every part is rendered into its own bitmap and pushed to the widget
            if (canvas == null) {
                // Slots are looked up by name; data_0 to data_4 receive header, current weather,
                // details, graph and day columns in that order.
                final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_8");
                final int idId = ResourceLookup.getIdId(context, "data_0");
                final int idId2 = ResourceLookup.getIdId(context, "data_1");
                final int idId3 = ResourceLookup.getIdId(context, "data_2");
                final int idId4 = ResourceLookup.getIdId(context, "data_3");
                final int idId5 = ResourceLookup.getIdId(context, "data_4");
                final AppWidgetManager instance = AppWidgetManager.getInstance(context);
                if (instance != null) {
                    final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                    remoteViews.setViewVisibility(ResourceLookup.getIdId(context, "bg"), View.VISIBLE);
                    // ARGB_4444 takes 2 bytes per pixel, half of ARGB_8888; e.g. this 294 by 26
                    // strip at scale 2 is 588 by 52 px, about 61 KB.
                    final Bitmap bitmap2 = Bitmap.createBitmap((int)(294.0f * scale), (int)(26.0f * scale), Bitmap.Config.ARGB_4444);
                    GraphDrawer.drawHeader(context, appWidgetId, bitmap2, new Canvas(bitmap2), scale, cityData, isUpdating, false);
                    // Each slot is first set to null and then to the new bitmap, a pattern
                    // repeated for all five; the second call's bitmap is what the view shows.
                    remoteViews.setImageViewBitmap(idId, null);
                    remoteViews.setImageViewBitmap(idId, bitmap2);
                    // This first push is a full updateAppWidget, replacing everything set for the
                    // widget before; the later sections use partiallyUpdateAppWidget so they add
                    // to it instead of wiping the header.
                    instance.updateAppWidget(appWidgetId, remoteViews);
                    // The views have been sent by the push, so the local bitmap is released at
                    // once; drawing into it after this point would throw.
                    bitmap2.recycle();
                    final RemoteViews remoteViews2 = new RemoteViews(context.getPackageName(), layoutId);
                    final Bitmap bitmap3 = Bitmap.createBitmap((int)(134.0f * scale), (int)(100.0f * scale), Bitmap.Config.ARGB_4444);
                    // drawCurrentWeather does not read its Bitmap argument; its output reaches
                    // bitmap3 only through the Canvas built on it.
                    GraphDrawer.drawCurrentWeather(context, appWidgetId, bitmap, new Canvas(bitmap3), scale, cityData, isUpdating, false);
                    remoteViews2.setImageViewBitmap(idId2, null);
                    remoteViews2.setImageViewBitmap(idId2, bitmap3);
                    instance.partiallyUpdateAppWidget(appWidgetId, remoteViews2);
                    bitmap3.recycle();
                    final RemoteViews remoteViews3 = new RemoteViews(context.getPackageName(), layoutId);
                    final Bitmap bitmap4 = Bitmap.createBitmap((int)(294.0f * scale), (int)(35.0f * scale), Bitmap.Config.ARGB_4444);
                    GraphDrawer.drawDetails(context, appWidgetId, bitmap4, new Canvas(bitmap4), scale, cityData, false);
                    remoteViews3.setImageViewBitmap(idId3, null);
                    remoteViews3.setImageViewBitmap(idId3, bitmap4);
                    instance.partiallyUpdateAppWidget(appWidgetId, remoteViews3);
                    bitmap4.recycle();
                    final RemoteViews remoteViews4 = new RemoteViews(context.getPackageName(), layoutId);
                    final Bitmap bitmap5 = Bitmap.createBitmap((int)(294.0f * scale), (int)(88.0f * scale), Bitmap.Config.ARGB_4444);
                    GraphDrawer.drawCityAndIcons(context, appWidgetId, bitmap5, new Canvas(bitmap5), scale, cityData, false);
                    remoteViews4.setImageViewBitmap(idId4, null);
                    remoteViews4.setImageViewBitmap(idId4, bitmap5);
                    instance.partiallyUpdateAppWidget(appWidgetId, remoteViews4);
                    bitmap5.recycle();
                    final RemoteViews remoteViews5 = new RemoteViews(context.getPackageName(), layoutId);
                    final Bitmap bitmap6 = Bitmap.createBitmap((int)(294.0f * scale), (int)(45.0f * scale), Bitmap.Config.ARGB_4444);
                    GraphDrawer.drawDayColumns(context, appWidgetId, bitmap6, new Canvas(bitmap6), scale, cityData, false);
                    remoteViews5.setImageViewBitmap(idId5, null);
                    remoteViews5.setImageViewBitmap(idId5, bitmap6);
                    instance.partiallyUpdateAppWidget(appWidgetId, remoteViews5);
                    bitmap6.recycle();
                    // The earlier full push carried no click handlers, so the hotspot broadcasts
                    // and background alpha are re-applied in this final partial update.
                    final RemoteViews remoteViews6 = new RemoteViews(context.getPackageName(), layoutId);
                    W8.WidgetClicks.setupButtonIntents(context, appWidgetId, remoteViews6);
                    if (widgetSettings != null) {
                        remoteViews6.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", widgetSettings.getAlpha());
                    }
                    instance.partiallyUpdateAppWidget(appWidgetId, remoteViews6);
                }
            }
            else {
                // withOffset true makes each drawer add its own section's position inside the
                // square.
                GraphDrawer.drawHeader(context, appWidgetId, bitmap, canvas, scale, cityData, isUpdating, true);
                GraphDrawer.drawCurrentWeather(context, appWidgetId, bitmap, canvas, scale, cityData, isUpdating, true);
                GraphDrawer.drawDetails(context, appWidgetId, bitmap, canvas, scale, cityData, true);
                GraphDrawer.drawCityAndIcons(context, appWidgetId, bitmap, canvas, scale, cityData, true);
                GraphDrawer.drawDayColumns(context, appWidgetId, bitmap, canvas, scale, cityData, true);
            }
        }
        catch (OutOfMemoryError ex) {}
        catch (Exception ex2) {}
    }

    static {
        widgetClass = W8.class;
    }

    /**
     * Section painters shared by both drawContent paths. Each works in 294-unit design coordinates
     * multiplied by scale and, when withOffset is true, shifts by its section's position in the
     * full square. None of them read their Bitmap argument; output goes only through the Canvas.
     * The public painters return null or nothing, and each swallows its own failures so the other
     * sections still draw.
     */
    public static class GraphDrawer
    {
        /**
         * Colours set in the static initializer: shadowColor is the shadow of all text and lines
         * through applyShadow, dimWhiteColor the colour of day names and detail labels.
         */
        static final int shadowColor;
        static final int alertColor;
        static final int dimWhiteColor;

        /**
         * Adds a drop shadow of radius 2 units, shifted 1 unit down. Callers clear the shadow
         * before measuring text and call this again before drawing, so the pair always brackets
         * getTextBounds.
         */
        static void applyShadow(final Paint paint, final float scale) {
            paint.setShadowLayer(2.0f * scale, 0.0f, 1.0f * scale, GraphDrawer.shadowColor);
        }

        /**
         * Draws the header strip: the city name centred on x 147, the middle of 294, with its
         * glyph top at 11 units; a marker left of the name for location-flagged cities; the
         * settings icon at the left; and, unless isUpdating, the refresh icon at the right.
         * withOffset is not read, since the header sits at the top of the square in both modes.
         */
        public static void drawHeader(final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData, final boolean isUpdating, final boolean withOffset) {
            try {
                final Typeface lightFont = FontProvider.getLightFont(context);
                final Rect rect = new Rect();
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1);
                paint.clearShadowLayer();
                String accentMarker = null;
                float markerWidth = 0.0f;
                float markerLeft = 0.0f;
                float markerTop = 0.0f;
                final float markerGap = 10.0f * scale;
                // The marker is measured before the name so its width can be taken off the name's
                // space.
                if (CityStore.isLocationFlagged(cityData)) {
                    accentMarker = FontProvider.getAccentMarker(true);
                    paint.setTypeface(FontProvider.getDefaultFont(context));
                    paint.setTextSize(14.0f * scale);
                    paint.clearShadowLayer();
                    markerWidth = paint.measureText(accentMarker);
                    paint.getTextBounds(accentMarker, 0, accentMarker.length(), rect);
                    applyShadow(paint, scale);
                    markerLeft = rect.left;
                    markerTop = rect.top;
                }
                String name = cityData.getName();
                paint.setTypeface(lightFont);
                paint.setTextSize(14.0f * scale);
                final TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // The name may take 225 units minus the marker width and is cut with an ellipsis
                // at the end beyond that; e.g. at scale 1 with a 12 px marker the limit is 213 px.
                name = TextUtils.ellipsize(name, textPaint, 225.0f * scale - markerWidth, TextUtils.TruncateAt.END).toString();
                paint.clearShadowLayer();
                paint.getTextBounds(name, 0, name.length(), rect);
                applyShadow(paint, scale);

                // Subtracting rect.left and half the width centres the visible glyphs rather than
                // the advance; subtracting rect.top puts the top of the tallest glyph at 11 units.
                final float textX = 147.0f * scale - rect.left - rect.width() / 2.0f;
                final float textY = 11.0f * scale - rect.top;
                canvas.drawText(name, textX, textY, paint);
                if (CityStore.isLocationFlagged(cityData)) {
                    paint.setTypeface(FontProvider.getDefaultFont(context));
                    // The marker goes left of the name, moved back by half of its left bearing,
                    // its width and the 10-unit gap together.
                    canvas.drawText(accentMarker, textX - (markerLeft + markerWidth + markerGap) / 2.0f, 11.0f * scale - markerTop, paint);
                }
                final float iconSize = 16.0f * scale;
                final float iconTop = 9.0f * scale;
                final float iconMargin = 11.0f * scale;
                final Resources resources = context.getResources();
                final String packageName = context.getPackageName();
                final Drawable settingsIcon = DeviceUtils.getIconDrawable(resources.getIdentifier("w_settings", "drawable", packageName), context);
                // Settings icon: a 16-unit square 11 units in from the left and 9 down.
                settingsIcon.setBounds((int)iconMargin, (int)iconTop, (int)(iconMargin + iconSize), (int)(iconTop + iconSize));
                settingsIcon.draw(canvas);
                if (!isUpdating) {
                    final Resources updateResources = context.getResources();
                    final String updatePackageName = context.getPackageName();
                    final Drawable updateIcon = DeviceUtils.getIconDrawable(updateResources.getIdentifier("w_update", "drawable", updatePackageName), context);
                    // Mirrors the settings icon from the right edge; at scale 1 it spans 267 to
                    // 283 px across.
                    updateIcon.setBounds((int)(294.0 * scale - iconMargin - iconSize), (int)iconTop, (int)(294.0 * scale - iconMargin), (int)(iconSize + iconTop));
                    updateIcon.draw(canvas);
                }
            }
            catch (Exception ex) {}
            catch (OutOfMemoryError ex2) {}
        }

        /**
         * Draws the current temperature and condition icon in a 134 by 100 area, which lies 80
         * across and 26 down in the full square when withOffset is true. The icon, 104 by 62, is
         * centred horizontally at the top, 15 units in. The temperature sits below it with its
         * glyph top at 64; a "--" value is drawn with its top at 34, without level colour or
         * degree sign. Always returns null.
         */
        public static Bitmap drawCurrentWeather(final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData, final boolean isUpdating, final boolean withOffset) {
            float offsetY = 26.0f * scale;
            float offsetX = 80.0f * scale;
            try {
                if (!withOffset) {
                    offsetY = 0.0f * scale;
                    offsetX = 0.0f * scale;
                }
                final Typeface lightFont = FontProvider.getLightFont(context);
                final Rect rect = new Rect();
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1);
                final String descriptionText = WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, cityData, true);
                paint.setTypeface(lightFont);
                paint.setTextSize(36.0f * scale);
                paint.clearShadowLayer();
                paint.getTextBounds(descriptionText, 0, descriptionText.length(), rect);
                applyShadow(paint, scale);
                // Real values take their colour from getTemperatureLevel and are split so the
                // centring uses the digits only; e.g. "-5" centres "5", puts "-" 10 units to its
                // left and "°" right after it.
                if (!descriptionText.equalsIgnoreCase("--")) {
                    paint.setColor(WeatherFormatter.TemperatureFormatter.getTemperatureLevel(descriptionText, context));
                    // The minus sign is drawn separately so the digits stay centered
                    String sign;
                    if (descriptionText.startsWith("-")) {
                        sign = "-";
                    }
                    else {
                        sign = "";
                    }
                    final String digits = descriptionText.replace("-", "");
                    final float digitsWidth = paint.measureText(digits);
                    final float textX = (134.0f * scale - digitsWidth) / 2.0f + offsetX;
                    final float textY = 64.0f * scale - rect.top + offsetY;
                    canvas.drawText(sign, textX - 10.0f * scale, textY, paint);
                    canvas.drawText(digits, textX, 64.0f * scale - rect.top + offsetY, paint);
                    canvas.drawText("\u00b0", textX + digitsWidth, 64.0f * scale - rect.top + offsetY, paint);
                }
                else {
                    canvas.drawText(descriptionText, (134.0f * scale - paint.measureText(descriptionText)) / 2.0f + offsetX, 34.0f * scale - rect.top + offsetY, paint);
                }
                final float iconWidth = 104.0f * scale;
                final float iconHeight = 62.0f * scale;
                final float iconX = (134.0f * scale - iconWidth) / 2.0f + offsetX;
                final float iconY = 0.0f * scale + offsetY;
                final String nowIconSuffix = WeatherFormatter2.WeatherDisplay.iconNameForNow(cityData, context);
                // Icon resource names are a device-dependent prefix from getIconSuffix followed by
                // the lower-cased condition name.
                final String iconName = DeviceUtils.getIconSuffix(context) + nowIconSuffix.toLowerCase();

                final Resources resources = context.getResources();
                final String packageName = context.getPackageName();
                final int identifier = resources.getIdentifier(iconName, "drawable", packageName);
                final Drawable iconDrawable = DeviceUtils.getIconDrawable(identifier, context);
                iconDrawable.setBounds((int)iconX, (int)iconY, (int)(iconX + iconWidth), (int)(iconY + iconHeight));
                iconDrawable.draw(canvas);
            }
            catch (Exception ex2) {}
            catch (OutOfMemoryError ex3) {}

            return null;
        }

        /**
         * Sets up a faint white fill paint (alpha 25 of 255) and draws the eight-day temperature
         * graph, which is 88 units tall and starts 161 down in the full square. Always returns
         * null.
         */
        public static Bitmap drawCityAndIcons(final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData, final boolean withOffset) {
            try {
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(25, 255, 255, 255);
                drawTemperatureGraph(context, canvas, cityData, scale, paint, withOffset);
            }
            catch (Exception ex2) {}
            catch (OutOfMemoryError ex3) {}

            return null;
        }

        /**
         * Draws the bottom strip of eight columns: all day names first with the fill paint, then
         * the paint becomes a 0.5-unit stroke at alpha 51 so drawDayIcon can use it for the
         * dividers. Nothing is drawn while the current temperature is "--". Column k shows day
         * firstDay + k, so with a yesterday entry hidden the strip covers days 1 to 8.
         */
        public static Bitmap drawDayColumns(final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData, final boolean withOffset) {
            try {
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(25, 255, 255, 255);
                if (!WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, cityData, true).equalsIgnoreCase("--")) {
                    // Skip yesterday's entry when it is hidden and available
                    final int firstDay = (AppSettings.isYesterdayShown(context) || WeatherFormatter2.WeatherDisplay.todayIndex(context, cityData) - 1 < 0) ? 0 : 1;
                    drawDayName(firstDay, 0, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 1, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 2, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 3, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 4, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 5, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 6, context, canvas, cityData, scale, paint, withOffset);
                    drawDayName(firstDay, 7, context, canvas, cityData, scale, paint, withOffset);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(0.5f * scale);
                    paint.setARGB(51, 255, 255, 255);
                    drawDayIcon(firstDay, 0, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 1, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 2, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 3, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 4, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 5, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 6, context, canvas, cityData, scale, paint, withOffset);
                    drawDayIcon(firstDay, 7, context, canvas, cityData, scale, paint, withOffset);
                }
            }
            catch (Exception ex2) {}
            catch (OutOfMemoryError ex3) {}

            return null;
        }

        /**
         * Centres one day label in its column. Columns are 282 / 8 = 35.25 units wide from 6 units
         * in, so column 3 spans 111.75 to 147; the baseline is 35 units into the 45-unit strip,
         * which starts 249 down in the full square.
         */
        static void drawDayName(final int firstDay, final int column, final Context context, final Canvas canvas, final CityData cityData, final float scale, final Paint paint, final boolean withOffset) {
            final float top = (withOffset ? 249.0f : 0.0f) * scale;
            final float baseline = 35.0f * scale;
            final float columnWidth = 282.0f * scale / 8.0f;
            final float columnLeft = 6.0f * scale + column * columnWidth;
            final Typeface regularFont = FontProvider.getRegularFont(context);
            paint.setColor(GraphDrawer.dimWhiteColor);
            paint.setTypeface(regularFont);
            paint.setTextSize(12.0f * scale);
            final String dayLabelColored = WeatherFormatter2.WeatherDisplay.dayLabelColored(context, cityData, column + firstDay, paint);
            final Rect rect = new Rect();
            paint.clearShadowLayer();
            paint.getTextBounds(dayLabelColored, 0, dayLabelColored.length(), rect);
            applyShadow(paint, scale);
            canvas.drawText(dayLabelColored, columnLeft + (columnWidth - rect.width()) / 2.0f - rect.left, baseline + top, paint);
        }

        /**
         * Draws the day's condition icon, 32 by 18 units, centred in its column with an inset of
         * (35.25 - 32) / 2 = 1.625 units and its top 4 units down, then the column's right
         * divider, 36 units tall, with the caller's stroke paint. A null drawable skips only the
         * icon; the divider is still drawn.
         */
        static void drawDayIcon(final int firstDay, final int column, final Context context, final Canvas canvas, final CityData cityData, final float scale, final Paint paint, final boolean withOffset) {
            float top = 249.0f * scale;
            if (!withOffset) {
                top = 0.0f * scale;
            }
            final float columnWidth = 282.0f * scale / 8.0f;
            final float iconInset = (columnWidth - 32.0f * scale) / 2.0f;
            final float iconTop = 4.0f * scale + top;
            final float iconBottom = 18.0f * scale + iconTop;
            final float iconWidth = 32.0f * scale;
            final float columnLeft = 6.0f * scale + column * columnWidth;
            final String suffix = DeviceUtils.getIconSuffix(context);
            final String dailyIcon = WeatherFormatter2.WeatherDisplay.dailyIcon(cityData, column + firstDay);
            final StringBuilder sb = new StringBuilder();
            final String iconName = sb.append(suffix).append(dailyIcon.toLowerCase()).toString();
            final Resources resources = context.getResources();
            final String packageName = context.getPackageName();
            final int identifier = resources.getIdentifier(iconName, "drawable", packageName);
            final Drawable iconDrawable = DeviceUtils.getIconDrawable(identifier, context);
            if (iconDrawable != null) {
                iconDrawable.setBounds((int)(columnLeft + iconInset), (int)iconTop, (int)(iconInset + columnLeft + iconWidth), (int)iconBottom);
                iconDrawable.draw(canvas);
            }
            // Vertical divider after every column but the last
            if (column < 7) {
                final Path path = new Path();
                path.reset();
                path.moveTo(columnLeft + columnWidth, top);
                path.lineTo(columnWidth + columnLeft, 36.0f * scale + top);
                canvas.drawPath(path, paint);
            }
        }

        /**
         * Draws a whole-number temperature with its glyph top at the given y: the magnitude
         * centred on centerX, a degree sign 1 unit to its right and, for negatives, a minus 6
         * units left of the digits, all in the level colour. Half widths use integer division. The
         * paint's colour and alpha are saved and restored, so the caller's next drawing is
         * unaffected. E.g. -12 draws "12" centred, "°" after it and "-" before it.
         */
        static void drawDegreeValue(final Canvas canvas, final float scale, final Paint paint, final int value, final float centerX, final float top, final Context context) {
            final Rect rect = new Rect();
            final String s = "" + Math.abs(value);
            paint.clearShadowLayer();
            paint.getTextBounds(s, 0, s.length(), rect);
            applyShadow(paint, scale);
            final int color = paint.getColor();
            final int alpha = paint.getAlpha();
            paint.setColor(WeatherFormatter.TemperatureFormatter.getTemperatureLevel("" + value, context));
            canvas.drawText(s, centerX - rect.width() / 2 - rect.left, top - rect.top, paint);
            canvas.drawText("\u00b0", centerX + rect.width() / 2 + 1.0f * scale, top - rect.top, paint);
            if (value < 0) {
                canvas.drawText("-", centerX - rect.width() / 2 - 6.0f * scale, top - rect.top, paint);
            }
            paint.setColor(color);
            paint.setAlpha(alpha);
        }

        /**
         * Plots eight days of highs, lows and comfort values on one shared vertical scale, with
         * labels, dots, joining lines, an optional comfort area, a dashed freezing line and column
         * separators. Values map linearly so the highest reading sits at 25 units and the lowest
         * at 65.5; e.g. with readings from 10 to 20, a value of 15 lands at 45.25 units, plus 161
         * in the full square.
         */
        static void drawTemperatureGraph(final Context context, final Canvas canvas, final CityData cityData, final float scale, final Paint paint, final boolean withOffset) {
            // firstDay is 1 when there is a yesterday entry and it is hidden. The same
            // rule is written inverted in drawDayColumns, so the two must stay in step or the
            // graph points and the day labels will fall in different columns.
            final int firstDay = (!AppSettings.isYesterdayShown(context) && WeatherFormatter2.WeatherDisplay.todayIndex(context, cityData) - 1 >= 0) ? 1 : 0;
            if (!WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, cityData, true).equalsIgnoreCase("--")) {
                // Nine slots let the eight days fit whether firstDay is 0 or 1; the highest index
                // read is 8.
                final int[] highs = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                final int[] lows = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                final int[] comforts = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                // Start values lie outside any real reading, so the first parsed day sets both
                // extremes; highs and lows share one max and min because they share the scale.
                int maxTemp = -1000;
                int minTemp = 1000;
                int maxComfort = -1000;
                int minComfort = 1000;
                // Reading stops at the first day without a parsable value
                for (int i = firstDay; i < firstDay + 8; ++i) {
                    try {
                        highs[i] = Integer.parseInt(WeatherFormatter2.WeatherDisplay.dailyHighTemp(context, cityData, i, true));
                        lows[i] = Integer.parseInt(WeatherFormatter2.WeatherDisplay.dailyLowTemp(context, cityData, i, true));
                        comforts[i] = Integer.parseInt(WeatherFormatter2.WeatherDisplay.dailyComfort(context, cityData, i, true));
                        if (highs[i] > maxTemp) {
                            maxTemp = highs[i];
                        }
                        if (lows[i] > maxTemp) {
                            maxTemp = lows[i];
                        }
                        if (comforts[i] > maxComfort) {
                            maxComfort = comforts[i];
                        }
                        if (highs[i] < minTemp) {
                            minTemp = highs[i];
                        }
                        if (lows[i] < minTemp) {
                            minTemp = lows[i];
                        }
                        if (comforts[i] < minComfort) {
                            minComfort = comforts[i];
                        }
                    }
                    catch (Exception ex) {
                        // Entries after the failing day keep their initial 0 and are still
                        // plotted, while the extremes come only from the days read before it.
                        break;
                    }
                }
                float offsetY = 161.0f * scale;
                if (!withOffset) {
                    offsetY = 0.0f * scale;
                }
                final float graphWidth = 282.0f * scale;
                final float columnWidth = graphWidth / 8.0f;
                final float left = 6.0f * scale;
                final float highTop = 7.0f * scale;
                final float lowTop = 73.0f * scale;
                final float highBase = highTop + 18.0f * scale;
                final float lowBase = lowTop + -7.5f * scale;
                // step is negative: highBase is 25 and lowBase 65.5 units, so it equals -40.5
                // units divided by the range; with max 20 and min 10 at scale 1 that is -4.05 px
                // per degree. Equal max and min give a zero divisor, so step is not finite.
                final float step = (highBase - lowBase) / (maxTemp - minTemp);
                final Typeface regularFont = FontProvider.getRegularFont(context);
                paint.setColor(-1);
                paint.setTypeface(regularFont);
                paint.setTextSize(14.0f * scale);
                final Rect rect = new Rect();
                paint.getTextBounds("-", 0, "-".length(), rect);
                final Paint fillPaint = new Paint(1);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setAntiAlias(true);
                fillPaint.setColor(Color.parseColor("#3FFFFFFF"));
                final Paint highPaint = new Paint(1);
                highPaint.setStyle(Paint.Style.FILL);
                highPaint.setAntiAlias(true);
                highPaint.setColor(Color.parseColor("#D0011B"));
                applyShadow(highPaint, scale);
                final Paint lowPaint = new Paint(1);
                lowPaint.setStyle(Paint.Style.FILL);
                lowPaint.setAntiAlias(true);
                lowPaint.setColor(Color.parseColor("#4990E2"));
                applyShadow(lowPaint, scale);
                final Paint dotPaint = new Paint(1);
                dotPaint.setStyle(Paint.Style.FILL);
                dotPaint.setAntiAlias(true);
                dotPaint.setColor(-1);
                // Each dot is a coloured 3-unit circle with a white 2-unit circle on top, radii
                // rounded to whole pixels.
                final int outerRadius = Math.round(3.0f * scale);
                final int innerRadius = Math.round(2.0f * scale);
                final Path path = new Path();
                // Column centres are 6 + 35.25 × (k + 0.5) units, so x0 is 23.625 and x7 is
                // 270.375.
                final float x0 = 0.0f * columnWidth + (columnWidth / 2.0f + left);
                final float x1 = columnWidth / 2.0f + left + 1.0f * columnWidth;
                final float x2 = columnWidth / 2.0f + left + 2.0f * columnWidth;
                final float x3 = columnWidth / 2.0f + left + 3.0f * columnWidth;
                final float x4 = columnWidth / 2.0f + left + 4.0f * columnWidth;
                final float x5 = columnWidth / 2.0f + left + 5.0f * columnWidth;
                final float x6 = columnWidth / 2.0f + left + 6.0f * columnWidth;
                final float x7 = columnWidth / 2.0f + left + 7.0f * columnWidth;
                // Comfort points use the temperature step, so comfort shares the degree scale; its
                // highest value sits at highBase, anchored to the temperature maximum unless
                // comfort peaks above it.
                if (maxTemp > maxComfort) {
                    maxComfort = maxTemp;
                }
                final float y0 = highBase - (maxComfort - comforts[firstDay + 0]) * step;
                final float y1 = highBase - (maxComfort - comforts[firstDay + 1]) * step;
                final float y2 = highBase - (maxComfort - comforts[firstDay + 2]) * step;
                final float y3 = highBase - (maxComfort - comforts[firstDay + 3]) * step;
                final float y4 = highBase - (maxComfort - comforts[firstDay + 4]) * step;
                final float y5 = highBase - (maxComfort - comforts[firstDay + 5]) * step;
                final float y6 = highBase - (maxComfort - comforts[firstDay + 6]) * step;
                final float y7 = highBase - (maxComfort - comforts[firstDay + 7]) * step;
                final float bottom = 88.0f * scale;
                // The topmost comfort point starts the area's gradient, so the fade always runs
                // from the line's peak down to the bottom at 88 units.
                final float minY = Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(Math.min(y0, y1), y2), y3), y4), y5), y6), y7);

                // Comfort area
                path.reset();
                path.moveTo(x0, y0 + offsetY);
                path.lineTo(x1, y1 + offsetY);
                path.lineTo(x2, y2 + offsetY);
                path.lineTo(x3, y3 + offsetY);
                path.lineTo(x4, y4 + offsetY);
                path.lineTo(x5, y5 + offsetY);
                path.lineTo(x6, y6 + offsetY);
                path.lineTo(x7, y7 + offsetY);
                path.lineTo(x7, bottom + offsetY);
                path.lineTo(x0, bottom + offsetY);
                path.lineTo(x0, y0 + offsetY);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setShader(new LinearGradient(x0, minY + offsetY, x0, bottom + offsetY, -1996488705, 16777215, Shader.TileMode.CLAMP));
                if (AppSettings.isComfortShown(context)) {
                    canvas.drawPath(path, fillPaint);
                }
                // The same fillPaint serves the area, the comfort line and the separators, so its
                // style, shader, colour and shadow are reset before each use.
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(1.0f * scale);
                fillPaint.setShader(null);

                // Comfort line
                path.reset();
                path.moveTo(x0, y0 + offsetY);
                path.lineTo(x1, y1 + offsetY);
                path.lineTo(x2, y2 + offsetY);
                path.lineTo(x3, y3 + offsetY);
                path.lineTo(x4, y4 + offsetY);
                path.lineTo(x5, y5 + offsetY);
                path.lineTo(x6, y6 + offsetY);
                path.lineTo(x7, y7 + offsetY);
                fillPaint.setColor(Color.parseColor("#3FFFFFFF"));
                applyShadow(fillPaint, scale);
                if (AppSettings.isComfortShown(context)) {
                    canvas.drawPath(path, fillPaint);
                }
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(Color.parseColor("#808080"));
                fillPaint.clearShadowLayer();

                // Dashed line at the freezing point if it lies within the range
                final int freezing = Integer.parseInt(WeatherFormatter.TemperatureFormatter.formatTemperature("32", context));
                if (freezing >= minTemp && freezing <= maxTemp) {
                    final float freezingY = highBase - (maxTemp - freezing) * step + offsetY;
                    // The dash effect goes on a copy, so the label paint stays solid.
                    final Paint dashPaint = new Paint(paint);
                    WeatherWidgetRenderer.setDashedStroke(dashPaint, graphWidth, scale);
                    final Path freezingPath = new Path();
                    freezingPath.moveTo(columnWidth / 2.0f + left + 0.0f * columnWidth, freezingY);
                    freezingPath.lineTo(columnWidth / 2.0f + left + 7.0f * columnWidth, freezingY);
                    canvas.drawPath(freezingPath, dashPaint);
                    paint.setPathEffect(null);
                }

                float columnLeft = 6.0f * scale;
                // columnLeft steps across while i steps through the data, so column 0 always shows
                // day firstDay.
                for (int i = firstDay; i < firstDay + 8; ++i, columnLeft += columnWidth) {
                    final float x = columnLeft + columnWidth / 2.0f;
                    // highOffset is zero or negative, so subtracting it moves the dot down by
                    // (maxTemp - high) × |step|; the label's top sits 18 units above the dot, the
                    // gap between highTop and highBase.
                    final float highOffset = (maxTemp - highs[i]) * step;

                    drawDegreeValue(canvas, scale, paint, highs[i], columnLeft + columnWidth / 2.0f, highTop - highOffset + offsetY, context);

                    // The last column has no next day to join, so only its dot is drawn; this also
                    // keeps i + 1 within the nine slots.
                    if (i != firstDay + 7) {
                        path.reset();
                        path.moveTo(x, highBase - highOffset + offsetY);
                        path.lineTo(x + columnWidth, highBase - (maxTemp - highs[i + 1]) * step + offsetY);
                        highPaint.setStyle(Paint.Style.STROKE);
                        highPaint.setStrokeWidth(2.0f * scale);
                        canvas.drawPath(path, highPaint);
                        highPaint.setStyle(Paint.Style.FILL);
                    }
                    // Dots are drawn after the segment so they cover the line ends.
                    canvas.drawCircle(x, highBase - highOffset + offsetY, outerRadius, highPaint);
                    canvas.drawCircle(x, highBase - highOffset + offsetY, innerRadius, dotPaint);

                    // lowOffset is zero or negative, lifting the low dot from lowBase as the low
                    // rises; its label top sits 7.5 units below the dot, the gap between lowBase
                    // and lowTop.
                    final float lowOffset = (lows[i] - minTemp) * step;

                    drawDegreeValue(canvas, scale, paint, lows[i], columnLeft + columnWidth / 2.0f, lowTop + lowOffset + offsetY, context);

                    if (i != firstDay + 7) {
                        path.reset();
                        path.moveTo(x, lowBase + lowOffset + offsetY);
                        path.lineTo(x + columnWidth, (lows[i + 1] - minTemp) * step + lowBase + offsetY);
                        lowPaint.setStyle(Paint.Style.STROKE);
                        lowPaint.setStrokeWidth(2.0f * scale);
                        canvas.drawPath(path, lowPaint);
                        lowPaint.setStyle(Paint.Style.FILL);
                    }
                    canvas.drawCircle(x, lowBase + lowOffset + offsetY, outerRadius, lowPaint);
                    canvas.drawCircle(x, lowBase + lowOffset + offsetY, innerRadius, dotPaint);
                }

                // Column separators
                path.reset();
                // Separators lie halfway between neighbouring centres, on the column boundaries at
                // 6 + 35.25 × (k + 1) units: seven lines for eight columns, each 88 units tall
                // with a vertical fade.
                final float halfColumn = (x1 - x0) / 2.0f;
                final float gridTop = 0.0f + offsetY;
                final float gridBottom = 88.0f * scale + offsetY;
                path.moveTo(x0 + halfColumn, gridTop);
                path.lineTo(x0 + halfColumn, gridBottom);
                path.moveTo(x1 + halfColumn, gridTop);
                path.lineTo(x1 + halfColumn, gridBottom);
                path.moveTo(x2 + halfColumn, gridTop);
                path.lineTo(x2 + halfColumn, gridBottom);
                path.moveTo(x3 + halfColumn, gridTop);
                path.lineTo(x3 + halfColumn, gridBottom);
                path.moveTo(x4 + halfColumn, gridTop);
                path.lineTo(x4 + halfColumn, gridBottom);
                path.moveTo(x5 + halfColumn, gridTop);
                path.lineTo(x5 + halfColumn, gridBottom);
                path.moveTo(x6 + halfColumn, gridTop);
                path.lineTo(halfColumn + x6, gridBottom);
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(0.5f * scale);
                fillPaint.setShader(new LinearGradient(x0, gridTop, x0, gridBottom, 16777215, 872415231, Shader.TileMode.CLAMP));
                paint.clearShadowLayer();
                canvas.drawPath(path, fillPaint);
            }
        }

        /**
         * Draws the details row: four 67-unit columns for comfort, precipitation, wind with its
         * unit, and pressure, split by three dividers at 70, 137 and 204 units. Labels start 11
         * units into each column (11, 78, 145, 212) and the values sit below them in larger white
         * text. The row is 35 units tall and starts 126 down in the full square. A value that is
         * missing or fails to format shows as "--", drawn 6 units lower.
         */
        public static Bitmap drawDetails(final Context context, final int appWidgetId, final Bitmap bitmap, final Canvas canvas, final float scale, final CityData cityData, final boolean withOffset) {
            try {
                float offsetY = 126.0f * scale;
                if (!withOffset) {
                    offsetY = 0.0f * scale;
                }
                final float labelY = 11.5f * scale + offsetY;
                final float columnWidth = 67.0f * scale;
                final float textLeft = 11.0f * scale;
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(0.5f * scale);
                paint.setARGB(89, 255, 255, 255);
                final Path path = new Path();
                final float dividerLeft = 70.0f * scale;
                final float dividerTop = 4.0f * scale + offsetY;
                final float dividerBottom = offsetY + 29.0f * scale;
                path.moveTo(0.0f * columnWidth + dividerLeft, dividerTop);
                path.lineTo(0.0f * columnWidth + dividerLeft, dividerBottom);
                path.moveTo(1.0f * columnWidth + dividerLeft, dividerTop);
                path.lineTo(1.0f * columnWidth + dividerLeft, dividerBottom);
                path.moveTo(2.0f * columnWidth + dividerLeft, dividerTop);
                path.lineTo(dividerLeft + 2.0f * columnWidth, dividerBottom);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setARGB(191, 255, 255, 255);
                final Typeface lightFont = FontProvider.getLightFont(context);
                paint.setColor(GraphDrawer.dimWhiteColor);
                paint.setTypeface(lightFont);
                paint.setTextSize(10.0f * scale);
                drawLocalizedText(context.getResources().getString(ResourceLookup.getStringId(context, "key_comfort")), 0.0f * columnWidth + textLeft, labelY, canvas, context, paint, scale);
                drawLocalizedText(context.getResources().getString(ResourceLookup.getStringId(context, "key_Precipitation")), 1.0f * columnWidth + textLeft, labelY, canvas, context, paint, scale);
                drawLocalizedText(context.getResources().getString(ResourceLookup.getStringId(context, "key_Wind")) + " " + WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(context, true), 2.0f * columnWidth + textLeft, labelY, canvas, context, paint, scale);
                drawLocalizedText(context.getResources().getString(ResourceLookup.getStringId(context, "key_pressure")), 3.0f * columnWidth + textLeft, labelY, canvas, context, paint, scale);
                final Typeface regularFont = FontProvider.getRegularFont(context);
                paint.setColor(-1);
                paint.setTypeface(regularFont);
                paint.setTextSize(18.0f * scale);
                // Missing values ("--") are drawn lower than real ones
                float missingShift = 6.0f * scale;
                float comfortShift = 0.0f;
                String comfort;
                try {
                    comfort = WeatherFormatter2.WeatherDisplay.comfortFormatted(context, cityData, true);
                    if (!comfort.equalsIgnoreCase("--")) {
                        // The degree sign is added only to real values, so the "--" test below
                        // still matches missing ones.
                        comfort = comfort + "\u00b0";
                    }
                    if (comfort.equalsIgnoreCase("--")) {
                        comfortShift = missingShift;
                    }
                }
                catch (Exception ex) {
                    comfort = "--";
                    comfortShift = missingShift;
                }
                drawDetailValue(comfort, textLeft + 0.0f * columnWidth, labelY + comfortShift, canvas, context, paint, scale);
                float windShift = 0.0f;
                String wind;
                try {
                    // The shown wind text is the safe speed text followed by the capitalised upper
                    // text; only the first part decides whether the value counts as missing.
                    final String windTextSafe = WeatherFormatter2.WeatherDisplay.windTextSafe(context, cityData);
                    wind = windTextSafe + " " + org.apache.commons.lang3.StringUtils.capitalize(WeatherFormatter2.WeatherDisplay.windTextUpper(context, cityData));
                    if (windTextSafe.equalsIgnoreCase("--")) {
                        wind = "--";
                        windShift = missingShift;
                    }
                }
                catch (Exception ex) {
                    wind = "--";
                    windShift = missingShift;
                }
                drawDetailValue(wind, textLeft + 2.0f * columnWidth, labelY + windShift, canvas, context, paint, scale);
                float pressureShift = 0.0f;
                String pressure;
                try {
                    final String formatCurrentPressure = WeatherFormatter.formatCurrentPressure(cityData, context);
                    final String unit = WeatherFormatter.PressureConverter.getPressureUnitLabel(context);
                    final String language = Locale.getDefault().getLanguage();
                    // With the torr unit and a Russian device language a fixed label replaces the
                    // unit text; otherwise the unit label is appended as it is.
                    pressure = formatCurrentPressure + " " + (unit.equalsIgnoreCase(context.getResources().getString(ResourceLookup.getStringId(context, "key_torr"))) && language.equalsIgnoreCase("ru") ? "\u043c\u043c" : unit);
                    // Both "-" and "--" from the formatter count as missing.
                    if (formatCurrentPressure.equalsIgnoreCase("-") || formatCurrentPressure.equalsIgnoreCase("--")) {
                        pressure = "--";
                        pressureShift = missingShift;
                    }
                }
                catch (Exception ex) {
                    pressure = "--";
                    pressureShift = missingShift;
                }
                drawDetailValue(pressure, textLeft + 3.0f * columnWidth, labelY + pressureShift, canvas, context, paint, scale);
                String precipitation;
                try {
                    final String precipChance = WeatherFormatter2.WeatherDisplay.precipChance(context, cityData);
                    if (!precipChance.equalsIgnoreCase("-") && !precipChance.equalsIgnoreCase("--")) {
                        precipitation = precipChance + "%";
                        // missingShift is reused here and set to 0 only now, after comfort, wind
                        // and pressure have taken their shifts from it; moving this block earlier
                        // would remove their missing-value offset.
                        missingShift = 0.0f;
                    }
                    else {
                        precipitation = "--";
                    }
                }
                catch (Exception ex) {
                    precipitation = "--";
                }
                drawDetailValue(precipitation, 1.0f * columnWidth + textLeft, labelY + missingShift, canvas, context, paint, scale);
            }
            catch (Exception ex5) {}
            catch (OutOfMemoryError ex6) {}
            return null;
        }

        /**
         * Draws a label in title case from DeviceUtils.toTitleCase with y as the baseline;
         * subtracting rect.left puts the visible left edge exactly at x.
         */
        public static void drawLocalizedText(final String s, final float x, final float y, final Canvas canvas, final Context context, final Paint paint, final float scale) {
            final Rect rect = new Rect();
            final String titleCase = DeviceUtils.toTitleCase(s);
            paint.clearShadowLayer();
            paint.getTextBounds(titleCase, 0, titleCase.length(), rect);
            applyShadow(paint, scale);
            canvas.drawText(titleCase, x - rect.left, y, paint);
        }

        /**
         * Draws a value whose glyph top lands 4.5 units below y: subtracting rect.top turns y into
         * a top position, and subtracting rect.left puts the visible left edge at x.
         */
        public static void drawDetailValue(final String s, final float x, final float y, final Canvas canvas, final Context context, final Paint paint, final float scale) {
            final Rect rect = new Rect();
            paint.clearShadowLayer();
            paint.getTextBounds(s, 0, s.length(), rect);
            applyShadow(paint, scale);
            canvas.drawText(s, x - rect.left, (y - rect.top) + scale * 4.5f, paint);
        }

        static {
            shadowColor = Color.parseColor("#7f000000");
            alertColor = Color.parseColor("#FFFF0000");
            dimWhiteColor = Color.parseColor("#BFFFFFFF");
        }
    }

    /**
     * Entry points that choose between a status picture and live drawing for a widget, and push
     * status pictures into it.
     */
    public static class WidgetUpdater
    {
        /**
         * Shows one status bitmap: all five slots are cleared, the bitmap goes into data_3, the
         * 88-unit slot that matches the 294 by 88 status bitmaps, and setupClickIntents pushes the
         * views with every hotspot bound to one broadcast. The bitmap is recycled after that push,
         * so callers must not use it again; a null bitmap leaves the widget as it was.
         */
        public static void setImageAndUpdate(final Bitmap bitmap, final Context context, final int appWidgetId, final int layoutId) {
            if (bitmap != null) {
                try {
                    final int idId = ResourceLookup.getIdId(context, "data_0");
                    final int idId2 = ResourceLookup.getIdId(context, "data_1");
                    final int idId3 = ResourceLookup.getIdId(context, "data_2");
                    final int idId4 = ResourceLookup.getIdId(context, "data_3");
                    final int idId5 = ResourceLookup.getIdId(context, "data_4");
                    if (AppWidgetManager.getInstance(context) != null) {
                        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                        remoteViews.setImageViewBitmap(idId, null);
                        remoteViews.setImageViewBitmap(idId2, null);
                        remoteViews.setImageViewBitmap(idId3, null);
                        remoteViews.setImageViewBitmap(idId4, null);
                        remoteViews.setImageViewBitmap(idId5, null);
                        remoteViews.setImageViewBitmap(idId4, bitmap);
                        // clickable true binds all four hotspots to the same per-widget broadcast
                        // before the full push.
                        W8.WidgetClicks.setupClickIntents(context, appWidgetId, true, remoteViews);
                        bitmap.recycle();
                    }
                }
                catch (OutOfMemoryError outOfMemoryError) {}
                catch (Exception ex) {}
            }
        }

        /**
         * Redraw used by onNullCityAction. Id -1 and missing settings do nothing; a stored message
         * shows the update picture; an unresolved city shows the default status picture; otherwise
         * the city goes to BaseWidget.pushLocationUpdate and nothing is drawn here.
         */
        public static void updateWidgetBitmap(final Context context, final int appWidgetId) {
            try {
                final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_8");
                final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
                if (appWidgetId == -1 || widgetSettings == null) {
                    return;
                }
                if (widgetSettings.getMessage() != null) {
                    setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, true, false), context, appWidgetId, layoutId);
                    return;
                }
                final CityData city = CityStore.getCity(widgetSettings.getCity(), context);
                if (city == null) {
                    setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, false, false), context, appWidgetId, layoutId);
                    return;
                }
                BaseWidget.pushLocationUpdate(context, city);
            }
            catch (OutOfMemoryError outOfMemoryError) {}
            catch (Exception ex) {}
        }

        /**
         * Like updateWidgetBitmap without the id and null-settings checks, but a resolved city is
         * drawn at once through drawContent's five-slot path, with the scale getScaleFactor gives
         * for a 294-unit width. isPreview is passed only to the status pictures.
         */
        public static void updateWidgetWithData(final Context context, final int appWidgetId, final boolean isUpdating, final boolean isPreview) {
            try {
                final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_8");
                final WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
                if (widgetSettings.getMessage() != null) {
                    setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, true, isPreview), context, appWidgetId, layoutId);
                    return;
                }
                final CityData city = CityStore.getCity(widgetSettings.getCity(), context);
                if (city == null) {
                    setImageAndUpdate(WidgetBitmaps.createStatusBitmap(context, false, isPreview), context, appWidgetId, layoutId);
                    return;
                }
                // bitmap and canvas are null, which selects the five-slot path, so drawBackground
                // true paints nothing there.
                drawContent(isUpdating, true, context, appWidgetId, null, null, BaseWidget.getScaleFactor(context, 294.0f), city);
            }
            catch (OutOfMemoryError outOfMemoryError) {}
            catch (Exception ex) {}
        }
    }

    /**
     * Builds bitmaps off-screen: centred message pictures for the status states, a full forecast
     * picture for the city chosen through ConfigActivity.widgetIndex, and the plain rounded
     * background.
     */
    public static class WidgetBitmaps
    {
        /**
         * The error or update message, with no subscription, reload or need-see text.
         */
        public static Bitmap createStatusBitmap(final Context context, final boolean needsUpdate, final boolean isPreview) {
            return createTextBitmap(context, needsUpdate, false, false, isPreview);
        }

        public static Bitmap createTextBitmap(final Context context, final boolean needsUpdate, final boolean needsSubscription, final boolean needsReload, final boolean isPreview) {
            return createTextBitmapFull(context, needsUpdate, needsSubscription, needsReload, isPreview, false);
        }

        /**
         * Renders one message centred on a transparent 294 by 88 unit bitmap in white 13-unit
         * text. The error text is the default, and each true flag replaces it in the order update,
         * subscription, reload, need-see, so the last true flag wins; e.g. needsUpdate and
         * needsReload together show the reload text. Returns null if creation fails.
         */
        public static Bitmap createTextBitmapFull(final Context context, final boolean needsUpdate, final boolean needsSubscription, final boolean needsReload, final boolean isPreview, final boolean needsSee) {
            Bitmap bitmap = null;
            try {
                final float scale = BaseWidget.getScaleFactor(context, 294.0f);
                final int width = (int)(294.0f * scale);
                final int height = (int)(88.0f * scale);
                final int cornerRadius = (int)(18.0f * scale);
                final Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                final Canvas canvas = new Canvas(bitmap2);
                final Typeface regularFont = FontProvider.getRegularFont(context);
                final TextPaint textPaint = new TextPaint(1);
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setTypeface(regularFont);
                textPaint.setColor(Color.parseColor("#FFFFFF"));
                String s = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text"));
                textPaint.setTextSize(13.0f * scale);
                if (needsUpdate) {
                    s = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text")), context);
                    textPaint.setTextSize(13.0f * scale);
                }
                if (needsSubscription) {
                    s = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub")), context);
                    textPaint.setTextSize(13.0f * scale);
                }
                if (needsReload) {
                    s = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_reload")), context);
                    textPaint.setTextSize(13.0f * scale);
                }
                if (needsSee) {
                    s = WeatherApp.getNeedSeeText(context);
                    textPaint.setTextSize(13.0f * scale);
                }
                // Lines wrap at the bitmap width minus 10 units and ALIGN_CENTER centres each
                // line; since the layout is exactly that wide, the translate below adds a 5-unit
                // margin across and centres the block vertically.
                final StaticLayout staticLayout = new StaticLayout(s, textPaint, width - (int)(scale * 10.0f), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
                final int layoutHeight = staticLayout.getHeight();
                final int layoutWidth = staticLayout.getWidth();
                canvas.save();
                canvas.translate((width - layoutWidth) / 2, (height - layoutHeight) / 2);
                staticLayout.draw(canvas);
                canvas.restore();
                return bitmap2;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return bitmap;
            }
            catch (Exception ex) {
                return bitmap;
            }
        }

        /**
         * Draws a full 294-unit square forecast picture for the saved city at
         * ConfigActivity.widgetIndex, using widget id -1 and no background. A missing list, an
         * index out of range or an unresolved city returns the default status picture instead.
         * Only OutOfMemoryError is caught here, so other exceptions from the lookups reach the
         * caller.
         */
        public static Bitmap createWidgetBitmap(final Context context) {
            Bitmap bitmap = null;
            CityData cityData = null;
            try {
                final int widgetIndex = ConfigActivity.widgetIndex;
                final ArrayList<CityStore.CityEntry> cities = CityStore.loadCities(context);
                if (cities != null && widgetIndex >= 0 && cities.size() > widgetIndex) {
                    final CityStore.CityEntry cityEntry = cities.get(widgetIndex);
                    final String cityId = cityEntry.getCityId();
                    String key;
                    // Location entries resolve under the key "location", the same rule the tap
                    // handlers use.
                    if (cityEntry.isLocation()) {
                        key = "location";
                    }
                    else {
                        key = cityId;
                    }
                    cityData = CityStore.getCity(key, context);
                }
                if (cityData == null) {
                    return createStatusBitmap(context, false, true);
                }
                final float scale = BaseWidget.getScaleFactor(context, 294.0f);
                final Bitmap bitmap2 = Bitmap.createBitmap((int)(294.0f * scale), (int)(294.0f * scale), Bitmap.Config.ARGB_4444);
                // drawBackground false leaves the background transparent; createBackgroundBitmap
                // draws that layer on its own.
                drawContent(false, false, context, -1, bitmap2, new Canvas(bitmap2), scale, cityData);
                return bitmap2;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return bitmap;
            }
        }

        /**
         * Draws the rounded 294-unit square background at full opacity with 18-unit corners on a
         * cleared bitmap, independent of any widget's alpha setting. Returns null if memory runs
         * out.
         */
        public static Bitmap createBackgroundBitmap(final Context context) {
            Bitmap bitmap = null;
            try {
                final float scale = BaseWidget.getScaleFactor(context, 294.0f);
                final int width = (int)(294.0f * scale);
                final int height = (int)(294.0f * scale);
                final Bitmap bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                final Canvas canvas = new Canvas(bitmap2);
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, width, height, (int)(scale * 18.0f), 255);
                return bitmap2;
            }
            catch (OutOfMemoryError outOfMemoryError) {
                return bitmap;
            }
        }
    }

    /**
     * Binds the hotspot views image_lu, image_ru, image_d and image_m to broadcasts addressed to
     * this provider. Each action string ends in the widget id, so PendingIntents for different
     * widgets stay distinct even though all use request code 0.
     */
    public static class WidgetClicks
    {
        /**
         * Resets the four hotspots to no click handler and no background and, when clickable,
         * binds all four to one broadcast; then it re-applies the stored alpha and pushes with
         * updateAppWidget. A null remoteViews is replaced by a fresh one for app_widget_8. Because
         * the push is a full update, anything set for the widget earlier is replaced by this views
         * object.
         */
        static void setupClickIntents(final Context context, final int appWidgetId, final boolean clickable, RemoteViews remoteViews) {
            try {
                final int idId = ResourceLookup.getIdId(context, "image_lu");
                final int idId2 = ResourceLookup.getIdId(context, "image_ru");
                final int idId3 = ResourceLookup.getIdId(context, "image_d");
                final int idId4 = ResourceLookup.getIdId(context, "image_m");
                final int layoutId = ResourceLookup.getLayoutId(context, "app_widget_8");
                final AppWidgetManager instance = AppWidgetManager.getInstance(context);
                if (instance != null) {
                    if (remoteViews == null) {
                        remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                    }
                    remoteViews.setOnClickPendingIntent(idId, null);
                    remoteViews.setOnClickPendingIntent(idId2, null);
                    remoteViews.setOnClickPendingIntent(idId3, null);
                    remoteViews.setOnClickPendingIntent(idId4, null);
                    remoteViews.setInt(idId, "setBackgroundResource", 0);
                    remoteViews.setInt(idId2, "setBackgroundResource", 0);
                    remoteViews.setInt(idId3, "setBackgroundResource", 0);
                    remoteViews.setInt(idId4, "setBackgroundResource", 0);
                    if (clickable) {
                        final Intent intent = new Intent(context, W8.widgetClass);
                        intent.setAction(new StringBuilder().append("com.deluxeware.weathernow.actionnullcity_").append(appWidgetId).toString());
                        final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 134217728);
                        remoteViews.setOnClickPendingIntent(idId, broadcast);
                        remoteViews.setOnClickPendingIntent(idId2, broadcast);
                        remoteViews.setOnClickPendingIntent(idId3, broadcast);
                        remoteViews.setOnClickPendingIntent(idId4, broadcast);
                    }
                    final WidgetSettings loadSettings = WidgetStorage.loadSettings(appWidgetId, context);
                    if (loadSettings != null) {
                        remoteViews.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", loadSettings.getAlpha());
                    }
                    instance.updateAppWidget(appWidgetId, remoteViews);
                }
            }
            catch (OutOfMemoryError outOfMemoryError) {}
            catch (Exception ex) {}
        }

        /**
         * Gives each hotspot a bordered background and its own broadcast: image_lu gets the config
         * action, image_ru rightup, image_d down and image_m medium. Unlike setupClickIntents it
         * only fills the given views and does not push them; the caller does that.
         */
        public static void setupButtonIntents(final Context context, final int appWidgetId, final RemoteViews remoteViews) {
            try {
                final int idId = ResourceLookup.getIdId(context, "image_lu");
                final int idId2 = ResourceLookup.getIdId(context, "image_ru");
                final int idId3 = ResourceLookup.getIdId(context, "image_d");
                final int idId4 = ResourceLookup.getIdId(context, "image_m");
                final Intent intent = new Intent(context, W8.widgetClass);
                intent.setAction(new StringBuilder().append("com.deluxeware.weathernow.actionconfig_").append(appWidgetId).toString());
                final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 134217728);
                remoteViews.setInt(idId, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_all"));
                remoteViews.setOnClickPendingIntent(idId, broadcast);
                final Intent intent2 = new Intent(context, W8.widgetClass);
                intent2.setAction(new StringBuilder().append("com.deluxeware.weathernow.actionrightup_").append(appWidgetId).toString());
                final PendingIntent broadcast2 = PendingIntent.getBroadcast(context, 0, intent2, 134217728);
                remoteViews.setInt(idId2, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_all"));
                remoteViews.setOnClickPendingIntent(idId2, broadcast2);
                final Intent intent3 = new Intent(context, W8.widgetClass);
                intent3.setAction(new StringBuilder().append("com.deluxeware.weathernow.actiondown_").append(appWidgetId).toString());
                final PendingIntent broadcast3 = PendingIntent.getBroadcast(context, 0, intent3, 134217728);
                remoteViews.setInt(idId3, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_all"));
                remoteViews.setOnClickPendingIntent(idId3, broadcast3);
                final Intent intent4 = new Intent(context, W8.widgetClass);
                intent4.setAction(new StringBuilder().append("com.deluxeware.weathernow.actionmedium_").append(appWidgetId).toString());
                final PendingIntent broadcast4 = PendingIntent.getBroadcast(context, 0, intent4, 134217728);
                remoteViews.setInt(idId4, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_all"));
                remoteViews.setOnClickPendingIntent(idId4, broadcast4);
            }
            catch (OutOfMemoryError outOfMemoryError) {}
            catch (Exception ex) {}
        }
    }
}

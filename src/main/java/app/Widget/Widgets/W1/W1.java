/*
 * Draws a home-screen weather widget as one bitmap and handles taps on it. Tap broadcasts arrive
 * in onAllAction or onNullCityAction. refreshWidgets walks every id of this provider and calls
 * renderWidget, which picks a message, status or weather image for each widget. Previews builds
 * bitmaps 146 by 72 units times a scale factor. WidgetUpdater, drawWidget and WeatherRenderer
 * paint the weather face, and pushBitmap or pushBitmapToWidget hand the result to
 * AppWidgetManager. Whichever push runs last decides whether a tap sends the per-widget "all" or
 * "nullcity" action. Most methods swallow exceptions and OutOfMemoryError, so a failure ends
 * without an update.
 */
package app.Widget.Widgets.W1;

import ada.Info.InfoLib;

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
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.RemoteViews;

import ada.Addons.FontProvider;
import app.DataUpdate.DataUpdateService;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;

import java.util.ArrayList;

public class W1 extends BaseWidget {


    /**
     * Name of the layout resource, resolved at run time through ResourceLookup, for the
     * RemoteViews built in this class.
     */
    static String layoutName = "app_widget_1";
    /**
     * Provider class used to list this widget's ids, to check placement in WidgetStorage and as
     * the target of the tap broadcasts.
     */
    static final Class widgetClass = W1.class;

    @Override
    public void onAllAction(Context context, int appWidgetId) {
        // NEW_TASK lets the activity start from a non-activity context such as a receiver;
        // CLEAR_TOP closes activities stacked above an existing RootActivity.
        Intent openApp = new Intent(context, RootActivity.class);
        openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
        // An invalid id or missing settings falls through to opening the app.
        if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && widgetSettings != null)
        {
            CityData cityData = CityStore.getCity(widgetSettings.getCity(), context);

            ArrayList<CityStore.CityEntry> cityDatas = CityStore.loadCities(context);
            // With no stored data for the widget's city, the configuration screen is offered only
            // when at least one saved city exists to pick from; otherwise the app opens.
            if(cityData == null)
            {
                if(cityDatas != null && cityDatas.size() > 0)
                    super.showConfigActivity(context, appWidgetId);
                else
                    context.startActivity(openApp);
            }
            else
            {
                InfoLib.init(context);
                // A status string matching InfoLib's upd, sub or cor value, ignoring case, sends
                // the tap into the app instead of configuration.
                String needSoon = InfoLib.getUpdateUrl(cityData.getCityId(), cityData.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                if(needSoon != null && (needSoon.equalsIgnoreCase(InfoLib.upd()) || needSoon.equalsIgnoreCase(InfoLib.sub()) || needSoon.equalsIgnoreCase(InfoLib.cor())))
                    context.startActivity(openApp);
                else
                {
                    // Without such a status the app still opens when shouldShowNeedSee says so;
                    // only otherwise does the tap open configuration.
                    if(WeatherApp.shouldShowNeedSee(context))
                        context.startActivity(openApp);
                    else
                        super.showConfigActivity(context, appWidgetId);
                }
            }
        }
        else
            context.startActivity(openApp);

    }

    @Override
    public void onNullCityAction(Context context, int appWidgetId)
    {
        try
        {
            // Acts only on ids WidgetStorage records as placed for this class, and only requests a
            // data refresh; nothing is drawn here.
            if (WidgetStorage.isWidgetPlaced(context, appWidgetId, widgetClass))
                WidgetUpdater.updateWidgetData(context, appWidgetId);
        }
        catch (OutOfMemoryError | Exception ignored)
        {

        }
    }

    @Override
    public void refreshWidgets(Context context, boolean updateActionState)
    {
        try
        {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Lists every id bound to this provider; ids not marked as placed in WidgetStorage are
            // skipped below.
            int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()));
            for(int appWidgetId : widgetIds)
            {
                if (WidgetStorage.isWidgetPlaced(context, appWidgetId, widgetClass))
                {
                    // The flags start false, so any failure in the status lookup below, such as
                    // missing settings or city data, renders the widget as if no status applied.
                    boolean showNeedSee = false;
                    boolean showSubscribeOffer = false;
                    boolean showReloadOffer = false;

                    try
                    {
                        String cityId = WidgetStorage.loadSettings(appWidgetId, context).getCity();
                        CityData cityData = CityStore.getCity(cityId, context);
                        InfoLib.init(context);
                        String needSoon = InfoLib.getUpdateUrl(cityData.getCityId(), cityData.getLastUpdateKey(), context, AppSettings.isAlertsEnabled(context));
                        if(needSoon != null)
                        {
                            try
                            {
                                // Each flag records a case-insensitive match of the status with
                                // one InfoLib value; renderWidget checks them in the order
                                // need-see, subscribe, reload.
                                showNeedSee = needSoon.equalsIgnoreCase(InfoLib.upd());
                                showSubscribeOffer = needSoon.equalsIgnoreCase(InfoLib.sub());
                                showReloadOffer = needSoon.equalsIgnoreCase(InfoLib.cor());
                            }
                            catch (Exception ignored)
                            {

                            }
                        }
                    }
                    catch (Exception ignored)
                    {

                    }

                    renderWidget(context, appWidgetId, showNeedSee, showSubscribeOffer, showReloadOffer, updateActionState);
                }
            }
        }
        catch (OutOfMemoryError | Exception ignored)
        {

        }
    }


    /**
     * Chooses the face in a fixed order: no settings shows the error message, shouldShowNeedSee
     * shows the access text, and a missing city shows the error message. After that come the
     * showNeedSee, showSubscribeOffer and showReloadOffer flags in that order, and only then the
     * weather face.
     */
    public static void renderWidget(Context context, int appWidgetId, boolean showNeedSee, boolean showSubscribeOffer, boolean showReloadOffer, boolean updateActionState)
    {

        // A bare layout with the "all" tap bound is pushed before anything is drawn, so the widget
        // responds to taps even if the drawing below fails.
        int appWidgetLayout = ResourceLookup.getLayoutId(context, layoutName);
        RemoteViews root = new RemoteViews(context.getPackageName(), appWidgetLayout);
        WidgetClicks.bindBroadcastIntent(context, appWidgetId, root);
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, root);
        try
        {
            WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);

            // An invalid id keeps just that bare layout.
            if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                if (widgetSettings == null)
                    WidgetUpdater.pushBitmapToWidget(Previews.createMessageBitmap(context, false), context, appWidgetId, appWidgetLayout);
                else if (WeatherApp.shouldShowNeedSee(context))
                    WidgetUpdater.pushBitmapToWidget(Previews.createStatusBitmap(context, false, false, false, true), context, appWidgetId, appWidgetLayout);
                else
                {
                    String cityId = widgetSettings.getCity();
                    CityData cityData = CityStore.getCity(cityId, context);
                    if (cityData == null)
                        WidgetUpdater.pushBitmapToWidget(Previews.createMessageBitmap(context, false), context, appWidgetId, appWidgetLayout);
                    else
                    {
                        if (showNeedSee)
                            WidgetUpdater.pushBitmapToWidget(Previews.createMessageBitmap(context, true), context, appWidgetId, appWidgetLayout);
                        else if (showSubscribeOffer)
                            WidgetUpdater.pushBitmapToWidget(Previews.createOptionBitmap(context, true, true, false), context, appWidgetId, appWidgetLayout);
                        else if (showReloadOffer)
                            WidgetUpdater.pushBitmapToWidget(Previews.createOptionBitmap(context, true, false, true), context, appWidgetId, appWidgetLayout);
                        else if (DeviceUtils.isOnWifiOrMobile(context))
                            WidgetUpdater.updateWidgetView(context, appWidgetId, updateActionState);
                        else
                            WidgetUpdater.updateWidgetView(context, appWidgetId, false);
                    }
                }
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Bitmap builders shared by the widget and its configuration screen; each sizes its output as
     * 146 by 72 units times the factor from BaseWidget.getScaleFactor.
     */
    public static class Previews
    {
        /**
         * Passes only the update flag on, so true shows the update text and false the error text.
         */
        public static Bitmap createMessageBitmap(Context context, boolean update)
        {
            return createOptionBitmap(context, update, false, false);
        }

        /**
         * Same as createStatusBitmap with accessDenied false.
         */
        public static Bitmap createOptionBitmap(Context context, boolean update, boolean subscribe, boolean reload)
        {
            return createStatusBitmap(context, update, subscribe, reload, false);
        }

        /**
         * Draws a shadowed rounded card with one block of centered white text, or returns null on
         * any exception or OutOfMemoryError. When several flags are true the later check wins:
         * accessDenied over reload, reload over subscribe, subscribe over update, and update over
         * the default error text.
         */
        public static Bitmap createStatusBitmap(Context context, boolean update, boolean subscribe, boolean reload, boolean accessDenied)
        {
            Bitmap bmp = null;
            try
            {
                float scale = BaseWidget.getScaleFactor(context, 146f);
                // Example: a scale of 2 gives a 292 by 144 bitmap with a corner radius of 18
                // pixels.
                int bitmap_w = (int)(146f * scale);
                int bitmap_h = (int)(72f * scale);

                // ARGB_4444 stores four bits per channel, half the memory of ARGB_8888.
                bmp = Bitmap.createBitmap(bitmap_w, bitmap_h, Bitmap.Config.ARGB_4444);

                Canvas canvas = new Canvas(bmp);

                Typeface regular_font = FontProvider.getRegularFont(context);

                WeatherFormatter2.RoundedDrawer.drawShadowedRect(context, canvas, bitmap_w, bitmap_h, (int)(9f * scale), 255, 0);

                TextPaint text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                text_paint.setStyle(Paint.Style.FILL);
                text_paint.setTypeface(regular_font);
                text_paint.setColor(Color.parseColor("#FFFFFF"));

                String messageBody = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text_small"));
                text_paint.setTextSize(13f * scale);
                if(update)
                {
                    messageBody = context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text_small"));
                    text_paint.setTextSize(13f * scale);
                }
                if(subscribe)
                {
                    messageBody = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub")), context);
                    text_paint.setTextSize(13f * scale);
                }
                if(reload)
                {
                    messageBody = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_reload")), context);
                    text_paint.setTextSize(13f * scale);
                }

                if(accessDenied)
                {
                    messageBody = WeatherApp.getNeedSeeText(context);
                    text_paint.setTextSize(13f * scale);
                }
                // Five units of margin on each side: at scale 2 this is 20 pixels, leaving a
                // 272-pixel wide text layout.
                int padding = (int)(5f * scale * 2);

                // Wraps the message to that width and centers each line in it, with spacing
                // multiplier 1 and 1 pixel of extra spacing.
                StaticLayout staticLayout = new StaticLayout(messageBody, text_paint, bitmap_w - padding, Layout.Alignment.ALIGN_CENTER, 1, 1, false);

                int textHeight = staticLayout.getHeight();
                int textWidth = staticLayout.getWidth();

                canvas.save();
                // getWidth returns the 272 passed in, so at scale 2 the block starts 10 pixels in;
                // the vertical offset centers its measured height in the 144-pixel bitmap. Integer
                // division drops any half pixel, and save/restore keeps the translation from
                // leaking into later drawing.
                canvas.translate((bitmap_w - textWidth) / 2, (bitmap_h - textHeight) / 2);
                staticLayout.draw(canvas);
                canvas.restore();
            }
            catch (OutOfMemoryError | Exception ignored)
            {
                bmp = null;
            }

            return bmp;
        }

        /**
         * Builds the configuration preview from the city at index ConfigActivity.widgetIndex in
         * the saved list, not from a widget id. A location entry is fetched by the key "location"
         * instead of its own id. An out-of-range index or missing data gives the error message
         * bitmap. Only OutOfMemoryError is caught here, which yields null; other exceptions reach
         * the caller.
         */
        public static Bitmap createWeatherBitmap(Context context)
        {
            Bitmap previewWeatherBmp = null;
            try{
                Bitmap weatherBitmap;
                int appWidgetId = app.Widget.config.ConfigActivity.widgetIndex;
                ArrayList<CityStore.CityEntry> cityDatas = CityStore.loadCities(context);
                CityData cityObj = null;
                if(cityDatas != null && appWidgetId >= 0 && cityDatas.size() > appWidgetId)
                {
                    CityStore.CityEntry cityEntry = cityDatas.get(appWidgetId);
                    String cityId = cityEntry.getCityId();
                    boolean location = cityEntry.isLocation();
                    cityObj = CityStore.getCity(location ? "location" : cityId, context);
                }

                if(cityObj == null)
                {
                    weatherBitmap = Previews.createMessageBitmap(context, false);
                }
                else
                {
                    float scale = BaseWidget.getScaleFactor(context, 146f);
                    int width = (int)(146f * scale);
                    int height = (int)(72f * scale);
                    weatherBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(weatherBitmap);
                    // clearCanvas is false, so no card is painted and only icon and text land on
                    // the transparent bitmap; the settings loaded for the invalid id are never
                    // read.
                    W1.drawWidget(false, false, context, AppWidgetManager.INVALID_APPWIDGET_ID, weatherBitmap, canvas, scale, cityObj);
                }
                previewWeatherBmp = weatherBitmap;
            }
            catch (OutOfMemoryError ignored) { }

            return previewWeatherBmp;
        }

        /**
         * Transparent bitmap holding only the rounded background at full alpha 255; null after
         * OutOfMemoryError.
         */
        public static Bitmap createPlaceholderBitmap(Context context)
        {
            Bitmap bmp = null;
            try
            {
                float scale = BaseWidget.getScaleFactor(context, 146f);
                int bitmap_w = (int)(146f * scale);
                int bitmap_h = (int)(72f * scale);

                bmp = Bitmap.createBitmap(bitmap_w, bitmap_h, Bitmap.Config.ARGB_4444);

                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, bitmap_w, bitmap_h, (int)(9f * scale), 255);
            }
            catch (OutOfMemoryError ignored)
            {
                bmp = null;
            }
            return bmp;
        }
    }

    /**
     * Refresh paths for one widget id that either push a fixed message bitmap or repaint the
     * weather face.
     */
    public static class WidgetUpdater
    {
        /**
         * A null bitmap pushes nothing. bindClickIntents binds the "nullcity" tap and itself calls
         * updateAppWidget with this RemoteViews. The bitmap is recycled afterwards, so callers
         * must pass one they no longer need.
         */
        public static void pushBitmapToWidget(Bitmap bmp, Context context, int appWidgetId, int layoutRes)
        {
            try
            {
                int rootRes = ResourceLookup.getIdId(context, "root");
                if(bmp != null && AppWidgetManager.getInstance(context) != null)
                {
                    RemoteViews root = new RemoteViews(context.getPackageName(), layoutRes);
                    //Clear cached bitmaps
                    root.setImageViewBitmap(rootRes, null);
                    //Then apply new one
                    root.setImageViewBitmap(rootRes, bmp);
                    WidgetClicks.bindClickIntents(context, appWidgetId, true, root);
                    bmp.recycle();
                }
            }
            catch (OutOfMemoryError | Exception ignored)
            {
            }
        }

        public static void updateWidgetData(Context context, int appWidgetId)
        {
            try
            {
                int layoutRes = ResourceLookup.getLayoutId(context, layoutName);
                WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
                if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && widgetSettings != null)
                {
                    // A stored message takes precedence over any city data and shows the update
                    // text.
                    if(widgetSettings.getMessage() != null)
                    {
                        pushBitmapToWidget(Previews.createMessageBitmap(context, true), context, appWidgetId, layoutRes);
                    }
                    else
                    {
                        String cityId = widgetSettings.getCity();
                        CityData cityData = CityStore.getCity(cityId, context);
                        if(cityData == null)
                        {
                            pushBitmapToWidget(Previews.createMessageBitmap(context, false), context, appWidgetId, layoutRes);
                        }
                        else
                        {
                            // The city is saved back and DataUpdateService is asked for fresh
                            // data; the redraw happens later through the normal refresh path.
                            CityStore.saveCity(cityData, context);
                            DataUpdateService.sendUpdateBroadcast(context, cityData.getCityId(), CityStore.isLocationFlagged(cityData));
                        }
                    }
                }
            }
            catch (Exception | OutOfMemoryError ignored)
            {

            }
        }

        /**
         * Repaints the weather face from stored city data. A stored message or a missing city
         * pushes the matching message bitmap instead. If loadSettings yields null, the exception
         * is swallowed and nothing is pushed.
         */
        public static void updateWidgetView(Context context, int appWidgetId, boolean updateActionState)
        {
            try
            {
                int layoutRes = ResourceLookup.getLayoutId(context, layoutName);
                WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
                if(widgetSettings.getMessage() != null)
                {
                    pushBitmapToWidget(Previews.createMessageBitmap(context, true), context, appWidgetId, layoutRes);
                    return;
                }

                String cityId = widgetSettings.getCity();
                CityData cityData = CityStore.getCity(cityId, context);
                if(cityData == null)
                {
                    pushBitmapToWidget(Previews.createMessageBitmap(context, false), context, appWidgetId, layoutRes);
                }
                else
                {

                    float scale = BaseWidget.getScaleFactor(context, 146f);
                    int bitmap_w = (int)(146f * scale);
                    int bitmap_h = (int)(72f * scale);
                    Bitmap bmp = Bitmap.createBitmap(bitmap_w, bitmap_h, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(bmp);

                    // updateActionState becomes the downloading flag, so true swaps the time line
                    // for the updating label; clearCanvas true paints the card with the widget's
                    // stored alpha.
                    W1.drawWidget(updateActionState, true, context, appWidgetId, bmp, canvas, scale, cityData);

                    // pushBitmap binds the "all" tap, unlike the message paths, and the bitmap is
                    // recycled only after it is handed to the RemoteViews.
                    W1.pushBitmap(context, appWidgetId, bmp, true);
                    bmp.recycle();
                }

            }
            catch (OutOfMemoryError | Exception ignored)
            {

            }
        }
    }

    /**
     * Paints the weather face; every coordinate is in units of the 146 by 72 layout multiplied by
     * scale.
     */
    public static class WeatherRenderer
    {
        /**
         * Semi-transparent black used for every text shadow, with a 2-unit blur offset 1 unit
         * right and down.
         */
        final static int shadowColor = Color.parseColor("#88000000");

        /**
         * Draws onto the canvas and returns null on every path, so callers use the canvas, not the
         * result. Text is right-aligned to x = 132 units by drawing at oneDegX minus the ink's
         * right edge, bounds.width() plus bounds.left.
         */
        public static Bitmap drawWeatherText(Context context, Canvas canvas, float scale, CityData data, boolean update)
        {
            try
            {
                Typeface thin_font = FontProvider.getThinFont(context);
                Typeface regular_font = FontProvider.getLightFont(context);
                Typeface reg_font = FontProvider.getRegularFont(context);

                Rect bounds = new Rect();

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-1);

                paint.setTypeface(regular_font);

                paint.setTextSize(20f * scale);
                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                String dataDegree = "\u00b0";
                paint.getTextBounds(dataDegree, 0, dataDegree.length(), bounds);
                // bounds.top is negative for glyphs above the baseline, so subtracting it puts the
                // top of the ink at 8.5 units rather than the baseline.
                canvas.drawText(dataDegree, 134.5f * scale, 8.5f * scale - bounds.top, paint);

                paint.setTypeface(thin_font);
                paint.setTextSize(36f * scale);
                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                String temperature = WeatherFormatter2.WeatherDisplay.temperatureFormatted(context, data, true);
                float oneDegX = 132f * scale;

                paint.clearShadowLayer();
                paint.getTextBounds(temperature, 0, temperature.length(), bounds);
                // At scale 2, a temperature whose ink ends 80 pixels from its origin is drawn at x
                // = 264 - 80 = 184, so it ends just left of the degree sign at 269.
                float textFullWidth = bounds.width() + bounds.left;
                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                // The "--" placeholder is drawn with its top at 30 units instead of 8.5.
                if(temperature.equalsIgnoreCase("--"))
                {
                    canvas.drawText(temperature, oneDegX - textFullWidth, 30f * scale - bounds.top, paint);
                }
                else
                {
                    canvas.drawText(temperature, oneDegX - textFullWidth, 8.5f * scale - bounds.top, paint);
                }
                float degX = (130f * scale) - textFullWidth;

                String iconName = WeatherFormatter2.WeatherDisplay.iconNameForNow(data, context);
                // The drawable name is DeviceUtils' suffix followed by the lowercased icon name;
                // getIdentifier gives 0 when no such drawable exists, and a null drawable is
                // skipped.
                String indingIconName = DeviceUtils.getIconSuffix(context) + iconName.toLowerCase();
                int stringId = context.getResources().getIdentifier(indingIconName, "drawable", context.getPackageName());

                Drawable drawable = DeviceUtils.getIconDrawable(stringId,  context);
                if(drawable != null)
                {
                    // The icon fills a box from (8.2, 5) to (90.2, 52) units, 82 by 47 at scale 1,
                    // left of the text column.
                    drawable.setBounds((int)(8.2 * scale),(int)(5 * scale), (int)(90.2 * scale),(int)(52 * scale));
                    drawable.draw(canvas);
                }

                String iconDescription = null;
                // While updating, the localized updating string with "..." removed replaces the
                // time. Otherwise the line reads hours:minutes, plus a space and the third
                // formatForecastTime part when that part is non-empty.
                if(update == true)
                {
                    iconDescription = context.getResources().getString(ResourceLookup.getStringId(context, "key_update_active")).replace("...", "");
                }
                else
                {
                    String hours = WeatherFormatter2.formatForecastTime(context, data, 0);
                    String minutes = WeatherFormatter2.formatForecastTime(context, data, 1);
                    String abridge = WeatherFormatter2.formatForecastTime(context, data, 2);
                    iconDescription = hours + ":" + minutes;
                    if(abridge != null && !abridge.equalsIgnoreCase(""))
                    {
                        iconDescription += " ";
                        iconDescription += abridge;
                    }
                }
                paint.setTypeface(reg_font);
                paint.setTextSize(10f * scale);

                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);

                paint.clearShadowLayer();
                paint.getTextBounds(iconDescription, 0, iconDescription.length(), bounds);
                float iconDescWidth = bounds.width() + bounds.left;

                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                // Right-aligned to the same 132-unit edge, with its top at 40.2 units.
                canvas.drawText(iconDescription, oneDegX - iconDescWidth, 40.2f * scale - bounds.top, paint);
                paint.clearShadowLayer();



                paint.clearShadowLayer();
                float basedCmbW = 0f;
                float basedCmbL = 0f;
                float basedCmbT = 0f;
                String base = null;
                // The location marker is measured first because bounds is reused for the city name
                // below, so its width, left and top are kept for placing it later.
                if(CityStore.isLocationFlagged(data))
                {
                    base = FontProvider.getAccentMarker(true);
                    paint.setTypeface(FontProvider.getDefaultFont(context));
                    paint.setTextSize(12f * scale);
                    basedCmbW = paint.measureText(base);
                    paint.getTextBounds(base, 0, base.length(), bounds);
                    basedCmbL = bounds.left;
                    basedCmbT = bounds.top;
                }

                String dataCity = data.getName();
                dataCity = dataCity == null ? "" : dataCity;
                paint.setTypeface(reg_font);
                paint.setTextSize(12f * scale);
                TextPaint textPaint = new TextPaint(paint);
                textPaint.setLinearText(true);
                // Names wider than 130 units are cut with an ellipsis at the end; a null name was
                // turned into an empty string above.
                CharSequence cuttedText = TextUtils.ellipsize(dataCity, textPaint, 130f * scale, TextUtils.TruncateAt.END);
                dataCity = cuttedText.toString();
                paint.getTextBounds(dataCity, 0, dataCity.length(), bounds);
                float textCityWidth = bounds.width() + bounds.left;
                paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                canvas.drawText(dataCity, oneDegX - textCityWidth, 53.5f * scale - bounds.top, paint);


                if(CityStore.isLocationFlagged(data))
                {
                    paint.setTypeface(FontProvider.getDefaultFont(context));
                    paint.setTextSize(12f * scale);
                    paint.setShadowLayer(2f * scale, 1f * scale, 1f * scale, shadowColor);
                    // The marker's advance ends where the city name's ink begins, and its top sits
                    // at 54.5 units, one unit below the name's.
                    canvas.drawText(base, oneDegX - textCityWidth - basedCmbL - basedCmbW, 54.5f * scale - basedCmbT, paint);
                }
            }

            catch (Exception | OutOfMemoryError ignored){}
            return null;
        }
    }

    /**
     * Tap targets on the "image" view; each broadcast goes to the widget class with an action that
     * ends in the widget id.
     */
    public static class WidgetClicks
    {
        static void bindBroadcastIntent(Context context, int appWidgetId, RemoteViews root)
        {
            try
            {
                int image = ResourceLookup.getIdId(context, "image");
                Intent update = new Intent(context, widgetClass);
                String iAll = "com.deluxeware.weathernow.action" + "all" + "_" + appWidgetId;
                update.setAction(iAll);
                // Request code 0 is shared by all widgets, but the action differs per id, so each
                // widget gets its own PendingIntent; FLAG_UPDATE_CURRENT reuses an existing one.
                PendingIntent actionDownPI = PendingIntent.getBroadcast(context, 0, update, PendingIntent.FLAG_UPDATE_CURRENT);
                root.setInt(image, "setBackgroundResource", ResourceLookup.getDrawableId(context, "widget_item_border_all"));
                root.setOnClickPendingIntent(image, actionDownPI);
            }
            catch (OutOfMemoryError | Exception ignored){}
        }

        /**
         * Resets the "image" view's tap and background, binds the per-widget "nullcity" action
         * when asked, then pushes root through updateAppWidget itself. A null root is replaced by
         * a fresh layout.
         */
        static void bindClickIntents(Context context, int appWidgetId, boolean bindNullCity, RemoteViews root)
        {
            try
            {
                int layoutRes = ResourceLookup.getLayoutId(context, layoutName);
                int image = ResourceLookup.getIdId(context, "image");
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                if(appWidgetManager != null)
                {
                    if (root == null)
                        root = new RemoteViews(context.getPackageName(), layoutRes);
                    root.setOnClickPendingIntent(image, null);
                    root.setInt(image, "setBackgroundResource", 0);
                    if(bindNullCity)
                    {
                        Intent notDownP = new Intent(context, widgetClass);
                        String iNullC = "com.deluxeware.weathernow.action" + "nullcity" + "_" + appWidgetId;
                        notDownP.setAction(iNullC);
                        PendingIntent actionDownPI = PendingIntent.getBroadcast(context, 0, notDownP, PendingIntent.FLAG_UPDATE_CURRENT);
                        root.setOnClickPendingIntent(image, actionDownPI);
                    }
                    appWidgetManager.updateAppWidget(appWidgetId, root);
                }
            }
            catch (OutOfMemoryError | Exception ignored){}
        }
    }

    /**
     * With clearCanvas it wipes the bitmap and draws the rounded card using the alpha in this
     * widget's settings; WeatherRenderer then adds icon and text.
     */
    public static void drawWidget(boolean downloading, boolean clearCanvas, Context context, int appWidgetId, Bitmap bmp, Canvas canvas, float scale, CityData data)
    {
        try
        {
            WidgetSettings widgetSettings = WidgetStorage.loadSettings(appWidgetId, context);
            if(clearCanvas)
            {
                // CLEAR with a transparent color zeroes every pixel, so a reused bitmap starts
                // empty.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                //Draw background
                WeatherFormatter2.RoundedDrawer.drawRoundedRect(
                        context, canvas, (int)(146f * scale), (int)(72f * scale), (int)(9f * scale), widgetSettings.getAlpha());
            }

            WeatherRenderer.drawWeatherText(context, canvas, scale, data, downloading);
        }
        catch (OutOfMemoryError | Exception ignored){}
    }

    /**
     * Shows bmp in the "root" image view and, with clicks, binds the "all" action. Unlike
     * pushBitmapToWidget, it does not recycle the bitmap and sends it even when null.
     */
    static void pushBitmap(Context context, int appWidgetId, Bitmap bmp, boolean clicks)
    {
        try
        {
            int layoutRes = ResourceLookup.getLayoutId(context, W1.layoutName);
            int viewId = ResourceLookup.getIdId(context, "root");

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null)
            {
                RemoteViews root = new RemoteViews(context.getPackageName(), layoutRes);
                // Setting null before the bitmap matches the cache clearing in pushBitmapToWidget.
                root.setImageViewBitmap(viewId, null);
                root.setImageViewBitmap(viewId, bmp);
                if(clicks == true)
                    WidgetClicks.bindBroadcastIntent(context, appWidgetId, root);
                appWidgetManager.updateAppWidget(appWidgetId, root);
            }
        }
        catch (OutOfMemoryError | Exception ignored){}
    }
}

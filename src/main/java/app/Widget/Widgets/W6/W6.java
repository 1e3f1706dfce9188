package app.Widget.Widgets.W6;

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
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.RemoteViews;

import app.ResourceLookup;
import app.WeatherApp;
import app.Widget.Widgets.BaseWidget;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.weather.WeatherWidgetRenderer;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;

/**
 * Home-screen widget for layout "app_widget_6": a 336x336 card made of W7's top three sections
 * (current 95, details 78, hourly 153 with 5 spacing and 5 below), drawn as bitmaps into image
 * views data_0..data_2, with the same four tap zones as W7.
 */
public class W6 extends BaseWidget {

    static final Class widgetClass = W6.class;

    // The city, forecast and home taps only read the widget's settings, so W7's hooks serve
    // this widget as they are.
    @Override
    public void onRightUpAction(Context context, int widgetId) {
        new W7().onRightUpAction(context, widgetId);
    }

    @Override
    public void onDownAction(Context context, int widgetId) {
        new W7().onDownAction(context, widgetId);
    }

    @Override
    public void onMediumAction(Context context, int widgetId) {
        new W7().onMediumAction(context, widgetId);
    }

    @Override
    public void onNullCityAction(Context context, int widgetId) {
        if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass))
            renderWidget(context, widgetId, false, false, false, false);
    }

    /**
     * Redraws every placed instance; renderWidget reads the status itself.
     */
    @Override
    public void refreshWidgets(Context context, boolean loading) {
        try {
            int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context.getPackageName(), widgetClass.getName()));
            for (int widgetId : ids) {
                if (WidgetStorage.isWidgetPlaced(context, widgetId, widgetClass))
                    renderWidget(context, widgetId, false, false, false, loading);
            }
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Pushes the base layout with tap zones and alpha, then one message bitmap or the three
     * sections. Message order as in W7: no settings, need-see, missing city, update, sub, cor.
     */
    public static void renderWidget(Context context, int widgetId, boolean upd, boolean sub, boolean cor, boolean loading) {
        try {
            if (widgetId == -1)
                return;
            int layoutId = ResourceLookup.getLayoutId(context, "app_widget_6");
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);
            bindClicks(context, widgetId, false, widgetView);

            WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
            CityData city = widgetSettings == null ? null : CityStore.getCity(widgetSettings.getCity(), context);
            Bitmap message = null;
            if (widgetSettings == null)
                message = createMessageBitmap(context, false, false, false, false);
            else if (WeatherApp.shouldShowNeedSee(context))
                message = createMessageBitmap(context, false, false, false, true);
            else if (city == null)
                message = createMessageBitmap(context, false, false, false, false);
            else if (upd)
                message = createMessageBitmap(context, true, false, false, false);
            else if (sub)
                message = createMessageBitmap(context, true, true, false, false);
            else if (cor)
                message = createMessageBitmap(context, true, false, true, false);

            if (message != null) {
                // The message takes data_1 alone and every zone retries through "nullcity".
                widgetView.setImageViewBitmap(ResourceLookup.getIdId(context, "data_0"), null);
                widgetView.setImageViewBitmap(ResourceLookup.getIdId(context, "data_1"), message);
                widgetView.setImageViewBitmap(ResourceLookup.getIdId(context, "data_2"), null);
                bindClicks(context, widgetId, true, widgetView);
                AppWidgetManager.getInstance(context).updateAppWidget(widgetId, widgetView);
                message.recycle();
                return;
            }
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, widgetView);
            // Offline the "updating" text is not shown, as no fetch can run.
            drawWidget(loading && DeviceUtils.isOnWifiOrMobile(context), true, context, widgetId, null, null, getScaleFactor(context, 336), city);
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Draws the three sections onto canvas (preview) or, with a null canvas, as three bitmaps
     * pushed to data_0..data_2, each in its own update.
     */
    public static void drawWidget(boolean updating, boolean drawBackground, Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city) {
        try {
            if (canvas != null) {
                if (drawBackground) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    WeatherFormatter2.RoundedDrawer.drawRoundedRect(context, canvas, (int) (336 * s), (int) (336 * s), (int) (18 * s), WidgetStorage.loadSettings(widgetId, context).getAlpha());
                }
                WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, bitmap, canvas, s, city, updating, 0);
                WeatherWidgetRenderer.DetailsGrid.drawDetails(context, widgetId, bitmap, canvas, s, city, updating, 95);
                WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, bitmap, canvas, s, city, updating, 95 + 78 + 5, false, true);
                return;
            }

            int layoutId = ResourceLookup.getLayoutId(context, "app_widget_6");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Bitmap[] sections = {
                    WeatherWidgetRenderer.CurrentConditions.createBitmap(s),
                    WeatherWidgetRenderer.DetailsGrid.createBitmap(s),
                    WeatherWidgetRenderer.HourlyGraph.createBitmap(s, false)};
            WeatherWidgetRenderer.CurrentConditions.drawCurrent(context, widgetId, sections[0], new Canvas(sections[0]), s, city, updating, 0);
            WeatherWidgetRenderer.DetailsGrid.drawDetails(context, widgetId, sections[1], new Canvas(sections[1]), s, city, updating, 0);
            WeatherWidgetRenderer.HourlyGraph.drawHourly(context, widgetId, sections[2], new Canvas(sections[2]), s, city, updating, 0, false, true);
            for (int i = 0; i < 3; i++) {
                RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);
                widgetView.setImageViewBitmap(ResourceLookup.getIdId(context, "data_" + i), sections[i]);
                appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
                sections[i].recycle();
            }
            // The section updates carry no taps or alpha, so they are set again last.
            RemoteViews widgetView = new RemoteViews(context.getPackageName(), layoutId);
            bindClicks(context, widgetId, false, widgetView);
            appWidgetManager.partiallyUpdateAppWidget(widgetId, widgetView);
        } catch (OutOfMemoryError | Exception e) {
        }
    }

    /**
     * Sets alpha and the four tap zones: with nullCity every zone sends "actionnullcity",
     * otherwise config, rightup, down and medium as in W7. Does not push the view.
     */
    static void bindClicks(Context context, int widgetId, boolean nullCity, RemoteViews remoteView) {
        WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
        remoteView.setInt(ResourceLookup.getIdId(context, "bg"), "setAlpha", widgetSettings == null ? 128 : widgetSettings.getAlpha());
        String[] zones = {"image_lu", "image_ru", "image_d", "image_m"};
        String[] actions = {"config", "rightup", "down", "medium"};
        for (int i = 0; i < 4; i++) {
            Intent intent = new Intent(context, widgetClass);
            intent.setAction("com.deluxeware.weathernow.action" + (nullCity ? "nullcity" : actions[i]) + "_" + widgetId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            int zoneId = ResourceLookup.getIdId(context, zones[i]);
            remoteView.setOnClickPendingIntent(zoneId, pendingIntent);
            remoteView.setInt(zoneId, "setBackgroundResource", nullCity ? 0 : ResourceLookup.getDrawableId(context, i == 0 ? "widget_item_border_left" : "widget_item_border_right"));
        }
    }

    /**
     * Centered text on a 95 unit strip; later flags win: needSee, cor, sub, update, else the
     * error text. Null on failure.
     */
    public static Bitmap createMessageBitmap(Context context, boolean update, boolean sub, boolean cor, boolean needSee) {
        try {
            float s = getScaleFactor(context, 336);
            int width = (int) (336 * s);
            int height = (int) (95 * s);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            WeatherFormatter2.RoundedDrawer.drawShadowedRect(context, canvas, width, height, (int) (18 * s), 255, 0);

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(FontProvider.getRegularFont(context));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(13 * s);
            String text = context.getResources().getString(ResourceLookup.getStringId(context, "widget_error_text"));
            if (update)
                text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "widget_update_text")), context);
            if (sub)
                text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_widget_sub")), context);
            if (cor)
                text = WeatherFormatter2.insertAppName(context.getResources().getString(ResourceLookup.getStringId(context, "key_reload")), context);
            if (needSee)
                text = WeatherApp.getNeedSeeText(context);

            StaticLayout layout = new StaticLayout(text, textPaint, width - (int) (10 * s), Layout.Alignment.ALIGN_CENTER, 1, 1, false);
            canvas.translate((width - layout.getWidth()) / 2, (height - layout.getHeight()) / 2);
            layout.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError | Exception e) {
            return null;
        }
    }
}

package app.Widget.Widgets.weather;

import ada.Addons.FontProvider;
import ada.sun.SunCalculator;
import app.coords.DecimalPair;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import app.ResourceLookup;
import app.util.DeviceUtils;
import app.weather.CityData;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;
import app.weather.WeatherFormatter2.WeatherDisplay;

import java.util.Calendar;

/**
 * Painters for the 336 unit wide widgets (W5, W6, W7, W9): each block draws at offsetY design
 * units down the canvas and createBitmap gives a bitmap of the block's own height. All sizes are
 * design units times s.
 */
public class WeatherWidgetRenderer {

    static final int SHADOW_COLOR = Color.parseColor("#88000000");

    static Bitmap createBitmap(float s, int height) {
        try {
            return Bitmap.createBitmap((int) (336 * s), (int) (height * s), Bitmap.Config.ARGB_4444);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    static Paint newPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.LEFT);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        return p;
    }

    /**
     * Draws text with the top of its glyphs at y and its left edge at x, with the widgets' shadow.
     */
    static void drawText(String text, float x, float y, Canvas canvas, Paint p, float s) {
        Rect r = new Rect();
        p.clearShadowLayer();
        p.getTextBounds(text, 0, text.length(), r);
        p.setShadowLayer(2 * s, 1 * s, 1 * s, SHADOW_COLOR);
        canvas.drawText(text, x - r.left, y - r.top, p);
    }

    static String label(Context context, String key) {
        return context.getResources().getString(ResourceLookup.getStringId(context, key));
    }

    /** "--" for a missing value, else the value with its suffix. */
    static String value(String v, String suffix) {
        if (v == null || v.equalsIgnoreCase("-") || v.equalsIgnoreCase("--") || v.equalsIgnoreCase(""))
            return "--";
        return v + suffix;
    }

    /** A faint track from x0 to x1 with the share fraction (0..1) filled in color. */
    static void drawBar(Canvas canvas, float x0, float x1, float y, float fraction, int color, float s) {
        Paint p = newPaint();
        p.setColor(Color.parseColor("#3FFFFFFF"));
        canvas.drawRect(x0, y, x1, y + 4 * s, p);
        if (fraction > 1) fraction = 1;
        if (fraction > 0) {
            p.setColor(color);
            canvas.drawRect(x0, y, x0 + (x1 - x0) * fraction, y + 4 * s, p);
        }
    }

    /**
     * Turns paint into a 1 unit dashed stroke whose dashes fit the line length width exactly, so
     * the line starts and ends on a dash.
     */
    public static void setDashedStroke(Paint paint, float width, float s) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1 * s);
        int dashes = Math.max(1, Math.round(width / (6 * s)));
        float dash = width / (dashes * 2 - 1);
        paint.setPathEffect(new DashPathEffect(new float[]{dash, dash}, 0));
    }

    /** City, date, temperature with icon, summary and updated time: 95 units high. */
    public static class CurrentConditions {

        public static Bitmap createBitmap(float s) {
            return WeatherWidgetRenderer.createBitmap(s, 95);
        }

        public static void drawCurrent(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY) {
            try {
                float top = offsetY * s;
                Paint p = newPaint();

                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(14 * s);
                String name = TextUtils.ellipsize(city.getName(), new TextPaint(p), 130 * s, TextUtils.TruncateAt.END).toString();
                drawText(name, 16 * s, top + 14 * s, canvas, p, s);

                p.setTypeface(FontProvider.getRegularFont(context));
                p.setTextSize(12 * s);
                drawText(WeatherFormatter2.formatForecastDay(context, city, "EEE. d MMM"), 16 * s, top + 34 * s, canvas, p, s);

                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(20 * s);
                drawText("\u00b0", 320 * s, top + 10 * s, canvas, p, s);

                // The "--" placeholder sits lower, since a dash has no height above the baseline.
                String temp = WeatherDisplay.temperatureFormatted(context, city, true);
                p.setTypeface(FontProvider.getThinFont(context));
                p.setTextSize(54 * s);
                float tempX = 320 * s - p.measureText(temp);
                drawText(temp, tempX, top + (temp.equalsIgnoreCase("--") ? 32 : 10) * s, canvas, p, s);

                String iconName = DeviceUtils.getIconSuffix(context) + WeatherDisplay.iconNameForNow(city, context).toLowerCase();
                Drawable icon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()), context);
                if (icon != null) {
                    icon.setBounds((int) (tempX - 89 * s), (int) (top + 7 * s), (int) (tempX - 3 * s), (int) (top + 55 * s));
                    icon.draw(canvas);
                }

                p.setTypeface(FontProvider.getRegularFont(context));
                p.setTextSize(12 * s);
                String summary = TextUtils.ellipsize(WeatherDisplay.combinedSummary(city), new TextPaint(p), 300 * s, TextUtils.TruncateAt.END).toString();
                drawText(summary, 322 * s - p.measureText(summary), top + 62 * s, canvas, p, s);

                String updated = WeatherDisplay.updateTimeText(context, city);
                if (updating)
                    updated = label(context, "key_update_active").replace("...", "");
                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(10 * s);
                float updatedX = 322 * s - p.measureText(updated);
                drawText(updated, updatedX, top + 78 * s, canvas, p, s);

                Drawable round = DeviceUtils.getIconDrawable(context.getResources().getIdentifier("wround", "drawable", context.getPackageName()), context);
                if (round != null) {
                    round.setBounds((int) (updatedX - 15 * s), (int) (top + 77 * s), (int) (updatedX - 3 * s), (int) (top + 89 * s));
                    round.draw(canvas);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /** Divider and a 4x2 grid of labelled values, as in W4's details: 78 units high. */
    public static class DetailsGrid {

        public static Bitmap createBitmap(float s) {
            return WeatherWidgetRenderer.createBitmap(s, 78);
        }

        public static void drawDetails(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY) {
            try {
                float top = offsetY * s;
                Paint p = newPaint();
                p.setARGB(25, 255, 255, 255);
                canvas.drawRect(4 * s, top, 332 * s, top + 1 * s, p);
                p.setColor(Color.WHITE);

                String sunrise = "--";
                String sunset = "--";
                try {
                    String zone = city.getLocalTimeOffset(context);
                    SunCalculator sun = new SunCalculator(new DecimalPair(city.getLatitude(), city.getLongitude()), "GMT" + zone);
                    Calendar cl = Calendar.getInstance();
                    String rise = sun.getSunrise(cl);
                    String set = sun.getSunset(cl);
                    if (!rise.equalsIgnoreCase("99:99"))
                        sunrise = WeatherFormatter.formatTime(rise, false, zone, context);
                    if (!set.equalsIgnoreCase("99:99"))
                        sunset = WeatherFormatter.formatTime(set, false, zone, context);
                } catch (Exception e) {
                }

                String[] labels = {
                        label(context, "key_comfort"),
                        label(context, "key_Wind") + " " + WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(context, true),
                        label(context, "key_visibility"),
                        label(context, "key_sunrise"),
                        label(context, "key_pressure"),
                        label(context, "key_humidity"),
                        label(context, "key_dewpoint"),
                        label(context, "key_sunset")};
                String[] values = {
                        value(WeatherDisplay.comfortFormatted(context, city, true), "\u00b0"),
                        value(WeatherDisplay.windTextSafe(context, city), " " + WeatherDisplay.windTextUpper(context, city)),
                        value(WeatherDisplay.visibilityText(context, city), " " + WeatherFormatter.getDistanceUnitLabel(context).toLowerCase()),
                        sunrise,
                        value(WeatherFormatter.formatCurrentPressure(city, context), " " + WeatherFormatter.PressureConverter.getPressureUnitLabel(context)),
                        value(WeatherDisplay.humidityText(context, city), "%"),
                        value(WeatherDisplay.dewPointFormatted(context, city, true), "\u00b0"),
                        sunset};

                for (int i = 0; i < 8; i++) {
                    float x = (16 + 80 * (i % 4)) * s;
                    float y = top + (12 + 32 * (i / 4)) * s;
                    p.setTypeface(FontProvider.getLightFont(context));
                    p.setTextSize(10 * s);
                    String text = TextUtils.ellipsize(DeviceUtils.toTitleCase(labels[i]), new TextPaint(p), 76 * s, TextUtils.TruncateAt.END).toString();
                    drawText(text, x, y, canvas, p, s);
                    p.setTypeface(FontProvider.getMediumFont(context));
                    p.setTextSize(12 * s);
                    drawText(values[i], x, y + 14 * s, canvas, p, s);
                }
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /**
     * Eight hours from now: time, icon and a temperature line; without compact a row of
     * precipitation chances is added below. 133 units high compact, else 153.
     */
    public static class HourlyGraph {

        static String hourPrecip(CityData city, int idx) {
            try {
                return city.getForecast48().get(idx).get("precip_prob");
            } catch (Exception e) {
                return "--";
            }
        }

        public static Bitmap createBitmap(float s, boolean compact) {
            return WeatherWidgetRenderer.createBitmap(s, compact ? 133 : 153);
        }

        /** divider draws the faint line across the top of the block. */
        public static void drawHourly(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY, boolean compact, boolean divider) {
            try {
                float top = offsetY * s;
                float columnWidth = 320 * s / 8;
                float left = 8 * s;
                int first = WeatherFormatter2.forecastIndex(context, city);
                Paint p = newPaint();
                if (divider) {
                    p.setARGB(25, 255, 255, 255);
                    canvas.drawRect(4 * s, top, 332 * s, top + 1 * s, p);
                    p.setColor(Color.WHITE);
                }

                // Temperatures of the eight columns; the graph spans y 80 (warmest) to 112
                // (coldest) of the block.
                int[] temps = new int[8];
                boolean[] known = new boolean[8];
                int min = Integer.MAX_VALUE;
                int max = Integer.MIN_VALUE;
                for (int i = 0; i < 8; i++) {
                    try {
                        temps[i] = Integer.parseInt(WeatherDisplay.hourTemperature(city, first + i, context, true));
                        known[i] = true;
                        min = Math.min(min, temps[i]);
                        max = Math.max(max, temps[i]);
                    } catch (Exception e) {
                    }
                }
                float step = (max > min) ? 32 * s / (max - min) : 0;

                Paint line = newPaint();
                line.setStyle(Paint.Style.STROKE);
                line.setStrokeWidth(1.5f * s);
                line.setShadowLayer(2 * s, 1 * s, 1 * s, SHADOW_COLOR);
                Path path = new Path();
                boolean started = false;

                for (int i = 0; i < 8; i++) {
                    float x = left + columnWidth * i;
                    float center = x + columnWidth / 2;

                    p.setTypeface(FontProvider.getRegularFont(context));
                    p.setTextSize(10 * s);
                    String time = WeatherDisplay.hourTimeLabel(city, first + i, context);
                    drawText(time, center - p.measureText(time) / 2, top + 8 * s, canvas, p, s);

                    String iconName = DeviceUtils.getIconSuffix(context) + WeatherDisplay.hourIcon(city, first + i);
                    Drawable icon = DeviceUtils.getIconDrawable(context.getResources().getIdentifier(iconName, "drawable", context.getPackageName()), context);
                    if (icon != null) {
                        icon.setBounds((int) (center - 18 * s), (int) (top + 24 * s), (int) (center + 18 * s), (int) (top + 44 * s));
                        icon.draw(canvas);
                    }

                    p.setTypeface(FontProvider.getMediumFont(context));
                    p.setTextSize(12 * s);
                    if (known[i]) {
                        float y = top + 80 * s + (max - temps[i]) * step;
                        String t = temps[i] + "\u00b0";
                        drawText(t, center - p.measureText(t) / 2, y - 22 * s, canvas, p, s);
                        if (started) {
                            path.lineTo(center, y);
                        } else {
                            path.moveTo(center, y);
                            started = true;
                        }
                        canvas.drawCircle(center, y, 2.5f * s, p);
                    } else {
                        drawText("--", center - p.measureText("--") / 2, top + 64 * s, canvas, p, s);
                    }

                    if (!compact) {
                        p.setTypeface(FontProvider.getLightFont(context));
                        p.setTextSize(10 * s);
                        String precip = value(hourPrecip(city, first + i), "%");
                        drawText(precip, center - p.measureText(precip) / 2, top + 136 * s, canvas, p, s);
                    }
                }
                canvas.drawPath(path, line);

                // Dashed base line under the graph.
                Paint dash = newPaint();
                dash.setColor(Color.parseColor("#3FFFFFFF"));
                setDashedStroke(dash, 320 * s, s);
                Path base = new Path();
                base.moveTo(left, top + 124 * s);
                base.lineTo(left + 320 * s, top + 124 * s);
                canvas.drawPath(base, dash);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /** One line: precipitation label, chance and a bar: 12 units high. */
    public static class PrecipBlock {

        public static Bitmap createBitmap(float s) {
            return WeatherWidgetRenderer.createBitmap(s, 12);
        }

        public static void drawPrecipBlock(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY) {
            try {
                float top = offsetY * s;
                Paint p = newPaint();
                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(10 * s);
                drawText(label(context, "key_Precipitation"), 16 * s, top + 2 * s, canvas, p, s);

                String chance = WeatherDisplay.precipChance(context, city);
                p.setTypeface(FontProvider.getMediumFont(context));
                drawText(value(chance, "%"), 120 * s, top + 2 * s, canvas, p, s);

                float fraction = 0;
                try {
                    fraction = Integer.parseInt(chance) / 100f;
                } catch (Exception e) {
                }
                drawBar(canvas, 160 * s, 320 * s, top + 4 * s, fraction, Color.parseColor("#4990E2"), s);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /** Wind label, speed and direction in the Beaufort colour and a Beaufort bar: 29 units high. */
    public static class WindBlock {

        public static Bitmap createBitmap(float s) {
            return WeatherWidgetRenderer.createBitmap(s, 29);
        }

        public static void drawWindBlock(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY) {
            try {
                float top = offsetY * s;
                Paint p = newPaint();
                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(10 * s);
                p.setColor(Color.parseColor("#7fffffff"));
                drawText(label(context, "key_Wind") + " " + WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(context, true), 16 * s, top + 4 * s, canvas, p, s);

                int beaufort = WeatherDisplay.hourlyWindSpeedValue(context, city, WeatherFormatter2.forecastIndex(context, city));
                int color = WeatherFormatter.WindFormatter.getWindColor(beaufort);
                p.setTypeface(FontProvider.getMediumFont(context));
                p.setTextSize(12 * s);
                p.setColor(color);
                drawText(value(WeatherDisplay.windTextSafe(context, city), " " + WeatherDisplay.windTextUpper(context, city)), 16 * s, top + 16 * s, canvas, p, s);

                drawBar(canvas, 160 * s, 320 * s, top + 18 * s, beaufort / 12f, color, s);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    /** UV label, index in its band colour and a 0..11 bar: 38 units high. */
    public static class UvBlock {

        public static Bitmap createBitmap(float s) {
            return WeatherWidgetRenderer.createBitmap(s, 38);
        }

        /** Colour of a UV index: 0-2 green, 3-5 yellow, 6-7 orange, 8-10 red, 11+ violet. */
        public static int uvColor(String uv) {
            int value;
            try {
                value = Integer.parseInt(uv.trim());
            } catch (Exception e) {
                return Color.WHITE;
            }
            if (value <= 2) return Color.parseColor("#3EA72D");
            if (value <= 5) return Color.parseColor("#FFF300");
            if (value <= 7) return Color.parseColor("#F18B00");
            if (value <= 10) return Color.parseColor("#E53210");
            return Color.parseColor("#B567A4");
        }

        public static void drawUvBlock(Context context, int widgetId, Bitmap bitmap, Canvas canvas, float s, CityData city, boolean updating, float offsetY) {
            try {
                float top = offsetY * s;
                Paint p = newPaint();
                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(10 * s);
                p.setColor(Color.parseColor("#7fffffff"));
                drawText(label(context, "key_UV").toUpperCase(), 16 * s, top + 4 * s, canvas, p, s);

                String uv = WeatherFormatter2.uvIndex(context, city).replace(" ", "");
                p.setTypeface(FontProvider.getLightFont(context));
                p.setTextSize(16 * s);
                p.setColor(uvColor(uv));
                drawText(value(uv, ""), 16 * s, top + 16 * s, canvas, p, s);

                float fraction = 0;
                try {
                    fraction = Integer.parseInt(uv) / 11f;
                } catch (Exception e) {
                }
                drawBar(canvas, 160 * s, 320 * s, top + 20 * s, fraction, uvColor(uv), s);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }
}

/*
 * Draws the home screen's weather details banner into a bitmap that the view owns, instead of
 * laying out child views. onAttachedToWindow sizes the view to the banner height and gives it a
 * blank ARGB_4444 bitmap. redrawImage then calls refreshData, which fills the static label and
 * value strings from the current city, and picks one of three draw methods from the device type
 * and orientation. All three methods paint onto a Canvas wrapped around that same bitmap, using
 * one shared static Paint and Rect. The static ready flag stops any drawing until refreshData has
 * run at least once.
 */
package app.Screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import ada.Addons.FontProvider;
import ada.graphics.DrawableLoader;
import ada.sun.SunCalculator;
import app.coords.DecimalPair;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter;
import app.weather.WeatherFormatter2;
import app.Widget.Widgets.weather.WeatherWidgetRenderer;
import app.Screens.ForecastPopupView.IndexStyles;

import com.meteoscope.free.R;

import java.util.Calendar;
import java.util.Locale;

public class ScreenHomeImage extends android.support.v7.widget.AppCompatImageView {

    /**
     * Scratch rectangle reused by every getTextBounds call; each measurement overwrites it, so a
     * width must be read before the next text is measured.
     */
    static Rect textBounds = new Rect();
    /**
     * One Paint shared by all instances and all draw methods; each section sets size, typeface,
     * colour and alignment before drawing, because the previous section leaves its own settings
     * behind.
     */
    static Paint paint = new Paint();
    /**
     * Filled in onAttachedToWindow from ScreenScaler; stays 0 if that method failed before these
     * lines.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    float scale = 0.f;

    /**
     * Static display strings written by refreshData and read by the draw methods; "--" marks a
     * value that is not known. Being static, they are shared by every ScreenHomeImage.
     */
    static String summary = "";
    static String comfortLabel = "";
    static String feelsLike = "--";
    static String windLabel = "";
    static String windValue = "--";
    static String windDirection = "--";
    /**
     * Rotation in degrees for the wind arrow in the detailed layout; refreshData sets it to the
     * reported wind direction plus 180 and leaves it 0 when the direction is empty.
     */
    static int windAngle = 0;
    /**
     * Colour used to tint the wind arrow, picked from the Beaufort number of the wind value; 0
     * until refreshData sets it on a tablet.
     */
    static int windArrowColor = 0;
    static String visibilityLabel = "";
    static String visibilityValue = "--";
    static String visibilityUnit = "--";
    static String sunriseLabel = "";
    static String sunriseValue = "--";
    static String pressureLabel = "";
    static String pressureValue = "--";
    static String pressureUnit = "--";
    static String humidityLabel = "";
    static String humidityValue = "--";
    static String dewpointLabel = "";
    static String dewpointValue = "--";
    static String sunsetLabel = "";
    static String sunsetValue = "--";
    static String uvIndex = "--";
    static String magnetValue = "--";
    static String airValue = "--";

    /**
     * Becomes true on the first refreshData call, even when that call returns early for lack of an
     * activity or city; until then every draw method returns without touching the canvas. Volatile
     * so a write from one thread is seen by another.
     */
    static volatile boolean ready = false;

    public ScreenHomeImage(Context context) {
        super(context);
    }

    public ScreenHomeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenHomeImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Repaints the banner in place: it takes the bitmap behind the current BitmapDrawable, wraps
     * it in a Canvas, reloads the data and draws straight into the pixels. Phones always get
     * drawTextLayoutFallback; tablets get drawTextLayout in landscape and drawDetailedLayout in
     * portrait. If the view has no bitmap drawable yet, for example before onAttachedToWindow, the
     * cast or getBitmap fails and the exception is swallowed, so nothing is drawn.
     */
    public static void redrawImage(ScreenHomeImage img) {
        try {
            BitmapDrawable myBitmap = (BitmapDrawable) img.getDrawable();
            Bitmap bitmapOfImg = myBitmap.getBitmap();
            Canvas tempCanvas = new Canvas(bitmapOfImg);
            // Data must be refreshed before drawing, since the draw methods only read the static
            // strings and the ready flag that this call sets.
            refreshData();
            if (!DeviceUtils.isTablet())
                img.drawTextLayoutFallback(tempCanvas);
            else
                if (DeviceUtils.isLandscapeOrientation())
                    img.drawTextLayout(tempCanvas);
                else
                    img.drawDetailedLayout(tempCanvas);

        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Sizes the view and creates the bitmap that redrawImage draws into. Width comes from the
     * screen size and height from the banner height.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            viewWidth = ScreenScaler.getScreenSize();
            viewHeight = ScreenScaler.getBannerHeight();
            scale = ScreenScaler.getScale();

            // Expects the parent to be a RelativeLayout; with any other parent the cast throws,
            // the catch swallows it, and no bitmap is set.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams.height = viewHeight;
            setLayoutParams(layoutParams);
            // Each attach replaces the bitmap with a fresh blank one at the current size, so
            // earlier drawing is lost until the next redrawImage. ARGB_4444 stores 16 bits per
            // pixel.
            setImageBitmap(Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444));

        } catch (Exception e) {
        }
    }

    /**
     * Style for the small, semi-transparent caption text in the two grid layouts: 10 dp, regular
     * font, left aligned.
     */
    static void applySmallTextStyle(Paint p) {
        p.setTextSize(ScreenScaler.scaleDp(10));
        p.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
        p.setColor(Color.parseColor("#88ffffff"));
        p.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Style for the large values in the grid layouts: 20 dp, light font, white.
     */
    static void applyLargeTextStyle(Paint p) {
        p.setTextSize(ScreenScaler.scaleDp(20));
        p.setTypeface(FontProvider.getLightFont(WeatherApp.getCurrentActivity()));
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Style for the wrapped summary text in the grid layouts: 14 dp, regular font, white.
     */
    static void applyMediumTextStyle(Paint p) {
        p.setTextSize(ScreenScaler.scaleDp(14));
        p.setTypeface(FontProvider.getRegularFont(WeatherApp.getCurrentActivity()));
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Rebuilds every static display string from the current city. Each field is first reset to its
     * localized label or "--". Each value is then computed inside its own try block, so a failure
     * leaves only that field at its default. Fields used only by the detailed tablet layout are
     * filled after the phone return near the end.
     */
    public static void refreshData() {

        // Set before the null checks, so the draw methods run even when no city is loaded; they
        // then draw the defaults from the field initializers or the previous refresh.
        ready = true;
        RootActivity ra = WeatherApp.getCurrentActivity();
        if (ra == null)
            return;

        CityData currentCity = CityStore.getCurrentCity(ra);
        if (currentCity == null)
            return;

        // Resets the shared paint's antialiasing and fill style; the draw methods later override
        // the colour.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        String sunriseTime = null;
        String sunsetTime = null;
        String localTimeOffset = null;
        // Labels are reloaded from resources on every call, so a change of locale shows up on the
        // next refresh.
        summary = "--";
        Resources resources = ra.getResources();

        comfortLabel = resources.getString(ResourceLookup.getStringId("key_comfort"));
        feelsLike = "--";
        windLabel = resources.getString(ResourceLookup.getStringId("key_Wind"));
        windDirection = "--";
        windValue = "--";
        visibilityLabel = resources.getString(ResourceLookup.getStringId("key_visibility"));
        visibilityUnit = "--";
        visibilityValue = "--";
        sunriseLabel = resources.getString(ResourceLookup.getStringId("key_sunrise"));
        sunriseValue = "--";
        pressureLabel = resources.getString(ResourceLookup.getStringId("key_pressure"));
        pressureUnit = "--";
        pressureValue = "--";
        humidityLabel = resources.getString(ResourceLookup.getStringId("key_humidity"));
        humidityValue = "--";
        dewpointLabel = resources.getString(ResourceLookup.getStringId("key_dewpoint"));
        dewpointValue = "--";
        sunsetLabel = resources.getString(ResourceLookup.getStringId("key_sunset"));
        sunsetValue = "--";

        // Sunrise and sunset can only be computed when the city has both coordinates; otherwise
        // the times stay null. The formatting below then throws, and the values stay "--".
        if (currentCity.getLatitude() != null && currentCity.getLongitude() != null) {
            Calendar cal = Calendar.getInstance();
            String currentTime = String.valueOf(cal.getTimeInMillis());
            localTimeOffset = currentCity.getLocalTimeOffset(WeatherApp.getCurrentActivity());
            DecimalPair _pair = new DecimalPair(currentCity.getLatitude(), currentCity.getLongitude());
            // The calculator gets the city's offset as a "GMT"-prefixed zone id, so the times it
            // returns are local to the city rather than to the device.
            SunCalculator sunCalculator = new SunCalculator(_pair, "GMT" + localTimeOffset);
            sunriseTime = sunCalculator.getSunrise(cal);
            sunsetTime = sunCalculator.getSunset(cal);
        }

        try {
            // Capitalizes only the first character of the description; if it throws, summary stays
            // "--".
            summary = org.apache.commons.lang3.StringUtils.capitalize(currentCity.getDescription());
        } catch (Exception e) {
        }
        try {
            String time = currentCity == null ? "--" : WeatherFormatter.formatTime(sunriseTime, false, localTimeOffset, ra);
            // A sunrise of "99:99" from the calculator is shown as "--" instead of the formatted
            // time. A null sunriseTime throws here, which also leaves "--".
            sunriseValue = (sunriseTime.equalsIgnoreCase("99:99") ? "--" : time) + "";
        } catch (Exception e) {
        }
        try {
            String time = currentCity == null ? "--" : WeatherFormatter.formatTime(sunsetTime, false, localTimeOffset, ra);
            sunsetValue = (sunsetTime.equalsIgnoreCase("99:99") ? "--" : time) + "";
        } catch (Exception e) {
        }
        try {
            // The degree sign is appended only to a real reading; "--" stays bare, so the
            // placeholder never turns into "--°".
            String comfort = currentCity == null ? null : WeatherFormatter2.WeatherDisplay.comfortFormatted(ra, currentCity, true);
            if (comfort != null && !comfort.equalsIgnoreCase("--"))
                comfort += "\u00B0";
            feelsLike = comfort;
        } catch (Exception e) {
        }
        try {
            String dewPoint = currentCity == null ? null : WeatherFormatter2.WeatherDisplay.dewPointFormatted(ra, currentCity, true);
            if (dewPoint != null && !dewPoint.equalsIgnoreCase("--"))
                dewPoint += "\u00B0";

            dewpointValue = dewPoint;
        } catch (Exception e) {
        }
        try {
            // The wind label gets the speed unit appended, for example "Wind km/h" when the unit
            // string is "km/h".
            String windUnit = currentCity == null ? null : WeatherFormatter.WindFormatter.getWindSpeedUnit(ra);
            String windSpeed = currentCity == null ? null : WeatherFormatter2.windSpeed(ra, currentCity);
            // This local windDirection hides the static field of the same name; from here on the
            // static is written only through the ScreenHomeImage. qualifier.
            String windDirection = (currentCity == null ? null : org.apache.commons.lang3.StringUtils.capitalize(WeatherFormatter2.windText(ra, currentCity))).toUpperCase();
            String appendLabel = windDirection;
            // With no speed the direction is dropped too, so a phone shows "-- " rather than a
            // direction with no speed.
            if (windSpeed.equalsIgnoreCase("--"))
                appendLabel = "";

            windLabel = resources.getString(ResourceLookup.getStringId("key_Wind")) + " " + windUnit;
            // Phones draw one string per cell, so speed and direction are joined, for example "5
            // NW". Tablets keep the speed alone and show the unit separately in the detailed
            // layout.
            if (!DeviceUtils.isTablet()) {
                windValue = windSpeed + " " + appendLabel;
                if (windSpeed.equalsIgnoreCase("-"))
                    windValue = "--";
            } else {
                // On tablets the static windDirection holds the lowercase speed-unit label;
                // drawDetailedLayout draws it as the small suffix beside the speed.
                ScreenHomeImage.windDirection = WeatherFormatter.WindFormatter.getWindSpeedUnitLabel(ra, false).toLowerCase();
                windValue = windSpeed;
                if (windSpeed.equalsIgnoreCase("-")) {
                    windValue = "--";
                    ScreenHomeImage.windDirection = "--";
                }

                windAngle = 0;
                windArrowColor = 0;
                String windDir = currentCity.getWindDir();
                // Adding 180 turns the reported direction into the arrow's rotation; for example
                // "90" becomes 270 degrees. A non-numeric value makes parseInt throw, and the
                // catch below falls back to the plain label and "--".
                if (windDir != null && !DeviceUtils.isEmptyValue(windDir))
                    windAngle = Integer.parseInt(windDir) + 180;

                // The Beaufort number is capped at 12 before picking a colour, so stronger winds
                // get the colour for 12.
                int beufort = WeatherFormatter.WindSpeedConverter.toBeaufortScale(windValue);
                if (beufort > 12)
                    beufort = 12;

                windArrowColor = WeatherFormatter.WindFormatter.getWindColor(beufort);
            }
        } catch (Exception e) {
            // Any failure in the wind block resets label, value and direction together, so the
            // cell never shows a half-updated mix.
            windLabel = resources.getString(ResourceLookup.getStringId("key_Wind"));
            windValue = "--";
            ScreenHomeImage.windDirection = "--";
        }
        try {
            String pressure = currentCity == null ? null : WeatherFormatter.formatCurrentPressure(currentCity, ra);
            String presUnit = currentCity == null ? null : WeatherFormatter.PressureConverter.getPressureUnitLabel(ra);
            String language = Locale.getDefault().getLanguage();
            // When the unit is the torr label and the device language is Russian, a shorter unit
            // label is used.
            if (presUnit.equalsIgnoreCase(ra.getResources().getString(ResourceLookup.getStringId("key_torr"))) && language.equalsIgnoreCase("ru"))
                presUnit = "мм";

            pressureValue = pressure;
            pressureLabel = resources.getString(ResourceLookup.getStringId("key_pressure")) + " (" + presUnit + ")";
            // Only tablets keep the unit as a separate lowercase string for the split value/unit
            // drawing; phones show it only in the label.
            if (DeviceUtils.isTablet())
                pressureUnit = presUnit.toLowerCase();

            if (pressure.equalsIgnoreCase("-"))
                pressureValue = "--";

        } catch (Exception e) {
        }
        try {
            String humidity = currentCity == null ? null : WeatherFormatter2.WeatherDisplay.humidityText(ra, currentCity);
            if (humidity.equalsIgnoreCase("-"))
                humidityValue = "--";

            // Percent is appended only to real readings; both dash placeholders stay as they are.
            if (!humidity.equalsIgnoreCase("--") && !humidity.equalsIgnoreCase("-"))
                humidity += "%";

            humidityValue = humidity;
        } catch (Exception e) {
        }
        try {
            String visibility = currentCity == null ? null : WeatherFormatter2.WeatherDisplay.visibilityText(ra, currentCity);

            // Phones get the distance unit appended to the value, for example "10 km" when the
            // label is "km". Tablets store the unit in visibilityUnit for separate drawing.
            if (!DeviceUtils.isTablet()) {
                if (!visibility.equalsIgnoreCase("--") && !visibility.equalsIgnoreCase("-"))
                    visibility += " " + WeatherFormatter.getDistanceUnitLabel(ra);
            } else
                visibilityUnit = WeatherFormatter.getDistanceUnitLabel(ra);

            visibilityValue = visibility;

        } catch (Exception e) {
        }
        // Phones stop here. Everything below feeds only drawDetailedLayout.
        if (!DeviceUtils.isTablet())
            return;

        // The detailed layout shows upper-case captions, so these overwrite the mixed-case labels
        // set above.
        comfortLabel = resources.getString(R.string.key_comfort).toUpperCase();
        humidityLabel = resources.getString(R.string.key_humidity).toUpperCase();

        try {
            String windUnit = null;
            String windSpeed = null;
            String windDirection = null;

            if (currentCity != null)
                windUnit = WeatherFormatter.WindFormatter.getWindSpeedUnit(ra);

            if (currentCity != null)
                windSpeed = WeatherFormatter2.windSpeed(ra, currentCity);

            if (currentCity != null)
                windDirection = org.apache.commons.lang3.StringUtils.capitalize(WeatherFormatter2.windText(ra, currentCity)).toUpperCase();

            // The tablet wind caption carries the upper-case direction, for example "WIND NW",
            // unless the speed is "--". A null speed throws, and the catch falls back to the plain
            // caption.
            if (windSpeed.equalsIgnoreCase("--"))
                ScreenHomeImage.windLabel = resources.getString(R.string.key_Wind).toUpperCase();
            else
                ScreenHomeImage.windLabel = resources.getString(R.string.key_Wind).toUpperCase() + " " + windDirection;

        } catch (Exception e) {
            ScreenHomeImage.windLabel = resources.getString(R.string.key_Wind).toUpperCase();
        }

        pressureLabel = resources.getString(R.string.key_pressure).toUpperCase();
        dewpointLabel = resources.getString(R.string.key_dewpoint).toUpperCase();
        visibilityLabel = resources.getString(R.string.key_visibility).toUpperCase();

        // UV, geomagnetic and air values are read on each refresh. The detailed layout parses them
        // as integers unless they are a dash placeholder.
        uvIndex = currentCity == null ? "--" : WeatherFormatter2.uvIndex(ra, currentCity);
        magnetValue = currentCity == null ? "--" : WeatherFormatter2.geomagnetic(ra, currentCity);
        airValue = currentCity == null ? "--" : WeatherFormatter2.airQuality(ra, currentCity);

    }

    /**
     * Tablet portrait layout, drawn top to bottom. A tinted background comes first, then a row of
     * six equal cells, each with a backing plate, an icon, a caption and a value. Comfort,
     * humidity, wind, pressure, dewpoint and visibility go left to right. The wrapped summary sits
     * above them. A lower strip holds four bars: UV, geomagnetic, air quality and a sunrise/sunset
     * bar. Every step reads the static strings filled by refreshData.
     */
    void drawDetailedLayout(Canvas canvas) {

        if (!ready)
            return;

        try {

            // Clears the whole bitmap to transparent first, because the same bitmap is reused and
            // would otherwise keep the previous frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            RootActivity ra = WeatherApp.getCurrentActivity();
            if (ra == null)
                return;
            // These locals hide the fields of the same name; they hold the background size only
            // while it is drawn.
            Drawable drawBG;
            float viewWidth = 0;
            float viewHeight = 0;

            canvas.save();
            // Missing drawables come back null and are skipped, so a missing image leaves its area
            // blank without stopping the rest of the drawing.
            drawBG = DrawableLoader.load(ra, "___bg_d");
            if(drawBG!=null) {
                viewWidth = ScreenScaler.getScreenSize();
                viewHeight = ScreenScaler.getBannerHeight();
                // The background is tinted with a fixed MULTIPLY colour filter before being
                // stretched over the full banner.
                drawBG.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
                drawBG.setBounds(0, 0, (int)viewWidth, (int)viewHeight);
                drawBG.draw(canvas);
            }

            // The width is split into six equal cells. For example, a 1200 px screen gives
            // cellWidth 200.
            float cellWidth = ScreenScaler.getScreenSize() / 6;

            Drawable plateDrawable = DrawableLoader.load(ra, "home_detailed_bg");

            float plateWidth = ScreenScaler.scaleDp(42);
            // The plate height is the width times a fixed aspect factor, truncated. For example, a
            // plate width of 84 gives (int)(84 × 0.7096774) = 59.
            float plateHeight = (int)(plateWidth * 0.7096774f);
            // Centres the plate in a cell. With cellWidth 200 and plate width 84 the plate starts
            // at 58 px; each later cell adds one cellWidth.
            float plateStartX = (cellWidth - plateWidth) / 2;
            float plateStartY = ScreenScaler.scaleDp(39.9f);

            float plateOffset = cellWidth * 0;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }
            plateOffset = cellWidth * 1;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }
            plateOffset = cellWidth * 2;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }
            plateOffset = cellWidth * 3;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }
            plateOffset = cellWidth * 4;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }
            plateOffset = cellWidth * 5;
            if(plateDrawable!=null) {
                plateDrawable.setBounds((int) (plateStartX + plateOffset), (int) plateStartY, (int) (plateStartX + plateWidth + plateOffset), (int) (plateStartY + plateHeight));
                plateDrawable.draw(canvas);
            }

            // Icons are square, 9.8 dp on each side, and sit slightly lower than the plates.
            float checkWidth = ScreenScaler.scaleDp(9.8f);
            float checkHeight = checkWidth;
            float checkStartX = (cellWidth - checkWidth) / 2;
            // The icon x adds the plate's start to its own centring offset. The icon is therefore
            // shifted right by plateStartX rather than centred in the cell, and captions and
            // values below use the same shift.
            float checkOfsetX = plateStartX;
            float checkStartY = ScreenScaler.scaleDp(41.8f);
            float checkOfsetY = checkStartY;

            Drawable checkDrawable = DrawableLoader.load(ra, "home_detailed_comfort");
            float checkOffset = 0 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_humidity");
            checkOffset = 1 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_wind");
            checkOffset = 2 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_wind_arrow");
            checkOffset = 2 * cellWidth;
            if(checkDrawable!=null) {
                // SRC_ATOP recolours only the arrow's own pixels with the Beaufort colour, keeping
                // its shape and transparency.
                checkDrawable.setColorFilter(windArrowColor, PorterDuff.Mode.SRC_ATOP);
                // the arrow is rotated around the centre of the wind icon
                float halfCheck = (int) checkWidth / 2;
                float radiusX = checkOfsetX + checkStartX + checkOffset;
                float radiusY = checkOfsetY;
                radiusX += halfCheck;
                radiusY += halfCheck;
                // The canvas is moved to the icon centre before rotating, so the arrow turns about
                // that centre. Drawing with bounds centred on the origin keeps it there.
                canvas.translate(radiusX, radiusY);
                canvas.rotate(windAngle);
                checkDrawable.setBounds((int) -halfCheck, (int) -halfCheck, (int) halfCheck, (int) halfCheck);
                checkDrawable.draw(canvas);
                // Undoing the rotation and then the translation, in reverse order, returns the
                // canvas to the unrotated frame that all later drawing assumes.
                canvas.rotate(-windAngle);
                canvas.translate(-radiusX, -radiusY);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_pressure");
            checkOffset = 3 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_dewpoint");
            checkOffset = 4 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            checkDrawable = DrawableLoader.load(ra, "home_detailed_visible");
            checkOffset = 5 * cellWidth;
            if(checkDrawable!=null) {
                checkDrawable.setBounds((int) (checkOfsetX + checkStartX + checkOffset), (int) checkOfsetY, (int) (checkOfsetX + checkStartX + checkOffset + checkWidth), (int) (checkOfsetY + checkHeight));
                checkDrawable.draw(canvas);
            }

            // Captions are centred in each cell, shifted by the same amount as the icons, and the
            // x position moves one cellWidth per caption.
            float labelY = ScreenScaler.scaleDp(56.6f);
            float ofsLabel = cellWidth / 2 + checkOfsetX;

            paint.setTextSize(ScreenScaler.scaleDp(4.0f));
            paint.setTypeface((FontProvider.getRegularFont(ra)));
            paint.setColor(Color.parseColor("#7fffffff"));
            paint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(comfortLabel, ofsLabel, labelY, paint);
            // The += inside the call moves the x position to the next cell before each caption is
            // drawn.
            canvas.drawText(humidityLabel, ofsLabel += cellWidth, labelY, paint);
            canvas.drawText(windLabel, ofsLabel += cellWidth, labelY, paint);
            canvas.drawText(pressureLabel, ofsLabel += cellWidth, labelY, paint);
            canvas.drawText(dewpointLabel, ofsLabel += cellWidth, labelY, paint);
            canvas.drawText(visibilityLabel, ofsLabel += cellWidth, labelY, paint);

            // Values use a 10 dp light font, and their units use a smaller 6 dp size.
            float textVal = ScreenScaler.scaleDp(10);
            float textUnit = ScreenScaler.scaleDp(6);
            paint.setTextSize(textVal);
            paint.setTypeface((FontProvider.getLightFont(ra)));
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);

            float valYOfset = ScreenScaler.scaleDp(67.0f);
            float valXOfset = checkOfsetX;

            labelY = valYOfset;
            ofsLabel = valXOfset + cellWidth / 2;

            canvas.drawText(feelsLike, ofsLabel, labelY, paint);
            canvas.drawText(humidityValue, ofsLabel += cellWidth, labelY, paint);

            ofsLabel += cellWidth;
            // A "--" value is drawn centred on its own. A real value is split into a large number
            // and a small unit so the pair is centred as one unit.
            if (windValue.equalsIgnoreCase("--"))
                canvas.drawText(windValue, ofsLabel, labelY, paint);
            else {
                // The value is measured with an extra "i" so its width includes a narrow gap
                // before the unit.
                paint.getTextBounds(windValue + "i", 0, windValue.length() + 1, textBounds);
                float lngW = textBounds.width();
                paint.setTextSize(textUnit);
                paint.getTextBounds(windDirection, 0, windDirection.length(), textBounds);
                // thirdX is half the combined width. For example, with a value width of 40 and a
                // unit width of 20 it is 30, so the value starts at ofsLabel − 30 and the unit at
                // ofsLabel + 10, ending at ofsLabel + 30.
                float thirdX = (lngW + textBounds.width()) / 2;

                paint.setTextAlign(Paint.Align.LEFT);
                // The unit is drawn while the paint still has the small size; the size is then
                // restored before drawing the value. This order saves one size change.
                canvas.drawText(windDirection, (ofsLabel - thirdX) + lngW, labelY, paint);
                paint.setTextSize(textVal);
                canvas.drawText(windValue + " ", ofsLabel - thirdX, labelY, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }

            ofsLabel += cellWidth;
            if (pressureValue.equalsIgnoreCase("--"))
                canvas.drawText(pressureValue, ofsLabel, labelY, paint);
            else {
                paint.getTextBounds(pressureValue + "i", 0, pressureValue.length() + 1, textBounds);
                float lngW = textBounds.width();
                paint.setTextSize(textUnit);
                paint.getTextBounds(pressureUnit, 0, pressureUnit.length(), textBounds);
                float thirdX = (lngW + textBounds.width()) / 2;

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(pressureUnit, (ofsLabel - thirdX) + lngW, labelY, paint);
                paint.setTextSize(textVal);
                canvas.drawText(pressureValue + " ", ofsLabel - thirdX, labelY, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // Dewpoint has no separate unit, so it is drawn centred directly.
            ofsLabel += cellWidth;
            canvas.drawText(dewpointValue, ofsLabel, labelY, paint);
            ofsLabel += cellWidth;
            if (visibilityValue.equalsIgnoreCase("--"))
                canvas.drawText(visibilityValue, ofsLabel, labelY, paint);
            else {
                paint.getTextBounds(visibilityValue + "i", 0, visibilityValue.length() + 1, textBounds);
                float lngW = textBounds.width();
                paint.setTextSize(textUnit);
                paint.getTextBounds(visibilityUnit, 0, visibilityUnit.length(), textBounds);
                float thirdX = (lngW + textBounds.width()) / 2;

                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(visibilityUnit, (ofsLabel - thirdX) + lngW, labelY, paint);
                paint.setTextSize(textVal);
                canvas.drawText(visibilityValue + " ", ofsLabel - thirdX, labelY, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }

            // The summary is wrapped by a StaticLayout built from a TextPaint copy of the paint's
            // current settings: 7 dp, regular font, white.
            paint.setTextSize(ScreenScaler.scaleDp(7));
            paint.setTypeface((FontProvider.getRegularFont(ra)));
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.WHITE);

            TextPaint textPaint = new TextPaint(paint);

            int layoutWidth = ScreenScaler.getScreenSize();
            labelY = ScreenScaler.scaleDp(63.0f);

            // The wrap width is the screen width minus 52 dp, and lines are centred within that
            // width.
            StaticLayout _layout = new StaticLayout(summary, textPaint, layoutWidth - ScreenScaler.scaleDp(52),
                    Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);

            // The more lines the summary wraps to, the higher its reference y: 63 dp for one line,
            // 54.5 for two, 46 for three and 37.5 for four or more.
            int lines =  _layout.getLineCount();
            if(lines>1) {
                labelY = ScreenScaler.scaleDp(54.5f);
            }
            if(lines>2) {
                labelY = ScreenScaler.scaleDp(46.0f);
            }
            if(lines>3) {
                labelY = ScreenScaler.scaleDp(37.5f);
            }

            int layoutHeight = _layout .getHeight();
            int textWidth = _layout .getWidth();
            // Centres the layout horizontally and sets the top at (labelY − layoutHeight)/2. For
            // example, labelY 126 and a layout 40 tall give a top of 43.
            canvas.translate((layoutWidth - textWidth) / 2, ((int) labelY - layoutHeight) / 2 );
            _layout .draw(canvas);
            // The exact negative of the translation above, so the bar section starts from the
            // untranslated origin.
            canvas.translate(-(layoutWidth - textWidth) / 2, -((int) labelY - layoutHeight) / 2);

            Typeface fontNormal = FontProvider.getRegularFont(ra);
            Typeface fontLight = FontProvider.getLightFont(ra);
            Typeface fontBold = FontProvider.getBoldFont(ra);

            /////////////////ULTRAFIOLET/////////////////////////////ULTRAFIOLET////////////////////ULTRAFIOLET////////////////////////

            float barWidth = ScreenScaler.scaleDp(5.8f);

            // Each bar image is 50 dp wide; barBegX is half that width and barBegY half the bar's
            // thin height, used as centred bounds.
            float barBegWidth = ScreenScaler.scaleDp(50);
            float barBegX = barBegWidth / 2;
            // Markers are drawn centred on their position, using half the marker width and height
            // as their bounds.
            float barBegY = ScreenScaler.scaleDp(0.6f) / 2.0f;

            float markerWidth = ScreenScaler.scaleDp(6.2f);
            float markerX = markerWidth / 2;
            float markerY = ScreenScaler.scaleDp(5.6f) / 2.0f;

            float preBarX = ScreenScaler.scaleDp(6.6f);
            float barY = ScreenScaler.scaleDp(77.8f);

            // The four bars share what remains of the width after two side margins of 6.6 dp. The
            // three gaps between bars are equal, and barGapX1 moves from one bar's left edge to
            // the next.
            float gapWidth = (ScreenScaler.getScreenSize() - preBarX - preBarX - (barBegWidth * 4)) / 3;
            float barGapX1 = barBegWidth + gapWidth;
            float barX = preBarX;

            float textTitleY = ScreenScaler.scaleDp(0.0f);

            // The UV section draws the bar, an upper-case caption, the value coloured by UV level
            // and a marker at the value's place on the bar.
            String uvText = uvIndex;
            Drawable dwBar = DrawableLoader.load(ra, "info_uv_bar");
            if (dwBar != null) {
                // The canvas is moved to the bar's centre so the image can be given bounds centred
                // on the origin.
                canvas.translate(barX + barBegX, barY + barWidth);
                dwBar.setBounds((int) -barBegX, (int) -barBegY, (int) barBegX, (int) barBegY);
                dwBar.draw(canvas);
                canvas.translate(-(barX + barBegX), -(barY + barWidth));
            }
            String text = ra.getResources().getString(ResourceLookup.getStringId(ra, "key_UV")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(fontNormal);
            paint.setTextSize(ScreenScaler.scaleDp(4.0f));
            paint.setColor(Color.parseColor("#7fffffff"));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Subtracting textBounds.left makes the caption's visible ink start exactly at barX.
            // usedWidth then places the value just after it.
            canvas.drawText(text, barX - textBounds.left, barY, paint);
            int usedWidth = textBounds.width();

            // An empty placeholder is drawn as a small grey "--". Anything else must parse as an
            // integer after spaces are removed; a non-numeric value throws, and drawing stops
            // there.
            if (DeviceUtils.isEmptyValue(uvText)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontNormal);
                paint.setTextSize(ScreenScaler.scaleDp(4.4f));
                paint.setColor(Color.parseColor("#7fffffff"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                canvas.drawText("--", barX - textBounds.left + usedWidth + ScreenScaler.scaleDp(1.2f), textTitleY + barY, paint);
            } else {
                String textNum = uvText.replace(" ", "");
                int realWidth = Integer.parseInt(textNum);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontLight);
                paint.setTextSize(ScreenScaler.scaleDp(6.6f));
                paint.setColor(WeatherWidgetRenderer.UvBlock.uvColor(textNum));
                paint.getTextBounds(uvText, 0, uvText.length(), textBounds);
                canvas.drawText(uvText, usedWidth + (barX - textBounds.left) + ScreenScaler.scaleDp(2.0f), textTitleY + barY, paint);

                Drawable dawBG = DeviceUtils.getIconDrawable(IndexStyles.uvBarBeginRes(realWidth, true), ra);
                float realWidth2 = realWidth;
                // Values above 11 are drawn at the end of the bar. For example, with barBegWidth
                // 100 and markerWidth 12.4, UV 5 sits 5 × 87.6 / 11 ≈ 39.8 px past barX + markerX.
                if (realWidth2 > 11)
                    realWidth2 = 11;

                // marker position along the bar, scale 0..11
                float realX = realWidth2 * (barBegWidth - markerWidth) / 11.0f + barX + markerX;

                if (dawBG != null) {
                    canvas.translate(realX, barY + barWidth);
                    paint.setColor(Color.BLACK);
                    // A black rectangle is painted under the marker to hide the bar behind it
                    // before the marker image is drawn.
                    canvas.drawRect((int) -markerX, (int) -barBegY, (int) markerX, (int) barBegY, paint);
                    dawBG.setBounds((int) -markerX, (int) -markerY, (int) markerX, (int) markerY);
                    dawBG.draw(canvas);
                    canvas.translate(-realX, -(barY + barWidth));
                }
            }
            // Moves to the left edge of the next bar.
            barX += barGapX1;
            /////////////////KP/////////////////////////////////KP/////////////////////////////////KP/////////////////////////////////
            dwBar = DrawableLoader.load(ra, "info_kp_bar");
            if (dwBar != null) {
                canvas.translate(barX + barBegX, barY + barWidth);
                dwBar.setBounds((int) -barBegX, (int) -barBegY, (int) barBegX, (int) barBegY);
                dwBar.draw(canvas);
                canvas.translate(-(barX + barBegX), -(barY + barWidth));
            }
            text = ra.getResources().getString(ResourceLookup.getStringId(ra, "key_magnet")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(fontNormal);
            paint.setTextSize(ScreenScaler.scaleDp(4.0f));
            paint.setColor(Color.parseColor("#7fffffff"));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, barX - textBounds.left, barY, paint);
            usedWidth = textBounds.width();

            String magText = magnetValue;
            // The geomagnetic value treats null, empty, "-" and "--" as missing.
            if (magText == null || magText.equalsIgnoreCase("") || magText.equalsIgnoreCase("-") || magText.equalsIgnoreCase("--")) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontNormal);
                paint.setTextSize(ScreenScaler.scaleDp(4.4f));
                paint.setColor(Color.parseColor("#7fffffff"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                canvas.drawText("--", usedWidth + (barX - textBounds.left) + ScreenScaler.scaleDp(1.2f), textTitleY + barY, paint);
            } else {
                String magTemp = magText.replace(" ", "");
                int realWidth = Integer.parseInt(magTemp);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontLight);
                paint.setTextSize(ScreenScaler.scaleDp(6.6f));
                paint.setColor(IndexStyles.kpColor( realWidth));
                paint.getTextBounds(magText, 0, magText.length(), textBounds);
                canvas.drawText(magText, usedWidth + (barX - textBounds.left) + ScreenScaler.scaleDp(2.0f), textTitleY + barY, paint);

                Drawable dawBG = DeviceUtils.getIconDrawable(IndexStyles.kpBarBeginRes( realWidth, true), ra);
                // This marker is drawn 1.2 times the base marker size, and its offset from barX
                // uses the enlarged half width.
                float baseWidth = markerX * 1.2f;
                float baseHeight = markerY * 1.2f;
                float realWidth2 = realWidth;

                // The geomagnetic scale tops out at 9, so larger values sit at the end of the bar.
                if (realWidth2 > 9)
                    realWidth2 = 9;

                // marker position along the bar, scale 0..9
                float realX = realWidth2 * (barBegWidth - markerWidth) / 9.f + barX + baseWidth;

                if (dawBG != null) {
                    canvas.translate(realX, barY + barWidth);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect((int) -markerX, (int) -barBegY, (int) markerX, (int) barBegY, paint);

                    dawBG.setBounds((int) -baseWidth, (int) -baseHeight, (int) baseWidth, (int) baseHeight);
                    dawBG.draw(canvas);
                    canvas.translate(-realX, -(barY + barWidth));
                }
            }

            barX += barGapX1;

            /////////////////VOZDUHA/////////////////////////////VOZDUHA////////////////////////////VOZDUHA////////////////////////////VOZDUH////
            Drawable dwBARVOZ = DrawableLoader.load(ra, "info_air_bar");
            if (dwBARVOZ != null) {
                canvas.translate(barX + barBegX, barY + barWidth);
                dwBARVOZ.setBounds((int) -barBegX, (int) -barBegY, (int) barBegX, (int) barBegY);
                dwBARVOZ.draw(canvas);
                canvas.translate(-(barX + barBegX), -(barY + barWidth));
            }

            String txtVOZ = ra.getResources().getString(ResourceLookup.getStringId(ra, "key_air")).toUpperCase();
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTypeface(fontNormal);
            paint.setTextSize(ScreenScaler.scaleDp(4.0f));
            paint.setColor(Color.parseColor("#7fffffff"));
            paint.getTextBounds(txtVOZ, 0, txtVOZ.length(), textBounds);
            canvas.drawText(txtVOZ, barX - textBounds.left, barY, paint);
            int usedWidthVOZ = textBounds.width();

            // Air quality uses its own drawable for the marker, 1.35 times the base size, with a
            // black backing that is only 0.8 times the marker width.
            String airText = airValue;
            if (DeviceUtils.isEmptyValue(airText)) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontNormal);
                paint.setTextSize(ScreenScaler.scaleDp(4.4f));
                paint.setColor(Color.parseColor("#7fffffff"));
                paint.getTextBounds("--", 0, "--".length(), textBounds);

                canvas.drawText("--", usedWidthVOZ + (barX - textBounds.left) + ScreenScaler.scaleDp(1.2f), textTitleY + barY, paint);
            } else {
                String airTemp = airText.replace(" ", "");
                int realWidthVOZ = Integer.parseInt(airTemp);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontLight);
                paint.setTextSize(ScreenScaler.scaleDp(6.6f));
                paint.setColor(IndexStyles.airQualityColor(realWidthVOZ));
                paint.getTextBounds(airText, 0, airText.length(), textBounds);
                canvas.drawText(airText, usedWidthVOZ + (barX - textBounds.left) + ScreenScaler.scaleDp(2.0f), textTitleY + barY, paint);

                Drawable dawBGVOZ = DrawableLoader.load(ra, "info_air_bar_beg_2");
                float baseWidth = markerX * 1.35f;
                float baseHeight = markerY * 1.35f;
                float realWidth2 = realWidthVOZ;

                // Values above 340 are drawn at the end of the bar.
                if (realWidth2 > 340)
                    realWidth2 = 340;
                // marker position along the bar, scale 0..340
                float realX = realWidth2 * (barBegWidth - markerWidth) / 340f + barX + baseWidth;

                if (dawBGVOZ != null) {
                    canvas.translate(realX, barY + barWidth);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect((int) (-markerX * 0.8f), (int) -barBegY, (int) (0.8f * markerX), (int) barBegY, paint);

                    dawBGVOZ.setBounds((int) -baseWidth, (int) -baseHeight, (int) baseWidth, (int) baseHeight);
                    dawBGVOZ.draw(canvas);
                    canvas.translate(-realX, -(barY + barWidth));
                }
            }
            barX += barGapX1;
            //////////////////SUN/////////////////////////////SUN/////////////////////////////SUN/////////////////////////////SUN/////////////////////////////SUN///////////////////////////
            CityData sunCity = CityStore.getCurrentCity(ra);
            String tempSunrise = null;
            String temoSunset = null;
            String sunOffsetLocal = null;

            String sunriseTime = "";
            String sunriseTimeAMPM = "";
            String sunsetTime = "";
            String sunsetTimeAMPM = "";
            String sunTimeDay = "";
            // Set to −1 when either time comes back as "99:99"; that clears the day length and the
            // AM/PM suffixes.
            int IsSunPolar = 0;

            if (sunCity != null) {
                if (sunCity.getLatitude() != null && sunCity.getLongitude() != null) {
                    Calendar cal = Calendar.getInstance();
                    String sunCurrentTime = String.valueOf(cal.getTimeInMillis());
                    sunOffsetLocal = sunCity.getLocalTimeOffset(WeatherApp.getCurrentActivity());
                    DecimalPair sunCityPoint = new DecimalPair(sunCity.getLatitude(), sunCity.getLongitude());
                    SunCalculator sun = new SunCalculator(sunCityPoint, "GMT" + sunOffsetLocal);
                    tempSunrise = sun.getSunrise(cal);
                    temoSunset = sun.getSunset(cal);
                }

                try {
                    sunriseTime = sunCity == null ? "--" : WeatherFormatter.formatTime(tempSunrise, false, sunOffsetLocal, ra);
                    // The second call, with true, returns the AM/PM suffix drawn in small bold
                    // text beside the time.
                    sunriseTimeAMPM = WeatherFormatter.formatTime(tempSunrise, true, sunOffsetLocal, ra);
                    if (tempSunrise.equalsIgnoreCase("99:99")) {
                        sunriseTime = "--";
                        sunriseTimeAMPM = "";
                        IsSunPolar = -1;
                    }
                } catch (Exception e) {
                    sunriseTime = "--";
                    sunriseTimeAMPM = "";
                }
                try {
                    sunsetTime = sunCity == null ? "--" : WeatherFormatter.formatTime(temoSunset, false, sunOffsetLocal, ra);
                    sunsetTimeAMPM = WeatherFormatter.formatTime(temoSunset, true, sunOffsetLocal, ra);
                    if (temoSunset.equalsIgnoreCase("99:99")) {
                        sunsetTime = "--";
                        sunsetTimeAMPM = "";
                        IsSunPolar = -1;
                    }
                } catch (Exception e) {
                    sunsetTime = "--";
                    sunsetTimeAMPM = "";
                }

                try {
                    // Day length is worked out in minutes from the raw "HH:MM" strings. For
                    // example, sunrise "06:30" (390) and sunset "18:45" (1125) give 735 minutes,
                    // shown as "12:15".
                    String[] SRTime = tempSunrise.split(":");
                    String[] SSTime = temoSunset.split(":");
                    int TTSRTime = Integer.parseInt(SRTime[0]) * 60 + Integer.parseInt(SRTime[1]);
                    int TTSSTime = Integer.parseInt(SSTime[0]) * 60 + Integer.parseInt(SSTime[1]);

                    if (IsSunPolar == -1)
                        sunTimeDay = "";
                    else {
                        int ResultTime = TTSSTime - TTSRTime;
                        int hourR = ResultTime / 60;
                        int minuteR = ResultTime % 60;
                        // Minutes under 10 get a leading zero, so 605 minutes shows as "10:05".
                        sunTimeDay += hourR + ":" + ((minuteR < 10) ? "0" : "") + minuteR;
                    }
                } catch (Exception e) {
                    sunTimeDay = "";
                }

                dwBARVOZ = DrawableLoader.load(ra, "info_susn_bar");
                if (dwBARVOZ != null) {
                    canvas.translate(barX + barBegX, barY + barWidth);
                    dwBARVOZ.setBounds((int) -barBegX, (int) -barBegY, (int) barBegX, (int) barBegY);
                    dwBARVOZ.draw(canvas);
                    canvas.translate(-(barX + barBegX), -(barY + barWidth));
                }

                // The sun image is drawn 21 dp in half-width, and its half-height is that size
                // times a fixed factor.
                float SunSizeIMG = ScreenScaler.scaleDp(21);
                float SunPercentH = 0.27046263f;
                float SPNY = SunSizeIMG * SunPercentH;

                dwBARVOZ = DrawableLoader.load(ra, "info_day_2");
                if (dwBARVOZ != null) {
                    canvas.translate(barX + barBegX, barY + ScreenScaler.scaleDp(1.3f));
                    dwBARVOZ.setBounds((int) -SunSizeIMG, (int) -SPNY, (int) SunSizeIMG, (int) SPNY);
                    dwBARVOZ.draw(canvas);
                    canvas.translate(-(barX + barBegX), -(barY + ScreenScaler.scaleDp(1.3f)));
                }

                paint.setTypeface(fontBold);
                paint.setTextSize(ScreenScaler.scaleDp(3.3f));
                paint.setColor(Color.parseColor("#7fffffff"));
                paint.setTextAlign(Paint.Align.LEFT);

                text = ra.getResources().getString(ResourceLookup.getStringId(ra, "key_sunrise")).toUpperCase();
                paint.getTextBounds(text, 0, text.length(), textBounds);
                // The sunrise caption is left-aligned to the bar's start and the sunset caption
                // right-aligned to its end, both 2.5 dp above the bar line.
                canvas.drawText(text, barX - textBounds.left, barY - ScreenScaler.scaleDp(2.5f), paint);
                text = ra.getResources().getString(ResourceLookup.getStringId(ra, "key_sunset")).toUpperCase();
                paint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.drawText(text, barX + barBegWidth - textBounds.right, barY - ScreenScaler.scaleDp(2.5f), paint);

                // The times sit below the bar line, and the smaller AM/PM suffix is raised 1.7 dp
                // above the time baseline.
                float textBarY = barWidth - ScreenScaler.scaleDp(1.4f);
                textTitleY = textBarY - ScreenScaler.scaleDp(1.7f);
                float textSFB = ScreenScaler.scaleDp(1.0f);
                float textTime = ScreenScaler.scaleDp(4.5f);
                float textAMPM = ScreenScaler.scaleDp(2.0f);

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontNormal);
                paint.setTextSize(textTime);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.getTextBounds(sunriseTime, 0, sunriseTime.length(), textBounds);
                canvas.drawText(sunriseTime, barX - textBounds.left, barY + textBarY, paint);

                int usedPosX = textBounds.width();

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontBold);
                paint.setTextSize(textAMPM);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.getTextBounds(sunriseTimeAMPM, 0, sunriseTimeAMPM.length(), textBounds);
                // The sunrise suffix is placed right after the measured width of the sunrise time,
                // plus a 1 dp gap.
                canvas.drawText(sunriseTimeAMPM, usedPosX + (barX - textBounds.left) + textSFB, barY + textTitleY, paint);

                usedPosX = textBounds.width();

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTypeface(fontNormal);
                paint.setTextSize(textTime);
                paint.setColor(Color.parseColor("#FFFFFF"));
                // The day length is centred on the bar's midpoint.
                paint.getTextBounds(sunTimeDay, 0, sunTimeDay.length(), textBounds);
                canvas.drawText(sunTimeDay, barX + barBegX, barY + textBarY, paint);

                usedPosX = textBounds.width();
                int rightSizePos = 0;

                // With no sunset suffix, rightSizePos stays 0 and the sunset time is flush with
                // the bar's right end; otherwise the time is pushed left by the suffix width plus
                // the gap.
                if (!sunsetTimeAMPM.equalsIgnoreCase("")) {

                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTypeface(fontBold);
                    paint.setTextSize(textAMPM);
                    paint.setColor(Color.parseColor("#FFFFFF"));
                    paint.getTextBounds(sunsetTimeAMPM, 0, sunsetTimeAMPM.length(), textBounds);
                    canvas.drawText(sunsetTimeAMPM, barX + barBegWidth - textBounds.right, barY + textTitleY, paint);
                    rightSizePos = (int) (textBounds.width() + textSFB);
                }

                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTypeface(fontNormal);
                paint.setTextSize(textTime);
                paint.setColor(Color.parseColor("#FFFFFF"));
                paint.getTextBounds(sunsetTime, 0, sunsetTime.length(), textBounds);
                canvas.drawText(sunsetTime, barX + barBegWidth - textBounds.right - rightSizePos, barY + textBarY, paint);

                usedPosX = textBounds.width();

                // Balances the canvas.save made before the background. It runs only when a current
                // city was found.
                canvas.restore();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Tablet landscape layout: a tinted background, a four-column grid of captions and values, and
     * the wrapped summary above it. Every string comes from the static fields filled by
     * refreshData.
     */
    void drawTextLayout(Canvas canvas) {

        if (!ready)
            return;
        try {

            // Clears the reused bitmap to transparent before drawing the new frame.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            RootActivity ra = WeatherApp.getCurrentActivity();
            if (ra == null)
                return;

            Drawable drawBG = DrawableLoader.load(ra, "___bg_d");
            float viewWidth;
            float viewHeight;

            canvas.save();
            if (drawBG != null) {
                viewWidth = ScreenScaler.getScreenSize();
                viewHeight = ScreenScaler.getBannerHeight();
                drawBG.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
                drawBG.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
                drawBG.draw(canvas);
            }

            // Columns start 18 dp from the left and are 91 dp apart. If scaleDp doubled its
            // argument they would be at 36, 218, 400 and 582 px.
            int colStart=ScreenScaler.scaleDp(91);
            int colWidth=ScreenScaler.scaleDp(18);
            int colFirst = colWidth;
            int colSecond = colWidth+colStart;
            int colThird = colSecond + colStart;
            int colFourth = colThird + colStart;

            // The first caption row is at 78 dp and the second at 113 dp; each value row is 19 dp
            // below its caption row. With the same doubling that gives 156/194 and 226/264 px.
            int rowGap = ScreenScaler.scaleDp(19);
            int rowFirstLabel = ScreenScaler.scaleDp(76+2);
            int rowFirstValue = ScreenScaler.scaleDp(113);

            int rowSecondLabel = rowFirstLabel + rowGap;

            int rowThirdLabel = rowGap + rowFirstValue;

            // Captions are drawn with the small style, each starting its ink exactly at the column
            // x by subtracting textBounds.left.
            applySmallTextStyle(paint);
            paint.getTextBounds(comfortLabel, 0, comfortLabel.length(), textBounds);
            canvas.drawText(comfortLabel, colFirst-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(windLabel, 0, windLabel.length(), textBounds);
            canvas.drawText(windLabel, colSecond-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(visibilityLabel, 0, visibilityLabel.length(), textBounds);
            canvas.drawText(visibilityLabel, colThird-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(sunriseLabel, 0, sunriseLabel.length(), textBounds);
            canvas.drawText(sunriseLabel, colFourth-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(pressureLabel, 0, pressureLabel.length(), textBounds);
            canvas.drawText(pressureLabel, colFirst-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(humidityLabel, 0, humidityLabel.length(), textBounds);
            canvas.drawText(humidityLabel, colSecond-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(dewpointLabel, 0, dewpointLabel.length(), textBounds);
            canvas.drawText(dewpointLabel, colThird-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(sunsetLabel, 0, sunsetLabel.length(), textBounds);
            canvas.drawText(sunsetLabel, colFourth-textBounds.left, rowFirstValue, paint);

            // Values in the large style. The first value row subtracts textBounds.left like the
            // captions do.
            applyLargeTextStyle(paint);
            paint.getTextBounds(feelsLike, 0, feelsLike.length(), textBounds);
            canvas.drawText(feelsLike, colFirst-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(windValue, 0, windValue.length(), textBounds);
            canvas.drawText(windValue, colSecond-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
            canvas.drawText(visibilityValue, colThird-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(sunriseValue, 0, sunriseValue.length(), textBounds);
            canvas.drawText(sunriseValue, colFourth-textBounds.left, rowSecondLabel, paint);


            paint.getTextBounds(pressureValue, 0, pressureValue.length(), textBounds);
            // The second value row is drawn at the column x without subtracting textBounds.left,
            // so these strings start at their origin rather than at their ink.
            canvas.drawText(pressureValue, colFirst, rowThirdLabel, paint);

            paint.getTextBounds(humidityValue, 0, humidityValue.length(), textBounds);
            canvas.drawText(humidityValue, colSecond, rowThirdLabel, paint);

            paint.getTextBounds(dewpointValue, 0, dewpointValue.length(), textBounds);
            canvas.drawText(dewpointValue, colThird, rowThirdLabel, paint);

            paint.getTextBounds(sunsetValue, 0, sunsetValue.length(), textBounds);
            canvas.drawText(sunsetValue, colFourth, rowThirdLabel, paint);

            // The summary uses the medium style copied into a TextPaint for StaticLayout wrapping.
            applyMediumTextStyle(paint);

            TextPaint textPaint = new TextPaint(paint);

            int layoutWidth = ScreenScaler.getScreenSize();

            // Higher anchors for longer summaries: 99 dp for one line, 82.5 for two, 66 for three
            // and 49.5 for four or more. The top is then (labelY − layoutHeight)/2, computed in
            // integers.
            int labelY = ScreenScaler.scaleDp(99.0f);
            StaticLayout _layout = new StaticLayout(summary, textPaint, layoutWidth - ScreenScaler.scaleDp(52),
                    Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);

            int lines =  _layout.getLineCount();
            if(lines>1) {
                labelY = ScreenScaler.scaleDp(82.5f);
            }
            if(lines>2) {
                labelY = ScreenScaler.scaleDp(66.0f);
            }
            if(lines>3) {
                labelY = ScreenScaler.scaleDp(49.5f);
            }


            int layoutHeight = _layout .getHeight();
            int textWidth = _layout .getWidth();
            // This save/restore pair keeps the centring translation local to the summary. The
            // outer restore below balances the save made before the background.
            canvas.save();
            canvas.translate((layoutWidth - textWidth) / 2, (labelY - layoutHeight) / 2);
            _layout .draw(canvas);
            canvas.restore();

            canvas.restore();
        } catch (Exception e) {
        }
    }

    /**
     * Phone layout used by redrawImage for every non-tablet device. It draws the same background,
     * four-column grid and summary as drawTextLayout, but reads the phone forms of the strings,
     * where the wind value carries its direction and visibility carries its unit.
     */
    void drawTextLayoutFallback(Canvas canvas) {

        if (!ready)
            return;
        try {

            // The bitmap is reused between redraws, so it is cleared to transparent first.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            RootActivity ra = WeatherApp.getCurrentActivity();
            if (ra == null)
                return;

            Drawable drawBG = DrawableLoader.load(ra, "___bg_d");
            float viewWidth;
            float viewHeight;

            canvas.save();
            if (drawBG != null) {
                viewWidth = ScreenScaler.getScreenSize();
                viewHeight = ScreenScaler.getBannerHeight();
                drawBG.setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
                drawBG.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
                drawBG.draw(canvas);
            }

            // The same column grid as the landscape tablet layout: 18 dp left margin and 91 dp
            // between column starts.
            int colStart=ScreenScaler.scaleDp(91);
            int colWidth=ScreenScaler.scaleDp(18);
            int colFirst = colWidth;
            int colSecond = colWidth+colStart;
            int colThird = colSecond + colStart;
            int colFourth = colThird + colStart;

            // Rows are placed exactly as in drawTextLayout; each value row sits 19 dp below its
            // caption row.
            int rowGap = ScreenScaler.scaleDp(19);
            int rowFirstLabel = ScreenScaler.scaleDp(76+2);
            int rowFirstValue = ScreenScaler.scaleDp(113);

            int rowSecondLabel = rowFirstLabel + rowGap;

            int rowThirdLabel = rowGap + rowFirstValue;

            // Captions are left-aligned to each column by subtracting the measured left bearing.
            applySmallTextStyle(paint);
            paint.getTextBounds(comfortLabel, 0, comfortLabel.length(), textBounds);
            canvas.drawText(comfortLabel, colFirst-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(windLabel, 0, windLabel.length(), textBounds);
            canvas.drawText(windLabel, colSecond-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(visibilityLabel, 0, visibilityLabel.length(), textBounds);
            canvas.drawText(visibilityLabel, colThird-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(sunriseLabel, 0, sunriseLabel.length(), textBounds);
            canvas.drawText(sunriseLabel, colFourth-textBounds.left, rowFirstLabel, paint);

            paint.getTextBounds(pressureLabel, 0, pressureLabel.length(), textBounds);
            canvas.drawText(pressureLabel, colFirst-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(humidityLabel, 0, humidityLabel.length(), textBounds);
            canvas.drawText(humidityLabel, colSecond-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(dewpointLabel, 0, dewpointLabel.length(), textBounds);
            canvas.drawText(dewpointLabel, colThird-textBounds.left, rowFirstValue, paint);

            paint.getTextBounds(sunsetLabel, 0, sunsetLabel.length(), textBounds);
            canvas.drawText(sunsetLabel, colFourth-textBounds.left, rowFirstValue, paint);

            // Large values follow. The first row corrects for the left bearing; the second row,
            // from pressure on, is drawn at the raw column x.
            applyLargeTextStyle(paint);
            paint.getTextBounds(feelsLike, 0, feelsLike.length(), textBounds);
            canvas.drawText(feelsLike, colFirst-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(windValue, 0, windValue.length(), textBounds);
            canvas.drawText(windValue, colSecond-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(visibilityValue, 0, visibilityValue.length(), textBounds);
            canvas.drawText(visibilityValue, colThird-textBounds.left, rowSecondLabel, paint);

            paint.getTextBounds(sunriseValue, 0, sunriseValue.length(), textBounds);
            canvas.drawText(sunriseValue, colFourth-textBounds.left, rowSecondLabel, paint);


            paint.getTextBounds(pressureValue, 0, pressureValue.length(), textBounds);
            canvas.drawText(pressureValue, colFirst, rowThirdLabel, paint);

            paint.getTextBounds(humidityValue, 0, humidityValue.length(), textBounds);
            canvas.drawText(humidityValue, colSecond, rowThirdLabel, paint);

            paint.getTextBounds(dewpointValue, 0, dewpointValue.length(), textBounds);
            canvas.drawText(dewpointValue, colThird, rowThirdLabel, paint);

            paint.getTextBounds(sunsetValue, 0, sunsetValue.length(), textBounds);
            canvas.drawText(sunsetValue, colFourth, rowThirdLabel, paint);

            // Medium style for the summary, copied into a TextPaint so StaticLayout can wrap it to
            // the screen width minus 52 dp.
            applyMediumTextStyle(paint);

            TextPaint textPaint = new TextPaint(paint);

            int layoutWidth = ScreenScaler.getScreenSize();

            int labelY = ScreenScaler.scaleDp(99.0f);
            StaticLayout _layout = new StaticLayout(summary, textPaint, layoutWidth - ScreenScaler.scaleDp(52),
                    Layout.Alignment.ALIGN_CENTER, 1f, 1f, false);

            // More lines move the anchor up, so a longer summary stays above the grid.
            int lines =  _layout.getLineCount();
            if(lines>1) {
                labelY = ScreenScaler.scaleDp(82.5f);
            }
            if(lines>2) {
                labelY = ScreenScaler.scaleDp(66.0f);
            }
            if(lines>3) {
                labelY = ScreenScaler.scaleDp(49.5f);
            }

            int layoutHeight = _layout .getHeight();
            int textWidth = _layout .getWidth();
            // The save/restore keeps the summary's translation from affecting anything drawn later
            // on this canvas.
            canvas.save();
            canvas.translate((layoutWidth - textWidth) / 2, (labelY - layoutHeight) / 2);
            _layout .draw(canvas);
            canvas.restore();

            // Balances the save taken before the background was drawn.
            canvas.restore();
        } catch (Exception e) {
        }
    }

}

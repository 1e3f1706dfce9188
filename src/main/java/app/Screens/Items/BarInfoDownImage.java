/*
 * A custom image view that paints a header strip. The current city's forecast date sits on the
 * left. When the selected forecast hour has a nonzero precipitation probability, the percentage
 * sits on the right with a snow or rain icon before it. On attach it reads sizes from
 * ScreenScaler, sets its own height, pushes its parent row down by the row height, and finds and
 * sizes the sibling alert icon, keeping it in a static field. Each draw picks one of three layouts
 * by device type and orientation, reloads the current activity and city, and ends with
 * updateAlert, which shows or hides that alert icon. Drawing relies on onAttachedToWindow having
 * run first, because scale, screenWidth and alertImage are set there.
 */
package app.Screens.Items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.WeatherApp;
import app.NavTypes;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter2;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import ada.Addons.FontProvider;
import app.log.Log2;

import java.util.ArrayList;
import java.util.HashMap;

public class BarInfoDownImage extends android.support.v7.widget.AppCompatImageView {

    /**
     * Static, so every instance shares these values and the last attach overwrites them; both stay
     * 0 until some instance has attached.
     */
    static int screenWidth=0;
    static int topOffset =0;
    /**
     * Multiplier from ScreenScaler that turns every layout constant below into pixels; it is 0
     * before attach, so anything drawn earlier collapses to the origin.
     */
    float scale=0f;

    /**
     * Shared sibling alert icon found in onAttachedToWindow; while it is null, updateAlert throws
     * and the draw methods catch and log that.
     */
    static ImageView alertImage=null;

    public BarInfoDownImage(Context context) {
        super(context);
    }

    public BarInfoDownImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarInfoDownImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets other views read the row height once an instance has attached; before that it returns
     * 0.
     */
    public static int getTopOffset()
    {
        return topOffset;
    }

    /**
     * Hides the icon with alpha 0 instead of changing visibility, so it keeps its layout space.
     * The listener is cleared in both branches so a hidden icon ignores taps.
     */
    public void updateAlert(Context ctx, CityData city)
    {
        boolean isNoVal=!city.hasAlerts() || !AppSettings.isAlertsEnabled(ctx);
        if(isNoVal)
        {
            alertImage.setAlpha(0f);
            alertImage.setOnClickListener(null);
            return;
        }

        alertImage.setAlpha(1f);
        alertImage.setOnClickListener(null);
        alertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    RootActivity act= WeatherApp.getCurrentActivity();
                    if(act==null){ return;}

                    CityData city=CityStore.getCurrentCity(act);
                    if(city==null){ return;}

                    boolean isNoVal=!city.hasAlerts() || !AppSettings.isAlertsEnabled(act);
                    if(!isNoVal)
                    {
                        WeatherApp.openScreen(NavTypes.Screen.SCREEN_ALERTS_IN,true);
                    }else
                    {
                        alertImage.setAlpha(0f);
                        alertImage.setOnClickListener(null);
                    }

                }catch(Exception | OutOfMemoryError err){}
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try
        {
            // Cached in fields because each onDraw reads them; the precipitation text and icon are
            // placed against screenWidth rather than the view's own width.
            screenWidth =ScreenScaler.getScreenSize();
            topOffset=ScreenScaler.getRowHeight();
            scale=ScreenScaler.getScale();

            //scaling height
            RelativeLayout.LayoutParams params1= (RelativeLayout.LayoutParams) getLayoutParams();
            params1.height=ScreenScaler.getTopBarHeight();
            this.setLayoutParams(params1);


            //scaling for row that has city and name
            RelativeLayout parent=(RelativeLayout) getParent();
            RelativeLayout.LayoutParams  params0= (android.widget.RelativeLayout.LayoutParams) parent.getLayoutParams();
            // The top margin goes on the parent row, not on this view, so the whole row holding
            // this strip moves down by one row height.
            params0.topMargin=topOffset;
            parent.setLayoutParams(params0);

            //scalling alert icon
            alertImage =   (ImageView) ((RelativeLayout)getParent()).findViewById(ResourceLookup.getIdId("home_alert"));
            RelativeLayout.LayoutParams  params2= (android.widget.RelativeLayout.LayoutParams) alertImage.getLayoutParams();

            int padding;

            // Phones and landscape tablets share one set of sizes; only portrait tablets get the
            // smaller set. For example, a phone with scale 1.5 gives padding 99, width 270, top
            // margin 42 and right margin -45, and the negative margin pushes the icon partly past
            // the parent's right edge.
            if(!DeviceUtils.isTablet() ) {
                padding = (int) (66 * scale);
                params2.width=(int) (180 * scale);
                params2.topMargin=(int) (28 * scale);
                params2.rightMargin=(int)(-30*scale);
            }else
            {

                if(DeviceUtils.isLandscapeOrientation()) {
                    padding = (int) (66 * scale);
                    params2.width=(int)(180*scale);
                    params2.topMargin=(int)(28*scale);
                    params2.rightMargin=(int)(-30*scale);
                }else
                {
                    padding=(int)(33*scale);
                    params2.width=(int)(88*scale);
                    params2.topMargin=(int)(2*scale);
                    params2.rightMargin=(int)(-20*scale);
                }
            }

            alertImage.setPadding(padding,padding,padding,padding);
            alertImage.setLayoutParams(params2);

        }catch (Exception e)
        {
            Log2.log("e:"+e.getMessage());
        }

    }

    /**
     * Reused on every draw to avoid allocating in onDraw. Each getTextBounds call overwrites r, so
     * the icon position must be computed right after the precipitation text is measured.
     */
    Rect r = new Rect();
    Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {

        if(!DeviceUtils.isTablet() )
        {
                drawDefaultLayout(canvas);

        }
        else
        {
            if(DeviceUtils.isLandscapeOrientation()) {
                drawWideLayout(canvas);
            }else
            {
                drawCompactLayout(canvas);
            }
        }

    }

    /*
        Draws a bottom image with date and precip chance, white text, on the phone
    */
    void drawDefaultLayout(Canvas canvas)
    {
        try
        {

            // The activity and city are fetched on each draw, so the strip always reflects
            // whichever city is current when it repaints.
            RootActivity act = WeatherApp.getCurrentActivity();
            if(act==null){ return ;}

            CityData city = CityStore.getCurrentCity(act);
            if(city==null){ return ;}

            Typeface fontExtraLight = FontProvider.getRegularFont(act);
            Typeface fontLight = FontProvider.getLightFont(act);
            Typeface fontThin = FontProvider.getThinFont(act);
            Typeface fontMedium = FontProvider.getMediumFont(act);

            canvas.drawColor(Color.TRANSPARENT);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // DRAW DATE
            String cityName = WeatherFormatter2.formatForecastDay(act,city,"EEE. d MMMM").replace("..", ".").replace(".", ",");

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.WHITE);
            paint.setTypeface(fontLight);
            paint.setTextSize((int) (36.0 * scale));
            paint.getTextBounds(cityName, 0, cityName.length(), r);

            //draw date to the left side
            canvas.drawText(cityName, (12 * scale) - r.left, 64  * scale, paint);

            //DRAW PRECIP
            int hour = 0;

            String currentTimeHour = WeatherFormatter2.formatForecastTime(act,city,3);
            // Any value other than "--" must parse as an integer; a non-numeric string throws
            // NumberFormatException, which ends the draw in the outer catch before updateAlert
            // runs.
            hour = !currentTimeHour.equalsIgnoreCase("--") ? Integer.parseInt(currentTimeHour) : 0;
            int hourFirst = WeatherFormatter2.WeatherDisplay.currentHourIndex(city, act);

            // Targets the following hour, wrapping at midnight: hour 23 becomes 0.
            hour = hour + 1;
            hour = hour % 24;

            // count the hours from the first forecast hour up to the next hour
            int indexOfHour = 0;
            // Counts forward from the first forecast hour to the target on a 24-hour clock. For
            // example, hourFirst 10 and hour 14 take 4 steps, and subtracting one gives index 3.
            // If they start equal, the count is 0, becomes -1 and is clamped to 0, so the index
            // stays within 0..22.
            while (hourFirst != hour) {
                hourFirst++;
                hourFirst = hourFirst % 24;
                indexOfHour++;
            }

            indexOfHour = indexOfHour - 1;

            if (indexOfHour < 0) {
                indexOfHour = 0;
            }

            ArrayList<HashMap<String, String>> forecast48 = city.getForecast48();

            if (forecast48 != null && forecast48.size() > 0) {

                // Picks one hourly entry of string fields; "precip_prob" is read raw, and an empty
                // value or exactly "0" skips the whole right-hand block.
                HashMap<String, String> forecast = forecast48.get(indexOfHour);

                String precipChanceVal = forecast.get("precip_prob");

                if (!DeviceUtils.isEmptyValue(precipChanceVal) && !precipChanceVal.equalsIgnoreCase("0")) {

                    String cttdString = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act,city,false);
                    // The formatted temperature must be a plain number, or parseFloat throws and
                    // the draw aborts in the outer catch. Below 32 the snow flag is -1, otherwise
                    // 1.
                    float cttd = Float.parseFloat(cttdString);

                    int snow = cttd < 32 ? -1 : 1;
                    precipChanceVal = precipChanceVal + "%";

                    //SHOW PERCIP ON THE RIGHT
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(fontLight);
                    paint.setTextSize((int) (36.0 * scale));
                    paint.getTextBounds(precipChanceVal, 0, precipChanceVal.length(), r);


                    //draw precip
                    //scaled
                    canvas.drawText(precipChanceVal, (screenWidth-26*scale) - r.left, 64 * scale, paint);

                    Drawable drawIcon = null;

                    // The returned flag selects the icon: -1 loads "___48s", 1 loads "___48r", and
                    // any other value leaves drawIcon null so only the percentage shows.
                    int precipInd = DeviceUtils.applyPrecipitationFlag(forecast,snow);
                    {
                        if (precipInd == -1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48s");
                        }
                        if (precipInd == 1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48r");
                        }
                    }

                    //draw icon w\precip
                    if (drawIcon != null) {

                            //scaled
                            float w=30*scale;
                            float h=30*scale;

                            // Walks left from the text's anchor by the text width, the icon width
                            // and a 13*scale gap. With scale 1, screenWidth 1080, r.left 2 and
                            // r.width 60, x = 1078-60-30-13 = 975 and y = 64-30 = 34, so the
                            // icon's bottom rests on the text baseline.
                            float x=(((screenWidth-(26*scale)) - r.left)-r.width())-w -13*scale;
                            float y=(64 * scale ) -h;

                            drawIcon.setBounds((int) x, (int) y, (int) (w+x), (int) (h+y));
                            drawIcon.draw(canvas);

                    }

                }

            }

            // Kept in its own try so a failure in the alert icon is logged without hiding the text
            // already drawn.
            try
            {
                updateAlert(act,city);
            }catch (Exception e)
            {
                Log2.log("E:"+e.getMessage());
            }

        }catch (Exception err)
        {

        }

    }

    /*Draws a bottom image with date and precip chance for the tablet portrait layout*/
    void drawCompactLayout(Canvas canvas)
    {
        try
        {
            RootActivity act = WeatherApp.getCurrentActivity();
            if(act==null){ return ;}

            CityData city = CityStore.getCurrentCity(act);
            if(city==null){ return ;}

            Typeface fontLight = FontProvider.getLightFont(act);

            canvas.drawColor(Color.TRANSPARENT);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // DRAW DATE
            String cityName = WeatherFormatter2.formatForecastDay(act,city,"EEE. d MMMM").replace("..", ".").replace(".", ",");

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.WHITE);
            paint.setTypeface(fontLight);

            // The text size is cut to an int before use, so a scale giving 20.9 still yields
            // 20-pixel text.
            paint.setTextSize((int) (20.0 * scale));
            paint.getTextBounds(cityName, 0, cityName.length(), r);

            //draw date to the left side
            canvas.drawText(cityName, (10 * scale) - r.left, 18 * scale, paint);

            //DRAW PRECIP
            int hour = 0;

            String currentTimeHour = WeatherFormatter2.formatForecastTime(act,city,3);
            hour = !currentTimeHour.equalsIgnoreCase("--") ? Integer.parseInt(currentTimeHour) : 0;
            int hourFirst = WeatherFormatter2.WeatherDisplay.currentHourIndex(city, act);

            hour = hour + 1;
            hour = hour % 24;

            // count the hours from the first forecast hour up to the next hour
            int indexOfHour = 0;
            while (hourFirst != hour) {
                hourFirst++;
                hourFirst = hourFirst % 24;
                indexOfHour++;
            }

            // Same clamping as in drawDefaultLayout: a zero-step count gives index 0, not -1.
            indexOfHour = indexOfHour - 1;

            if (indexOfHour < 0) {
                indexOfHour = 0;
            }


            ArrayList<HashMap<String, String>> forecast48 = city.getForecast48();

            if (forecast48 != null && forecast48.size() > 0) {
                HashMap<String, String> forecast = forecast48.get(indexOfHour);

                String precipChanceVal = forecast.get("precip_prob");
                if (!DeviceUtils.isEmptyValue(precipChanceVal) && !precipChanceVal.equalsIgnoreCase("0")) {

                    String cttdString = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act, city, false);
                    float cttd = Float.parseFloat(cttdString);

                    int snow = cttd < 32 ? -1 : 1;
                    precipChanceVal = precipChanceVal + "%";

                    //SHOW PERCIP ON THE RIGHT
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(fontLight);
                    paint.setTextSize((int) (20.0 * scale));
                    paint.getTextBounds(precipChanceVal, 0, precipChanceVal.length(), r);


                    //draw precip
                    //scaled
                    canvas.drawText(precipChanceVal, (screenWidth-11.3f*scale) - r.left, 18 * scale, paint);

                    Drawable drawIcon = null;

                    int precipInd = DeviceUtils.applyPrecipitationFlag(forecast,snow);
                    {
                        if (precipInd == -1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48s");
                        }
                        if (precipInd == 1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48r");
                        }
                    }

                    //draw icon w\precip
                    if (drawIcon != null) {

                        //scaled
                        float w=17*scale;
                        float h=17*scale;

                        // Same leftward walk as the phone layout with a 17*scale icon and a
                        // 3.6*scale gap; the icon's bottom again lands on the 18*scale baseline.
                        float x=(((screenWidth-11.3f*scale) - r.left)-r.width())-w -3.6f*scale;
                        float y=(18 * scale ) -h;

                        drawIcon.setBounds((int) x, (int) y, (int) (w+x), (int) (h+y));
                        drawIcon.draw(canvas);
                    }

                }
            }

            // Runs even when no precipitation was drawn, so the alert icon state is refreshed on
            // every repaint.
            try
            {
                updateAlert(act,city);
            }catch (Exception e)
            {
                Log2.log("E:"+e.getMessage());
            }

        }catch (Exception err)
        {

        }

    }

    /*Draws a bottom image for the tablet wide layout*/
    void drawWideLayout(Canvas canvas)
    {

        try
        {
            RootActivity act = WeatherApp.getCurrentActivity();
            if (act == null) {
                return;
            }

            CityData city = CityStore.getCurrentCity(act);
            if (city == null) {
                return;
            }

            Typeface fontExtraLight = FontProvider.getRegularFont(act);
            Typeface fontLight = FontProvider.getLightFont(act);
            Typeface fontThin = FontProvider.getThinFont(act);
            Typeface fontMedium = FontProvider.getMediumFont(act);

            canvas.drawColor(Color.TRANSPARENT);

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            // DRAW DATE
            String cityName = WeatherFormatter2.formatForecastDay(act,city,"EEE. d MMMM").replace("..", ".").replace(".", ",");

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(Color.WHITE);
            paint.setTypeface(fontLight);
            paint.setTextSize((int) (36.0 * scale));
            paint.getTextBounds(cityName, 0, cityName.length(), r);

            //draw date to the left side
            canvas.drawText(cityName, (12 * scale) - r.left, 64 * scale, paint);

            //DRAW PRECIP
            int hour = 0;

            String currentTimeHour = WeatherFormatter2.formatForecastTime(act,city,3);
            // A "--" value is read as hour 0, so the target becomes hour 1 and the index is
            // counted from the first forecast hour up to 1 o'clock.
            hour = !currentTimeHour.equalsIgnoreCase("--") ? Integer.parseInt(currentTimeHour) : 0;
            int hourFirst = WeatherFormatter2.WeatherDisplay.currentHourIndex(city, act);

            hour = hour + 1;
            hour = hour % 24;

            // count the hours from the first forecast hour up to the next hour
            int indexOfHour = 0;
            while (hourFirst != hour) {
                hourFirst++;
                hourFirst = hourFirst % 24;
                indexOfHour++;
            }

            indexOfHour = indexOfHour - 1;

            if (indexOfHour < 0) {
                indexOfHour = 0;
            }


            ArrayList<HashMap<String, String>> forecast48 = city.getForecast48();

            if (forecast48 != null && forecast48.size() > 0) {
                // The list is only checked for being non-empty; an index past its end throws, and
                // the outer catch then skips the rest of the draw.
                HashMap<String, String> forecast = forecast48.get(indexOfHour);

                String precipChanceVal = forecast.get("precip_prob");
                if (!DeviceUtils.isEmptyValue(precipChanceVal) && !precipChanceVal.equalsIgnoreCase("0")) {

                    String cttdString = WeatherFormatter2.WeatherDisplay.temperatureFormatted(act, city, false);
                    float cttd = Float.parseFloat(cttdString);

                    int snow = cttd < 32 ? -1 : 1;
                    precipChanceVal = precipChanceVal + "%";

                    //SHOW PERCIP ON THE RIGHT
                    paint.setTextAlign(Paint.Align.RIGHT);
                    paint.setColor(Color.parseColor("#cdf3ff"));
                    paint.setTypeface(fontLight);
                    paint.setTextSize((int) (36.0 * scale));
                    paint.getTextBounds(precipChanceVal, 0, precipChanceVal.length(), r);


                    //draw precip
                    //scaled
                    canvas.drawText(precipChanceVal, (screenWidth-26*scale) - r.left, 64 * scale, paint);

                    Drawable drawIcon = null;

                    int precipInd = DeviceUtils.applyPrecipitationFlag(forecast,snow);
                    {
                        if (precipInd == -1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48s");
                        }
                        if (precipInd == 1) {
                            drawIcon = ada.graphics.DrawableLoader.loadDrawable(act, "___48r");
                        }
                    }

                    //draw icon w\precip
                    if (drawIcon != null) {
                        //scaled
                        float w=30*scale;
                        float h=30*scale;

                        // Depends on r still holding the precipitation text's bounds from just
                        // above, not the date's.
                        float x=(((screenWidth-(26*scale)) - r.left)-r.width())-w -13*scale;
                        float y=(64 * scale ) -h;

                        drawIcon.setBounds((int) x, (int) y, (int) (w+x), (int) (h+y));
                        drawIcon.draw(canvas);
                    }
                }

            }

            try
            {
                // Called last, after all painting, so the alert icon reflects the same city the
                // strip just drew.
                updateAlert(act,city);
            }catch (Exception e)
            {
                Log2.log("E:"+e.getMessage());
            }

        }catch (Exception err)
        {

        }


    }

}

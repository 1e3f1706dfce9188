package app.Screens;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ada.animation.AnimationSettings;
import app.ResourceLookup;
import app.RootActivity;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastTest {
    RootActivity activity;

    /** Stores New York with its forecast (cut to days/hours entries when > 0), starts the app and opens the forecast tab. */
    void openForecast(int days, int hours) {
        AppRun.startServer();
        Context context = RuntimeEnvironment.getApplication();
        CityData city = new CityData();
        city.setCityId("USNY0996");
        city.put("name", "New York");
        CityStore.addCity(city, false, context);
        CitySearch.fetchCityUpdate("USNY0996", context, RequestHeaders.AppType.APP, 5000, 5000);
        activity = AppRun.start().get();
        if (days > 0) {
            city = CityStore.getCity("USNY0996", context);
            city.setForecast15(new ArrayList<>(city.getForecast15().subList(0, days)));
            city.setForecast48(new ArrayList<>(city.getForecast48().subList(0, hours)));
            CityStore.saveCity(city, context);
        }
        AppRun.tap(activity, "tab:forecast");
        // the charts are drawn on a worker thread; wait until both are shown
        for (int i = 0; i < 300 && (AnimationSettings.isLoading() || ScreenForecast.get().scrollView15.getVisibility() != View.VISIBLE
                || bitmap("imageView48_0") == null); i++) AppRun.settle(100);
        AppRun.settle(1000);
    }

    View cell(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    ImageView image(String cellId) {
        return (ImageView) cell(cellId).findViewById(activity.getResources().getIdentifier("image", "id", activity.getPackageName()));
    }

    Bitmap bitmap(String cellId) {
        return image(cellId).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image(cellId).getDrawable()).getBitmap() : null;
    }

    boolean selected(String cellId) {
        return cell(cellId).findViewById(activity.getResources().getIdentifier("selector", "id", activity.getPackageName())).getVisibility() == View.VISIBLE;
    }

    /** Counts the cells prefix0..prefix(n-1) that hold a chart bitmap. */
    int drawn(String prefix, int n) {
        int count = 0;
        for (int i = 0; i < n; i++) if (bitmap(prefix + i) != null) count++;
        return count;
    }

    /** A finger tap in the middle of a chart cell, as the forecast screen receives it. */
    void tapCell(String cellId) {
        ScreenForecast screen = ScreenForecast.get();
        int[] at = new int[2], origin = new int[2];
        image(cellId).getLocationInWindow(at);
        screen.getLocationInWindow(origin);
        float x = at[0] - origin[0] + image(cellId).getWidth() / 2f, y = at[1] - origin[1] + image(cellId).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        AppRun.settle(1500);
    }

    /** The popup's arrow stands at the cell: its left margin is the cell's left edge in the visible strip, plus 1. */
    void assertArrowAt(View popup, String cellId, View strip) {
        View arrow = popup.findViewById(activity.getResources().getIdentifier("arrow", "id", activity.getPackageName()));
        assertEquals(cell(cellId).getWidth(), arrow.getLayoutParams().width);
        assertEquals(cell(cellId).getLeft() - strip.getScrollX() + 1, ((RelativeLayout.LayoutParams) arrow.getLayoutParams()).leftMargin);
    }

    @Test
    public void chartsDrawnInChosenUnits() {
        AppSettings.setTemp(RuntimeEnvironment.getApplication(), 0); // Celsius
        openForecast(0, 0);
        assertEquals(48 / AppSettings.getUpdatePeriodHours(activity), drawn("imageView48_", 48));
        assertEquals(ForecastCharts.dailyChart.points.size(), drawn("imageView15_", 16));
        assertTrue(ForecastCharts.dailyChart.points.size() >= 14);

        // the service sends Fahrenheit; the charts show Celsius
        HashMap<String, String> hour = CityStore.getCurrentCity(activity).getForecast48().get(0);
        assertEquals(Math.round((Float.parseFloat(hour.get("temperature")) - 32) * 5 / 9), ForecastCharts.hourlyChart.points.get(0).temp);
        ForecastCharts.ChartPoint first = ForecastCharts.dailyChart.points.get(0);
        for (HashMap<String, String> day : CityStore.getCurrentCity(activity).getForecast15()) {
            if (!day.get("iso8601").equals(first.isoTime)) continue;
            assertEquals(Math.round((Float.parseFloat(day.get("high_temp")) - 32) * 5 / 9), first.high);
            assertEquals(Math.round((Float.parseFloat(day.get("low_temp")) - 32) * 5 / 9), first.low);
        }
    }

    @Test
    public void hourCellOpensPagedPopup() {
        openForecast(0, 0);
        tapCell("imageView48_3");
        ScreenForecastImage48Detail2 popup = ScreenForecastImage48Detail2.get();
        assertNotNull(popup);
        assertTrue(selected("imageView48_3"));
        assertEquals(3, ScreenForecastImage48Detail2.viewPager.getCurrentItem());
        assertTrue(ScreenForecastImage48Detail2.viewPager.getChildCount() > 0);
        assertArrowAt(popup, "imageView48_3", ScreenForecast.get().scrollView48);

        ScreenForecastImage48Detail2.viewPager.setCurrentItem(5, false); // a swipe to another card
        AppRun.settle(1500);
        assertTrue(selected("imageView48_5"));
        assertFalse(selected("imageView48_3"));
        assertArrowAt(popup, "imageView48_5", ScreenForecast.get().scrollView48);

        tapCell("imageView48_5"); // the selected cell again closes it
        assertNull(ScreenForecastImage48Detail2.get());
        assertFalse(selected("imageView48_5"));

        tapCell("imageView48_1");
        assertNotNull(ScreenForecastImage48Detail2.get());
        ScreenForecastImage48Detail2.get().performClick(); // a tap on the popup closes it
        AppRun.settle(1500);
        assertNull(ScreenForecastImage48Detail2.get());
    }

    @Test
    public void dayCellOpensPagedPopup() {
        openForecast(0, 0);
        tapCell("imageView15_2");
        ScreenForecastImage15Detail2 popup = ScreenForecastImage15Detail2.get();
        assertNotNull(popup);
        assertTrue(selected("imageView15_2"));
        assertEquals(2, ScreenForecastImage15Detail2.viewPager.getCurrentItem());
        assertArrowAt(popup, "imageView15_2", ScreenForecast.get().scrollView15);

        ScreenForecastImage15Detail2.viewPager.setCurrentItem(4, false);
        AppRun.settle(1500);
        assertTrue(selected("imageView15_4"));
        assertArrowAt(popup, "imageView15_4", ScreenForecast.get().scrollView15);

        ScreenForecastImage15Detail2.viewPager.getChildAt(0).performClick(); // a tap on a card closes it
        AppRun.settle(1500);
        assertNull(ScreenForecastImage15Detail2.get());

        tapCell("imageView15_6");
        assertNotNull(ScreenForecastImage15Detail2.get());
        tapCell("imageView15_6");
        assertNull(ScreenForecastImage15Detail2.get());
    }

    @Test
    public void otherInfoStyleOpensFullScreenOverlays() {
        openForecast(0, 0);
        // what ScreenNavigator sets for an info style other than 0
        ScreenBase.defaultInfoStyle = false;
        InfoBinder.defaultInfoStyle = false;

        tapCell("imageView48_2");
        assertNull(ScreenForecastImage48Detail2.get());
        ScreenForecastImage48Detail1 hours = ScreenForecastImage48Detail1.get();
        assertNotNull(hours);
        assertEquals(2, ScreenForecastImage48Detail1.pager.getCurrentItem());
        List<String> texts = AppRun.visibleTexts(activity);
        assertTrue(texts.toString(), texts.contains("Close") && texts.contains("Partly cloudy"));
        View page = ScreenForecastImage48Detail1.pager.getChildAt(0);
        for (int i = 0; i < ScreenForecastImage48Detail1.pager.getChildCount(); i++) {
            View p = ScreenForecastImage48Detail1.pager.getChildAt(i);
            if ("2".equals(p.findViewById(activity.getResources().getIdentifier("buttonClose", "id", activity.getPackageName())).getTag())) page = p;
        }
        page.findViewById(activity.getResources().getIdentifier("buttonClose", "id", activity.getPackageName())).performClick();
        AppRun.settle(2000);
        assertNull(ScreenForecastImage48Detail1.get());

        tapCell("imageView15_4");
        assertNull(ScreenForecastImage15Detail2.get());
        assertNotNull(ScreenForecastImage15Detail1.get());
        assertEquals(4, ScreenForecastImage15Detail1.pager.getCurrentItem());
        ScreenForecastImage15Detail1.get().performClick(); // a tap beside the cards
        AppRun.settle(1500);
        assertNull(ScreenForecastImage15Detail1.get());
    }

    @Test
    public void shortForecastLeavesCellsEmpty() {
        openForecast(5, 10);
        int step = AppSettings.getUpdatePeriodHours(activity);
        assertEquals((10 + step - 1) / step, drawn("imageView48_", 48));
        assertEquals(5, drawn("imageView15_", 16));
        assertNull(bitmap("imageView15_5"));

        tapCell("imageView15_7"); // a day without data opens nothing
        assertNull(ScreenForecastImage15Detail2.get());
        assertFalse(selected("imageView15_7"));
        tapCell("imageView15_4");
        assertNotNull(ScreenForecastImage15Detail2.get());
        assertEquals(5, ScreenForecastImage15Detail2.viewPager.getAdapter().getCount());
    }

    @Test
    public void aDayWithNoSnowAndNoRainAmountShowsNoSnowInItsCard() {
        openForecast(0, 0);
        AppSettings.setTemp(activity, 0);
        CityData city = CityStore.getCity("USNY0996", activity);
        city.getForecast15().get(0).put("snowfall", "0");
        city.getForecast15().get(0).put("rainfall", "-");
        List<String> texts = new ArrayList<>();
        Canvas card = new Canvas(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        ForecastPopupView.InfoCardRenderer.drawHourlyCard(card, activity, city, 0, 1f);
        assertTrue(texts.contains("0"));
        assertFalse(texts.contains(activity.getString(ResourceLookup.getStringId("precip_cm"))));
    }

    @Test
    public void anHourWithRainAndNoSnowAmountShowsTheRainIconBelowFreezing() {
        openForecast(0, 0);
        CityData city = CityStore.getCity("USNY0996", activity);
        HashMap<String, String> hour = city.getForecast48().get(0);
        hour.put("temperature", "30");
        hour.put("snowfall", "-");
        hour.put("rainfall", "0.1");
        hour.put("precip_prob", "60");
        hour.put("icon_name", "cloudy");
        ForecastCharts.HourlyChart chart = new ForecastCharts.HourlyChart();
        chart.load(city, activity, 1f);
        assertEquals(1, chart.points.get(0).precipType);
    }
}

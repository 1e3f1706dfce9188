package app.Screens;

/**
 * Static hooks of the 15-day detail popup (ScreenForecastImage15Detail2), the detail of the
 * default info style. InfoBinder holds the same hooks for the 48-hour detail.
 */
public class ScreenBase {
    /**
     * Set by ScreenNavigator before applyInfoStyle() runs; true for info style 0.
     */
    public static boolean defaultInfoStyle = true;

    // Outside the default info style the popup is not used, so an open one is closed.
    public static void applyInfoStyle() {
        if (!defaultInfoStyle) ScreenForecastImage15Detail2.hide();
    }

    // Opens the day's detail: the popup in the default info style, the full-screen overlay otherwise.
    public static void show(int page, boolean animate) {
        if (defaultInfoStyle) ScreenForecastImage15Detail2.showPage(page, animate); else ScreenForecastImage15Detail1.show(page);
    }

    public static void reset() {
        ScreenForecastImage15Detail2.hide();
    }

    public static void refresh() {
        ScreenForecastImage15Detail2.hide();
    }

    public static void applyAlpha(float alpha) {
        ScreenForecastImage15Detail2.setLayerAlpha(alpha);
    }

    // Keeps the arrow under the selected day while the 15-day strip scrolls.
    public static void onScroll() {
        ScreenForecastImage15Detail2.resetArrow();
    }
}

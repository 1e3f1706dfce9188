package app.Screens;

/**
 * Static hooks of the 48-hour detail popup (ScreenForecastImage48Detail2), the detail of the
 * default info style. ScreenBase holds the same hooks for the 15-day detail.
 */
public class InfoBinder {
    /**
     * Set by ScreenNavigator before applyInfoStyle() runs; true for info style 0.
     */
    public static boolean defaultInfoStyle = true;

    // Outside the default info style the popup is not used, so an open one is closed.
    public static void applyInfoStyle() {
        if (!defaultInfoStyle) ScreenForecastImage48Detail2.hideOnMainThread();
    }

    // Opens the hour's detail: the popup in the default info style, the full-screen overlay otherwise.
    public static void show(int page, boolean animate) {
        if (defaultInfoStyle) ScreenForecastImage48Detail2.scrollToPage(page, animate); else ScreenForecastImage48Detail1.showDetail(page);
    }

    public static void bind() {
        ScreenForecastImage48Detail2.hideOnMainThread();
    }

    public static void applyAlpha(float alpha) {
        ScreenForecastImage48Detail2.setDetailAlpha(alpha);
    }

    // Keeps the arrow under the selected hour while the 48-hour strip scrolls.
    public static void onScroll() {
        ScreenForecastImage48Detail2.resetArrow();
    }
}

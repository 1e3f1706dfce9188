package ada.animation;

/**
 * Flags shared by the screens while animations, popups and forecast loads run.
 * A screen is locked against touches while an animation runs, a popup is shown or
 * animations are paused.
 */
public class AnimationSettings {
    private static volatile boolean animating = false;
    private static volatile boolean popupVisible = false;
    private static volatile boolean animationsPaused = false;
    private static volatile boolean animated = false;
    private static volatile boolean hourlyLoading = false;
    private static volatile boolean dailyLoading = false;
    private static volatile boolean selectionBusy = false;
    private static volatile boolean refreshBusy = false;
    private static volatile boolean hourlyActive = false;
    private static volatile boolean dailyActive = false;

    public static void setAnimating(boolean value) {
        animating = value;
    }

    public static boolean isRunning() {
        return animating;
    }

    public static void setPopupVisible(boolean value) {
        popupVisible = value;
    }

    public static void setAnimationsPaused(boolean value) {
        animationsPaused = value;
    }

    public static void setAnimated(boolean value) {
        animated = value;
    }

    public static void setHourlyLoading(boolean value) {
        hourlyLoading = value;
    }

    public static void setDailyLoading(boolean value) {
        dailyLoading = value;
    }

    /** True while either forecast chart is loading. */
    public static boolean isLoading() {
        return hourlyLoading || dailyLoading;
    }

    public static void setSelectionBusy(boolean value) {
        selectionBusy = value;
    }

    public static boolean isSelectionBusy() {
        return selectionBusy;
    }

    public static void setRefreshBusy(boolean value) {
        refreshBusy = value;
    }

    public static boolean isRefreshBusy() {
        return refreshBusy;
    }

    public static void setHourlyActive(boolean value) {
        hourlyActive = value;
    }

    public static void setDailyActive(boolean value) {
        dailyActive = value;
    }

    /** True while a forecast selection load is under way. */
    public static boolean isPending() {
        return selectionBusy || refreshBusy;
    }

    /** True while an animation runs, a popup is shown or animations are paused. */
    public static boolean isLocked() {
        return animating || popupVisible || animationsPaused;
    }

    public static void init() {
        reset();
    }

    /** Clears every flag. */
    public static void reset() {
        animating = false;
        popupVisible = false;
        animationsPaused = false;
        animated = false;
        hourlyLoading = false;
        dailyLoading = false;
        selectionBusy = false;
        refreshBusy = false;
        hourlyActive = false;
        dailyActive = false;
    }
}

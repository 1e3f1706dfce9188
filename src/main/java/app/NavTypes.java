/*
 * Holds the screen identifiers stored in ScreenState and a two-value slide direction.
 */
package app;

public class NavTypes {
    public enum Screen {
        SCREEN_RUN,
        SCREEN_HOME,
        SCREEN_FORECAST,
        SCREEN_MAPS,
        SCREEN_CITIES,
        SCREEN_CITIES_FROM_SEARCH,
        SCREEN_SETTINGS,
        SCREEN_SEARCH,
        SCREEN_ALERTS_IN,
        SCREEN_ALERTS_OUT,
        SCREEN_NONE,
        /**
         * applyScreenMargins gives SCREEN_F_ON only the inset and leaves SCREEN_F_OFF's margin
         * unchanged.
         */
        SCREEN_F_ON,
        SCREEN_F_OFF
    }

    public enum SlideDirection {
        FROM_LEFT_TO_RIGHT,
        FROM_RIGHT_TO_LEFT
    }
}

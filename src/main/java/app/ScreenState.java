/*
 * Shared static navigation state; setupActivity resets both screens and may set isTallScreen.
 */
package app;

import app.NavTypes.Screen;

public class ScreenState {
    public static Screen currentScreen = Screen.SCREEN_NONE;
    public static Screen previousScreen = Screen.SCREEN_NONE;
    public static boolean isTallScreen = false;
}

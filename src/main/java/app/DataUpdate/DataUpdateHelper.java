package app.DataUpdate;

import android.content.Context;

import app.notification.WeatherNotification;
import app.weather.AppSettings;

public class DataUpdateHelper {
    /**
     * Always false, so updates are never reported as disabled.
     */
    public static boolean isDisabled(Context context) {
        return false;
    }

    /**
     * Stores the city as the notification city, then redraws the notification.
     */
    public static void updateCity(Context context, String cityID) {
        AppSettings.setNotificationId(context, cityID);
        WeatherNotification.updateNotification(context);
    }

    public static void requestUpdate(Context context, String cityID, boolean needsLocation) {
        DataUpdateService.sendUpdateBroadcast(context, cityID, needsLocation);
    }

    /**
     * flag is not used; this always removes the notification and clears its stored city.
     */
    public static void disableUpdates(Context context, boolean flag) {
        WeatherNotification.removeNotification(context);
        AppSettings.setNotificationId(context, null);
    }

    public static void refreshAll(Context context) {
        DataUpdateService.sendUpdateBroadcast(context, null, false);
    }
}

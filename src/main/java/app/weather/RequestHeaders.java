/*
 * Adds device, app and install-source headers to an HTTP connection before a request, but only
 * while the enabled flag is set.
 */
package app.weather;

import ada.Addons.StoreDetector;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;

public class RequestHeaders
{
    /**
     * Package-private switch; when it is false, setHeaders adds nothing.
     */
    static boolean enabled = true;

    /**
     * Tells which part of the app makes a request. setHeaders maps each value to an app_type
     * header.
     */
    public enum AppType
    {
        APP,
        NOTIFY,
        WIDGET,
        APP_LOC,
        NOTIFY_LOC,
        WIDGET_LOC
    }

    /**
     * Must run before the connection is opened, because HttpURLConnection rejects request
     * properties once it is connected.
     */
    public static void setHeaders(Context context, HttpURLConnection conn, RequestHeaders.AppType appType)
    {
        if(enabled)
        {
            conn.setRequestProperty("system_name", "Android");
            conn.setRequestProperty("system_version", Build.VERSION.RELEASE);
            conn.setRequestProperty("device_brand", Build.BRAND);
            conn.setRequestProperty("device_model", Build.MODEL);
            conn.setRequestProperty("app_version", "1.0.0");
            conn.setRequestProperty("device_serial", Build.SERIAL);

            conn.setRequestProperty("app_id", "YOUR_APP_ID");

            // APP_LOC has no case, so requests of that type carry no app_type header.
            switch(appType)
            {
                case APP:
                    conn.setRequestProperty("app_type", "app");
                    break;

                case NOTIFY:
                    conn.setRequestProperty("app_type", "notif");
                    break;

                case WIDGET:
                    conn.setRequestProperty("app_type", "widget");
                    break;

                case NOTIFY_LOC:
                    conn.setRequestProperty("app_type", "notifloc");
                    break;

                case WIDGET_LOC:
                    conn.setRequestProperty("app_type", "widgetloc");
                    break;
            }

            // Installer-source codes 0 to 3 each map to a store_name header, and any other value
            // sends no store_name header.
            int store = StoreDetector.getInstallerSource(context);

            switch(store)
            {
                case 0:
                    conn.setRequestProperty("store_name", "none");
                    break;

                case 1:
                    conn.setRequestProperty("store_name", "google");
                    break;

                case 2:
                    conn.setRequestProperty("store_name", "amazon");
                    break;

                case 3:
                    conn.setRequestProperty("store_name", "samsung");
                    break;
            }

            conn.setRequestProperty("system_build", "4");
        }
    }
}

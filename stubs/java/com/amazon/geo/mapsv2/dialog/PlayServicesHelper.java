// Stand-in for PlayServicesHelper of the Amazon maps engine (not served): the stand-in engine is built in, so
// the map service resolves to the application context once any context has been seen.
package com.amazon.geo.mapsv2.dialog;

import android.app.PendingIntent;
import android.content.Context;

public final class PlayServicesHelper {
    private static Context serviceContext;

    public static Context resolveContext(Context context) {
        if (context != null) {
            serviceContext = context.getApplicationContext();
        }
        return serviceContext;
    }

    /** 0 when the map service resolves, 1 (service missing) otherwise. */
    public static int getErrorCode(Context context) {
        return resolveContext(context) == null ? 1 : 0;
    }

    /** No installer exists for the built-in engine, so no error can be resolved by an intent. */
    public static PendingIntent getErrorIntent(int errorCode, Context context, int requestCode) {
        return null;
    }
}

package com.amazon.geo.mapsv2;

import android.content.Context;

import com.amazon.geo.mapsv2.dialog.PlayServicesHelper;

/**
 * Reports whether the map service context can be resolved.
 */
public final class MapServicesChecker {

    /**
     * Gets the status of the map service as an integer code.
     * @param context The context used to resolve the map service.
     * @return 0 if the map service context can be resolved, else the error code from
     *         {@link PlayServicesHelper}.
     */
    public static int getPlayServicesStatus(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        Context applicationContext = PlayServicesHelper.resolveContext(context);
        if (applicationContext == null) {
            // The error code is computed from the original context, not the resolved one.
            return PlayServicesHelper.getErrorCode(context);
        } else {
            return 0;
        }
    }
}

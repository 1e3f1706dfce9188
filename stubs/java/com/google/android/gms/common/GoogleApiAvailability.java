// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services): the
// services answer present (unless a test sets status), and there is no error dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** What isGooglePlayServicesAvailable answers; a test may set another ConnectionResult code. */
    public static int status = ConnectionResult.SUCCESS;

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    /** Null, as the real method answers for a code the user cannot resolve. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return null;
    }
}

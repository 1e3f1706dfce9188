package app.rate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import com.meteoscope.free.R;

/**
 * Makes AlertDialog builders for the rate dialog: CustomLollipopDialogStyle only on API 21 and 22,
 * theme 0 on other versions from API 11, and the one-argument builder, which has no theme
 * parameter, below API 11.
 */
final class DialogUtils {
    static boolean isPreHoneycomb() {
        return Build.VERSION.SDK_INT < 11;
    }

    static boolean isLollipopVersion() {
        // 21 (Android 5.0) or 22 (Android 5.1)
        return Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22;
    }

    static int getDialogStyle() {
        return isLollipopVersion() ? R.style.CustomLollipopDialogStyle : 0;
    }

    @SuppressLint("NewApi")
    static AlertDialog.Builder createDialogBuilder(Context context) {
        return isPreHoneycomb() ? new AlertDialog.Builder(context) : new AlertDialog.Builder(context, getDialogStyle());
    }
}

package app.rate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.List;

/**
 * Builds store links and checks for installed apps: a null app id gives a null Uri, Play uses an
 * https details URL and Amazon an amzn scheme, and isAppInstalled scans all installed applications
 * for an exact package-name match.
 */
final class StoreUtils {
    static Uri playStoreUri(String appId) {
        return appId==null ? null : Uri.parse("https://play.google.com/store/apps/details?id=" + appId);
    }

    static Uri amazonStoreUri(String appId) {
        return appId==null ? null : Uri.parse("amzn://apps/android?p=" + appId);
    }

    static boolean isAppInstalled(Context context, String packageName) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);

        for (ApplicationInfo info: packages) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}

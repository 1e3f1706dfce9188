/*
 * Maps the package that installed the app to a code: three known installer names give 1, 2 and 3,
 * while no installer, any other installer or a thrown error gives 0.
 */
package ada.Addons;

import android.content.Context;
import android.text.TextUtils;

public class StoreDetector {

	public static int getInstallerSource(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			if (!TextUtils.isEmpty(installer)) {
				if (installer.equalsIgnoreCase("com.android.vending")) {// google play
					return 1;
				} else if (installer.equalsIgnoreCase("com.amazon.venezia")) {
					return 2; // amazon app store
				} else if (installer.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
					return 3; // samsung store
				}
			}
		} catch (Exception e) {
		} catch (Throwable th) {
		}
		return 0;
	}
}

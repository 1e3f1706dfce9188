package app.DataUpdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notification.WeatherNotification;

/**
 * Briefly takes foreground with notification id 2 and stops at once; removing it with
 * stopForeground(true) clears that shared notification.
 */
public class ForegroundNotificationService2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            startForeground(2, WeatherNotification.createPlaceholderNotification(this));
            stopSelf();
        }
        catch(Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
    }
}

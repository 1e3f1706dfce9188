package app.DataUpdate;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.notification.WeatherNotification;
import app.util.DeviceUtils;
import app.weather.AppSettings;

import java.lang.ref.WeakReference;

/**
 * Holds a foreground notification so the process is kept alive while the setting is enabled.
 */
public class ForegroundNotificationService extends Service {

    private static WeakReference<ForegroundNotificationService> instanceRef = null;

    public static void setInstance(ForegroundNotificationService value) {
        instanceRef = new WeakReference(value);
    }

    public static ForegroundNotificationService getInstance() {
        ForegroundNotificationService result = null;
        if (instanceRef != null) {
            result = instanceRef.get();
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        DataUpdateReceiver.UpdateHandler.handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Sticky so the foreground holder is recreated after being killed.
        return START_STICKY;
    }

    public ForegroundNotificationService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ForegroundNotificationService.setInstance(this);
        try {
            if (AppSettings.isForegroundServiceEnabled(this)) {
                // Id 2 is shared with ForegroundNotificationService2 so both services show one
                // notification.
                startForeground(2, WeatherNotification.createPlaceholderNotification(this)); // display placeholder notification

                // start the companion service which also takes the foreground notification
                Intent intent2 = new Intent(this, ForegroundNotificationService2.class);
                // The companion takes the same id 2 notification and then stops itself.
                startService(intent2);
            }
        }
        catch(Exception e) {
            // fail silently
        }
    }

    @Override
    public void onDestroy() {
        // remove foreground status
        stopForeground(false);
    }

    /**
     * Does nothing; callers rely only on onDestroy of the data service to end this one.
     */
    public static void stopService(Context context) {
    }

    private Object[] oneArg = new Object[1];
    private Object[] twoArgs = new Object[2];
    private Object[] oneArgAlt = new Object[1];

    private static final Class[] booleanArgTypes = new Class[] {boolean.class};
    private static final Class[] notificationArgTypes = new Class[] {int.class, Notification.class};
    private static final Class[] booleanArgTypesAlt = new Class[] {boolean.class};

    /**
     * Starts only when not already running, so repeated calls create no extra instance.
     */
    public static void startIfNeeded(Context context) {
        boolean isRunning = DeviceUtils.DataUpdateServiceStarter.isServiceRunning(ForegroundNotificationService.class, context);
        if (!isRunning) {
            context.startService(new Intent(context, ForegroundNotificationService.class));
        }
    }
}

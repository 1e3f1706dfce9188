/*
 * Refreshes weather data in the background and pushes the results to widgets, the notification and
 * any open screens. A broadcast enters through onReceive, which forwards it to whichever of the
 * two services is running, or else to UpdateHandler. UpdateHandler either refreshes every saved
 * city on a worker thread or refreshes one city named in the intent. Both paths ask InfoLib for an
 * update URL, fetch and apply it through CityLoader, and redraw widgets through WidgetUpdater.
 * They share the static pendingCities queue and two running flags, so each path must clear its
 * flag and the queue on every way out.
 */
package app.DataUpdate;

import ada.Addons.AddonManager;
import ada.Addons.AddonsHelper;
import ada.Addons.MyFabric;
import ada.Info.InfoLib;
import app.log.Log2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import app.AppConstants;
import app.ActivityLayout;
import app.RootActivity;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenHome;
import app.WeatherApp;
import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W6.W6;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W8.W8;
import app.Widget.Widgets.W9.W9;
import app.Widget.settings.WidgetSettings;
import app.Widget.settings.WidgetStorage;
import app.notification.WeatherNotification;
import app.notification.WeatherNotifier;
import app.util.DeviceUtils;
import app.util.UrlFetcher;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;
import app.weather.WeatherParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static members hold the shared state, so the nested helpers work whether the receiver, a service
 * or the handler started the update.
 */
public class DataUpdateReceiver extends BroadcastReceiver {

    /**
     * Queue of cities waiting to be fetched, shared by the update threads and the UI thread. The
     * copy-on-write list lets one thread iterate it while another adds or removes entries. Callers
     * pass snapshots taken with new ArrayList<>(pendingCities) to the UI code.
     */
    public static CopyOnWriteArrayList<CityUpdate> pendingCities = new CopyOnWriteArrayList<>();

    /**
     * Picks the longest-lived context available, in this order: the foreground notification
     * service, then the data update service, then the current activity. Returns null when none is
     * alive, and many callers pass the result on without checking it.
     */
    public static Context getAppContext() {
        if (ForegroundNotificationService.getInstance() != null)
            return ForegroundNotificationService.getInstance();

        if (DataUpdateService.getInstance() != null)
            return DataUpdateService.getInstance();

        if (WeatherApp.getCurrentActivity() != null)
            return WeatherApp.getCurrentActivity();

        return null;
    }

    /**
     * The addon manager is initialised before dispatch, so the handlers below can rely on it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (context != null)
            AddonManager.init(context);

        // A running service gets the intent first, so its own handling takes precedence.
        // UpdateHandler is used directly only when neither service instance exists.
        ForegroundNotificationService notificationService = ForegroundNotificationService.getInstance();
        if (notificationService != null)
            notificationService.handleIntent(intent);
        else {
            DataUpdateService dataUpdateService = DataUpdateService.getInstance();
            if (dataUpdateService != null) {
                dataUpdateService.handleIntent(intent);
            } else {

                UpdateHandler.handleIntent(intent);
            }
        }
    }

    public static void logError(Context context, String text) {
    }

    /**
     * Fetches a city's forecast with retries and mirrors the progress onto the open screens,
     * always moving UI work to the main thread.
     */
    public static class CityLoader {

        // 1: loaded, 2 or 3: may be retried, 4: give up
        private static int fetchStatus(Context context, String cityName, String urlStr, int connTimeout, int cityAge) {

            try {
                org.apache.commons.lang3.mutable.MutableObject statusRef = new org.apache.commons.lang3.mutable.MutableObject();

                String str = UrlFetcher.fetchUrl(context, connTimeout, cityAge, RequestHeaders.AppType.APP, urlStr, statusRef);

                // A missing status value fails the Integer unboxing with a NullPointerException.
                // The catch below turns that into result 3, so it is retried.
                int loadStatus = (Integer) statusRef.getValue();

                switch(loadStatus) {

                    case 1: {

                        // A null from applyForecast counts as success. Any non-null result means
                        // the downloaded text could not be used, so the caller stops instead of
                        // retrying.
                        if (WeatherParser.applyForecast(cityName, str, context) == null) {

                            return 1;
                        }
                        else {
                            return 4;
                        }
                    }

                    case 3:

                        return 2;

                    case 4:

                        return 3;

                    // Fetcher statuses other than 1, 3 and 4 are treated like status 4 and map to
                    // the retryable result 3.
                    default:
                        return 3;
                }
            }
            catch (Exception e) {
                // Any exception during the fetch or the parse is treated as a retryable failure
                // rather than a final one.
                return 3;
            }
        }

        /**
         * Returns true only when fetchStatus reports 1. The city is marked as updating before the
         * first attempt, and the mark is cleared on every failing path but left in place on
         * success. Result 4 gives up at once. Results 2 and 3 share one counter, so a run of 3, 2,
         * 3 ends the loop after the third attempt.
         */
        public static boolean loadCityWithRetry(Context context, String cityName, String urlStr) {

            try {

                ActivityLayout.markUpdated(cityName);

                Log2.log("load:" + cityName);

                int currentTry = 0;
                int r;

                // The loop always terminates, because fetchStatus only returns the values 1 to 4
                // and every one of them returns or increments the counter.
                while(true) {

                    r = fetchStatus(context, cityName, urlStr,
                            AppConstants.cacheTimeoutMs, AppConstants.maxCacheAgeMs);

                    if (r == 1) {
                        return true;
                    }
                    if (r == 4) {
                        ActivityLayout.clearUpdated(cityName);
                        return false;
                    }

                    if (r == 2 || r == 3) {
                        currentTry++;
                        if (currentTry >= 3)
                            break;
                    }
                }

                // The connection error is shown only when the app has a visible activity and no
                // other app covers it, so a background update fails silently.
                if (WeatherApp.getCurrentActivity() != null &&
                        !DeviceUtils.isAnotherAppOnTop(context)) {

                    AddonsHelper.showConnectionError();
                }

                ActivityLayout.clearUpdated(cityName);

                return false;

            }

            catch(Exception e) {

                logError(context, "CONNECTION ERROR e:" + e.getMessage());

                ActivityLayout.clearUpdated(cityName);

            }

            catch(OutOfMemoryError ignore) {
            }

            // Reached after a caught exception or OutOfMemoryError, so the updating mark is also
            // cleared on those paths.
            ActivityLayout.clearUpdated(cityName);

            return false;

        }

        /**
         * Does nothing when no activity is open. Otherwise it applies the list directly on the
         * main thread, or posts it there through runOnUiThread from a worker thread.
         */
        static void updateUiList(final ArrayList<CityUpdate> dataList, final boolean show) {

            final RootActivity context = WeatherApp.getCurrentActivity();
            if (context == null)
                return;

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                applyUpdateList(dataList, show);
            } else {

                final Runnable r = new Runnable() {
                    public void run() {
                        applyUpdateList(dataList, show);
                    }
                };

                context.runOnUiThread(r);
            }
        }

        /**
         * Must run on the main thread. It switches the home progress text and the cities
         * animation, then refreshes the city list entry for each queued city. An exception in any
         * step skips the remaining cities.
         */
        static void applyUpdateList(ArrayList<CityUpdate> dataList, boolean show) {

            try {

                ScreenHome.setUpdateTextProgress(show);
                ScreenCities.updateProgressAnimation();

                int size = dataList.size();
                for(int i = 0; i < size; i++) {
                    ScreenCities.searchFor((dataList.get(i)).cityName);
                }


            } catch (Exception e) {
                Log2.log("setUpdateRootIN e:" + e.getMessage());
            } catch (OutOfMemoryError ignore) {
            }

        }

        /**
         * Same thread hand-off as updateUiList, but for a single city. The flag full also switches
         * the global progress indicators.
         */
        static void updateCityUi(final String cityName, final boolean show, final boolean full) {

            final RootActivity context = WeatherApp.getCurrentActivity();
            if (context == null)
                return;

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                applyCityUi(cityName, show, full);
            } else {

                final Runnable r = new Runnable() {
                    public void run() {
                        applyCityUi(cityName, show, full);
                    }
                };

                context.runOnUiThread(r);
            }
        }

        /**
         * The city entry and the info bar are refreshed on every call. The home progress text and
         * the cities animation change only when full is true, which the single-city path passes,
         * while the all-cities path passes false.
         */
        static void applyCityUi(String cityName, boolean show, boolean full) {

            try {

                if (full) {
                    ScreenHome.setUpdateTextProgress(show);
                    ScreenCities.updateProgressAnimation();
                }

                ScreenCities.searchFor(cityName);
                BarInfo.setInfo(false);


            } catch (Exception e) {
                Log2.log("setUpdateRootIN e:" + e.getMessage());
            } catch (OutOfMemoryError ignore) {
            }

        }

     }

    /**
     * Builds a snapshot of the placed widgets and redraws them, dispatching on each widget's
     * stored style.
     */
    public static class WidgetUpdater {

        /**
         * Snapshot of one widget's stored settings. It is taken once per update run, so settings
         * changed during the run are not seen until the next run.
         */
        public static class WidgetEntry {
            int widgetType;
            int widgetId;
            String cityName;
        }

        /**
         * Returns one entry per stored widget id whose settings load. Any exception, including a
         * null city name reaching the String copy, ends the scan and returns the entries gathered
         * so far.
         */
        public static ArrayList<WidgetEntry> getWidgetEntries(Context context) {

            ArrayList<WidgetEntry> widgetEntries = new ArrayList<>();

            try {

                ArrayList<String> widgetsIds = WidgetStorage.listWidgetIds(context);

                WidgetEntry widgetEntry;

                Iterator<String> i = widgetsIds.iterator();

                while(i.hasNext()) {

                    String widgetIdStr = i.next();

                    // An id that does not parse stays at -1 and is still passed to loadSettings.
                    // It is skipped only if that call returns null.
                    int widgetId = -1;
                    try {
                        widgetId = Integer.parseInt(widgetIdStr);
                    } catch (Exception ignore) {}

                    WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
                    if (widgetSettings == null)
                        continue;
                    int widgetType = widgetSettings.getStyle();
                    String cityName = widgetSettings.getCity();

                    widgetEntry = new WidgetEntry();

                    widgetEntry.widgetType = widgetType;
                    widgetEntry.widgetId = widgetId;
                    widgetEntry.cityName = new String(cityName);

                    widgetEntries.add(widgetEntry);

                }

            }

            catch (Exception ignore) {

            } catch (OutOfMemoryError ignore) {
            }

            return widgetEntries;
        }

        /**
         * Same scan as getWidgetEntries, but keeps only widgets whose city equals name, ignoring
         * case. A widget with a null city throws at the comparison and ends the scan early.
         */
        public static ArrayList<WidgetEntry> getWidgetEntriesByName(Context context, String name) {

            ArrayList<WidgetEntry> widgetEntries = new ArrayList<>();

            try {

                ArrayList<String> widgetsIds = WidgetStorage.listWidgetIds(context);

                WidgetEntry widgetEntry;

                Iterator<String> i = widgetsIds.iterator();

                while(i.hasNext()) {

                    String widgetIdStr = i.next();

                    int widgetId = -1;
                    try {
                        widgetId = Integer.parseInt(widgetIdStr);
                    } catch (Exception ignore) {}

                    WidgetSettings widgetSettings = WidgetStorage.loadSettings(widgetId, context);
                    if (widgetSettings == null)
                        continue;
                    int widgetType = widgetSettings.getStyle();
                    String cityName = widgetSettings.getCity();

                    if (!cityName.equalsIgnoreCase(name))
                        continue;

                    widgetEntry = new WidgetEntry();

                    widgetEntry.widgetType = widgetType;
                    widgetEntry.widgetId = widgetId;
                    widgetEntry.cityName = new String(cityName);

                    widgetEntries.add(widgetEntry);

                }

            }

            catch (Exception ignore) {

            }
            catch (OutOfMemoryError ignore) {

            }

            return widgetEntries;
        }

        /**
         * Redraws every entry whose city equals cityName, ignoring case. Returns true if at least
         * one matched, which startUpdateThread uses to flag a city as shown on a widget.
         */
        public static boolean updateByName(ArrayList<WidgetEntry> widgetEntries, Context context, final String cityName, boolean loading) {

            boolean ret = false;

            Iterator<WidgetEntry> i = widgetEntries.iterator();
            while(i.hasNext()) {

                WidgetEntry widgetEntry = i.next();

                if (cityName.equalsIgnoreCase(widgetEntry.cityName)) {

                    updateWidget(context, widgetEntry.widgetType, widgetEntry.widgetId, loading);

                    ret = true;

                }
            }

            return ret;
        }

        /**
         * Redraws every entry with all three status flags false, so only the loading state
         * changes.
         */
        public static void updateAll(ArrayList<WidgetEntry> widgetEntries, Context context, boolean loading) {
            updateAllFlags(widgetEntries, context, false, false, false, loading);
        }

        /**
         * The three flags are forwarded unchanged. Callers pass the InfoLib URL matches in this
         * order: the upd match as updateRequired, the sub match as cancelled and the cor match as
         * needsTerms. A null list is ignored.
         */
        public static void updateAllFlags(ArrayList<WidgetEntry> widgetEntries, Context context, boolean updateRequired, boolean cancelled, boolean needsTerms, boolean loading) {

            if (widgetEntries != null) {
                Iterator<WidgetEntry> i = widgetEntries.iterator();
                while (i.hasNext()) {

                    WidgetEntry widgetEntry = i.next();

                    updateWidgetById(context, widgetEntry.widgetType, widgetEntry.widgetId, updateRequired, cancelled, needsTerms, loading);
                }

            }
        }


        private static void updateWidget(Context context, int widgetType, int widgetId, boolean loading) {

            updateWidgetById(context, widgetType, widgetId, false, false, false, loading);

        }

        /**
         * Style 2 calls W1, and each following style calls the next class, up to style 10 for W9.
         * A style outside 2 to 10 draws nothing. W5, W8 and W9 use differently named entry points
         * with the same arguments.
         */
        private static void updateWidgetById(Context context, int widgetType, int widgetId,
                                             boolean updateRequired,
                                             boolean cancelled, boolean needsTerms, boolean loading) {

            switch(widgetType) {

                case 2:

                    W1.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;


                case 3:

                    W2.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 4:

                    W3.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 5:

                    W4.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 6:

                    W5.updateWidgetViews(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 7:

                    W6.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 8:

                    W7.renderWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 9:

                    W8.drawWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

                    break;

                case 10:

                    W9.updateWidget(context, widgetId,
                            updateRequired,
                            cancelled,
                            needsTerms, loading);

            }

        }

    }

    /**
     * Handles the update broadcasts themselves: boot and package events, the single-city update
     * and the full update of all saved cities.
     */
    public static class UpdateHandler {

        /**
         * Each flag is set before its worker thread starts and cleared by that worker when it
         * finishes. While a flag is true, the matching entry point ignores new requests.
         */
        static volatile Boolean onceRunning = false;
        static volatile Boolean updateRunning = false;

        /**
         * The action must not be null, because it is compared with equals directly. Boot and
         * package-change broadcasts only restart the service and re-register the alarms, and start
         * no update.
         */
        public static void handleIntent(Intent intent) {

            String action = intent.getAction();

            if (action.equals("android.intent.action.BOOT_COMPLETED") ||
                    action.equals("android.intent.action.PACKAGE_CHANGED")) {
                DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(getAppContext());

                MyAlarmReceiver.setAlarms(getAppContext());

            }

            else {

                boolean startUpdate = true;

                RootActivity context = WeatherApp.getCurrentActivity();

                // With the display off, the daily report check runs first. The update is then
                // skipped entirely when the city set for the notification is not stored.
                if (DeviceUtils.isDisplayOff(getAppContext(), true)) {
                    WeatherNotifier.checkDailyReports(getAppContext());

                    if (CityStore.getCity(AppSettings.getNotificationId(getAppContext()), getAppContext()) == null) {
                        startUpdate = false;
                    }
                }

                if (startUpdate == true) {

                    // The single-city action goes to startUpdateOnce. Any other action starts the
                    // full refresh and also refreshes the notification on the calling thread.
                    if (action.equalsIgnoreCase("dataupdateserviceWNA07action_update_once")) {
                        startUpdateOnce(intent);
                    } else {
                        startUpdateThread();
                        WeatherNotification.refreshNotification(getAppContext());
                    }
                }

            }
        }

        /**
         * Returns true only when tracking is on, the location moved, the nearest search result
         * differs from the stored location city, and that city was stored and an update broadcast
         * was sent. Callers run the daily report check only when this returns false.
         */
        public static boolean onLocationChanged(Location location) {


            Context context = getAppContext();
            if (context == null)
                return false;

            if (location == null)
                return false;

            try {

                // A tracking setting of 0 turns off all location handling here.
                if (AppSettings.getTracking(context) == 0)
                    return false;

                if (CityData.hasLocationChanged(location, context, false)) {

                    ArrayList<CityData> cityData = CitySearch.searchByLocation(context, location, true);

                    if (cityData != null && cityData.size() > 0) {

                        CityData newCityData = cityData.get(0);

                        String cityId = newCityData.getCityId();

                        // Without a stored location city there is nothing to replace, so a new
                        // position is ignored.
                        CityData oldCityData = CityStore.getCity("location", context);
                        if (oldCityData == null)
                            return false;
                        // City identities are compared ignoring case. An equal id only records the
                        // new position, in the else branch below.
                        if (!oldCityData.getCityId().equalsIgnoreCase(cityId)) {

                            // The new city starts with last update key "0", the same key
                            // startUpdateOnce passes to InfoLib.getUpdateUrl.
                            newCityData.setLastUpdateKey("0");

                            CityStore.addCity(newCityData, true, context);

                            // The same location check is called again with true, once the city has
                            // been handled. The same happens in the unchanged-city branch below.
                            CityData.hasLocationChanged(location, context, true);

                            logError(context, "onLocationChanged city change");

                            Log2.log("GEO: onLocationChanged city change");

                            try {

                                if (WeatherApp.getCurrentActivity() != null) {

                                    // The carousel is UI state, so its refresh is posted to the
                                    // activity's main thread. Failures there do not stop the
                                    // broadcast that follows.
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            BarCities.refreshCarousel();
                                        }
                                    };

                                    WeatherApp.getCurrentActivity().runOnUiThread(r);

                                }
                            }
                            catch (Exception ignore) {

                            }

                            // The broadcast carries the new city id and true, and its handling is
                            // left to the receiver of that broadcast.
                            DataUpdateService.sendUpdateBroadcast(context, newCityData.getCityId(), true);

                            return true;

                        }
                        else {

                            CityData.hasLocationChanged(location, context, true);

                        }
                    }

                }

            }
            catch (Exception ignore) {
            }
            catch (OutOfMemoryError ignore) {
            }

            return false;
        }

        /**
         * Refreshes every saved city on a new thread. It returns at once if a run is already in
         * progress.
         */
        public static void startUpdateThread() {

            if (updateRunning == false) {

                updateRunning = true;

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // InfoLib has to be initialised before getUpdateUrl is called in the
                            // loop below. The widget list is read once and reused for the whole
                            // run.
                            WeatherNotification.refreshNotification(getAppContext());

                            InfoLib.init(getAppContext());

                            ArrayList<WidgetUpdater.WidgetEntry> widgetEntries = WidgetUpdater.getWidgetEntries(getAppContext());

                            // When MyFabric reports a required app update, no city is fetched. Widgets are redrawn
                            // with updateRequired set, and the method returns early.
                            if (MyFabric.checkUpdateAndShow(getAppContext()) == true) {

                                WeatherNotification.refreshNotification(getAppContext());

                                // The queue is not cleared on this path, so the UI shows whatever
                                // the previous run left in it.
                                ArrayList<CityUpdate> citiesList = new ArrayList<>(pendingCities);

                                CityLoader.updateUiList(citiesList, false);

                                WidgetUpdater.updateAllFlags(widgetEntries, getAppContext(),
                                        true,
                                        false, false, false);

                                updateRunning = false;

                                WeatherNotifier.checkDailyReports(getAppContext());

                                BarButtonsCitys.setActiveUpdateButton(false);

                                return;
                            }

                            // The queue is cleared here, so cities left over from an earlier run,
                            // such as ones skipped in the fetch loop, are dropped.
                            pendingCities.clear();

                            ArrayList<CityStore.CityEntry> savedCities = CityStore.loadCities(getAppContext());

                            if (savedCities == null || savedCities.size() <= 0) {

                                WeatherNotification.refreshNotification(getAppContext());

                                ArrayList<CityUpdate> citiesList = new ArrayList<>(pendingCities);

                                CityLoader.updateUiList(citiesList, false);

                                WidgetUpdater.updateAll(widgetEntries, getAppContext(), false);

                                updateRunning = false;

                                WeatherNotifier.checkDailyReports(getAppContext());

                                BarButtonsCitys.setActiveUpdateButton(false);

                                return;
                            }

                            boolean locationUpdate = false;

                            Iterator<CityStore.CityEntry> i = savedCities.iterator();

                            while(i.hasNext()) {

                                CityStore.CityEntry cityEntry = i.next();

                                String cityName = cityEntry.getCityId();

                                boolean isLocation = cityEntry.isLocation();

                                // A location entry is always loaded and queued under the key
                                // "location" rather than its stored id. This also tells the end of
                                // the run to check for a city change.
                                if (isLocation) {
                                    cityName = "location";
                                    locationUpdate = true;
                                }

                                CityData cityData = CityStore.loadCity(cityName, getAppContext(), true);

                                if (cityData == null)
                                    continue;

                                String cityDateKey = cityData.getLastUpdateKey();

                                // The URL depends on the city's last update key and on whether
                                // alerts are enabled. A null URL means this city is not fetched,
                                // and its widgets are only redrawn without the loading state.
                                String infoUrl = InfoLib.getUpdateUrl(cityData.getCityId(), cityDateKey, getAppContext(), AppSettings.isAlertsEnabled(getAppContext()));

                                if (infoUrl == null) {

                                    WidgetUpdater.updateByName(widgetEntries, getAppContext(), cityName, false);

                                    continue;

                                }

                                // Each match against the three InfoLib markers is
                                // case-insensitive. At most one of them can be true for a given
                                // URL unless the markers themselves are equal.
                                boolean urlNoUpdateRequired = infoUrl.equalsIgnoreCase(InfoLib.upd());
                                boolean urlNeedSubscription = infoUrl.equalsIgnoreCase(InfoLib.sub());
                                boolean urlNeedCorrection = infoUrl.equalsIgnoreCase(InfoLib.cor());

                                // The first city that hits a marker, or any city while there is
                                // neither Wi-Fi nor mobile data, ends the whole run. No city is
                                // fetched. All widgets are re-read and redrawn with the flags, and
                                // the queue is cleared.
                                if (urlNoUpdateRequired ||
                                        urlNeedCorrection ||
                                        urlNeedSubscription  ||
                                        !DeviceUtils.isOnWifiOrMobile(getAppContext())) {


                                    WidgetUpdater.updateAllFlags(WidgetUpdater.getWidgetEntries(getAppContext()),
                                            getAppContext(),
                                            urlNoUpdateRequired,
                                            urlNeedSubscription,
                                            urlNeedCorrection, false);

                                    WeatherNotification.refreshNotification(getAppContext());

                                    ArrayList<CityUpdate> citiesList = new ArrayList<>(pendingCities);

                                    pendingCities.clear();

                                    CityLoader.updateUiList(citiesList, false);

                                    updateRunning = false;

                                    WeatherNotifier.checkDailyReports(getAppContext());

                                    BarButtonsCitys.setActiveUpdateButton(false);

                                    return;

                                }

                                // A null code cannot reach here, because infoUrl was checked
                                // above. The URL becomes the CityUpdate's updateCode, which
                                // loadCityWithRetry fetches later.
                                CityUpdate cityUpdate = new CityUpdate(cityName, infoUrl);

                                // Widgets for this city switch to the loading state now. A true
                                // result marks the city as needing a refresh even when the app is
                                // in the background.
                                if (WidgetUpdater.updateByName(widgetEntries, getAppContext(),
                                        cityName, true)) {
                                    cityUpdate.needsRefresh = true;
                                }

                                // Marks the city when the notification shows it, so it is fetched
                                // even if no widget uses it.
                                if (WeatherNotification.isCurrentLocation(getAppContext(), cityName) == true) {

                                    cityUpdate.pendingNotify = true;

                                }

                                pendingCities.add(cityUpdate);

                            }


                            // An empty queue means every city either lacked a URL or failed to
                            // load. No progress is shown, and only the location and daily report
                            // checks run.
                            if (pendingCities.size() == 0) {

                                if (locationUpdate) {
                                    // When a location city was present and the position did not
                                    // lead to a city change, the daily reports are checked here.
                                    // After a change, the broadcast from onLocationChanged starts
                                    // a new update instead.
                                    if (onLocationChanged(DataUpdateService.getBestLocation()) == false) {
                                        WeatherNotifier.checkDailyReports(getAppContext());
                                    }
                                }
                                else {
                                    WeatherNotifier.checkDailyReports(getAppContext());

                                }

                                updateRunning = false;

                                BarButtonsCitys.setActiveUpdateButton(false);

                                return;
                            }

                            // Whether another app is on top is read once, before the fetch loop,
                            // so it stays fixed for the whole run.
                            boolean appOnTop = DeviceUtils.isAnotherAppOnTop(getAppContext());

                            ArrayList<CityUpdate> citiesList = new ArrayList<>(pendingCities);

                            CityLoader.updateUiList(citiesList, true);

                            // A second snapshot is taken after the UI call. The loop iterates this
                            // copy while removing fetched cities from the shared queue.
                            citiesList = new ArrayList<>(pendingCities);

                            Iterator<CityUpdate> updateIterator = citiesList.iterator();
                            boolean activated = false;

                            while(updateIterator.hasNext()) {

                                boolean wasLoaded = false;

                                CityUpdate cityUpdate = updateIterator.next();

                                // Cities without widgets or notification are skipped in the background or while another app is on top
                                if (WeatherApp.getCurrentActivity() == null && !cityUpdate.needsRefresh && !cityUpdate.pendingNotify ||
                                        WeatherApp.getCurrentActivity() != null && !cityUpdate.needsRefresh && !cityUpdate.pendingNotify && appOnTop) {
                                    continue;
                                }

                                // The update button turns active only when the first city is
                                // actually fetched, so a run that skips every city never shows it.
                                if (!activated) {

                                    BarButtonsCitys.setActiveUpdateButton(true);

                                    activated = true;
                                }

                                wasLoaded = CityLoader.loadCityWithRetry(getAppContext(), cityUpdate.cityName, cityUpdate.updateCode);

                                // Only fetched cities leave the queue. Skipped cities stay until
                                // the next run clears it.
                                pendingCities.remove(cityUpdate);

                                // One failed city stops the run. The cities after it are not
                                // fetched, and all widgets leave the loading state.
                                if (!wasLoaded) {

                                    CityLoader.updateUiList(citiesList, false);

                                    WidgetUpdater.updateAll(widgetEntries, getAppContext(), false);

                                    WeatherNotifier.checkDailyReports(getAppContext());

                                    updateRunning = false;

                                    BarButtonsCitys.setActiveUpdateButton(false);

                                    return;

                                }
                                else {

                                    // The current city is mapped to "location" when it carries the
                                    // location flag, so it matches the key used in the queue.
                                    CityData cityData = CityStore.getCurrentCity(getAppContext());

                                    String currentCity = cityData.getCityId();

                                    if (CityStore.isLocationFlagged(cityData)) {
                                        currentCity = "location";
                                    }

                                    // Only the city on display gets its screen entry refreshed
                                    // right away. Other cities are picked up by the list refresh
                                    // after the loop.
                                    if (cityUpdate.cityName.equalsIgnoreCase(currentCity) == true) {

                                        CityLoader.updateCityUi(cityUpdate.cityName, false, false);

                                        Log2.log("Action Update city:" + cityUpdate.cityName);

                                    } else {

                                        Log2.log("Update city:" + cityUpdate.cityName);

                                    }

                                    WidgetUpdater.updateByName(widgetEntries, getAppContext(), cityUpdate.cityName, false);

                                }
                            }

                            // Final clean-up after all cities: progress is stopped, all widgets
                            // are redrawn without loading, and the notification is refreshed
                            // before the location or daily report check.
                            BarButtonsCitys.setActiveUpdateButton(false);

                            CityLoader.updateUiList(citiesList, false);

                            WidgetUpdater.updateAll(widgetEntries, getAppContext(), false);

                            WeatherNotification.refreshNotification(getAppContext());

                            if (locationUpdate) {
                                if (onLocationChanged(DataUpdateService.getBestLocation()) == false) {
                                    WeatherNotifier.checkDailyReports(getAppContext());
                                }
                            }
                            else {
                                WeatherNotifier.checkDailyReports(getAppContext());
                            }

                        }
                        catch(Exception ignored) {

                        }
                        catch(OutOfMemoryError ignored) {

                        }

                        // Also reached after a caught exception or OutOfMemoryError, so the button
                        // and the running flag are reset on those paths too.
                        BarButtonsCitys.setActiveUpdateButton(false);

                        updateRunning = false;
                    }

                }).start();

            }

        }

        /**
         * Refreshes one city named by the cityID extra on a new thread. It ignores the request
         * when that extra is missing or a single-city update is already running. A missing network
         * is only logged, and the update still goes ahead.
         */
        static public void startUpdateOnce(Intent intent) {

            final Context context = getAppContext();

            if (DeviceUtils.isNetworkConnected(context) == false) {

                logError(context, "UpdateOnceCity not inet");

            }

            // The presence of a loc extra, whatever its value, means the city is the tracked
            // location. Widgets and stored data then use the key "location", while the screen
            // calls keep using cityId.
            final boolean updatePosition = intent.hasExtra("loc");

            if (intent.hasExtra("cityID") &&
                    onceRunning == false) {

                onceRunning = true;

                final String cityId = intent.getStringExtra("cityID");

                // The city is queued with an empty update code only so the open screens can show
                // it as updating. It is never fetched from this queue, and every ending path of
                // the worker clears the queue.
                pendingCities.add(new CityUpdate(cityId, null));

                // Starts the progress indicators right away on the calling side, before the worker
                // thread runs.
                CityLoader.updateCityUi(cityId, true, true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Context updateContext = getAppContext();

                        String cityName = cityId;

                        if (updatePosition) {
                            cityName = "location";
                        }

                        // Only the widgets showing this city are collected, so only they switch to
                        // loading and back.
                        ArrayList<WidgetUpdater.WidgetEntry> widgetEntries = WidgetUpdater.getWidgetEntriesByName(updateContext, cityName);

                        // When MyFabric reports a required app update, nothing is fetched.
                        // Progress stops, and every widget, not only this city's, is redrawn with
                        // updateRequired set.
                        if (MyFabric.checkUpdateAndShow(updateContext) == true) {

                            pendingCities.clear();

                            CityLoader.updateCityUi(cityId, false, true);

                            widgetEntries = WidgetUpdater.getWidgetEntries(updateContext);

                            WidgetUpdater.updateAllFlags(widgetEntries, updateContext,
                                    true,
                                    false, false, false);

                            onceRunning = false;

                            logError(updateContext, "DataUpdate Service Once city MyFabric exit");

                            return;
                        }

                        WidgetUpdater.updateAll(widgetEntries, updateContext, true);

                        try {


                            InfoLib.init(updateContext);

                            // Key "0" is passed instead of the city's stored last update key.
                            String infoUrl = InfoLib.getUpdateUrl(cityId, "0", updateContext, AppSettings.isAlertsEnabled(updateContext));

                            // A null URL ends the update without a fetch. The city's widgets are
                            // redrawn with every flag false.
                            if (infoUrl == null) {

                                WidgetUpdater.updateAllFlags(widgetEntries, updateContext, false, false, false, false);

                                CityLoader.updateCityUi(cityId, false, true);

                                pendingCities.clear();

                                onceRunning = false;

                                return;
                            }

                            boolean urlNoUpdateRequired = infoUrl.equalsIgnoreCase(InfoLib.upd());
                            boolean urlNeedSubscription = infoUrl.equalsIgnoreCase(InfoLib.sub());
                            boolean urlNeedCorrection = infoUrl.equalsIgnoreCase(InfoLib.cor());

                            // As in the full update, a marker URL redraws all widgets with the
                            // matching flags and skips the fetch.
                            if (infoUrl != null &&
                                    (urlNoUpdateRequired ||
                                    urlNeedSubscription ||
                                    urlNeedCorrection)) {

                                widgetEntries = WidgetUpdater.getWidgetEntries(updateContext);

                                WidgetUpdater.updateAllFlags(widgetEntries, updateContext,
                                        urlNoUpdateRequired,
                                        urlNeedSubscription,
                                        urlNeedCorrection,
                                        false
                                );

                                CityLoader.updateCityUi(cityId, false, true);

                                pendingCities.clear();

                                onceRunning = false;

                                return;
                            }

                            // The result of loadCityWithRetry is not checked. Success and failure
                            // both fall through to the same screen and widget refresh.
                            if (updatePosition) {
                                CityLoader.loadCityWithRetry(updateContext, "location", infoUrl);

                            } else {

                                CityLoader.loadCityWithRetry(updateContext, cityId, infoUrl);
                            }

                            pendingCities.clear();

                            CityLoader.updateCityUi(cityId, false, true);

                            WidgetUpdater.updateAll(widgetEntries, updateContext, false);
                        }
                        catch(Exception e) {
                        }
                        catch(OutOfMemoryError e) {
                        }

                        // The flag is cleared before the final refresh, so a new single-city
                        // request may start while that refresh is still running.
                        onceRunning = false;

                        try {

                            // The final refresh repeats the screen and widget updates and also
                            // refreshes the notification. For a location update this happens only
                            // when onLocationChanged finds no city change, because a change
                            // already sends its own update broadcast.
                            if (!updatePosition) {

                                CityLoader.updateCityUi(cityId, false, true);

                                WidgetUpdater.updateAll(widgetEntries, updateContext, false);

                                WeatherNotification.refreshNotification(updateContext);

                            }
                            else {

                                if (onLocationChanged(DataUpdateService.getBestLocation()) == false) {

                                    CityLoader.updateCityUi(cityId, false, true);

                                    WidgetUpdater.updateAll(widgetEntries, updateContext, false);

                                    WeatherNotification.refreshNotification(updateContext);

                                }

                            }

                        }
                        catch (Exception e) {

                            logError(updateContext, "UpdateOnceCity UpdateOnceCity 2 e:" + e.getMessage());

                        }
                    }

                }).start();

            }

        }

        }

    /**
     * One queued city for an update run.
     */
    public static class CityUpdate {

        public String cityName;
        public String updateCode;
        /**
         * Set when at least one widget shows the city. In the fetch loop it keeps the city from
         * being skipped while the app is in the background or covered.
         */
        public boolean needsRefresh = false;
        /**
         * Set when the notification shows this city, with the same effect on skipping as
         * needsRefresh.
         */
        public boolean pendingNotify = false;

        /**
         * A null updateCode is stored as "". A null cityName throws a NullPointerException from
         * the String copy.
         */
        public CityUpdate(String cityName, String updateCode) {
            this.cityName = new String(cityName);
            if (updateCode == null)
                updateCode = "";
            this.updateCode = new String(updateCode);
        }
    }

    }

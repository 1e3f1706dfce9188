/*
 * Decides on the rating prompt by combining launch counts and timestamps kept in RatePreferences
 * with thresholds set through chained setters. recordLaunch should run on each launch; it also
 * stores the install date on the first one. showIfNeeded reads the static instance, so getInstance
 * must have run first. The dialog is built by RateDialogFactory from the shared RateConfig.
 */
package app.rate;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

/**
 * Decides when to show the rating dialog, based on launch count and elapsed days.
 */
public final class AppRater {
    private final Context appContext;
    private final RateConfig config = new RateConfig();

    /**
     * Created lazily by getInstance; keeps only the application context of the first caller.
     */
    private static AppRater instance;
    /**
     * Defaults: 10 days after install, 10 launches, and 1 day after the remind start.
     */
    private int daysBeforePrompt = 10;
    private int launchesBeforePrompt = 10;
    private int remindDays = 1;
    /**
     * When true, showIfNeeded skips every threshold check.
     */
    private boolean forceShow = false;

    private AppRater(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static AppRater getInstance(Context context) {
        if (instance==null) {
            synchronized (AppRater.class) {
                if (instance == null) {
                    instance = new AppRater(context);
                }
            }
        }
        return instance;
    }

    public static boolean showIfNeeded(Activity activity) {
        // forceShow short-circuits shouldShow, so preferences are not read when forced.
        boolean should = instance.forceShow || instance.shouldShow();
        if (should) {
            instance.showDialog(activity);
        }
        return should;
    }

    private static boolean hasElapsed(long itemTime, int days) {
        long now = (new Date()).getTime();
        // 24L makes the product long, so large day counts do not overflow int; for example 10 days
        // gives 864,000,000 ms.
        long threshold = days * 24L * 60 * 60 * 1000;  // millisec
        // Inclusive: exactly the threshold counts as elapsed, and 0 days passes for any time not
        // in the future.
        return now - itemTime >= threshold;
    }

    public AppRater setLaunchesBeforePrompt(int launchesBeforePrompt) {
        this.launchesBeforePrompt = launchesBeforePrompt;
        return this;
    }

    /**
     * Set the minimum days needed before showing prompt.
     *
     */
    public AppRater setDaysBeforePrompt(int daysUntilPrompt) {
        this.daysBeforePrompt = daysUntilPrompt;
        return this;
    }

    /**
     * Set the minimum days until reminder
     *
     */
    public AppRater setRemindDays(int remindDays) {
        this.remindDays = remindDays;
        return this;
    }

    /**
     * Set dialog to be cancelable or not
     *
     */
    public AppRater setCancelable(boolean cancelable) {
        config.setCancelable(cancelable);
        return this;
    }

    /**
     * Set listener for user actions
     *
     */
    public AppRater setListener(RateListener listener) {
        config.setListener(listener);
        return this;
    }

    public AppRater setShowOnlyOnce(boolean showOnlyOnce) {
        config.setShowOnlyOnce(showOnlyOnce);
        return this;
    }

    /**
     * Set store to redirect user.
     *
     */
    public AppRater setStore(AppStore store) {
        config.setStore(store);
        return this;
    }

    /**
     * Records an app launch and increments the stored launch count.
     */
    public void recordLaunch() {
        if (RatePreferences.isFirstLaunch(appContext)) {
            RatePreferences.storeInstallDate(appContext);
        }
        // Adds one to the stored count on each call.
        int launches = RatePreferences.getLaunchCount(appContext) + 1;
        RatePreferences.setLaunchCount(appContext, launches);
    }

    public void showDialog(Activity activity) {
        // A finishing activity gets no dialog.
        if (!activity.isFinishing()) {
            RateDialogFactory.create(activity, config).show();
        }
    }

    public boolean shouldShow() {
        // All four conditions must hold; evaluation stops at the first false one, so later
        // preferences aren't read.
        boolean result = RatePreferences.isPromptEnabled(appContext)
                && launchesReached()
                && daysReached()
                && remindIntervalReached();
        return result;
    }

    private boolean launchesReached() {
        int launchCount = RatePreferences.getLaunchCount(appContext);
        // With the default of 10, the tenth recorded launch makes this true.
        return launchCount >= launchesBeforePrompt;
    }

    private boolean daysReached() {
        long firstLaunch = RatePreferences.getInstallDate(appContext);
        return hasElapsed(firstLaunch, daysBeforePrompt);
    }

    private boolean remindIntervalReached() {
        // Measured from the stored remind start, separate from the install date used by
        // daysReached.
        long firstLaunch = RatePreferences.getRemindStart(appContext);
        return hasElapsed(firstLaunch, remindDays);
    }

    public AppRater setForceShow(boolean showNow) {
        this.forceShow = showNow;
        return this;
    }
}

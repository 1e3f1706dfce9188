package app.rate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import ada.Addons.RateDialog;
import app.RootActivity;
import app.weather.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppRun;

/** The rate dialog: asked for after five launches and seven days, once; rate, later and never. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    static final long DAY = 24L * 60 * 60 * 1000;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // One rater per process: each test is a new install.
        ReflectionHelpers.setStaticField(AppRater.class, "instance", null);
        context.getSharedPreferences("rate_pref_file", Context.MODE_PRIVATE).edit().clear().commit();
    }

    /** Launches the app's rate entry as often as the app starts, then lets the days pass and asks whether to show. */
    AlertDialog asked(Activity activity, int launches, int days) {
        for (int i = 0; i < launches; i++) RateDialog.showRateDialog(activity);
        daysPass(days);
        int before = ShadowAlertDialog.getShownDialogs().size();
        AppRater.showIfNeeded(activity);
        return ShadowAlertDialog.getShownDialogs().size() > before ? dialog() : null;
    }

    void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.settle(100);
    }

    void installedFrom(String store) {
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), store);
    }

    /** Moves the stored install date and the last "later" back by some days, as if they passed. */
    void daysPass(int days) {
        long install = RatePreferences.getInstallDate(context), remind = RatePreferences.getRemindStart(context);
        context.getSharedPreferences("rate_pref_file", Context.MODE_PRIVATE).edit()
                .putLong("rate_install_date", install - days * DAY).putLong("rate_remind_start", remind == 0 ? 0 : remind - days * DAY).commit();
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void afterFiveLaunchesAndAWeekTheAppAsksOnceAndRateOpensTheStorePage() {
        installedFrom("com.android.vending");
        AppSettings.setLoadingTexture(context, 0);
        ActivityController<RootActivity> app = AppRun.start();
        for (int launch = 2; launch <= 5; launch++) {
            app.pause().stop().destroy();
            app = AppRun.start();
        }
        assertNull("not before a week", dialog());
        daysPass(7);
        app.pause().stop().destroy();
        app = AppRun.start();
        AlertDialog dialog = dialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        Intent store = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(), store.getDataString());
        RateDialog.showRateIfNeeded();
        AppRun.settle(500);
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void launchesDaysLaterNeverAndTheAmazonStore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull("four launches are not enough", asked(activity, 4, 30));
        freshInstall();
        assertNull("nor six days", asked(activity, 5, 6));
        AlertDialog dialog = asked(activity, 0, 1);

        // Later: not again within the week, again after it.
        assertNotNull(dialog);
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertNull(asked(activity, 1, 6));
        dialog = asked(activity, 0, 1);
        assertNotNull(dialog);

        // Never: not even weeks later.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(asked(activity, 3, 30));

        // Installed from the Amazon store, rate opens its page there.
        freshInstall();
        installedFrom("com.amazon.venezia");
        press(asked(activity, 5, 7), DialogInterface.BUTTON_POSITIVE);
        assertEquals("amzn://apps/android?p=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }
}

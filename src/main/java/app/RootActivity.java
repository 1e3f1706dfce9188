/*
 * The app's single activity shell, which forwards each lifecycle event to static helpers for
 * layout, ads, intent extras, permissions and screens. Resume and pause work is skipped while an
 * ad is showing. Context menu events reach the settings screen only while it is current. Activity
 * results are routed by request code.
 */
package app;

import ada.Addons.AddonManager;
import ada.Addons.AdManager;
import ada.Addons.BlurImagePicker;
import ada.Addons.IntentExtraState;
import ada.Addons.PermissionHelper;
import ada.Addons.ShareHelper;
import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import app.Screens.ScreenCities;
import app.Screens.ScreenSettings;

public class RootActivity extends Activity {

    boolean firstFocus = true;

    public int counter = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting setup is wrapped so that a failure here cannot stop the activity from
        // being created.
        try {
            io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
        } catch (Exception e) {
        }

        ActivityLayout.setupActivity(this);

        // Hide the ad container if the layout has one
        try {
            RelativeLayout toolbar = (RelativeLayout) findViewById(ResourceLookup.getIdId(this, "app_root_add"));
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // This makes the first focus gain after each creation pass true to InfoLib.start.
        firstFocus = true;

        AdManager.setupAds(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {

            // Extras are read again on every focus gain, as well as in onPostCreate and
            // onNewIntent.
            IntentExtraState.readIntentExtras(getIntent());

            InfoLib.start(this, firstFocus);

            firstFocus = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // let permission manager see results
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionHelper sees the results first, then AddonManager receives them along with this
        // activity.
        AddonManager.onPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        IntentExtraState.readIntentExtras(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        IntentExtraState.readIntentExtras(getIntent());
    }


    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.refreshShareData(); // back from the share chooser: its wait dialog closes

        // Resume and pause are both skipped while an ad is showing, so the layout and ads are not
        // paused or resumed while the ad is on screen.
        if (!AdManager.adShowing) {
            AdManager.resumeAds(this);

            ActivityLayout.resumeActivity(this);
        }
    }

    @Override
    protected void onPause() {

        // skipped while an ad is showing
        if (!AdManager.adShowing) {
            ActivityLayout.pauseActivity(this);

            AdManager.pauseAds(this);
        }

        // super.onPause runs last, after the app's own pause work.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // App-level teardown runs before the framework's onDestroy.
        ActivityLayout.destroyActivity(this);

        AdManager.destroyAds(this);

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5555 only refreshes the wallpaper label. Every other code is passed both to
        // the cities screen and to the image picker.
        if (requestCode==5555) {
            ScreenSettings.updateWallpaperLabel();
        } else {

            ScreenCities.handleActivityResult(requestCode, resultCode, data);

            BlurImagePicker.onImagePicked(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item is dispatched only while settings is the current screen and its instance
        // exists. The super result is returned in every case.
        if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SETTINGS) {
            ScreenSettings settings = ScreenSettings.get();
            if (settings != null) {
                settings.dispatchMenuItem(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SETTINGS) {
            ScreenSettings settings = ScreenSettings.get();
            if (settings != null) {
                settings.populateContextMenu(menu, v, menuInfo);
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);

        // After the menu closes, the settings sections are updated, under the same screen and null
        // checks.
        if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SETTINGS) {
            ScreenSettings settings = ScreenSettings.get();
            if (settings != null) {
                settings.updateSections();
            }
        }
    }
}

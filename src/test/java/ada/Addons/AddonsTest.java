package ada.Addons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.ScreenState;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.HostRedirect;
import standin.WeatherServer;
import testsupport.AppRun;

/** Add-ons: globe texture download, picked background, sounds, update check, deep links, permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AddonsTest.LegacyStorageRequest.class)
public class AddonsTest {

    /**
     * The system's part for an app with legacy storage (target 25): a download may go to any folder on
     * external storage, named as the platform names it (Robolectric's request takes only the standard
     * folders, as for apps that target 29+, and resolves "/.name" against the file system's root).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject DownloadManager.Request real;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return real;
        }
    }

    @Before
    public void freshProcess() {
        // The statics outlive the previous test's activity, as they would not in a new process.
        ScreenState.currentScreen = ScreenState.previousScreen = NavTypes.Screen.SCREEN_NONE;
        AddonManager.initialized = AddonManager.permissionRequested = AddonManager.downloading = false;
        MyFabric.shown = false;
    }

    /** A later run: stores the cities at these places through the app's own search and update code. */
    static void addCities(String... places) {
        AppRun.startServer();
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.setFirstRun(context, 1);
        for (String place : places) {
            CityData city = CitySearch.searchNearby(place, RequestHeaders.AppType.APP, context, false).get(0);
            CityStore.addCity(city, false, context);
            CitySearch.fetchCityUpdate(city.getCityId(), context, RequestHeaders.AppType.APP, 5000, 5000);
        }
    }

    /** ... and starts the app on home. */
    static RootActivity startWith(String... places) {
        addCities(places);
        RootActivity activity = AppRun.start().get();
        AppRun.settleUntil(() -> ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME, 5000);
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        return activity;
    }

    static final String NEW_YORK = "latitude=40.7128&longitude=-74.0060", LOS_ANGELES = "latitude=34.0522&longitude=-118.2437";

    @Test
    public void textureDownloadIsAskedForQueuedAndFoundForTheRenderers() throws Exception {
        RootActivity activity = AppRun.start().get();
        // The start asks for storage (mode 2, "ask", is the default); a location result does not start the download.
        assertEquals(32165464, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(16248522, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
        AppRun.settle(500);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppRun.tap(activity, "allow");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A detailed globe map for this month is ready to download. Download it now?", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(500);

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        android.database.Cursor row = manager.query(new DownloadManager.Query());
        assertTrue(row.moveToFirst());
        DownloadManager.Request request = downloads.getRequest(row.getLong(row.getColumnIndex(DownloadManager.COLUMN_ID)));
        String file = shadowOf(request).getUri().getLastPathSegment();
        assertTrue(file, file.matches("world_\\d+_4K_HSB\\.pkm"));
        assertNull(AddonManager.findDownloadedTexture(activity));
        // The system's part: the download finishes into the hidden texture folder.
        File done = new File(shadowOf(request).getDestination().getPath());
        done.getParentFile().mkdirs();
        Files.write(done.toPath(), new byte[16]);
        assertEquals(done.getPath(), AddonManager.findDownloadedTexture(activity));
        // Once it is there, a new request (here with the Wi-Fi only choice) queues nothing more.
        AppSettings.setLoadingTexture(activity, 1);
        AddonManager.requestTextureDownload(activity);
        AppRun.settle(500);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void aPickedImageBecomesTheBackground() throws Exception {
        RootActivity activity = startWith(NEW_YORK);
        AppRun.tap(activity, "tab:settings");
        app.Screens.ScreenSettings.get().findViewById(ResourceLookup.getIdId(activity, "item_layer_background")).performClick();
        AppRun.settle(500);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // The gallery answers with a small picture: a white square on black.
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff000000);
        new android.graphics.Canvas(picture).drawRect(8, 8, 24, 24, whitePaint());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppRun.settle(200);
        View container = activity.findViewById(ResourceLookup.getIdId(activity, "container"));
        // The picture is the background (the blur is the platform's RenderScript, which Robolectric passes through).
        Bitmap background = ((BitmapDrawable) container.getBackground()).getBitmap();
        assertEquals(32, background.getWidth());
        assertEquals(0xffffffff, background.getPixel(16, 16));
        assertEquals(0xff000000, background.getPixel(2, 2));

        // A cancelled pick leaves the background and says so.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        assertSame(background, ((BitmapDrawable) container.getBackground()).getBitmap());
    }

    static android.graphics.Paint whitePaint() {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(0xffffffff);
        return paint;
    }

    @Test
    public void clickAndDeleteSoundsPlayFromTheirRawFiles() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RootActivity activity = startWith(NEW_YORK);
        int click = ResourceLookup.getRawId(activity, "sound_click5"), delete = ResourceLookup.getRawId(activity, "sound_delete3");
        for (int id : new int[] {click, delete}) {
            assertTrue(AudioSystem.getAudioInputStream(new java.io.BufferedInputStream(activity.getResources().openRawResource(id))).getFrameLength() > 0);
        }
        players.clear();
        AppRun.tap(activity, "tab:forecast");
        assertEquals(click, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        AddonsTrace.playDeleteSound();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // one sound at a time
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(delete, last.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
        assertEquals(0.2f, last.getLeftVolume(), 0.001f);
    }

    @Test
    public void theUpdateCheckAsksTheServerAndANewerVersionShowsTheStorePrompt() throws Exception {
        RootActivity activity = startWith(NEW_YORK);
        // The store offers this version (4): the app goes on.
        AppSettings.setCodeVersion(activity, 0);
        assertFalse(MyFabric.checkUpdateAndShow(activity));
        assertEquals(4, AppSettings.getCodeVersion(activity));

        // The store offers a newer one: a second stand-in server on a copy of the data that says 5.
        File data = Files.createTempDirectory("data").toFile();
        for (File f : new File("stubs/data").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        Files.write(new File(data, "version.txt").toPath(), "5\n".getBytes());
        WeatherServer newer = new WeatherServer(data);
        String server = HostRedirect.server();
        System.setProperty("weather.server", "127.0.0.1:" + newer.start(0));
        try {
            AppSettings.setCodeVersion(activity, 0);
            assertTrue(MyFabric.checkUpdateAndShow(activity));
        } finally {
            System.setProperty("weather.server", server);
            newer.stop();
        }
        AppRun.settle(500);
        assertEquals(5, AppSettings.getCodeVersion(activity));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Update available", shadowOf(prompt).getTitle().toString());
        // While it shows, every check says so, and the updates stop (DataUpdateReceiver, WeatherNotifier).
        assertTrue(MyFabric.checkUpdateAndShow(activity));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(store), store != null && store.getDataString().contains(activity.getPackageName()));
        assertFalse(MyFabric.shown);
    }

    @Test
    public void widgetExtrasOpenTheScreenAndCityTheyName() {
        addCities(NEW_YORK, LOS_ANGELES);
        // A forecast widget of the second city starts the app.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class).putExtra("key_IntentForecast", 2);
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, intent).setup();
        RootActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        AppRun.settleUntil(() -> ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST, 8000);
        assertEquals(NavTypes.Screen.SCREEN_FORECAST, ScreenState.currentScreen);
        assertEquals(2, AppSettings.getActiveCity(activity));
        assertFalse(IntentExtraState.hasValueFor(IntentExtraState.FORECAST_TYPE));

        // A home widget of the first city brings the app back: the city at once, home at the next screen change.
        controller.pause().stop();
        controller.newIntent(new Intent(activity, RootActivity.class).putExtra("key_IntentHome", 1));
        controller.restart().resume();
        activity.onWindowFocusChanged(true);
        AppRun.settle(1000);
        assertEquals(1, AppSettings.getActiveCity(activity));
        AppRun.tap(activity, "tab:maps");
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        assertEquals(1, AppSettings.getActiveCity(activity));
        assertFalse(IntentExtraState.hasValueFor(IntentExtraState.HOME_TYPE));
    }

    @Test
    public void permissionAnswersGoToTheCallersThatWait() {
        RootActivity activity = AppRun.start().get();
        AppRun.tap(activity, "deny"); // the storage request of the start
        List<String> answers = java.util.Collections.synchronizedList(new ArrayList<>());
        PermissionHelper.requestLocationPermission(() -> answers.add("granted"), () -> answers.add("denied"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(16248522, request.requestCode);
        AppRun.tap(activity, "deny");
        assertEquals(List.of("denied"), answers);

        // Asked again after a denial, it explains first; "Not now" answers at once without asking.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PermissionHelper.requestLocationPermission(() -> answers.add("granted"), () -> answers.add("denied"));
        AlertDialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow access to your location to find the nearest city.", shadowOf(why).getMessage().toString());
        why.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settleUntil(() -> answers.size() == 2, 2000);
        assertEquals(List.of("denied", "denied"), answers);
        PermissionHelper.requestLocationPermission(() -> answers.add("granted"), () -> answers.add("denied"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.tap(activity, "allow");
        assertEquals(List.of("denied", "denied", "granted"), answers);
        assertTrue(PermissionHelper.hasLocationPermission());
        // Once held, the caller goes on at once.
        PermissionHelper.requestLocationPermission(() -> answers.add("granted"), () -> answers.add("denied"));
        AppRun.settleUntil(() -> answers.size() == 4, 2000);
        assertEquals(List.of("denied", "denied", "granted", "granted"), answers);
    }
}

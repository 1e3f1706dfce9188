package app.Screens;

import static org.junit.Assert.*;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.DataUpdate.DataUpdateService;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.ScreenState;
import app.weather.CityData;
import app.weather.CitySearch;
import app.weather.CityStore;
import app.weather.RequestHeaders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.woxthebox.draglistview.DragListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
public class CitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<RootActivity> controller;
    private RootActivity activity;

    /** A later run: after the first one, cities (id, name pairs) were stored, each with its forecast. */
    private void store(String... idNames) {
        AppRun.firstRun("");
        for (int i = 0; i < idNames.length; i += 2) {
            CityData city = new CityData();
            city.setCityId(idNames[i]);
            city.put("name", idNames[i + 1]);
            CityStore.addCity(city, false, context);
            CitySearch.fetchCityUpdate(idNames[i], context, RequestHeaders.AppType.APP, 5000, 5000);
        }
    }

    /** Starts the app and goes to the cities screen (the tab, unless the start opened it). */
    private ScreenCities open() {
        controller = AppRun.start();
        activity = controller.get();
        Robolectric.buildService(DataUpdateService.class).create(); // the system runs the service the app asks for
        if (ScreenCities.get() == null) AppRun.tap(activity, "tab:cities");
        assertNotNull(ScreenCities.get());
        return ScreenCities.get();
    }

    private int id(String name) {
        return ResourceLookup.getIdId(activity, name);
    }

    private void tap(View view) {
        view.performClick();
        AppRun.settle(1500);
    }

    private View row(int position) {
        return ScreenCities.get().citiesList.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, String id) {
        return ((TextView) view.findViewById(id(id))).getText().toString();
    }

    private List<String> rowNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ScreenCities.get().citiesList.getAdapter().getItemCount(); i++) names.add(text(row(i), "all_table_city"));
        return names;
    }

    private void type(String query) {
        ScreenCities.get().searchField.setText(query);
        AppRun.settle(2000);
    }

    private List<String> results() {
        ListView list = (ListView) ScreenCities.get().findViewById(id("searchListView"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), "search_table_item_city"));
        return names;
    }

    private void addResult(int position) {
        ListView list = (ListView) ScreenCities.get().findViewById(id("searchListView"));
        tap(list.getChildAt(position).findViewById(id("search_table_item_button_add")));
        AppRun.settle(2000);
    }

    /** Closes the app and starts it again on the cities screen. */
    private void restart() {
        controller.pause().stop().destroy();
        open();
    }

    /** Long-press selects a row and shows its rename and delete icons. */
    private void select(int position) {
        row(position).performLongClick();
        AppRun.settle(1000);
    }

    /** Drags a row by its handle to another row's place. */
    private void drag(int from, int to) {
        DragListView list = ScreenCities.get().citiesList;
        View handle = row(from).findViewById(id("imageMove"));
        int[] listAt = new int[2], handleAt = new int[2];
        list.getLocationInWindow(listAt);
        handle.getLocationInWindow(handleAt);
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f, y = handleAt[1] - listAt[1] + handle.getHeight() / 2f;
        float dy = row(to).getTop() - row(from).getTop();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            AppRun.settle(100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppRun.settle(1500);
    }

    private String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listShowsStoredCitiesAndTapOpensHome() {
        store("USNY0996", "New York", "GBXX0025", "London");
        open();
        assertEquals(List.of("New York", "London"), rowNames());
        assertTrue(text(row(1), "all_table_temperature").endsWith("\u00B0"));
        assertEquals(View.VISIBLE, row(1).findViewById(id("all_table_temperature")).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(id("all_table_weather_progress_bar")).getVisibility());
        assertTrue(text(ScreenCities.get(), "bgUpdateText1").startsWith("Updated"));
        assertFalse(text(ScreenCities.get(), "bgUpdateText2").isEmpty());

        tap(row(1));
        assertEquals(NavTypes.Screen.SCREEN_HOME, ScreenState.currentScreen);
        assertEquals(2, CityStore.getCurrentCityIndex(context));
        assertEquals("GBXX0025", CityStore.getCurrentCity(context).getCityId());
    }

    @Test
    public void searchAndAdd() {
        store("USNY0996", "New York");
        ScreenCities screen = open();
        tap(activity.findViewById(id("bar_citys_add")));
        assertEquals(NavTypes.Screen.SCREEN_SEARCH, ScreenState.currentScreen);
        assertEquals(View.VISIBLE, screen.findViewById(id("bar_bound_search")).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(id("search_map_bg")).getVisibility());

        type("Ne");
        assertEquals(List.of(), results());
        type("Xyz");
        assertEquals(List.of(), results());
        type("New");
        assertEquals(List.of("New York", "Newark"), results());
        assertEquals(2, screen.remoteSearch.markers.size());
        assertEquals("Newark", screen.remoteSearch.markers.get(1).getTitle());
        assertNull(screen.localSearch);

        // New York is stored already: the add is refused with a message and the search stays.
        addResult(0);
        assertEquals("This city is already in your list.", dialogMessage());
        assertEquals(NavTypes.Screen.SCREEN_SEARCH, ScreenState.currentScreen);

        // The rewarded-ad gate serves no ad, so Newark goes in; its forecast is fetched and the list is back.
        addResult(1);
        AppRun.settle(2000);
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals(View.VISIBLE, screen.citiesList.getVisibility());
        assertEquals(List.of("New York", "Newark"), rowNames());
        assertNotNull(CityStore.getCity("USNY1232", context).getTemperature());
        assertTrue(text(row(1), "all_table_temperature").endsWith("\u00B0"));
    }

    @Test
    public void withoutPlayServicesTheSearchMapIsTheAmazonOne() {
        store("USNY0996", "New York");
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        try {
            ScreenCities screen = open();
            tap(activity.findViewById(id("bar_citys_add")));
            type("Osl");
            assertEquals(List.of("Oslo"), results());
            assertNull(screen.remoteSearch);
            assertEquals("Oslo", screen.localSearch.markers.get(0).getTitle());
        } finally {
            GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void addIsRefusedAtTenCities() {
        store("USNY0996", "New York", "USCA0638", "Los Angeles", "USIL0225", "Chicago", "CAXX0504", "Toronto", "GBXX0025", "London",
                "FRXX0076", "Paris", "DEXX0011", "Berlin", "ESXX0042", "Madrid", "ITXX0067", "Rome", "RUXX0063", "Moscow");
        open();
        tap(activity.findViewById(id("bar_citys_add")));
        assertEquals("You can keep at most 10 cities.", dialogMessage());
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertFalse(ScreenCities.searchMode);
        assertEquals(10, CityStore.loadCities(context).size());
    }

    @Test
    public void locateListsTheNearestCitiesAndAddsOne() {
        store("GBXX0025", "London");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.74);
        here.setLongitude(-74.17);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open();

        tap(activity.findViewById(id("bar_citys_geo")));
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        AppRun.tap(activity, "allow");
        for (int i = 0; i < 10 && results().isEmpty(); i++) AppRun.settle(1000); // the search waits 2 s before it asks

        assertEquals(List.of("Newark", "New York"), results().subList(0, 2));
        ListView list = (ListView) ScreenCities.get().findViewById(id("searchListView"));
        assertFalse(text(list.getChildAt(0), "search_table_item_distance").isEmpty());
        addResult(0);
        assertEquals(NavTypes.Screen.SCREEN_CITIES, ScreenState.currentScreen);
        assertEquals(List.of("London", "Newark"), rowNames());
    }

    @Test
    public void reorderRenameAndDeleteAreKeptAfterRestart() {
        store("USNY0996", "New York", "GBXX0025", "London", "NOXX0029", "Oslo");
        open();
        drag(2, 0);
        assertEquals(List.of("Oslo", "New York", "London"), rowNames());

        select(1);
        tap(row(1).findViewById(id("imageEdit")));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(id("edit_field"));
        name.setText("Big Appl");
        name.setSelection(8);
        // a hardware keyboard's key reaches the field
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_E));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_E));
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Big Apple", text(row(1), "all_table_city"));

        select(2);
        tap(row(2).findViewById(id("imageGarbage")));
        assertEquals(List.of("Oslo", "Big Apple"), rowNames());

        restart();
        assertEquals(List.of("Oslo", "Big Apple"), rowNames());
        select(1);
        tap(row(1).findViewById(id("imageEdit")));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        restart();
        assertEquals(List.of("Oslo", "New York"), rowNames());

        // After a move, a tap still opens the city tapped.
        drag(1, 0);
        tap(row(1));
        assertEquals("NOXX0029", CityStore.getCurrentCity(context).getCityId());
    }

    @Test
    public void aCityAddedAfterADragJoinsTheStoredOrder() {
        store("USIL0225", "Chicago", "GBXX0025", "London", "FRXX0076", "Paris", "DEXX0011", "Berlin");
        open();
        drag(3, 0);
        tap(activity.findViewById(id("bar_citys_add")));
        type("Mad");
        addResult(0);
        List<String> stored = new ArrayList<>();
        for (CityStore.CityEntry city : CityStore.loadCities(context)) stored.add(CityStore.getCity(city.getCityId(), context).getName());
        assertEquals(List.of("Berlin", "Chicago", "London", "Paris", "Madrid"), stored);
        assertEquals(stored, rowNames());
    }

    @Test
    public void aDragAcrossSeveralRowsKeepsTheCurrentCity() {
        store("USIL0225", "Chicago", "GBXX0025", "London", "FRXX0076", "Paris", "DEXX0011", "Berlin");
        open();
        assertEquals("USIL0225", CityStore.getCurrentCity(context).getCityId());
        drag(3, 0);
        assertEquals("USIL0225", CityStore.getCurrentCity(context).getCityId());
        drag(0, 3);
        assertEquals("USIL0225", CityStore.getCurrentCity(context).getCityId());
        assertEquals(List.of("Chicago", "London", "Paris", "Berlin"), rowNames());
    }

    @Test
    public void updateAllShowsEachRowSpinnerUntilItsFetchEnds() throws Exception {
        store("USNY0996", "New York", "GBXX0025", "London");
        open();
        int sent = updateBroadcasts();
        String server = System.getProperty("weather.server");
        try (ServerSocket stalled = new ServerSocket(0)) {
            // The service answers nothing for a while: the first city's fetch waits.
            System.setProperty("weather.server", "127.0.0.1:" + stalled.getLocalPort());
            tap(activity.findViewById(id("bar_citys_update")));
            assertTrue(updateBroadcasts() > sent);
            assertEquals(View.VISIBLE, row(0).findViewById(id("all_table_weather_progress_bar")).getVisibility());
            assertEquals(View.VISIBLE, row(0).findViewById(id("all_table_temperature_progress_bar")).getVisibility());
            System.setProperty("weather.server", server);
        }
        AppRun.settle(4000);
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, row(i).findViewById(id("all_table_weather_progress_bar")).getVisibility());
            assertEquals(1f, row(i).findViewById(id("all_table_temperature")).getAlpha(), 0f);
        }
    }

    private int updateBroadcasts() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("dataupdateserviceWNA07action_update_all".equals(intent.getAction())) n++;
        }
        return n;
    }
}

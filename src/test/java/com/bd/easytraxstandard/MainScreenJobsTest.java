/*
 * End-to-end Robolectric tests of MainActivity. They cover the fleet fetch and its 10-second
 * refresh, the four tabs (home map, vehicle list, notifications, more), the vehicle bottom sheet
 * rows and push notifications, plus the rules for being offline, for an expired session and for
 * the refer popup. setUp starts the servers and settles, and tearDown ends each test through
 * TestSupport.ended. main() signs in with location already granted, so the fleet is fetched and
 * stored before a test acts. Results are read from the MainPrefs stores the app writes, from the
 * intents tap collects, and from the "FN_OBJECT_FETCHED" broadcasts that fetches() records.
 */
package com.bd.easytraxstandard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bd.easytraxstandard.activities.*;
import com.bd.easytraxstandard.asyncktask.FetchNotification;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.custom_ui.CurvedBottomNavigationView;
import com.bd.easytraxstandard.fragments.HomeMapFragment;
import com.bd.easytraxstandard.fragments.NotificationsFragment;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.fragments.VehicleListFragment;
import com.bd.easytraxstandard.fragments.more_fragment.MoreFragment;
import com.bd.easytraxstandard.mvp.expenses.ExpensesActivity;
import com.bd.easytraxstandard.mvp.graphs.GraphsActivity;
import com.bd.easytraxstandard.mvp.info.Info;
import com.bd.easytraxstandard.mvp.referal.ReferalActivity;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.idleFor;
import static com.bd.easytraxstandard.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its four tabs, the vehicle bottom sheet and push notifications against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * The IMEI whose "fn_settings" entry starts with "Truck 01"; the lists show it as "TRUCK 01".
     */
    private static final String TRUCK = "358000000000011";
    private Application app;
    /**
     * Set in tap before the click. Tests compare a started intent's extras with the stored object
     * the click saw, because a later fetch may replace it.
     */
    private String truckAtTap; // Truck 01's stored object at the last tap

    /** No fetch of one test lands in another. */
    @Before
    public void setUp() {
        TestSupport.servers();
        settle();
        app = Application.getApp();
    }

    @After
    public void tearDown() {
        // vehicleListShowsCardsByStateWithSearchAndShortcuts also calls TestSupport.ended
        // mid-test, to check that a gone screen ignores fetches.
        TestSupport.ended();
    }

    // ---- steps ----

    private static Intent login() {
        // Returns the intent that the sign-in starts; tests pass it to
        // buildActivity(MainActivity.class, ...) so the main screen starts as it would after a
        // login.
        return TestSupport.signIn(TestSupport.USER, TestSupport.PASSWORD);
    }

    /** A later start of the main screen: location allowed, the fleet fetched and listed, no fetch in flight. */
    private MainActivity main() {
        // Granting both permissions before the screen is built means it asks for nothing, and the
        // home map works on this first start. newInstallAsksForLocation... shows the ungranted
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        settle();
        return main;
    }

    /**
     * Returns the first attached fragment of that type, or null. select calls getView on the
     * result, so asking for a tab that is not attached throws there.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static View select(MainActivity main, int item, Class<? extends Fragment> type) {
        ((CurvedBottomNavigationView) main.findViewById(R.id.bnv)).setSelectedItemId(item);
        idleFor(1);
        return tab(main, type).getView();
    }

    private static GoogleMap map(FragmentManager host, int mapId) {
        // The one-element array lets the callback store the map from inside a lambda, and await
        // polls until the callback has filled it.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) host.findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        return await(() -> map[0]);
    }

    private static Marker marker(GoogleMap map, String imei) {
        // A snippet's last line is the IMEI. Matching "\n" plus the IMEI requires the whole line
        // to be that IMEI, not just an IMEI that ends with the same digits.
        for (Marker m : map.getMarkers()) if (m.getSnippet().endsWith("\n" + imei)) return m;
        return null;
    }

    /** What the map view draws, as Robolectric's canvas records it (marker bitmaps by resource). */
    private static String drawn(FragmentManager host) {
        // A shadow bitmap records draw calls as text, so callers search the description for
        // "drawable/<name>" to see which marker bitmaps were drawn.
        Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        host.findFragmentById(R.id.map1).getView().draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    private Intent tap(View view) {
        while (shadowOf(app).getNextStartedActivity() != null) ;
        truckAtTap = stored(TRUCK);
        assertTrue(view.performClick());
        return TestSupport.nextStarted();
    }

    private static void pick(String title) {
        // The newest popup window is taken, which is the menu that the last fab click opened.
        // Every item whose title matches is clicked.
        PopupWindow popup = shadowOf(Application.getApp()).getLatestPopupWindow();
        ListView items = listIn(popup.getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title))
                items.performItemClick(null, i, i);
    }

    private static ListView listIn(View view) {
        // Depth-first search that returns the first ListView found, or null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Dialog dialogWith(int viewId) {
        // Scans from the newest dialog back and returns the latest one still showing that contains
        // the view, or null.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
        return null;
    }

    private static View sheet(MainActivity main) {
        // The sheet fragment appears through a fragment transaction, so this polls until it is
        // attached and has a view.
        return await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof VehicleBottomSheetFragment && f.getView() != null) return f.getView();
            return null;
        });
    }

    private static View row(RecyclerView list, int position) {
        // A row gets a view holder only after a layout pass, so each poll first runs 100 ms of the
        // main looper and then asks again.
        list.scrollToPosition(position);
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        });
    }

    private static View card(MainActivity main, int position) {
        // Selects the vehicles tab on every call, so a card can be reached from any tab.
        return row(select(main, R.id.nav_vehicles, VehicleListFragment.class).findViewById(R.id.devices_recycler_view), position);
    }

    /** A swipe to refresh: the spinner shows, then its listener runs (Robolectric draws no frames to end its animation). */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener, so the private field mListener
        // is read by reflection and the listener is called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String stored(String imei) {
        // The JSON object that the app stores for one IMEI in "fn_objects".
        return new MainPrefs(app, "fn_objects").getData(imei);
    }

    /** The newest position row of a stored object. */
    private static JSONArray latest(String object) throws Exception {
        // Judging by what these tests compare against, the fields of a position row are: 2 is
        // latitude, 3 is longitude, 5 is angle, 6 is speed, and 7 is an object of sensor values
        // such as "acc".
        return new JSONObject(object).getJSONArray("d").getJSONArray(0);
    }

    /** What FetchFnObject tells the screens once it has stored the live objects. */
    private void fetched() {
        // sendBroadcastSync delivers to the receivers on this thread before returning, so the
        // screens have reacted by the time it returns.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("FN_OBJECT_FETCHED").putExtra("isSuccess", true));
    }

    private List<Boolean> fetches() {
        List<Boolean> fetched = new ArrayList<>();
        // Registered before a screen is built, this receiver catches the very first fetch. It
        // appends each broadcast's isSuccess flag in order of arrival.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                fetched.add(intent.getBooleanExtra("isSuccess", false));
            }
        }, new IntentFilter("FN_OBJECT_FETCHED"));
        return fetched;
    }

    // ---- jobs ----

    @Test
    public void mainScreenFetchesTheFleetShowsItsFourTabsAndRefreshesEvery10Seconds() throws Exception {
        List<Boolean> fetched = fetches();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, login()).setup();
        MainActivity main = controller.get();
        // The first start broadcasts twice, and both fetches must succeed.
        await(() -> fetched.size() == 2);
        assertEquals(Arrays.asList(true, true), fetched);
        // Both stores list the same four IMEIs under the key "imei".
        for (String prefs : new String[]{"fn_settings", "fn_objects"})
            assertEquals(4, new JSONArray(new MainPrefs(app, prefs).getData("imei")).length());
        assertEquals("Truck 01", new JSONArray(new MainPrefs(app, "fn_settings").getData(TRUCK)).getString(0));

        ViewPager pager = main.findViewById(R.id.viewpager);
        CurvedBottomNavigationView bar = main.findViewById(R.id.bnv);
        Class<?>[] tabs = {HomeMapFragment.class, VehicleListFragment.class, NotificationsFragment.class, MoreFragment.class};
        String[] titles = {"Map", "Vehicles", "Notifications", "More"};
        // Pager pages and bar items are paired by index from 0 to 3.
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
            assertEquals(titles[i], bar.getMenu().getItem(i).getTitle().toString());
        }
        // The bar and the pager stay in step both ways: choosing Notifications on the bar moves
        // the pager to page 2, and moving the pager to page 1 selects Vehicles on the bar.
        select(main, R.id.nav_notifications, NotificationsFragment.class);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.nav_vehicles, bar.getSelectedItemId());

        // Ten more seconds of looper time bring exactly one more fetch. After pause and stop,
        // thirty seconds bring none, so the refresh runs only while the screen is started.
        idleFor(10);
        await(() -> fetched.size() == 3);
        controller.pause().stop();
        idleFor(30);
        settle();
        assertEquals(3, fetched.size());

        // This fleet includes a vehicle near expiry, so an expiry dialog naming Pickup 02 is
        // showing. Its pay button opens AppWebView with a payment URL that carries the platform
        // username, and its "know more" button opens ReferalActivity.
        Dialog expiry = dialogWith(R.id.message_textView);
        assertTrue(text(expiry.getWindow().getDecorView(), R.id.message_textView).startsWith("Your device (Pickup 02) will expire"));
        Intent pay = tap(expiry.findViewById(R.id.pay_imageView));
        assertEquals(AppWebView.class.getName(), pay.getComponent().getClassName());
        assertEquals("https://crm.tracker.example/payment?platformUsername=" + TestSupport.USER, pay.getStringExtra("URL"));
        assertEquals(ReferalActivity.class.getName(), tap(dialogWith(R.id.know_more_btn).findViewById(R.id.know_more_btn)).getComponent().getClassName());
    }

    @Test
    public void newInstallAsksForLocationSoTheHomeMapOpensVehiclesFromTheNextStart() {
        Intent start = login();
        MainActivity first = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // A first start without permissions asks for both fine and coarse location.
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)));
        shadowOf(app).grantPermissions(asked);
        // the first screen's fetches land before the next screen's map exists, not before it is ready
        settle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Once permissions are granted, a later start asks for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());
        GoogleMap map = map(tab(main, HomeMapFragment.class).getChildFragmentManager(), R.id.map1);
        // Clicking Truck 01's marker opens the bottom sheet for that vehicle.
        map.clickMarker(await(() -> marker(map, TRUCK)));
        idleFor(1);
        assertEquals("Truck 01", text(sheet(main), R.id.popup_name_text_view));
    }

    @Test
    public void homeMapShowsAMarkerPerVehicleWithItsStateIconAndItsButtonsActOnTheMap() throws Exception {
        MainActivity main = main();
        View home = tab(main, HomeMapFragment.class).getView();
        FragmentManager maps = tab(main, HomeMapFragment.class).getChildFragmentManager();
        GoogleMap map = map(maps, R.id.map1);
        // Waits for exactly four markers, one per vehicle in the stores.
        List<Marker> markers = await(() -> map.getMarkers().size() == 4 ? map.getMarkers() : null);
        for (Marker marker : markers) {
            String[] snippet = marker.getSnippet().split("\n");
            assertEquals(new JSONArray(new MainPrefs(app, "fn_settings").getData(snippet[5])).getString(0), snippet[4]);
            JSONArray at = latest(stored(snippet[5]));
            assertEquals(new LatLng(at.getDouble(2), at.getDouble(3)), marker.getPosition());
        }
        // Each of the four state colours must appear on at least one drawn marker.
        for (String icon : new String[]{"car_green", "car_orange", "car_red", "car_grey"})
            assertTrue(icon, drawn(maps).contains("drawable/" + icon));

        // Refresh keeps four markers but drops the first old one, so markers are rebuilt and not
        // moved.
        home.findViewById(R.id.fab_refresh).performClick();
        await(() -> map.getMarkers().size() == 4 && !map.getMarkers().contains(markers.get(0)));
        home.findViewById(R.id.fab_maps).performClick();
        pick("Satellite");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        home.findViewById(R.id.fab_traffic_button).performClick();
        assertTrue(map.isTrafficEnabled());
        home.findViewById(R.id.fab_traffic_button).performClick();
        assertFalse(map.isTrafficEnabled());

        Marker truck = marker(map, TRUCK);
        // Clicking a marker centres the camera on it at zoom 14.
        map.clickMarker(truck);
        assertEquals(truck.getPosition(), map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0);
        idleFor(1);
        assertEquals("Truck 01", text(sheet(main), R.id.popup_name_text_view));

        // a map tab shown anew, the first vehicle's stored object lacking its positions: its buttons
        // wait for its map, a fetch that lands before the map is ready leaves the markers to the
        // next, and the bad entry shifts no other vehicle's marker
        MainPrefs objects = new MainPrefs(app, "fn_objects");
        // Removes the "d" position rows from the first vehicle's stored object.
        JSONArray imeis = new JSONArray(objects.getData("imei"));
        JSONObject broken = new JSONObject(stored(imeis.getString(0)));
        broken.remove("d");
        objects.setData(imeis.getString(0), broken.toString());
        HomeMapFragment shown = new HomeMapFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        shown.getView().findViewById(R.id.fab_traffic_button).performClick();
        shown.getView().findViewById(R.id.fab_maps).performClick();
        // The same popup is still the latest, so the map-type button opened nothing while the map
        // was not ready.
        assertEquals(popup, shadowOf(app).getLatestPopupWindow());
        // This fetch arrives before the map is obtained.
        fetched();
        GoogleMap later = map(shown.getChildFragmentManager(), R.id.map1);
        // The traffic click made before the map was ready had no lasting effect.
        assertFalse(later.isTrafficEnabled());
        fetched();
        fetched();
        List<String> placed = new ArrayList<>();
        for (Marker m : later.getMarkers()) {
            // The IMEI is everything after the snippet's last newline.
            String imei = m.getSnippet().substring(m.getSnippet().lastIndexOf('\n') + 1);
            placed.add(imei);
            assertEquals(new LatLng(latest(stored(imei)).getDouble(2), latest(stored(imei)).getDouble(3)), m.getPosition());
        }
        // Vehicles 1 to 3 keep their order and positions, and the first vehicle, now without
        // positions, gets no marker.
        assertEquals(Arrays.asList(imeis.getString(1), imeis.getString(2), imeis.getString(3)), placed);

        // once that tab is gone, fetches move none of its markers
        main.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
        JSONObject moved = new JSONObject(stored(imeis.getString(1)));
        // Moves the second vehicle's newest latitude up by 1 degree in the store; its marker on
        // the removed tab must not follow.
        moved.getJSONArray("d").getJSONArray(0).put(2, moved.getJSONArray("d").getJSONArray(0).getDouble(2) + 1);
        objects.setData(imeis.getString(1), moved.toString());
        LatLng at = marker(later, imeis.getString(1)).getPosition();
        fetched();
        assertEquals(at, marker(later, imeis.getString(1)).getPosition());
    }

    @Test
    public void vehicleListShowsCardsByStateWithSearchAndShortcuts() throws Exception {
        MainActivity main = main();
        RecyclerView list = select(main, R.id.nav_vehicles, VehicleListFragment.class).findViewById(R.id.devices_recycler_view);
        // Cards are ordered by state, not by name, and the list shows names in capitals.
        String[] order = {"TRUCK 01", "CAR 04", "PICKUP 02", "BUS 03"};
        // Four cards plus position 0, which tapping shows opens ReferalActivity.
        assertEquals(5, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) assertEquals(order[i], text(row(list, i + 1), R.id.deviceName_text));
        View truck = row(list, 1);
        assertTrue(text(truck, R.id.expiryDateTextview).startsWith("Expires On : "));
        // The speed shown must equal field 6 of the newest stored row.
        assertEquals(latest(stored(TRUCK)).getString(6), text(truck, R.id.speed_textView));
        assertTrue(text(truck, R.id.idle_text).startsWith("Moving"));
        assertEquals("ACC : On", text(truck, R.id.ignition_textView));
        assertTrue(((ViewGroup) truck.findViewById(R.id.sensors_linearLayout)).getChildCount() > 0);

        SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.app_bar_search).getActionView();
        search.setQuery("pick", false);
        // Each filtered count is 2 because position 0 stays. "013" matches BUS 03 although that
        // name does not contain it, so the search looks beyond the name.
        await(() -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.deviceName_text).equals("PICKUP 02"));
        search.setQuery("013", false);
        await(() -> list.getAdapter().getItemCount() == 2 && text(row(list, 1), R.id.deviceName_text).equals("BUS 03"));
        search.setQuery("", false);
        await(() -> list.getAdapter().getItemCount() == 5);

        RecyclerView.Adapter<?> before = list.getAdapter();
        pullDown((SwipeRefreshLayout) list.getParent());
        // A pull-down must install a new adapter and end the spinner, and the list must still hold
        // all five items.
        await(() -> list.getAdapter() != before && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
        assertEquals(5, list.getAdapter().getItemCount());

        assertEquals(ReferalActivity.class.getName(), tap(row(list, 0)).getComponent().getClassName());
        truck = row(list, 1);
        Intent live = tap(truck.findViewById(R.id.live_tracking_linearLayout));
        // Live tracking sends name, IMEI, latitude (2), longitude (3), speed (6) and angle (5)
        // from the object stored at tap time.
        JSONArray latest = latest(truckAtTap);
        assertEquals(LiveMapActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(Arrays.asList("TRUCK 01", TRUCK, latest.getString(2), latest.getString(3), latest.getString(6), latest.getString(5)),
                Arrays.asList(live.getStringExtra("name"), live.getStringExtra("imei"), live.getStringExtra("lat"),
                        live.getStringExtra("lng"), live.getStringExtra("speed"), live.getStringExtra("angle")));
        Intent playback = tap(truck.findViewById(R.id.playback_linearLayout));
        // Playback sends the same fields as live tracking, without speed.
        latest = latest(truckAtTap);
        assertEquals(HistoryActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(Arrays.asList("TRUCK 01", TRUCK, latest.getString(2), latest.getString(3), latest.getString(5)),
                Arrays.asList(playback.getStringExtra("name"), playback.getStringExtra("imei"), playback.getStringExtra("lat"),
                        playback.getStringExtra("lng"), playback.getStringExtra("angle")));
        Intent info = tap(truck.findViewById(R.id.info_linearLayout));
        assertEquals(Info.class.getName(), info.getComponent().getClassName());
        assertEquals(TRUCK, info.getStringExtra("imei"));
        // Tapping the card body, not one of its shortcuts, opens the bottom sheet.
        truck.performClick();
        assertEquals("TRUCK 01", text(sheet(main), R.id.popup_name_text_view));

        // once the screen is gone, its list no longer redraws on fetches
        RecyclerView.Adapter<?> last = list.getAdapter();
        // Ends the screen mid-test, then sends a fetch; the list's adapter must stay the same.
        TestSupport.ended();
        fetched();
        assertEquals(last, list.getAdapter());
    }

    /** Opens the bottom sheet from the vehicle list card, no fetch in flight, and taps a row; returns what it starts. */
    private Intent sheetRow(MainActivity main, int position, int rowId) {
        settle();
        card(main, position).performClick();
        // The card click is followed by a tap on the chosen sheet row. tap records truckAtTap just
        // before that tap, so the extras match that moment.
        Intent intent = tap(sheet(main).findViewById(rowId));
        idleFor(1);
        return intent;
    }

    @Test
    public void bottomSheetRowsOpenTheirScreensWithTheExtrasTheyRead() throws Exception {
        MainActivity main = main();
        // Sheet rows and the screens they open are paired by index.
        int[] rows = {R.id.ll_dashboard, R.id.ll_live_tracking, R.id.ll_graph, R.id.ll_history, R.id.ll_lock,
                R.id.ll_trip_info, R.id.ll_expenses, R.id.ll_vehicle_info};
        Class<?>[] screens = {Info.class, LiveMapActivity.class, GraphsActivity.class, HistoryActivity.class,
                LockActivity.class, TripInfoActivity.class, ExpensesActivity.class, VehicleActivity.class};
        List<Intent> opened = new ArrayList<>();
        List<String> truck = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            opened.add(sheetRow(main, 1, rows[i]));
            truck.add(truckAtTap);
            assertEquals(screens[i].getName(), opened.get(i).getComponent().getClassName());
            // GraphsActivity at index 2 reads "DEVICE_NAME" and "IMEI"; every other screen reads
            // "name" and "imei".
            String[] keys = i == 2 ? new String[]{"DEVICE_NAME", "IMEI"} : new String[]{"name", "imei"};
            assertEquals("TRUCK 01", opened.get(i).getStringExtra(keys[0]));
            assertEquals(TRUCK, opened.get(i).getStringExtra(keys[1]));
        }
        // Only live tracking (1) and history (3) carry latitude, longitude and angle, and only
        // live tracking carries speed.
        for (int i : new int[]{1, 3}) {
            JSONArray latest = latest(truck.get(i));
            assertEquals(latest.getString(2), opened.get(i).getStringExtra("lat"));
            assertEquals(latest.getString(3), opened.get(i).getStringExtra("lng"));
            assertEquals(latest.getString(5), opened.get(i).getStringExtra("angle"));
        }
        assertEquals(latest(truck.get(1)).getString(6), opened.get(1).getStringExtra("speed"));
        Intent lock = opened.get(4), vehicle = opened.get(7);
        // The lock row sends the lock command, the unlock command and the SIM number that this
        // fleet's data holds for Truck 01.
        assertEquals(Arrays.asList("DYD,000000#", "HFYD,000000#", "+8801700000011"),
                Arrays.asList(lock.getStringExtra("lock_cmd"), lock.getStringExtra("unlock_cmd"), lock.getStringExtra("sim_number")));
        JSONArray settings = new JSONArray(new MainPrefs(app, "fn_settings").getData(TRUCK));
        JSONObject object = new JSONObject(truck.get(7));
        // Vehicle info takes fields 1 to 5 and 9 of the "fn_settings" row, "yes" for gps and
        // connection for Truck 01, and "eh" and "sr" from the stored object.
        assertEquals(Arrays.asList(settings.getString(1), settings.getString(2), settings.getString(3), settings.getString(4),
                        settings.getString(5), "yes", "yes", object.getString("eh"), object.getString("sr"), settings.getString(9)),
                Arrays.asList(vehicle.getStringExtra("expiry"), vehicle.getStringExtra("sim_number"), vehicle.getStringExtra("device"),
                        vehicle.getStringExtra("plate_number"), vehicle.getStringExtra("odometer"), vehicle.getStringExtra("gps"),
                        vehicle.getStringExtra("connection"), vehicle.getStringExtra("eh"), vehicle.getStringExtra("services"),
                        vehicle.getStringExtra("custom_fields")));
    }

    @Test
    public void notificationsTabListsEventsNewestFirstAndARowShowsItOnTheMap() throws Exception {
        MainActivity main = main();
        View tab = select(main, R.id.nav_notifications, NotificationsFragment.class);
        RecyclerView list = tab.findViewById(R.id.notification_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Compares the two time texts as strings, which orders them by time only if they share one
        // fixed-width format.
        assertTrue(text(row(list, 0), R.id.noti_time_textView).compareTo(text(row(list, 1), R.id.noti_time_textView)) >= 0);
        settle();
        SwipeRefreshLayout swipe = tab.findViewById(R.id.notification_swipe_refresh);
        MainPrefs events = new MainPrefs(app, "notification_pref");
        // The server's event ids as first stored; each refresh must bring the same list back.
        String listed = events.getData("event_id");
        for (boolean button : new boolean[]{true, false}) {
            // each fetches the server's list again over an emptied stored one and redraws it
            events.setData("event_id", "[]");
            RecyclerView.Adapter<?> shown = list.getAdapter();
            if (button) tab.findViewById(R.id.notification_refresh).performClick();
            else pullDown(swipe);
            // The spinner must show at once, then stop after the list is fetched again and stored.
            assertTrue(swipe.isRefreshing());
            await(() -> !swipe.isRefreshing());
            assertEquals(listed, events.getData("event_id"));
            assertTrue(list.getAdapter() != shown && list.getAdapter().getItemCount() == new JSONArray(listed).length());
        }

        View first = row(list, 0);
        Intent open = tap(first);
        assertEquals(NotificationMapActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row opens the map for the first stored event id.
        assertEquals(new JSONArray(listed).getString(0), open.getStringExtra("event_id"));
        NotificationMapActivity event = Robolectric.buildActivity(NotificationMapActivity.class, open).setup().get();
        GoogleMap map = map(event.getSupportFragmentManager(), R.id.notification_map);
        Marker marker = await(() -> map.getMarkers().size() == 1 ? map.getMarkers().get(0) : null);
        settle();
        idleFor(1);
        View window = map.getInfoWindowView();
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        // The info window shows the object name in a different case from the row, so it is
        // uppercased before comparing.
        assertEquals(text(first, R.id.noti_name_textView), text(window, R.id.info_object).toUpperCase());
        assertEquals(text(first, R.id.noti_event_textView), text(window, R.id.info_event));
        // Asks the geocoding endpoint directly, with the app's session cookies, for the address of
        // the marker's position and strips the quotes. The info window must show the same text.
        String address = Jsoup.connect("https://gps.example/tools/gc_post.php").cookies(new LoginSettings(app).getCookie_var())
                .data("cmd", "latlng").data("lat", String.valueOf(marker.getPosition().latitude))
                .data("lng", String.valueOf(marker.getPosition().longitude)).post().text().replace("\"", "");
        assertFalse(address.isEmpty());
        assertEquals(address, text(window, R.id.info_add));
    }

    /** The topic operations that the real Firebase Messaging package has queued for its server. */
    private static List<String> topicOperations() throws Exception {
        // Reaches the library's private subscriber task and then its store by reflection. Renaming
        // any of these private members in the library breaks this helper.
        Method getTask = FirebaseMessaging.class.getDeclaredMethod("getTopicsSubscriberTask");
        getTask.setAccessible(true);
        Task<?> task = (Task<?>) getTask.invoke(FirebaseMessaging.getInstance());
        Object subscriber = await(() -> task.isComplete() ? task.getResult() : null);
        Object store = call(subscriber, "getStore");
        List<String> out = new ArrayList<>();
        for (Object op : (List<?>) call(store, "getOperations")) out.add((String) call(op, "serialize"));
        return out;
    }

    private static Object call(Object target, String method) throws Exception {
        // getDeclaredMethod looks only at the object's own class, so the method must be declared
        // there and not inherited.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static void awaitTopicOperation(String op) {
        await(() -> {
            try {
                List<String> ops = topicOperations();
                // Done only when the newest queued operation equals op. A reflection failure
                // becomes an AssertionError, so the test fails instead of polling until the
                // timeout.
                return !ops.isEmpty() && ops.get(ops.size() - 1).equals(op);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private void changePassword(View more, String old, String changed, String toast) {
        // Clearing toasts first makes await read the toast from this change, not one left from an
        // earlier change.
        ShadowToast.reset();
        more.findViewById(R.id.changePasswordTextView).performClick();
        Dialog dialog = dialogWith(R.id.submit_button);
        ((EditText) dialog.findViewById(R.id.old_pswd_edit_text)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_pswd_edit_text)).setText(changed);
        ((EditText) dialog.findViewById(R.id.new_pswd_edit_text2)).setText(changed);
        dialog.findViewById(R.id.submit_button).performClick();
        assertEquals(toast, await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void moreTabNotificationsIconCommandsPasswordLinksAndLogout() throws Exception {
        MainActivity main = main();
        View more = select(main, R.id.nav_more, MoreFragment.class);
        Switch notifications = more.findViewById(R.id.notification_switch);
        // Notifications start on. Each toggle must queue its topic operation and flip the flag
        // stored in SettingsPrefs.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        awaitTopicOperation("U!user_at_fleet.example");
        assertFalse(new SettingsPrefs(app).getISNOTIFICATION());
        notifications.performClick();
        awaitTopicOperation("S!user_at_fleet.example");
        assertTrue(new SettingsPrefs(app).getISNOTIFICATION());

        more.findViewById(R.id.chooseVehicleIconTextView).performClick();
        ListView names = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The icon chooser lists the four vehicle names; picking "Truck 01" opens the icon dialog.
        assertEquals(4, names.getAdapter().getCount());
        for (int i = 0; i < names.getAdapter().getCount(); i++)
            if (names.getAdapter().getItem(i).equals("Truck 01")) shadowOf(names).performItemClick(i);
        dialogWith(R.id.icon_excavatorImageButton).findViewById(R.id.icon_excavatorImageButton).performClick();
        // The icon is stored under the vehicle's name and the dialog closes. After the next
        // refresh, both the map marker and the list row use the green excavator image.
        assertEquals("excavator", new SettingsPrefs(app).getCHOOSE_ICON("Truck 01"));
        assertNull(dialogWith(R.id.icon_excavatorImageButton));
        idleFor(10);
        FragmentManager maps = tab(main, HomeMapFragment.class).getChildFragmentManager();
        await(() -> drawn(maps).contains("drawable/excavator_green"));
        RecyclerView list = tab(main, VehicleListFragment.class).getView().findViewById(R.id.devices_recycler_view);
        await(() -> shadowOf(((ImageView) row(list, 1).findViewById(R.id.vehicle_icon_imageView)).getDrawable())
                .getCreatedFromResId() == R.drawable.excavator_green);

        Intent history = tap(more.findViewById(R.id.commandHisitoryTextView));
        CommandHistory commands = Robolectric.buildActivity(CommandHistory.class, history).setup().get();
        RecyclerView rows = commands.findViewById(R.id.show_command_history_RecyclerView);
        // Fetches the command list newest first straight from the server with the app's cookies.
        // Rows whose command is "tracking_start" are dropped before comparing with the screen;
        // removeAll must remove at least one of them.
        JSONArray held = new JSONObject(Jsoup.connect("https://gps.example/func/fn_cmd.php?cmd=load_cmd_gprs_exec_list&sidx=dt_cmd&sord=desc")
                .cookies(new LoginSettings(app).getCookie_var()).ignoreContentType(true).get().text()).getJSONArray("rows");
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        for (int i = 0; i < held.length(); i++) expected.add(held.getJSONObject(i).getJSONArray("cell").getString(3));
        assertTrue(expected.removeAll(Arrays.asList("tracking_start")));
        await(() -> rows.getAdapter() != null);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) shown.add(text(row(rows, i), R.id.command));
        assertEquals(expected, shown);
        assertTrue(shown.containsAll(Arrays.asList("DYD,000000#", "HFYD,000000#")));

        // the second change needs the first's new password, so the server keeps it; restored come what may
        try {
            changePassword(more, TestSupport.PASSWORD, "fleet2024-changed", "Password changed");
            assertEquals("fleet2024-changed", new LoginSettings(app).getPSWD());
            changePassword(more, TestSupport.PASSWORD, TestSupport.PASSWORD, "Incorrect password");
        } finally {
            // Runs even if the steps above fail, so later tests can still sign in with
            // TestSupport.PASSWORD.
            changePassword(more, "fleet2024-changed", TestSupport.PASSWORD, "Password changed");
        }

        assertEquals("https://www.fleet-tracker.example/terms-conditions/", tap(more.findViewById(R.id.terms_and_conditions)).getDataString());
        Intent privacy = tap(more.findViewById(R.id.privacy_policy));
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.fleet-tracker.example/privacy-policy/", privacy.getDataString());

        assertEquals(TestSupport.USER + " - Logout", text(more, R.id.logoutTextView));
        more.findViewById(R.id.logoutTextView).performClick();
        // The negative button of the logout dialog is the one that logs out: it starts
        // LoginActivity and finishes the main screen.
        Intent login = tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        awaitTopicOperation("U!user_at_fleet.example");
        // Logging out leaves the account unset, the fleet stores empty and the logged-in flag
        // "false".
        assertEquals("not_set", new LoginSettings(app).getEMAIL());
        assertEquals("", new MainPrefs(app, "fn_settings").getData("imei"));
        assertEquals("", new MainPrefs(app, "fn_objects").getData(TRUCK));
        assertEquals("false", new MainPrefs(app, "main_pref").getData("is_logged_in"));
    }

    @Test
    public void pushNotificationShowsItsTitleAndItsTapOpensTheNotificationsTab() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").build());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // A message without a "title" in its data posts no notification.
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage.Builder("000000000000@fcm.googleapis.com").addData("title", "Truck 01: Overspeed").build());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Truck 01: Overspeed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Truck 01: Overspeed", tap.getStringExtra("title"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // An intent carrying a "title" extra opens the main screen on page 2, the Notifications
        // tab.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    // ---- rules and error paths ----

    @Test
    public void offlineTheMainScreenShowsTheConnectivityDialogInsteadOfFetching() {
        List<Boolean> fetched = fetches();
        Intent start = login();
        // A null active network makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Dialog offline = dialogWith(R.id.imageView);
        assertTrue(offline.isShowing());
        offline.findViewById(R.id.imageView).performClick();
        // Clicking the image dismisses the dialog, but the next 10-second tick shows it again. No
        // fetch is broadcast and nothing is stored.
        assertFalse(offline.isShowing());
        idleFor(10);
        assertTrue(offline.isShowing());
        settle();
        assertEquals(0, fetched.size());
        assertEquals("", new MainPrefs(main, "fn_settings").getData("imei"));

        // The event list reports "Not connected" once, on the main thread.
        List<String> errors = new ArrayList<>();
        new FetchNotification(new LoginSettings(app).getCookie_var(), new OnAsyncTaskFinishedListener() {
            public void onSuccess() {}
            public void onSuccess(JSONObject object) {}
            public void onSuccess(String response, String cookie) {}
            public void onError(int errorString) {}
            public void onError(String errorString) {
                // Records the message together with whether it arrived on the main looper, so one
                // string checks both.
                errors.add(errorString + " " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }).execute();
        settle();
        assertEquals(List.of("Not connected true"), errors);

        // the main screen opened again after the first one finished shows the dialog on its own window
        main.finish();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The dialog's context wraps the new activity, so the dialog belongs to the screen that is
        // alive, not to the finished one.
        assertSame(again, ((ContextWrapper) dialogWith(R.id.imageView).getContext()).getBaseContext());
    }

    @Test
    public void anExpiredSessionStoresNothingAndReportsAFailedFetch() {
        List<Boolean> fetched = fetches();
        // An expired session cookie must give one failed fetch, nothing stored, no expiry dialog
        // and a hidden vehicle list.
        new LoginSettings(app).putCookie_var("gs_sid=expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> !fetched.isEmpty());
        settle();
        assertEquals(Arrays.asList(false), fetched);
        assertEquals("", new MainPrefs(main, "fn_objects").getData("imei"));
        assertNull(dialogWith(R.id.message_textView));
        assertEquals(View.GONE, select(main, R.id.nav_vehicles, VehicleListFragment.class).findViewById(R.id.swiperefresh).getVisibility());
    }

    /** Starts the main screen with the refer popup last shown that many days ago as that card; returns the card shown. */
    private int referCardAfter(int days, int card) {
        LoginSettings settings = new LoginSettings(app);
        // The L suffix makes the product a long; 8 days gives 691,200,000 ms before the date is
        // formatted as dd-MM-yyyy.
        settings.setPOPUP_DATE(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L)));
        settings.setPOPUP_IMAGE(card);
        // Clearing dialogs makes dialogWith find only this start's popup. The method returns 0
        // when no popup showed.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog popup = dialogWith(R.id.refer_img);
        return popup == null ? 0 : shadowOf(((ImageView) popup.findViewById(R.id.refer_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void referPopupComesBackAfterAWeekWithTheNextCard() {
        // Three days shows nothing. Eight days shows the next card, and the stored card number
        // advances 1 to 2 and 2 to 3, then wraps from 3 to 1.
        assertEquals(0, referCardAfter(3, 1));
        assertEquals(R.drawable.refer_card_2, referCardAfter(8, 1));
        assertEquals(2, new LoginSettings(app).getPOPUP_IMAGE());
        assertEquals(R.drawable.refer_card_3, referCardAfter(8, 2));
        assertEquals(R.drawable.refer_card_1, referCardAfter(8, 3));
        assertEquals(1, new LoginSettings(app).getPOPUP_IMAGE());
    }

    @Test
    public void vehicleInfoRowCarriesEachVehiclesConnectionState() throws Exception {
        MainActivity main = main();
        // Positions follow the card order from the vehicle list test, so 2 is CAR 04 and 4 is BUS
        // 03.
        Intent noGps = sheetRow(main, 2, R.id.ll_vehicle_info), offline = sheetRow(main, 4, R.id.ll_vehicle_info);
        assertEquals("CAR 04", noGps.getStringExtra("name"));
        assertEquals(Arrays.asList("no", "yes"), Arrays.asList(noGps.getStringExtra("gps"), noGps.getStringExtra("connection")));
        assertEquals("BUS 03", offline.getStringExtra("name"));
        assertEquals(Arrays.asList("no", "no"), Arrays.asList(offline.getStringExtra("gps"), offline.getStringExtra("connection")));

        // and its ignition, with Truck 01's ACC sensor listed before its other sensors
        MainPrefs settings = new MainPrefs(app, "fn_settings");
        JSONArray truck = new JSONArray(settings.getData(TRUCK));
        // Rebuilds field 8 of Truck 01's "fn_settings" row: a first pass copies the sensors of
        // type "acc", a second pass copies the rest, and the result is written back.
        JSONObject sensors = truck.getJSONObject(8), accFirst = new JSONObject();
        JSONArray keys = sensors.names();
        for (boolean acc : new boolean[]{true, false})
            for (int k = 0; k < keys.length(); k++)
                if (sensors.getJSONObject(keys.getString(k)).getString("type").equals("acc") == acc)
                    accFirst.put(keys.getString(k), sensors.get(keys.getString(k)));
        settings.setData(TRUCK, truck.put(8, accFirst).toString());
        Intent vehicle = sheetRow(main, 1, R.id.ll_vehicle_info);
        // The expected ignition comes from the "acc" value in field 7 of the newest stored row:
        // "1" gives "On", anything else "Off".
        String on = latest(truckAtTap).getJSONObject(7).getString("acc");
        assertEquals(Arrays.asList("ACC", on.equals("1") ? "On" : "Off"), Arrays.asList(vehicle.getStringExtra("ignitionText"), vehicle.getStringExtra("ignition")));
    }
}

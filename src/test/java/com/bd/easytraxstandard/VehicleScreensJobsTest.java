/*
 * Runs each vehicle screen as a user would. setUp signs in and stores the fleet's settings and
 * objects, and a bare host activity shows the vehicle bottom sheet. Each test taps a sheet row,
 * opens the activity it started and compares what it shows with the tracking server's own answer,
 * requested over the same session cookie. The server's figures move each minute, so expected
 * values are read just before and after the app's fetch, and assertOneOf or assertEachOneOf
 * accepts whichever the screen matches. settle() waits for the app's AsyncTasks, and ended()
 * destroys the activities built through build().
 */
package com.bd.easytraxstandard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.activities.*;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.mvp.add_expense.AddExpenseActivity;
import com.bd.easytraxstandard.mvp.expenses.ExpensesActivity;
import com.bd.easytraxstandard.mvp.graphs.GraphsActivity;
import com.bd.easytraxstandard.mvp.info.Info;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static com.bd.easytraxstandard.TestSupport.build;
import static com.bd.easytraxstandard.TestSupport.ended;
import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.idleFor;
import static com.bd.easytraxstandard.TestSupport.nextStarted;
import static com.bd.easytraxstandard.TestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle screens, each started from the vehicle bottom sheet, against the stand-in tracking server. */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensJobsTest {
    /**
     * The truck has route data and expenses. The bus returns none for the periods used here, so it
     * exercises the empty states.
     */
    private static final String TRUCK = "358000000000011", BUS = "358000000000013";
    /**
     * Hosts the bottom sheet; the live tracking test swaps in a signed-in MainActivity.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        TestSupport.signedInWithObjects(TestSupport.USER, TestSupport.PASSWORD);
        // A plain AppCompatActivity is enough to carry the sheet's fragment.
        host = build(AppCompatActivity.class, null).setup().get();
    }

    @After
    public void end() {
        ended();
    }

    /** Shows a stored vehicle's bottom sheet as the vehicle list does (with its fix d[fix]) and taps a row. */
    private Intent sheet(int row, String imei, int fix) throws Exception {
        // Fix fields 2 and 3 are latitude and longitude and field 6 is the speed. The sheet takes
        // the vehicle's name from its stored settings.
        JSONArray d = stored(imei).getJSONArray("d").getJSONArray(fix);
        VehicleBottomSheetFragment sheet = new VehicleBottomSheetFragment();
        new Helper().showBottomSheetDialogFragment(new FnSettingsModel(new MainPrefs(host, "fn_settings").getData(imei)).getName(),
                d.getString(2), d.getString(3), imei, d.getString(6), d.getString(5), sheet, host);
        // The fragment's view exists only after the main looper has run the transaction that shows
        // it.
        await(() -> sheet.getView() != null);
        click(sheet.getView(), row);
        // Returns the intent of the screen the tapped row started, for the caller to build.
        return nextStarted();
    }

    private Intent sheet(int row) throws Exception {
        return sheet(row, TRUCK, 0);
    }

    private JSONObject stored(String imei) throws Exception {
        return new JSONObject(new MainPrefs(host, "fn_objects").getData(imei));
    }

    private static <A extends Activity> A open(Class<A> type, Intent intent) {
        // Registered through build so ended() destroys it; setup runs the activity up to resumed.
        return build(type, intent).setup().get();
    }

    /** Runs the block with no network: every https connection the app opens fails. */
    private static void offline(Runnable block) {
        // The real factory is kept and restored in finally, so later tests reach the server again.
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new SSLSocketFactory() {
            // Every createSocket overload ends here, so any https connection using the default
            // factory fails while connecting.
            public Socket createSocket() throws IOException { throw new SocketException("Network is unreachable"); }
            public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { return createSocket(); }
            public Socket createSocket(String host, int port) throws IOException { return createSocket(); }
            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { return createSocket(); }
            public Socket createSocket(InetAddress host, int port) throws IOException { return createSocket(); }
            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { return createSocket(); }
            public String[] getDefaultCipherSuites() { return new String[0]; }
            public String[] getSupportedCipherSuites() { return new String[0]; }
        });
        try {
            block.run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(online);
        }
    }

    /** The stand-in's figures move on each minute: what the app fetched between two readings of them equals one. */
    private static <T> void assertOneOf(T before, T after, T shown) {
        // With before '10 km' and after '11 km', a shown '10 km' passes. Anything else is compared
        // with '11 km', so the failure names the later value.
        assertEquals(shown.equals(before) ? before : after, shown);
    }

    /** As assertOneOf, item by item, for figures the app fetched one by one. */
    private static void assertEachOneOf(List<String> before, List<String> after, List<String> shown) {
        List<String> expected = new ArrayList<>();
        // Follows after's length, so a shown list of another size fails. Each item may match
        // either reading on its own, since the app fetched them at different moments.
        for (int i = 0; i < after.size(); i++) expected.add(i < shown.size() && shown.get(i).equals(before.get(i)) ? before.get(i) : after.get(i));
        assertEquals(expected, shown);
    }

    private static View view(Object root, int id) {
        // Finds the id under an Activity, a Dialog or any View, the three kinds of root the tests
        // pass.
        return root instanceof Activity ? ((Activity) root).findViewById(id) : root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
    }

    private static void click(Object root, int id) {
        view(root, id).performClick();
    }

    private static void select(Object root, int id, int position) {
        ((Spinner) view(root, id)).setSelection(position);
        // idleFor(0) runs the posted selection callback without moving the clock, so no timed
        // refresh starts.
        idleFor(0);
    }

    private static void type(Object root, int id, String text) {
        ((EditText) view(root, id)).setText(text);
    }

    private static String text(Object root, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) view(root, id)).getText().toString());
        // Joined with ' | ', which callers split on to get the single texts back.
        return String.join(" | ", out);
    }

    /** The texts of these views in each item of a list, bound by the list's own adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> items(Object root, int list, int... ids) {
        RecyclerView recycler = (RecyclerView) view(root, list);
        RecyclerView.Adapter adapter = recycler.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so items outside the laid-out
            // area are read too, as the adapter binds them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, ids));
        }
        return out;
    }

    private static View item(Object root, int list, int position, int id) {
        // Unlike items, this takes the holder laid out in the list, so a click reaches the
        // listener the list set up.
        return view(((RecyclerView) view(root, list)).findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** The first view of a type (with this text, if given and shown) under root. */
    private static View find(View root, Class<?> type, String text) {
        // Depth-first, parent before children. With a text given, the view must be shown and match
        // it exactly, and it is cast to TextView.
        if (type.isInstance(root) && (text == null || root.isShown() && ((TextView) root).getText().toString().equals(text))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static GoogleMap map(Consumer<OnMapReadyCallback> fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.accept(m -> map[0] = m);
        // The callback may run on a later looper turn, so await idles until the map has arrived.
        return await(() -> map[0]);
    }

    private static LatLng latLng(JSONArray row, int lat) throws Exception {
        return new LatLng(row.getDouble(lat), row.getDouble(lat + 1));
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String midnight(int offset) {
        return day(offset) + " 00:00:00";
    }

    private static void pick(FragmentActivity activity, String tag, LocalDate date, int hour) {
        idleFor(0);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Calls the picker's listener directly instead of tapping its calendar. Months are passed
        // zero-based, so March is 2.
        if (date != null) ((DatePickerDialog) picker).getOnDateSetListener().onDateSet(null, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        else ((TimePickerDialog) picker).getOnTimeSetListener().onTimeSet(null, hour, 0, 0);
        // Dismissing and idling again lets the next picker the screen opens be found by its tag.
        picker.dismiss();
        idleFor(0);
    }

    private static String post(String path, String... data) throws Exception {
        // Sends the app's stored session cookie, so the server answers for the same signed-in
        // user. maxBodySize(0) lifts jsoup's body size limit.
        return Jsoup.connect("https://gps.example" + path).data(data).ignoreContentType(true).maxBodySize(0)
                .cookies(new LoginSettings(Application.getApp()).getCookie_var()).method(Connection.Method.POST).execute().body();
    }

    /** A report of the truck from the stand-in (fn_reports.gen.php answers in Base64). */
    private static Document report(String type, String items, String dtf, String dtt, String stops) throws Exception {
        // Coordinates are asked for only in the general report, and addresses only in the others.
        String general = String.valueOf(type.equals("general"));
        String body = post("/func/fn_reports.gen.php", "cmd", "report", "type", type, "data_items", items, "dtf", dtf, "dtt", dtt, "imei", TRUCK,
                "stop_duration", stops, "show_coordinates", general, "show_addresses", String.valueOf(!Boolean.parseBoolean(general)));
        // The body is trimmed before decoding because the Base64 decoder rejects surrounding
        // whitespace.
        return Jsoup.parse(new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8));
    }

    /** The rows "Label | value" of the truck's general report, "n/a" left out. */
    private static List<String> general(String items, String dtf, String dtt, String stops) throws Exception {
        List<String> rows = new ArrayList<>();
        // Rows come from the sixth child of body, a table of label and value cells, and the colon
        // is dropped from each label.
        for (Element tr : report("general", items, dtf, dtt, stops).select("body > table:nth-child(6) tr"))
            if (!tr.child(1).text().equals("n/a")) rows.add(tr.child(0).text().replace(":", "") + " | " + tr.child(1).text());
        return rows;
    }

    private static String value(String row) {
        return row.substring(row.indexOf(" | ") + 3);
    }

    private static JSONObject history(String dtf, String dtt, String stops) throws Exception {
        // The route data playback loads, for the same range and minimum stop.
        return new JSONObject(post("/func/fn_history.php", "cmd", "load_route_data", "dtf", dtf, "dtt", dtt, "imei", TRUCK, "min_stop_duration", stops));
    }

    private static List<LatLng> points(JSONObject history) throws Exception {
        List<LatLng> out = new ArrayList<>();
        // Route rows hold latitude at index 1 and longitude at index 2.
        for (int i = 0; i < history.getJSONArray("route").length(); i++) out.add(latLng(history.getJSONArray("route").getJSONArray(i), 1));
        return out;
    }

    /** Searches in playback and returns the stand-in's history (read just before or after) whose route the map shows. */
    private static JSONObject search(HistoryActivity history, GoogleMap map, String stops) throws Exception {
        // The range is read back from the form's two texts, so the server is asked for exactly the
        // period the app will send.
        String[] range = text(history, R.id.date_start_history_text, R.id.date_end_history_text).split(" \\| ");
        JSONObject before = history(range[0], range[1], stops);
        click(history, R.id.submit_history_button);
        // Waits for the search's fetch to finish and its route to be drawn.
        settle();
        return route(before, history(range[0], range[1], stops), map);
    }

    private static JSONObject route(JSONObject before, JSONObject after, GoogleMap map) throws Exception {
        // The first polyline is the drawn route.
        List<LatLng> shown = map.getPolylines().get(0).getPoints();
        assertOneOf(points(before), points(after), shown);
        // Returns the reading whose points the map draws, so later checks use the same data as the
        // screen.
        return shown.equals(points(before)) ? before : after;
    }

    @Test
    public void dashboardShowsTheGeneralReportOfTheChosenPeriod() throws Exception {
        String items = "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,"
                + "fuel_consumption,avg_fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer";
        // midnight(0) to midnight(1) is today, the dashboard's default period.
        List<String> before = general(items, midnight(0), midnight(1), "1");
        Info info = open(Info.class, sheet(R.id.ll_dashboard));
        assertEquals("Today", ((Spinner) view(info, R.id.filter_spinner)).getSelectedItem());
        settle();
        assertOneOf(before, general(items, midnight(0), midnight(1), "1"), items(info, R.id.info_RecyclerView, R.id.nameEditText, R.id.statusTextView));

        before = general(items, midnight(-1), midnight(0), "1");
        // Filter position 2 is yesterday, midnight(-1) to midnight(0).
        select(info, R.id.filter_spinner, 2);
        settle();
        assertOneOf(before, general(items, midnight(-1), midnight(0), "1"), items(info, R.id.info_RecyclerView, R.id.nameEditText, R.id.statusTextView));

        Info bus = open(Info.class, sheet(R.id.ll_dashboard, "358000000000013", 0));
        select(bus, R.id.filter_spinner, 0);
        settle();
        // The bus has no report for filter position 0, so the screen shows its empty text instead
        // of rows.
        assertEquals("No Data Found, Try Changing Filter", text(bus, R.id.textView));
        assertTrue(view(bus, R.id.textView).isShown());
    }

    @Test
    public void liveTrackingFollowsTheVehicleAndActsOnTheMap() throws Exception {
        // A signed-in MainActivity hosts the sheet here, so the stored objects the test reads
        // later are refreshed as the app refreshes them.
        host = TestSupport.loggedIn(TestSupport.USER, TestSupport.PASSWORD);
        // The sheet is opened with fix 4, another stored position, so the marker must move away
        // from it once live data arrives.
        JSONArray then = stored(TRUCK).getJSONArray("d").getJSONArray(4);
        LiveMapActivity live = open(LiveMapActivity.class, sheet(R.id.ll_live_tracking, TRUCK, 4));
        GoogleMap map = map(((SupportMapFragment) live.getSupportFragmentManager().findFragmentById(R.id.map2))::getMapAsync);
        // Five seconds of looper time let the screen's timed update fire, and settle waits for its
        // fetch.
        idleFor(5);
        settle();
        JSONObject now = stored(TRUCK);
        JSONArray fix = now.getJSONArray("d").getJSONArray(0);
        String at = fix.getString(2) + "," + fix.getString(3);
        long eh = now.getLong("eh");
        assertFalse(latLng(then, 2).equals(latLng(fix, 2)));
        assertEquals(latLng(fix, 2), map.getMarkers().get(0).getPosition());
        // The status text gains 'since' before its first number: 'Stopped 5 min' becomes 'Stopped
        // since 5 min'.
        assertEquals(fix.getString(6) + " KM/H | " + now.getString("o") + " | GPS : ON | IGNITION : ON | " + now.getString("ststr").replaceFirst(" (?=\\d)", " since "),
                text(live, R.id.txt_popup_speed, R.id.txt_popup_odometer, R.id.gps_text, R.id.ign_text, R.id.txt_duration));
        // eh is in seconds, so 3725 reads as 01 h 02 m 05 s. Each line must be a shown TextView
        // somewhere under the sensors panel.
        for (String sensor : List.of(String.format("Engine Hours : %02d h %02d m %02d s", eh / 3600, eh % 3600 / 60, eh % 60),
                "Device Time : " + fix.getString(1), "Server Time : " + fix.getString(0), "Door : Closed "))
            assertNotNull(sensor, find(view(live, R.id.sensors_linearLayout), TextView.class, sensor));

        click(live, R.id.ll_address);
        settle();
        // The expected address comes from the server's reverse geocoder for the fresh fix, with
        // its quotes removed.
        String place = post("/tools/gc_post.php", "cmd", "latlng", "lat", fix.getString(2), "lng", fix.getString(3));
        assertEquals(place.replace("\"", ""), text(live, R.id.txt_view_address));
        // Weather is read for fix 4's coordinates, the ones the sheet was opened with.
        String weather = Jsoup.connect("http://api.openweathermap.org/data/2.5/weather?units=metric&lat=" + then.getString(2) + "&lon="
                + then.getString(3)).ignoreContentType(true).execute().body();
        assertEquals(new JSONObject(weather).getJSONObject("main").getString("temp") + "°C", text(live, R.id.weather_textView));
        assertEquals(50, ((BitmapDrawable) ((ImageView) view(live, R.id.weather_icon_imageView)).getDrawable()).getBitmap().getWidth());

        click(live, R.id.fab_direction);
        Intent directions = nextStarted();
        // Directions go to the Maps app, with the fresh fix as destination.
        assertEquals("http://maps.google.com/maps?daddr=" + at + " com.google.android.apps.maps", directions.getDataString() + " " + directions.getPackage());
        click(live, R.id.fab_street);
        assertEquals("google.streetview:cbll=" + at, nextStarted().getDataString());

        click(live, R.id.fab_traffic_button);
        assertTrue(map.isTrafficEnabled());
        click(live, R.id.fab_maps);
        // The map-type menu is a popup window, and item 1 of its ListView selects satellite.
        View types = await(() -> find(shadowOf(Application.getApp()).getLatestPopupWindow().getContentView(), ListView.class, null));
        ((ListView) types).performItemClick(null, 1, 1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        click(live, R.id.fab_switch);
        // The switch dialog lists the user's vehicles. Choosing item 1 starts a new live map for
        // that IMEI and finishes this one.
        ShadowAlertDialog choose = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Pickup 02", choose.getItems()[1].toString());
        choose.clickOnItem(1);
        Intent other = nextStarted();
        assertEquals(LiveMapActivity.class.getName() + " 358000000000012", other.getComponent().getClassName() + " " + other.getStringExtra("imei"));
        assertTrue(live.isFinishing());
    }

    /** A report figure as a number: durations in hours, others without their unit, "" as 0. */
    private static float number(String text) {
        // '1 h 30 min 0 s' gives 1.5 hours and '45 min 0 s' gives 0.75. Any other text, such as
        // '12.5 km', gives its first word, 12.5.
        Matcher m = Pattern.compile("(?:(\\d+) h )?(?:(\\d+) min )?(\\d+) s").matcher(text);
        if (!m.matches()) return text.isEmpty() ? 0 : Float.parseFloat(text.split(" ")[0]);
        return (m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + (m.group(2) == null ? 0 : Integer.parseInt(m.group(2))) / 60f
                + Integer.parseInt(m.group(3)) / 3600f;
    }

    /** The bars "day figure" (each drawn at the figure's number, at x 1, 2, ...) for a day each from..to. */
    private static List<String> bars(BarChart chart, LocalDate from, LocalDate to) throws Exception {
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bars.getEntryCount(); i++) {
            // Each entry carries its source cell, [date, figure], as its data.
            JSONArray cell = (JSONArray) bars.getEntryForIndex(i).getData();
            // Bar i sits at x = i + 1, and its height must equal the figure's number; the cell
            // serves as the failure message.
            assertEquals(cell.toString(), i + 1 + " " + number(cell.getString(1)), Math.round(bars.getEntryForIndex(i).getX()) + " " + bars.getEntryForIndex(i).getY());
            out.add(cell.getString(0) + " " + cell.getString(1));
        }
        // datesUntil excludes its end, so to + 1 counts every day from..to; a whole week gives 7
        // bars.
        assertEquals(from.datesUntil(to.plusDays(1)).count(), out.size());
        assertEquals(from + " " + to, out.get(0).substring(0, 10) + " " + out.get(out.size() - 1).substring(0, 10));
        return out;
    }

    /** The stand-in's figures of an item a day from..to as the graph shows them (none before its data). */
    private static List<String> figures(String item, LocalDate from, LocalDate to) throws Exception {
        List<String> out = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            // Days more than nine days back are not requested and count as an empty figure.
            List<String> day = d.isBefore(LocalDate.now().minusDays(9)) ? List.of() : general(item, d + " 00:00:00", d.plusDays(1) + " 00:00:00", "300");
            out.add(d + " " + (day.isEmpty() ? "" : value(day.get(0))));
        }
        return out;
    }

    @Test
    public void graphsDrawOneBarPerDayOfThePeriodWithTheStandInsValue() throws Exception {
        // Monday of this week: on a Wednesday getValue() is 3, so two days are subtracted.
        LocalDate today = LocalDate.now(), monday = today.minusDays(today.getDayOfWeek().getValue() - 1), month = today.withDayOfMonth(1);
        String km = "route_length";
        List<String> before = figures(km, month, today);
        GraphsActivity graphs = open(GraphsActivity.class, sheet(R.id.ll_graph));
        BarChart chart = graphs.findViewById(R.id.chart);
        settle();
        // The default period runs from the month's first day to today.
        assertEquals("This Month", ((Spinner) view(graphs, R.id.periodSpinner)).getSelectedItem());
        assertEachOneOf(before, figures(km, month, today), bars(chart, month, today));

        // a period picked while a longer one still loads: only its own bars stay
        select(graphs, R.id.periodSpinner, 3);
        select(graphs, R.id.periodSpinner, 0);
        settle();
        bars(chart, monday, today);
        // each type (spinner order) draws its own item's figures
        String[] items = {km, "move_duration", "stop_duration", "stop_count", "top_speed", "avg_speed", "overspeed_count",
                "fuel_consumption", "avg_fuel_consumption", "fuel_cost", "engine_work", "engine_idle"};
        // Runs through the report types from last to first, so the loop ends on position 0,
        // route_length, which the later period checks expect.
        for (int i = ((Spinner) view(graphs, R.id.reportTypeSpinner)).getCount() - 1; i >= 0; i--) {
            before = figures(items[i], monday, today);
            select(graphs, R.id.reportTypeSpinner, i);
            settle();
            assertEachOneOf(before, figures(items[i], monday, today), bars(chart, monday, today));
        }
        before = figures(km, monday.minusDays(7), monday.minusDays(1));
        // Position 1 is last week, the seven days before this Monday.
        select(graphs, R.id.periodSpinner, 1);
        settle();
        List<String> lastWeek = bars(chart, monday.minusDays(7), monday.minusDays(1));
        assertEachOneOf(before, figures(km, monday.minusDays(7), monday.minusDays(1)), lastWeek);
        // x = 7 is the seventh bar, index 6 of the list. The marker shows 'Date : day, Value :
        // figure'.
        chart.highlightValue(7, 0);
        assertEquals("Date : " + lastWeek.get(6).replaceFirst(" ", ", Value : "), text(chart.getMarker(), R.id.tvContent));
        select(graphs, R.id.periodSpinner, 3);
        settle();
        // Position 3 is last month, from its first to its last day.
        bars(chart, month.minusMonths(1), month.minusDays(1));
    }

    @Test
    public void playbackLoadsTheRoutePlaysItAndShowsItsStops() throws Exception {
        HistoryActivity history = open(HistoryActivity.class, sheet(R.id.ll_history));
        // Playback uses a platform MapFragment, found through the activity's own fragment manager.
        GoogleMap map = map(((MapFragment) history.getFragmentManager().findFragmentById(R.id.map3))::getMapAsync);
        View form = view(history, R.id.history_form_linear_layout);
        HistoryActivity bus = open(HistoryActivity.class, sheet(R.id.ll_history, "358000000000013", 0));
        select(bus, R.id.filter_spinner, 0);
        click(bus, R.id.submit_history_button);
        settle();
        // A search that finds nothing leaves the form shown and shows the not-found text.
        assertTrue(view(bus, R.id.history_form_linear_layout).isShown());
        assertNotNull(find(view(bus, R.id.history_coordinator_layout), TextView.class, bus.getString(R.string.data_not_found)));

        // Filter 2 sets yesterday's range, and stop position 3 matches the '5' passed to search
        // below.
        select(history, R.id.filter_spinner, 2);
        select(history, R.id.stop_spinner, 3);
        assertEquals(midnight(-1) + " | " + midnight(0), text(history, R.id.date_start_history_text, R.id.date_end_history_text));
        JSONObject shown = search(history, map, "5");
        JSONArray stops = shown.getJSONArray("stops"), drives = shown.getJSONArray("drives");
        List<LatLng> points = points(shown);
        assertFalse(form.isShown());
        // The first two markers are the route's start and end; the moving marker added by play is
        // the third.
        assertEquals(List.of(points.get(0), points.get(points.size() - 1)), List.of(map.getMarkers().get(0).getPosition(), map.getMarkers().get(1).getPosition()));
        // Expected list rows: the first drive's field 4, then fields 6 and 8 of every stop and
        // fields 4 and 6 of every drive, all sorted. Field 5 of the last drive is appended at the
        // end, and each text starts with a space.
        List<String> time = new ArrayList<>(List.of(" " + drives.getJSONArray(0).getString(4)));
        for (int i = 0; i < stops.length(); i++) time.add(" " + stops.getJSONArray(i).getString(6) + " " + stops.getJSONArray(i).getString(8));
        for (int i = 0; i < drives.length(); i++) time.add(" " + drives.getJSONArray(i).getString(4) + " " + drives.getJSONArray(i).getString(6));
        time.sort(null);
        time.add(" " + drives.getJSONArray(drives.length() - 1).getString(5));
        assertEquals(time, items(history, R.id.history_rv, R.id.history_date));
        assertEquals(shown.getString("route_length") + " km | " + shown.getString("drives_duration") + " | " + shown.getString("top_speed") + " | "
                + shown.getString("avg_speed"), text(history, R.id.history_route_length, R.id.history_moving_duration, R.id.history_top_speed, R.id.history_avg_speed));

        // Play puts the moving marker, index 2, on the route's first point.
        click(history, R.id.fab);
        assertEquals(points.get(0), map.getMarkers().get(2).getPosition());
        idleFor(7);
        LatLng moved = map.getMarkers().get(2).getPosition();
        assertFalse(points.get(0).equals(moved));
        click(history, R.id.pause_fab);
        // While paused, three more seconds leave the marker where it stopped.
        idleFor(3);
        assertEquals(moved, map.getMarkers().get(2).getPosition());
        // resumed and paused again while the camera still moves to the first point: it stays there
        click(history, R.id.pause_fab);
        click(history, R.id.pause_fab);
        idleFor(3);
        assertEquals(points.get(0), map.getMarkers().get(2).getPosition());
        click(history, R.id.stops_fab);
        // The stops button toggles: shown adds one marker per stop to the three route markers, and
        // a second tap removes them.
        assertEquals(3 + stops.length(), map.getMarkers().size());
        click(history, R.id.stops_fab);
        assertEquals(3, map.getMarkers().size());
        click(history, R.id.stops_fab);

        // A new search (the form is hidden once a route is drawn, so its button is pressed directly) plays
        // only the new route, at the next speed steps, and the stops button shows the new stops.
        select(history, R.id.filter_spinner, 0);
        shown = search(history, map, "5");
        points = points(shown);
        click(history, R.id.fab);
        assertEquals(points.get(0), map.getMarkers().get(2).getPosition());
        click(history, R.id.fab);
        // Waits for the whole route at eight or more points a second, plus two seconds; 400 points
        // gives 52 seconds.
        idleFor(points.size() / 8 + 2);
        LatLng end = points.get(points.size() - 1), car = map.getMarkers().get(2).getPosition();
        // The car must end within 0.005 degrees of the route's last point, latitude and longitude
        // differences summed.
        assertTrue(end + " ~ " + car, Math.abs(end.latitude - car.latitude) + Math.abs(end.longitude - car.longitude) < 5e-3);
        click(history, R.id.stops_fab);
        assertEquals(3 + shown.getJSONArray("stops").length(), map.getMarkers().size());

        // After pause and start, pause stops the playback again.
        click(history, R.id.stops_fab);
        click(history, R.id.fab);
        idleFor(6);
        click(history, R.id.pause_fab);
        // Read after the pause, so three more seconds must not move it.
        car = map.getMarkers().get(2).getPosition();
        idleFor(3);
        assertEquals(car, map.getMarkers().get(2).getPosition());
    }

    private static List<String> commands() {
        CommandHistory commands = open(CommandHistory.class, null);
        // Waits for the history fetch. Rows read 'device | command', newest first, as the checks
        // below rely on.
        settle();
        return items(commands, R.id.show_command_history_RecyclerView, R.id.device_name, R.id.command);
    }

    /** Types a password into the confirmation dialog and waits for the command's result. */
    private static void confirm(String password) {
        type(ShadowDialog.getLatestDialog(), R.id.pswd_editText, password);
        // Waits for the command's answer and its result dialog.
        click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
        settle();
    }

    @Test
    public void lockSendsTheCommandsOnlyAfterThePasswordIsTypedAgain() throws Exception {
        Intent intent = sheet(R.id.ll_lock);
        // Counted before any command, so the test can check that exactly two get sent.
        int sent = commands().size();
        LockActivity lock = open(LockActivity.class, intent);
        // A device with a stored SIM shows the supported status followed by that number.
        assertEquals(lock.getString(R.string.device_supported) + "+8801700000011", text(lock, R.id.statusText));

        click(lock, R.id.engine_unlock_btn);
        click(ShadowDialog.getLatestDialog(), R.id.yes_btn);
        // A wrong password marks the field with an error and sends nothing, which the count below
        // confirms.
        confirm("not-my-password");
        assertEquals(lock.getString(R.string.pswd_not_matched), ((EditText) view(ShadowDialog.getLatestDialog(), R.id.pswd_editText)).getError().toString());
        click(ShadowDialog.getLatestDialog(), R.id.cancel_btn);

        click(lock, R.id.engine_lock_btn);
        click(ShadowDialog.getLatestDialog(), R.id.yes_btn);
        confirm(TestSupport.PASSWORD);
        assertEquals("Successfully Executed", text(ShadowDialog.getLatestDialog(), R.id.status_text_view));
        // nanoTime keeps the custom command unique, so its row can be told from earlier runs.
        String custom = "WHERE#" + System.nanoTime();
        type(lock, R.id.custom_command_EditText, custom);
        click(lock, R.id.send_Button);
        confirm(TestSupport.PASSWORD);

        List<String> rows = commands();
        assertEquals(sent + 2, rows.size());
        // Newest first: the custom command, then the lock command sent before it.
        assertEquals(List.of("Truck 01 | " + custom, "Truck 01 | DYD,000000#"), rows.subList(0, 2));

        // A command the server does not take (the session has expired) is reported as unsuccessful.
        new LoginSettings(lock).putCookie_var("gs_sid=expired");
        click(lock, R.id.engine_lock_btn);
        click(ShadowDialog.getLatestDialog(), R.id.yes_btn);
        confirm(TestSupport.PASSWORD);
        assertEquals("Unsuccessful", text(ShadowDialog.getLatestDialog(), R.id.status_text_view));

        // the screen is left before the command's answer: no result dialog on the closed screen
        type(lock, R.id.custom_command_EditText, custom);
        click(lock, R.id.send_Button);
        type(ShadowDialog.getLatestDialog(), R.id.pswd_editText, TestSupport.PASSWORD);
        click(ShadowDialog.getLatestDialog(), R.id.ok_btn);
        lock.finish();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Yesterday's trips in the stand-in's drives and stops report (stops over 30 min): start | from | end | to | length | duration. */
    private static List<String> trips() throws Exception {
        // Rows from index 2 on are data. Each non-stop row is a trip, with its from and to taken
        // from the fifth cell of the rows around it, blank at either end of the table.
        Elements rows = report("drives_stops", "status", midnight(-1), midnight(0), "30").select("table.report tr");
        List<String> out = new ArrayList<>();
        for (int i = 2; i < rows.size(); i++)
            if (!rows.get(i).child(0).text().equals("Stopped"))
                out.add(rows.get(i).child(1).text() + " | " + (i > 2 ? rows.get(i - 1).child(4).text() : "") + " | " + rows.get(i).child(2).text()
                        + " | " + (i + 1 < rows.size() ? rows.get(i + 1).child(4).text() : "") + " | " + rows.get(i).child(4).text()
                        + " | " + rows.get(i).child(3).text());
        return out;
    }

    @Test
    public void tripInfoListsTheTripsAndOpensThePlaybackOfOne() throws Exception {
        TripInfoActivity trips = open(TripInfoActivity.class, sheet(R.id.ll_trip_info));
        select(trips, R.id.filter_spinner, 2);
        assertEquals(day(-1), text(trips, R.id.date_start_history_text));
        // The default stop filter matches the 30 asked of the server in trips().
        assertEquals("> 30 min", ((Spinner) view(trips, R.id.stop_spinner)).getSelectedItem());
        // with no network the search fails and its form comes back for another try
        offline(() -> {
            click(trips, R.id.submit_trip_info_button);
            settle();
        });
        assertTrue(view(trips, R.id.trip_info_form_linear_layout).isShown());
        assertFalse(view(trips, R.id.history_progress_bar).isShown());
        List<String> before = trips();
        click(trips, R.id.submit_trip_info_button);
        settle();
        List<String> shown = items(trips, R.id.trip_info_recycler_view, R.id.trip_start_text_view, R.id.start_addressTextView,
                R.id.trip_end_text_view, R.id.end_addressTextView, R.id.trip_distance_text_view, R.id.duration_textView);
        assertOneOf(before, trips(), shown);
        assertFalse(shown.isEmpty());

        // Tapping the first trip opens playback with 'trip' as from and the trip's start and end
        // as dtf and dtt.
        item(trips, R.id.trip_info_recycler_view, 0, R.id.trip_linear_layout).performClick();
        Intent playback = nextStarted();
        String[] trip = shown.get(0).split(" \\| ");
        assertEquals("trip " + trip[0] + " " + trip[2], playback.getStringExtra("from") + " " + playback.getStringExtra("dtf") + " " + playback.getStringExtra("dtt"));
        // Minimum stop 1, the query the trip's playback is compared against.
        JSONObject route = history(trip[0], trip[2], "1");
        HistoryActivity history = open(HistoryActivity.class, playback);
        GoogleMap map = map(((MapFragment) history.getFragmentManager().findFragmentById(R.id.map3))::getMapAsync);
        // A trip intent loads its route with no search pressed; settle waits for it.
        settle();
        route = route(route, history(trip[0], trip[2], "1"), map);
        assertFalse(view(history, R.id.history_form_linear_layout).isShown());
        assertEquals(route.getString("route_length") + " km", text(history, R.id.history_route_length));
    }

    @Test
    public void expensesAreListedAddedEditedAndDeleted() throws Exception {
        ExpensesActivity truck = build(ExpensesActivity.class, sheet(R.id.ll_expenses)).setup().get();
        settle();
        // Only one known row is checked, since the truck's list may hold other expenses.
        assertTrue(items(truck, R.id.recycler_view, R.id.dateTextView, R.id.nameTextView, R.id.quantityTextView, R.id.costTextView,
                R.id.supplierTextView, R.id.buyerTextView).toString().contains(" | Diesel | 40 | 4360 | Padma Filling Station | Abdul Karim"));

        // Bus 03 has no expenses: the one added and then deleted is its last
        ActivityController<ExpensesActivity> list = build(ExpensesActivity.class, sheet(R.id.ll_expenses, BUS, 0)).setup();
        // Re-reads the adapter on every call, so each check below sees the list as it is then.
        Supplier<List<String>> rows = () -> items(list.get(), R.id.recycler_view, R.id.dateTextView, R.id.nameTextView, R.id.quantityTextView,
                R.id.costTextView, R.id.supplierTextView, R.id.buyerTextView);
        settle();
        assertEquals(Collections.emptyList(), rows.get());
        assertTrue(view(list.get(), R.id.textView).isShown());

        click(list.get(), R.id.addServiceFloatingButton);
        AddExpenseActivity add = open(AddExpenseActivity.class, nextStarted());
        // The new row shows today's date, the typed fields and an empty buyer.
        String name = "Brake pads " + System.nanoTime(), added = day(0) + " | " + name + " | 2 | 3200 | Nabil Auto | ";
        type(add, R.id.add_expense_name_edit_text, name);
        type(add, R.id.add_expense_quantity_edit_text, "2");
        type(add, R.id.add_expense_cost_edit_text, "3200");
        type(add, R.id.add_expense_supplier_edit_text, "Nabil Auto");
        click(add, R.id.add_expense_save_button);
        settle();
        assertTrue(add.isFinishing());
        // The saved expense shows in the list only after a pause and resume.
        list.pause().resume();
        settle();
        assertEquals(Collections.singletonList(added), rows.get());

        // The edit icon opens the same add screen, filled from the chosen expense.
        item(list.get(), R.id.recycler_view, 0, R.id.updateImageView).performClick();
        AddExpenseActivity edit = open(AddExpenseActivity.class, nextStarted());
        settle();
        assertEquals(name, text(edit, R.id.add_expense_name_edit_text));
        type(edit, R.id.add_expense_cost_edit_text, "3350");
        click(edit, R.id.add_expense_save_button);
        settle();
        list.pause().resume();
        settle();
        // Only the cost changes in the edited row.
        assertEquals(Collections.singletonList(added.replace("3200", "3350")), rows.get());

        item(list.get(), R.id.recycler_view, 0, R.id.deleteImageView).performClick();
        settle();
        // Delete updates the list in place; once its last expense is gone, the empty text shows.
        assertEquals(Collections.emptyList(), rows.get());
        assertTrue(view(list.get(), R.id.textView).isShown());
    }

    @Test
    public void vehicleInfoListsTheDeviceAndTheSimOpensTheDialer() throws Exception {
        VehicleActivity vehicle = open(VehicleActivity.class, sheet(R.id.ll_vehicle_info));
        FnSettingsModel settings = new FnSettingsModel(new MainPrefs(host, "fn_settings").getData(TRUCK));
        JSONObject object = stored(TRUCK);
        long eh = object.getLong("eh");
        // The expiry date is shown as 'dd, MMMM, yyyy', and engine hours as the hours, minutes and
        // seconds of eh.
        List<String> expected = new ArrayList<>(List.of("IMEI | " + TRUCK, "Plate Number | " + settings.getPlateNumber(), "Sim Number | +8801700000011",
                "Odometer | " + settings.getOdometer(), "ExpiryDate | " + LocalDate.parse(settings.getObjectExpireDate()).format(DateTimeFormatter.ofPattern("dd, MMMM, yyyy")),
                "Device | Concox GT06N", "Internet | Yes", "GPS | Yes", String.format("Engine Hours | %02d h %02d m %02d s", eh / 3600, eh % 3600 / 60, eh % 60)));
        // One row per entry of sr: its name, then its status.
        for (int i = 0; i < object.getJSONArray("sr").length(); i++)
            expected.add(object.getJSONArray("sr").getJSONObject(i).getString("name") + " | " + object.getJSONArray("sr").getJSONObject(i).getString("status"));
        expected.addAll(List.of("Owner | Rahim Transport", "Capacity | 5 Ton"));
        assertEquals(expected, items(vehicle, R.id.vehicleInfo_RecyclerView, R.id.nameEditText, R.id.statusTextView));

        // Row 2 is the SIM number, and tapping its value opens the dialer.
        item(vehicle, R.id.vehicleInfo_RecyclerView, 2, R.id.statusTextView).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL + " tel:+8801700000011", dial.getAction() + " " + dial.getDataString());

        // a cell that showed an expired service, then the sim, as it scrolls on to another row
        RecyclerView grid = vehicle.findViewById(R.id.vehicleInfo_RecyclerView);
        RecyclerView.Adapter adapter = grid.getAdapter();
        // One holder is bound to several rows to check what a recycled cell keeps. It must not
        // keep the red of an expired service, or any underline or click action from the SIM row
        // bound in between.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, 0);
        TextView status = cell.itemView.findViewById(R.id.statusTextView);
        int plain = status.getCurrentTextColor(), expired = 0;
        while (!expected.get(expired).contains("Expired")) expired++;
        adapter.bindViewHolder(cell, expired);
        assertEquals(Color.RED, status.getCurrentTextColor());
        adapter.bindViewHolder(cell, 2);
        adapter.bindViewHolder(cell, expired + 1);
        assertEquals(expected.get(expired + 1), text(cell.itemView, R.id.nameEditText, R.id.statusTextView));
        assertEquals(plain, status.getCurrentTextColor());
        assertEquals(0, status.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
        status.performClick();
        cell.itemView.findViewById(R.id.nameEditText).performClick();
        // Neither click started anything, since the cell no longer shows the SIM.
        assertNull(shadowOf(Application.getApp()).getNextStartedActivity());
    }

    /** The tiles' figures (today, yesterday, last seven days, since a month ago), then yesterday 06:00 to today 18:00. */
    private static List<String> totals(String item, int count) throws Exception {
        // Pairs of from and to, one per tile in screen order. The last pair is the custom range
        // picked in the mileage test.
        String[] ranges = {midnight(0), midnight(1), midnight(-1), midnight(0), midnight(-6), midnight(1),
                LocalDate.now().minusMonths(1) + " 00:00:00", midnight(1), day(-1) + " 06:00:00", day(0) + " 18:00:00"};
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            List<String> rows = general(item, ranges[2 * i], ranges[2 * i + 1], "300");
            // An empty report reads as 'No Data', as the tiles show it.
            out.add(rows.isEmpty() ? "No Data" : value(rows.get(0)));
        }
        return out;
    }

    @Test
    public void mileageAndEngineHoursRowsOpenTheSummaryWithItsTotals() throws Exception {
        List<String> before = totals("route_length", 5);
        Intent intent = sheet(R.id.ll_km_summary);
        // The mileage row marks its intent 'km_summary', which the shared summary screen reads.
        assertEquals("km_summary", intent.getStringExtra("from"));
        KmSummaryActivity km = open(KmSummaryActivity.class, intent);
        click(km, R.id.date_rangebutton);
        // Picking yesterday to today, then 06:00 to 18:00, sets the custom range of totals' fifth
        // pair.
        pick(km, "start", LocalDate.now().minusDays(1), 0);
        pick(km, "end", LocalDate.now(), 0);
        click(km, R.id.time_rangebutton);
        pick(km, "start_time", null, 6);
        pick(km, "end_time", null, 18);
        // Requests the picked custom range.
        click(km, R.id.custom_km_btn);
        settle();
        assertEquals("Mileage Summary", km.getSupportActionBar().getTitle().toString());
        assertEachOneOf(before, totals("route_length", 5),
                List.of(text(km, R.id.kms_today, R.id.kms_yesterday, R.id.kms_week, R.id.kms_this_month, R.id.custom_km_text_view).split(" \\| ")));

        before = totals("engine_work", 4);
        intent = sheet(R.id.ll_engine_hours);
        // The engine hours row opens the same screen with its own 'from'.
        assertEquals("engine_hours", intent.getStringExtra("from"));
        km = open(KmSummaryActivity.class, intent);
        settle();
        assertEquals("Engine Hours", km.getSupportActionBar().getTitle().toString());
        // Engine hours show four tiles and no custom range.
        assertEachOneOf(before, totals("engine_work", 4), List.of(text(km, R.id.kms_today, R.id.kms_yesterday, R.id.kms_week, R.id.kms_this_month).split(" \\| ")));
    }
}

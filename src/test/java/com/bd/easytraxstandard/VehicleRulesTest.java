/*
 * Checks the rules behind the vehicle screens through Helper, FnSettingsModel and a few screens
 * created just far enough to fill their fields. Clock-dependent cases run inside at(), which
 * shifts the default time zone so the device clock reads a chosen local time. Sensor cases render
 * a fixed sensor configuration into a LinearLayout and read back each row's text.
 */
package com.bd.easytraxstandard;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.activities.*;
import com.bd.easytraxstandard.asyncktask.FetchHistory;
import com.bd.easytraxstandard.callbacks.OnHistoryFetchFinished;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.google.android.gms.maps.model.LatLng;

import org.json.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.*;
import java.util.*;

import static com.bd.easytraxstandard.TestSupport.build;
import static com.bd.easytraxstandard.TestSupport.ended;
import static com.bd.easytraxstandard.TestSupport.await;
import static com.bd.easytraxstandard.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the vehicle screens rest on: date filters, sensor values, durations, stored settings. */
@RunWith(RobolectricTestRunner.class)
public class VehicleRulesTest {
    /**
     * Taken in UTC because at() turns a wanted local time into an offset from the UTC epoch. On
     * the 20th MONTH_END is this month's last day; on the 10th it is the previous month's last
     * day.
     */
    private static final LocalDate TODAY = LocalDate.now(ZoneOffset.UTC);
    /** The last day of the month nearest to today (at most about half a month away), and the day after it. */
    private static final LocalDate MONTH_END = TODAY.getDayOfMonth() > 15 ? TODAY.withDayOfMonth(TODAY.lengthOfMonth()) : TODAY.withDayOfMonth(1).minusDays(1);
    private static final LocalDate NEXT = MONTH_END.plusDays(1);
    private static final Intent TRUCK = new Intent().putExtra("name", "Truck 01").putExtra("imei", "358000000000011");

    /**
     * Runs the block with the default time zone set so that the device's clock now reads this local time;
     * the activities it built are destroyed and their tasks ended before the zone is restored.
     */
    private static void at(LocalDateTime local, Runnable block) {
        TimeZone saved = TimeZone.getDefault();
        // The offset is the wanted time read as UTC minus the real now, so now plus the offset
        // shows that time: with now at 10:00 UTC and 15:30 wanted, the zone is five and a half
        // hours ahead. The int cast holds offsets up to about 24.8 days, which the nearby
        // MONTH_END stays within.
        TimeZone.setDefault(new SimpleTimeZone((int) (local.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis()), "Test"));
        try {
            block.run();
        } finally {
            ended();
            TimeZone.setDefault(saved);
        }
    }

    @After
    public void end() {
        ended();
    }

    private static String range(DatesModel d) {
        // Times are cut to their first five characters, hours and minutes, so the seconds of the
        // real clock stay out of the comparison.
        return d.getStartDate() + " " + d.getStartTime().substring(0, 5) + " - " + d.getEndDate() + " " + d.getEndTime().substring(0, 5);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lastHourAndDayFiltersFollowTheClock() {
        // Filter 0 spans the hour before now: 15:30:20 gives 14:30 to 15:30, and 00:20:20 reaches
        // back into yesterday's 23:20. Filter 1 on the month's last day runs from its midnight to
        // the next one, which falls in the next month.
        at(TODAY.atTime(15, 30, 20), () -> assertEquals(TODAY + " 14:30 - " + TODAY + " 15:30", range(Helper.getFilteredDates(0))));
        at(TODAY.atTime(0, 20, 20), () -> assertEquals(TODAY.minusDays(1) + " 23:20 - " + TODAY + " 00:20", range(Helper.getFilteredDates(0))));
        at(MONTH_END.atTime(9, 0), () -> assertEquals(MONTH_END + " 00:00 - " + NEXT + " 00:00", range(Helper.getFilteredDates(1))));
    }

    @Test
    public void datesOneDayAheadOrBackRollOverTheMonth() {
        at(MONTH_END.atTime(12, 0), () -> {
            assertEquals(NEXT + " " + NEXT, Helper.getGraphFilteredDates(0).getEndDate() + " " + Helper.getGraphFilteredDates(2).getEndDate());
            assertEquals(NEXT.toString(), text(build(TripInfoActivity.class, TRUCK).create().get(), R.id.date_end_history_text));
            assertEquals(MONTH_END + " to " + NEXT, text(build(ReportsActivity.class, null).create().get(), R.id.date_range_text_view));
        });
        at(NEXT.atTime(12, 0), () -> assertEquals(MONTH_END + " to " + NEXT, text(build(KmSummaryActivity.class,
                new Intent(TRUCK).putExtra("from", "km_summary")).create().get(), R.id.date_range_text_view)));
    }

    @Test
    public void playbackListsAWeeksStopsAndDrivesInTimeOrderNoonIncluded() {
        at(TODAY.atTime(18, 0), () -> {
            TestSupport.signIn(TestSupport.USER, TestSupport.PASSWORD);
            List<String> times = new ArrayList<>();
            // Covers the seven days before today's midnight with a minimum stop of 5. It runs on
            // the thread pool so the main looper stays free for await.
            new FetchHistory(TODAY.minusDays(7) + " 00:00:00", TODAY + " 00:00:00", "358000000000011", "5", new OnHistoryFetchFinished() {
                public void onHistoryFetchFinished(JSONArray route, JSONArray stops, LinkedList<LatLng> points, ArrayList<String> history,
                                                   String length, String duration, String top, String avg) {
                    // The last entry is left out of the order check. substring(2) drops the two
                    // leading characters of each other entry, so the rest begins with its date.
                    for (String entry : history.subList(0, history.size() - 1)) times.add(entry.substring(2));
                }

                public void onHistoryNotFetched() {
                    times.add("not fetched");
                }
            }).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            await(() -> !times.isEmpty());
            // Position 11 is where the hour begins in a 'yyyy-MM-dd HH' text, so this finds an
            // entry at 12 o'clock.
            assertTrue(times.stream().anyMatch(t -> t.startsWith("12", 11)));
            List<String> sorted = new ArrayList<>(times);
            // A null comparator sorts in natural order. These date-time texts sort lexically in
            // time order, so equality means the app listed them chronologically.
            sorted.sort(null);
            assertEquals(sorted, times);
        });
    }

    private static List<String> sensors(String params) throws Exception {
        // Six sensors, one per result type. Fuel is calibrated by points given out of order: 620
        // lies between 500 (30 L) and 1000 (60 L), so 30 + 120 × 30 / 500 = 37.20. Battery maps lv
        // 11.2 to 0 % and hv 14.2 to 100 %, so 13.9 gives 90 %. The formula x/4-2*3 turns 40 into
        // 4.0 and 0 into -6.0.
        JSONObject sensors = new JSONObject("{'1':{name:'Fuel Level',param:fuel,result_type:value,units:L,formula:'',dictionary:[],"
                + "calibration:[{x:1000,y:60},{x:0,y:0},{x:500,y:30}]},'2':{name:Battery,param:batt,result_type:percentage,units:'%',hv:14.2,lv:11.2},"
                + "'3':{name:Temperature,param:temp,result_type:value,units:C,formula:'x*0.1',calibration:[],dictionary:[]},"
                + "'4':{name:Door,param:door,result_type:logic,units:'',text_0:Closed,text_1:Open},'5':{name:'GSM Signal',param:gsm,result_type:value,"
                + "units:'',formula:'',calibration:[],dictionary:[{value:3,text:Good},{value:4,text:Excellent}]},"
                + "'6':{name:Weight,param:w,result_type:value,units:kg,formula:'x/4-2*3',calibration:[],dictionary:[]}}");
        JSONArray row = new JSONArray("['','',23.8,90.4,9,0,0]").put(new JSONObject(params));
        LinearLayout panel = new LinearLayout(Application.getApp());
        for (int i = 0; i < sensors.length(); i++) Helper.checkAndSetSensor(i, sensors, row, panel);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) out.add(((TextView) ((LinearLayout) panel.getChildAt(i)).getChildAt(1)).getText().toString());
        return out;
    }

    @Test
    public void sensorValuesFollowTheirSettings() throws Exception {
        assertEquals(List.of("Fuel Level : 37.20 L", "Battery : 90 %", "Temperature : 34.0 C", "Door : Open ", "GSM Signal : Good ", "Weight : 4.0 kg"),
                sensors("{fuel:'620',batt:'13.9',temp:'340',door:'1',gsm:'3',w:'40'}"));
        // Each value here hits an edge. 500 matches a calibration point and shows no decimals,
        // 10.9 is below lv and gives 0 %, and gsm 2 has no dictionary entry, so its raw value
        // shows.
        assertEquals(List.of("Fuel Level : 30 L", "Battery : 0 %", "Temperature : -5.0 C", "Door : Closed ", "GSM Signal : 2 ", "Weight : -6.0 kg"),
                sensors("{fuel:'500',batt:'10.9',temp:'-50',door:'0',gsm:'2',w:'0'}"));
        // a reading beyond the calibration takes its last point
        assertEquals("Fuel Level : 60 L", sensors("{fuel:'1200'}").get(0));
    }

    @Test
    public void durationsParseToHoursAndSecondsToClockText() throws Exception {
        // 1 h 2 min 3 s is 1 + 2/60 + 3/3600 = 1.0341667 hours, 36 s is 0.01 hours, and an empty
        // text gives 0.
        assertEquals(List.of("1.0341667", "0.75", "0.01", "0"), List.of(Helper.parseDuration("1 h 2 min 3 s"),
                Helper.parseDuration("45 min 0 s"), Helper.parseDuration("36 s"), Helper.parseDuration("")));
        // 3725 s is 1 h 2 m 5 s, and 442859 s is 123 h and 59 s, so hours are not wrapped at 24.
        assertEquals("01 h 02 m 05 s | 123 h 00 m 59 s", Helper.getDurationString("3725") + " | " + Helper.getDurationString("442859"));
    }

    @Test
    public void missingSettingsReadAsEmptyAndLeaveTheLockScreenWithoutCommands() throws Exception {
        // No text, malformed text, no values, and JSON nulls with sensors that are no object.
        for (String text : new String[]{null, "not json", "[]", "[0,0,null,0,0,0,null,'',[]]"}) {
            FnSettingsModel model = new FnSettingsModel(text);
            assertEquals(text, "|||0", model.getSimNumber() + "|" + model.getModel() + "|" + model.getVin() + "|" + model.getSensorJsonObject().length());
        }
        assertEquals("ACC", new FnSettingsModel("[0,0,0,0,0,0,0,0,'{\"1\":{\"name\":\"ACC\"}}']").getSensorJsonObject().getJSONObject("1").getString("name"));

        // The sheet of a vehicle without stored settings hands the lock screen no commands, so it offers none.
        TestSupport.servers();
        AppCompatActivity host = build(AppCompatActivity.class, null).setup().get();
        VehicleBottomSheetFragment sheet = new VehicleBottomSheetFragment();
        new Helper().showBottomSheetDialogFragment("Van", "23.8", "90.4", "358000000000099", "0", "0", sheet, host);
        await(() -> sheet.getView() != null);
        sheet.getView().findViewById(R.id.ll_lock).performClick();
        LockActivity lock = build(LockActivity.class, nextStarted()).setup().get();
        assertEquals(lock.getString(R.string.device_not_supported), text(lock, R.id.statusText));
        assertEquals(View.GONE + " " + View.GONE, lock.findViewById(R.id.engine_lock_btn).getVisibility() + " " + lock.findViewById(R.id.engine_unlock_btn).getVisibility());
    }
}

/*
 * Requests a device's route between two times from fn_history and builds what a history view
 * needs: the route and stop arrays, stop positions as LatLng, four summary strings, and a
 * timeline. Each timeline entry is a string starting with a one-digit type and a space. "4" is
 * built from the first drive row, "2" from each stop, "3" from each drive, and a final "5" from
 * the last drive. Fields are written in doInBackground and read in onPostExecute, and
 * onPostExecute decides success from the lengths of jsonArray_valuesDrives and jsonArray_route.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnHistoryFetchFinished;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchHistory extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FetchHistory";

    /**
     * jsonArray_valuesDrives serves as a cursor holding whichever row was read last. After a run
     * it holds the last drive row, the last stop row, or the reset empty array.
     */
    private JSONArray jsonArray_route = new JSONArray(), jsonArray_valuesDrives = new JSONArray(), jsonArray_stops = new JSONArray();
    private LinkedList<LatLng> arrayList_stops = new LinkedList<>();
    private ArrayList<String> arrayList_history = new ArrayList<>();
    private String route_length,duration,top_speed,avg_speed,min_stop_duration;
    private Document document;
    private String dtf,dtt,imei;
    private OnHistoryFetchFinished historyFetchFinished;

    /**
     * dtf, dtt and min_stop_duration are sent to the server unchanged. The sort below expects
     * every timeline timestamp in "yyyy-MM-dd HH:mm:ss" form.
     */
    public FetchHistory(String dtf, String dtt, String imei, String min_stop_duration, OnHistoryFetchFinished fetchFinished) {
        this.dtf = dtf;
        this.dtt = dtt;
        this.imei = imei;
        this.min_stop_duration=min_stop_duration;
        this.historyFetchFinished = fetchFinished;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Emptying both arrays before the request means that a failure before they are assigned
        // leaves them at length 0, so onPostExecute reports not fetched.
        jsonArray_route = new JSONArray();
        jsonArray_valuesDrives = new JSONArray();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Log.i(TAG, "doInBackground: "+dtf+" -- "+dtt);
            // 10485760 is 10 × 1024 × 1024 bytes, and 3600000 ms is one hour. Both limits are
            // raised so that long routes download in full.
            document = Jsoup.connect("https://track.fleet-portal.example/func/fn_history.php")
                    .data("cmd", "load_route_data")
                    .data("dtf", dtf)
                    .data("dtt", dtt)
                    .data("imei", imei)
                    .data("min_stop_duration",min_stop_duration)
                    .maxBodySize(10485760)
                    .timeout(3600000)
                    .ignoreContentType(true)
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .post();
            JSONObject jsonObject = new JSONObject(document.text());
            Log.i(TAG, "doInBackground: "+ jsonObject);

            // These reads run in order. If a key is missing, the outer catch skips the rest, so a
            // failure before "route" or "drives" leaves a reset array empty and the run is
            // reported as not fetched.
            route_length = jsonObject.getString("route_length");
            duration = jsonObject.getString("drives_duration");
            top_speed = jsonObject.getString("top_speed");
            avg_speed = jsonObject.getString("avg_speed");
            jsonArray_route = jsonObject.getJSONArray("route");
            jsonArray_stops = jsonObject.getJSONArray("stops");
            JSONArray jsonArray = jsonObject.getJSONArray("drives");
            arrayList_history = new ArrayList<>();
            arrayList_stops = new LinkedList<>();
            // With at least one drive, the timeline starts with "4 " plus field 4 of the first
            // drive row.
            if (jsonArray.length() != 0) {
                jsonArray_valuesDrives = jsonArray.getJSONArray(0);
                arrayList_history.add("4 " + jsonArray_valuesDrives.getString(4));
            }
            // Fields 2 and 3 of each stop row become the LatLng latitude and longitude, and fields
            // 6 and 8 form the "2" entry. A malformed row is skipped alone by the inner catch.
            for (int q = 0; q < jsonArray_stops.length(); q++) {
                try {
                    jsonArray_valuesDrives = jsonArray_stops.getJSONArray(q);
                    arrayList_stops.add(new LatLng(Double.parseDouble(jsonArray_valuesDrives.getString(2)), Double.parseDouble(jsonArray_valuesDrives.getString(3))));
                    arrayList_history.add("2 " + jsonArray_valuesDrives.getString(6) + " " + jsonArray_valuesDrives.getString(8));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each drive row adds "3 " followed by its fields 4 and 6, so a run with 3 drives and
            // 2 stops yields 1 + 2 + 3 entries before sorting.
            for (int q = 0; q < jsonArray.length(); q++) {
                try {
                    jsonArray_valuesDrives = jsonArray.getJSONArray(q);
                    arrayList_history.add("3 " + jsonArray_valuesDrives.getString(4) + " " + jsonArray_valuesDrives.getString(6));
                } catch (Exception e) {e.printStackTrace();}
            }
            // The server's times are 24-hour (HH). Substring 2..21 is exactly the 19-character
            // timestamp after "N ".
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Entries carry their timestamp right after the two-character type prefix
            Collections.sort(arrayList_history, new Comparator<String>() {
                // substring throws for an entry shorter than 21 characters. That exception is not
                // a ParseException, so it escapes the sort and ends the run through the outer
                // catch.
                public int compare(String first, String second) {
                    try {
                        // Equal times compare as 0, so the stable sort keeps their order ("4" before
                        // its "3").
                        return sdf.parse(first.substring(2, 21)).compareTo(sdf.parse(second.substring(2, 21)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // An entry whose timestamp fails to parse compares equal to everything else.
                    return 0;
                }
            });
            // The "5" entry is appended after sorting so that it always ends the timeline. It
            // takes field 5 of the last drive row.
            if (jsonArray.length() != 0) {
                jsonArray_valuesDrives = jsonArray.getJSONArray(jsonArray.length() - 1);
                arrayList_history.add("5 " + jsonArray_valuesDrives.getString(5));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // With no drives and no stops, jsonArray_valuesDrives stays empty, so the result is
        // onHistoryNotFetched even when the route has points. With stops but no drives, it holds
        // the last stop row and the result is success.
        if (jsonArray_valuesDrives.length() > 0 && jsonArray_route.length() > 0) {
            historyFetchFinished.onHistoryFetchFinished(jsonArray_route, jsonArray_stops, arrayList_stops, arrayList_history,route_length,duration,top_speed,avg_speed);
        } else {
            historyFetchFinished.onHistoryNotFetched();
        }
    }
}

/*
 * Builds a 30-day daily distance series for one device by requesting a route-length report for
 * each day, decoding each Base64 reply, and reading the total from a fixed table cell. Each parsed
 * day is appended to a shared JSON array, and the array so far is passed to showData after every
 * day, from the background thread. After the loop, onPostExecute passes the finished array to
 * finalData on the main thread. Days whose request or decode fails are skipped, so the array can
 * hold fewer than 30 entries.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataGenerated;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MilageGraphGenerator extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "MilageGraphGenerator";
    private final String imei;
    private final OnDataGenerated onDataGenerated;

    public MilageGraphGenerator(String imei, OnDataGenerated onDataGenerated) {
        this.imei = imei;
        this.onDataGenerated = onDataGenerated;
    }

    /**
     * Created with the task object; its cookies are read for every request in the loop.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    /**
     * Collects one object per day across all iterations; both callbacks receive it.
     */
    private JSONArray jsonArray = new JSONArray();

    @Override
    protected Boolean doInBackground(Void... voids) {


        // One report per day over the last 30 days
        for (int i = 0; i < 30; i++) {

            // The offsets passed are -31 and -30 for i = 0 and -2 and -1 for i = 29, so each
            // window is one day and the last one ends at offset -1.
            String dtf = Helper.addDays(Calendar.getInstance().getTime(), -(30-i+1));
            String dtt = Helper.addDays(Calendar.getInstance().getTime(), -(30-i));
            try {
                Log.i(TAG, "doInBackground: " + dtf + " -- " + dtt);
                Document document = Jsoup
                        .connect("https://gps.example/func/fn_reports.gen.php")
                        .data("cmd", "report")
                        .data("data_items", "route_length")
                        .data("dtf", dtf + " 00:00:00")
                        .data("dtt", dtt + " 00:00:00")
                        .data("format", "html")
                        .data("imei", imei)
                        .data("name", "")
                        .data("sensor_names", "")
                        .data("show_addresses", "false")
                        .data("show_coordinates", "true")
                        .data("speed_limit", "")
                        .data("stop_duration", "300")
                        .data("type", "general")
                        .data("zone_ids", "")
                        .data("zones_addresses", "false")
                        .data("other", "{\"low_score\":\"\",\"high_score\":\"\"}")
                        .ignoreContentType(true)
                        .cookies(loginSettings.getCookie_var())
                        .maxBodySize(0)
                        .timeout(600000)
                        .post();

                // The report comes back Base64-encoded HTML
                String html = new String(Base64.decode(document.text(), Base64.DEFAULT), StandardCharsets.UTF_8);
                Elements table = Jsoup.parse(html).select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)");


                // Strips the " km" unit, so "12.5 km" becomes "12.5"; the value stays a string,
                // and an empty selection gives "".
                String total_km = table.text().replace(" km", "");

                try {
                    JSONObject jsonObject = new JSONObject();
                    // DAY is the loop index, with 0 for the oldest window, not a calendar date.
                    jsonObject.put("DAY", i);
                    jsonObject.put("TOTAL_KM", total_km);

                    jsonArray.put(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs on the background thread, not the main thread, each time with the growing
                // array.
                onDataGenerated.showData(jsonArray);

                Log.i(TAG, "doInBackground: " + i + " --- " + total_km + " km");

            } catch (IOException | IllegalArgumentException e) {
                // A failed request or a reply that is not Base64 (an error page) skips the day.
                e.printStackTrace();
            }


        }


        // Returns null rather than a Boolean; onPostExecute ignores result, so finalData runs in
        // every case.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        onDataGenerated.finalData(jsonArray);
    }


}

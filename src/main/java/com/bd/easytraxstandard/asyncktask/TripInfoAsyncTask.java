/*
 * Requests a drives-and-stops report for one device and time range, then scrapes the resulting
 * HTML table into a JSON array of trip entries. onPreExecute loads the stored session cookies on
 * the UI thread. doInBackground sends both requests with those cookies, then either fills
 * fullTripJsonArray or sets output to "error". onPostExecute uses output to decide which listener
 * callback gets the result.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnTripInfoAsyncFinishedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Execute with at least four strings: device imei, start and end date-time, and stop duration,
 * sent as imei, dtf, dtt and stop_duration.
 */
public class TripInfoAsyncTask extends AsyncTask<String, Void, Void> {
    private static final String TAG = "TripInfoAsyncTask";
    private OnTripInfoAsyncFinishedListener listener;
    private LoginSettings loginSettings;
    /**
     * Stays empty on success; a caught IOException or JSONException sets it to "error", which
     * sends onPostExecute to onError.
     */
    private String output = "";
    /**
     * Null until the HTML has been fetched, so an early request failure leaves it null; output is
     * "error" in that case, so the listener never receives the null.
     */
    private JSONArray fullTripJsonArray;

    public TripInfoAsyncTask(OnTripInfoAsyncFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // The first POST asks the server to build the report as HTML; bodies up to 10 * 1024 *
            // 1024 = 10,485,760 bytes are read.
            Document report = Jsoup.connect("https://track.tracking-portal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", "status,start,end,duration,move_duration,stop_duration,route_length,top_speed,avg_speed,fuel_consumption,fuel_cost,engine_work,engine_idle")
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
                    .data("name", "")
                    .data("sensor_names", "")
                    .data("show_addresses", "true")
                    .data("show_coordinates", "false")
                    .data("speed_limit", "")
                    .data("stop_duration", strings[3])
                    .data("type", "drives_stops")
                    .data("zone_ids", "")
                    .data("zones_addresses", "false")
                    .data("other", "{\"low_score\":\"\",\"high_score\":\"\"}")
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var()).maxBodySize(10 * 1024 * 1024)
                    .post();
            // Only the text content of the first response is posted here, and the page that comes
            // back is the table parsed below; the timeout is 1000 * 60 * 60 ms, one hour.
            Document reportPage = Jsoup.connect("https://track.tracking-portal.example/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", report.text())
                    .maxBodySize(10 * 1024 * 1024).timeout(1000 * 60 * 60)
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .post();
            fullTripJsonArray = new JSONArray();
            // nth-child is 1-based, so starting at 3 skips the first two rows and the loop runs
            // through the last row; with 6 rows, i takes 3, 4, 5 and 6.
            for (int i = 3; i <= reportPage.select("body > table.report > tbody > tr").size(); i++) {
                Elements row = reportPage.select("body > table.report > tbody > tr:nth-child(" + i + ")");

                // Rows whose first cell reads "Stopped" are skipped, and cells 2 to 9 of every
                // other row fill one trip entry.
                if (!row.select("td:nth-child(1)").text().equals("Stopped")) {
                    JSONObject json = new JSONObject();
                    json.put("start", row.select("td:nth-child(2)").text());
                    json.put("end", row.select("td:nth-child(3)").text());
                    json.put("duration", row.select("td:nth-child(4)").text());
                    json.put("length", row.select("td:nth-child(5)").text());
                    json.put("top_speed", row.select("td:nth-child(6)").text());
                    json.put("avg_speed", row.select("td:nth-child(7)").text());
                    json.put("fuel_consumption", row.select("td:nth-child(8)").text());
                    json.put("fuel_cost", row.select("td:nth-child(9)").text());
                    int previousRow = i - 1;
                    int nextRow = i + 1;
                    // Row 3 is the first row read, so it has no earlier row to borrow a location
                    // from; a trip in row 4 takes its start location from cell 5 of row 3.
                    if (previousRow < 3) {
                        json.put("start_location", "");
                    } else {
                        json.put("start_location", reportPage.select("body > table.report > tbody > tr:nth-child(" + previousRow + ") > td:nth-child(5)").text());
                    }
                    // The last row has no following row, so end_location is left empty; otherwise
                    // it comes from cell 5 of row i + 1.
                    if (i == reportPage.select("body > table.report > tbody > tr").size()) {
                        json.put("end_location", "");
                    } else {
                        json.put("end_location", reportPage.select("body > table.report > tbody > tr:nth-child(" + nextRow + ") > td:nth-child(5)").text());
                    }
                    fullTripJsonArray.put(json);
                }
            }
        } catch (IOException e) {
            output = "error";
            e.printStackTrace();
        } catch (JSONException e) {
            output = "error";
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // An empty but non-null array still counts as success when no row matched; errors are
        // reported with an empty message.
        if (output.isEmpty()) {
            listener.onSuccess(fullTripJsonArray);
        } else {
            listener.onError("");
        }
    }
}

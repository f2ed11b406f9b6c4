/*
 * Fetches one chart series for a vehicle in the background, one day at a time. For each date in
 * the DatesModel range it posts a report request for a single measure, decodes the Base64 reply
 * and reads the value cell out of the returned HTML. It then appends a [date, value] pair to
 * jsonArray. After each day the pairs so far go to showGraphTemp. If the loop completes without
 * cancellation, onPostExecute hands the full array to showGraph on the UI thread.
 */
package com.bd.easytraxstandard.mvp.graphs;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class FetchDistanceGraph extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchDistanceGraph";
    private final String imei;
    private final OnGraphLoad onGraphLoad;
    private final DatesModel datesModel;
    private String report_type;
    /**
     * Collects the [date, value] pairs. It is written by doInBackground and read by onPostExecute
     * after that returns.
     */
    private JSONArray jsonArray = new JSONArray();
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public FetchDistanceGraph(String report_type, String imei, DatesModel datesModel, OnGraphLoad onGraphLoad) {
        this.report_type = report_type;
        this.imei = imei;
        this.datesModel = datesModel;
        this.onGraphLoad = onGraphLoad;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        jsonArray = new JSONArray();
        try {
            String data_items = "";
            // Maps the spinner label to the data_items value sent with the request. Labels must
            // match GraphsActivity's spinner entries exactly, or data_items stays empty.
            switch (report_type) {
                case "Distance Report (km)":
                    data_items = "route_length";
                    break;
                case "Fuel Cost (BDT)":
                    data_items = "fuel_cost";
                    break;
                case "Move Duration (hour)":
                    data_items = "move_duration";
                    break;
                case "Stop Duration (hour)":
                    data_items = "stop_duration";
                    break;
                case "Stop Count (number)":
                    data_items = "stop_count";
                    break;
                case "Top Speed (kph)":
                    data_items = "top_speed";
                    break;
                case "Average Speed (kph)":
                    data_items = "avg_speed";
                    break;
                case "Overspeed Count (number)":
                    data_items = "overspeed_count";
                    break;
                case "Fuel Consumption (liters)":
                    data_items = "fuel_consumption";
                    break;
                case "Avg. fuel cons. (100 km) (liters)":
                    data_items = "avg_fuel_consumption";
                    break;
                case "Engine Work (hours)":
                    data_items = "engine_work";
                    break;
                case "Engine Idle (hours)":
                    data_items = "engine_idle";
                    break;
            }

            // One request is sent per date in this list, so a longer period means proportionally
            // more round trips.
            List<Date> dates = Helper.getDatesBetweenUsingJava7(datesModel.getStartDate(), datesModel.getEndDate());

            for (Date date : dates) {
                String from_date = simpleDateFormat.format(date);
                // Each request spans from midnight of this day to midnight of the date string
                // getNextDate returns.
                String to_date = Helper.getNextDate(date);

                Log.i(TAG, "doInBackground: " + from_date + "---" + to_date);

                // Sent with the cookies held by LoginSettings. maxBodySize(0) removes Jsoup's body
                // size limit, and each request may take up to 600 seconds.
                Connection.Response response = Jsoup.connect("https://gps.fleet-portal.example/func/fn_reports.gen.php")
                        .data("cmd", "report")
                        .data("data_items", data_items)
                        .data("dtf", from_date + " 00:00:00")
                        .data("dtt", to_date + " 00:00:00")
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
                        .timeout(600 * 1000)
                        .method(Connection.Method.POST).execute();
                // If the reply is not valid Base64, the error is logged and the body becomes
                // empty, so that day gets an empty value.
                String body = "";
                try {
                    body = response.body();
                    byte[] valueDecoded = Base64.decode(body, Base64.DEFAULT);
                    body = new String(valueDecoded, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(TAG, "doInBackground: " + response.body());
                    body = "";
                }
                Document document = Jsoup.parse(body);
                // Takes the text of the second cell in each row of the body's sixth child table.
                // Jsoup joins several matches with spaces and returns an empty string when nothing
                // matches, as happens with an empty body.
                String data = document.select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)").text();
                // A newer request cancelled this one: nothing more of it is drawn.
                if (isCancelled()) break;
                jsonArray.put(new JSONArray().put(from_date).put(data));
                // Partial results are sent after each day from this background thread, so the
                // receiver must post to the UI thread, as showGraphTemp does; it gets a copy, as
                // this loop keeps appending.
                onGraphLoad.showGraphTemp(new JSONArray(jsonArray.toString()), report_type, false);
            }

            // Also reached after a cancel-triggered break, but AsyncTask then calls onCancelled
            // instead of onPostExecute.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed request ends the whole run. Days already sent through showGraphTemp stay on the
        // chart, and showGraph is not called.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // Redraws once more with the complete array, passing true as the finished flag.
        if (aBoolean) {
            onGraphLoad.showGraph(jsonArray, report_type, true);
        }
    }
}

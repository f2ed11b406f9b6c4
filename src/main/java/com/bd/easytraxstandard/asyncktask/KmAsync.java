/*
 * Generates a server-side report for one device over a date range, then posts the report text to a
 * save-as endpoint to get a rendered HTML page, and reads the total from a fixed table cell. The
 * caller passes five strings: the device IMEI, the start date, the end date, the report kind and
 * the range mode. onPostExecute turns the outcome into one listener call: the total, "No Data", an
 * error message, or "Data Loading Failed" for any other failure.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class KmAsync extends AsyncTask<String, Void, Void> {
    private static final String TAG = "KmAsync";
    /**
     * Set only for HTTP status and I/O failures; other exceptions leave it null.
     */
    String errorString;
    private LoginSettings loginSettings;
    private OnDataLoadedListener onDataLoadedListener;
    private String total_km;

    public KmAsync(OnDataLoadedListener onDataLoadedListener) {
        this.onDataLoadedListener = onDataLoadedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Read on the main thread before the background step, which uses its cookies for both
        // requests.
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Unless the mode is "custom", the dates arrive as day-only strings and get midnight
            // appended, so a day string d becomes d + " 00:00:00". Fewer than five arguments
            // throws here and ends as "Data Loading Failed".
            if (!strings[4].equals("custom")) {
                strings[1] += " 00:00:00";
                strings[2] += " 00:00:00";
            }
            // The report kind picks the data item: "engine_hours" maps to engine_work,
            // "fuel_consumption" maps to itself, and any other value means route length.
            String data_items = "route_length";
            if (strings[3].equals("engine_hours")) data_items = "engine_work";
            if (strings[3].equals("fuel_consumption")) data_items = "fuel_consumption";

            // maxBodySize(0) removes Jsoup's body-size limit, and the timeout is ten minutes, so a
            // large, slow report is read in full.
            Document document = Jsoup
                    .connect("https://gps.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", data_items)
                    .data("dtf", strings[1])
                    .data("dtt", strings[2])
                    .data("format", "html")
                    .data("imei", strings[0])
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

            // The report's text is sent back as "content" with the html format, and the reply is
            // parsed as the report page; its body is capped at 10 MiB with a 10-second timeout.
            Document reportPage = Jsoup
                    .connect("https://gps.example/func/fn_saveas.php?format=html")
                    .data("filename", "report")
                    .data("content", document.text())
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .maxBodySize(10485760)
                    .timeout(10000)
                    .post();

            // Selects the second cell of each row in the table that is the sixth child of body; if
            // the page layout differs, the selection is empty and text() gives "", which is shown
            // as "No Data".
            Elements table = reportPage.select("body > table:nth-child(6) > tbody > tr > td:nth-child(2)");

            total_km = table.text();
        } catch (HttpStatusException e) {
            e.printStackTrace();
            errorString = "Failed to connect to Server.";
        } catch (IOException e) {
            e.printStackTrace();
            errorString = "No Internet Connection.";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // total_km stays null when the request failed, so the error reaches onError; an empty
        // total means the report has no data.
        if (total_km != null) {
            if (total_km.equals("")) {
                onDataLoadedListener.onSuccess("No Data");
            } else {
                onDataLoadedListener.onSuccess(total_km);
            }
        } else {
            if (errorString != null)
                onDataLoadedListener.onError(errorString);
            else
                onDataLoadedListener.onSuccess("Data Loading Failed");

        }
    }
}

/*
 * Background task that fetches a general report for one imei and date range and turns its table
 * into title/value rows. onPreExecute shows progress on the UI thread. doInBackground posts the
 * report request with the stored login cookies, Base64-decodes the response text and scrapes up to
 * 18 rows from the body's sixth-child table. onPostExecute hides progress, hands over the list and
 * reports an error when the task returned false. The row list is created in the constructor and
 * replaced only with new lists, so the listener always receives a non-null list.
 */
package com.bd.easytraxstandard.mvp.info;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

class FetchAndParseInfo extends AsyncTask<Void, Void, Boolean> {

    private final String name;
    private final String imei;
    private final String dtf;
    private final String dtt;
    private OnInfoDataLoad onInfoDataLoad;
    private static final String TAG = "FetchAndParseInfo";
    private LoginSettings loginSettings;
    private List<InfoObjectModel> infoObjectModels;

    public FetchAndParseInfo(String name, String imei, String dtf, String dtt, OnInfoDataLoad onInfoDataLoad) {
        loginSettings = new LoginSettings(Application.getApp());
        infoObjectModels = new ArrayList<>();
        this.name = name;
        this.imei = imei;
        this.dtf = dtf;
        this.dtt = dtt;
        this.onInfoDataLoad = onInfoDataLoad;
        Log.d(TAG, "FetchAndParseInfo() called with: name = [" + name + "], imei = [" + imei + "], dtf = [" + dtf + "], dtt = [" + dtt + "], onInfoDataLoad = [" + onInfoDataLoad + "]");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        onInfoDataLoad.showProgress();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            // Eighteen items are requested, and the loop below reads rows 1 to 18.
            String data_items = "route_start,route_end,route_length,move_duration,stop_duration,stop_count,top_speed,avg_speed,overspeed_count,fuel_consumption,avg_fuel_consumption,fuel_cost,engine_work,engine_idle,odometer,engine_hours,driver,trailer";

            // ignoreContentType accepts a non-HTML response, and maxBodySize(0) removes jsoup's
            // body size cap. The timeout is 600000 ms, which is ten minutes. Any failure here
            // lands in the catch and returns false.
            Document doc = Jsoup.connect("https://gps.tracking.example/func/fn_reports.gen.php").data("cmd", "report").data("data_items", data_items).data("dtf", dtf).data("dtt", dtt).data("format", "html").data("imei", imei).data("name", "").data("sensor_names", "").data("show_addresses", "false").data("show_coordinates", "true").data("speed_limit", "").data("stop_duration", "1").data("type", "general").data("zone_ids", "").data("zones_addresses", "false").data("other", "{\"low_score\":\"\",\"high_score\":\"\"}").ignoreContentType(true).cookies(loginSettings.getCookie_var()).maxBodySize(0).timeout(600000).post();

            // The report comes back Base64-encoded
            byte[] decoded = Base64.decode(doc.text(), Base64.DEFAULT);
            String reportHtml = new String(decoded, StandardCharsets.UTF_8);
            // New empty list; if either check below returns false, the listener receives it empty.
            infoObjectModels = new ArrayList<>();

            // A decoded report that contains the word Nothing is treated as having no data.
            if (reportHtml.contains("Nothing")) {
                return false;
            }

            doc = Jsoup.parse(reportHtml);

            // Jsoup's text() gives an empty string when the selector matches nothing, so an empty
            // first label means the expected table is absent.
            String firstRowTitle = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(1) > td:nth-child(1) > strong").text().replace(":", "");

            if (firstRowTitle.isEmpty()) {
                return false;
            }

            Log.i(TAG, "doInBackground: " + doc);

            String title, value;
            // Each row's label comes from the bold first cell with colons stripped, and its value
            // from the second cell. Rows whose value is exactly n/a are left out. A row the
            // selector misses yields an empty title and value, which are still added.
            for (int i = 1; i < 19; i++) {
                title = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(" + i + ") > td:nth-child(1) > strong").text().replace(":", "");
                value = doc.select("body > table:nth-child(6) > tbody > tr:nth-child(" + i + ") > td:nth-child(2)").text();

                if (!value.equals("n/a")) {
                    infoObjectModels.add(new InfoObjectModel(title, value));
                }
            }

        } catch (Exception e) {
            // An exception partway through the loop leaves the rows already read in the list, and
            // onPostExecute still shows them before the error.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        onInfoDataLoad.hideProgress();
        // showData runs even when the task failed, with an empty or partial list, and showError
        // follows it.
        onInfoDataLoad.showData(infoObjectModels);
        if (!aBoolean) {
            onInfoDataLoad.showError("No Data Found");
        }
    }
}

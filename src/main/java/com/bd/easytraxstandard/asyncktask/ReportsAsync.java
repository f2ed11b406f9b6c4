/*
 * Generates a report on the portal and saves it as a file in the app's private storage. Two POSTs
 * run in sequence: fn_reports.gen.php builds the report from the nine strings passed to execute,
 * then its text is posted to fn_saveas.php. That response's bytes are written to a timestamped
 * file in a directory named after the app. onPreExecute must create that directory before
 * doInBackground writes there. The filename field is set in doInBackground and read in
 * onPostExecute, where a null File means failure.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.callbacks.OnReportGeneratedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ReportsAsync extends AsyncTask<String, Void, File> {
    private static final String TAG = "ReportsAsync";
    /**
     * Sent as the report format, as the format query of the save call, and used as the file
     * extension.
     */
    private final String format;
    /**
     * Sent unchanged as the stop_duration form field.
     */
    private String duration;
    private LoginSettings loginSettings;
    private OnReportGeneratedListener listener;
    private File reportsDir;
    private String filename;

    public ReportsAsync(String format, String duration, OnReportGeneratedListener listener) {
        this.format = format;
        this.duration = duration;
        this.listener = listener;
        loginSettings = new LoginSettings(Application.getApp());
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute: " + duration);
        // The path is <filesDir>/<app_name>; mkdir creates only the last level, which suffices
        // because getFilesDir creates the parent.
        reportsDir = new File(Application.getApp().getFilesDir().getAbsolutePath()
                + "/" + Application.getApp().getString(R.string.app_name));
        if (!reportsDir.exists())
            reportsDir.mkdir();
    }

    @Override
    protected File doInBackground(String... data) {
        try {
            // Both requests allow a body of up to 10 × 1024 × 1024 = 10,485,760 bytes and a
            // timeout of 1000 × 60 × 60 = 3,600,000 ms, one hour.
            Document report = Jsoup.connect("https://app.fleetportal.example/func/fn_reports.gen.php")
                    .data("cmd", "report")
                    .data("data_items", data[0])
                    .data("dtf", data[1])
                    .data("dtt", data[2])
                    .data("format", format)
                    .data("imei", data[3])
                    .data("name", "")
                    .data("sensor_names", data[4])
                    .data("show_addresses", data[5])
                    .data("show_coordinates", data[6])
                    .data("speed_limit", "")
                    .data("stop_duration", duration)
                    .data("type", data[7])
                    .data("zone_ids", "")
                    .data("zones_addresses", data[8])
                    .data("other", "{\"low_score\":\"\",\"high_score\":\"\"}")
                    .maxBodySize(1024 * 1024 * 10)
                    .timeout(1000 * 60 * 60)
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true)
                    .cookies(loginSettings.getCookie_var())
                    .post();
            // execute returns the raw Response, so the body can be read as bytes instead of being
            // parsed as HTML. Without ignoreHttpErrors, a non-success status throws and the task
            // returns null.
            Connection.Response reportResponse = Jsoup.connect("https://app.fleetportal.example/func/fn_saveas.php?format=" + format)
                    .data("filename", "report")
                    .data("content", report.text())
                    .maxBodySize(1024 * 1024 *10)
                    .timeout(1000 * 60 * 60)
                    .cookies(loginSettings.getCookie_var())
                    .ignoreContentType(true)
                    .method(Connection.Method.POST).execute();
            // Locale.US keeps the digits ASCII whatever the device locale; the name has second
            // resolution.
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            Date date = new Date();
            // The result looks like <reportsDir>/gps_report_<type>_yyyy_MM_dd_HH_mm_ss.<format>.
            // If the file already exists, createNewFile returns false and FileOutputStream
            // overwrites it.
            filename = reportsDir.toString() + "/gps_report_" + data[7] + "_" + dateFormat.format(date) + "." + format;
            File f = new File(filename);
            f.createNewFile();
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(f));
            output.write(reportResponse.bodyAsBytes());
            output.flush();
            output.close();

            return f;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        // result is null only when the IOException branch returned null.
        if (result == null) {
            listener.onError();
        } else {
            listener.onSuccess(result, filename);
        }
    }
}

/*
 * Posts a new task for the device imei to the portal's save_task command with the session cookies
 * and reports through OnTaskSave whether the reply was "OK". task_id is always the string "false".
 * Each date fills both ends of its window: startDate is sent as start_from_dt and start_to_dt, and
 * endDate as end_from_dt and end_to_dt, so each window opens and closes at the same value.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnTaskSave;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SaveNewTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SaveNewTask";
    private final String name;
    private final String imei;
    private final String description;
    private final String priority;
    private final String status;
    private final String startDate;
    private final String startAddress;
    private final String start_latitude;
    private final String start_longitude;
    private final String endDate;
    private final String endAddress;
    private final String end_latitude;
    private final String end_longitude;
    private final OnTaskSave onTaskSave;

    public SaveNewTask(String name, String imei, String description, String priority, String status,
                       String startDate, String startAddress,
                       String start_latitude, String start_longitude,
                       String endDate, String endAddress,
                       String end_latitude, String end_longitude,
                       OnTaskSave onTaskSave) {
        // Logs every argument, plus the callback's toString, to logcat at debug level each time a
        // task is constructed.
        Log.d(TAG, "SaveNewTask() called with: name = [" + name + "], imei = [" + imei + "], description = [" + description + "], priority = [" + priority + "], status = [" + status + "], startDate = [" + startDate + "], startAddress = [" + startAddress + "], start_latitude = [" + start_latitude + "], start_longitude = [" + start_longitude + "], endDate = [" + endDate + "], endAddress = [" + endAddress + "], end_latitude = [" + end_latitude + "], end_longitude = [" + end_longitude + "], onTaskSave = [" + onTaskSave + "]");
        this.name = name;
        this.imei = imei;
        this.description = description;
        this.priority = priority;
        this.status = status;
        this.startDate = startDate;
        this.startAddress = startAddress;
        this.start_latitude = start_latitude;
        this.start_longitude = start_longitude;
        this.endDate = endDate;
        this.endAddress = endAddress;
        this.end_latitude = end_latitude;
        this.end_longitude = end_longitude;
        this.onTaskSave = onTaskSave;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        Document document = null;
        try {
            // Coordinates, dates and addresses go out as the caller's strings, with no parsing or
            // formatting.
            document = Jsoup.connect("https://app.fleetportal.example/func/fn_tasks.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "save_task")
                    .data("task_id", "false")
                    .data("name", name)
                    .data("imei", imei)
                    .data("priority", priority)
                    .data("priority", priority)
                    .data("status", status)
                    .data("status", status)
                    .data("desc", description)
                    .data("start_address", startAddress)
                    .data("start_lat", start_latitude)
                    .data("start_lng", start_longitude)
                    .data("start_from_dt", startDate)
                    .data("start_to_dt", startDate)
                    .data("end_address", endAddress)
                    .data("end_lat", end_latitude)
                    .data("end_lng", end_longitude)
                    .data("end_from_dt", endDate)
                    .data("end_to_dt", endDate)
                    .ignoreContentType(true)
                    .post();

            Log.i(TAG, "doInBackground: " + document.text());
            // text() trims and collapses whitespace, so only a reply reading "OK" counts as saved.
            return document.text().equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
            // Network failures also produce false, which the callback cannot tell apart from a
            // rejected save.
            return false;
        }

    }


    @Override
    protected void onPostExecute(Boolean isSaved) {
        super.onPostExecute(isSaved);
        // doInBackground never returns null, so the unboxing in this check cannot throw.
        if (isSaved){
            onTaskSave.success();
        } else {
            onTaskSave.error();
        }
    }
}

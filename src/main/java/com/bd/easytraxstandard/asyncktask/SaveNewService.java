package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnTaskSave;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Adds a service entry for the object identified by imei by posting the stored values to the
 * portal's save_object_service command with the session cookies. The constructor only stores the
 * values. doInBackground sends them with service_id fixed to "false". onPostExecute calls success
 * or error on the OnTaskSave callback depending on whether the reply text is "OK".
 */
public class SaveNewService extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SaveNewService";
    private final String name;
    private final String data_list;
    private final String popup;
    /**
     * odo, engh and days each come with _interval and _last companions, all passed through as
     * strings without parsing.
     */
    private final String odo;
    private final String odo_interval;
    private final String odo_last;
    private final String engh;
    private final String engh_interval;
    private final String engh_last;
    private final String days;
    private final String days_interval;
    private final String days_last;
    /**
     * The _left and _left_num pairs are likewise sent unchanged under keys of the same names.
     */
    private final String odo_left;
    private final String odo_left_num;
    private final String engh_left;
    private final String engh_left_num;
    private final String days_left;
    private final String days_left_num;
    private final String update_last;
    private final String imei;
    private final OnTaskSave onTaskSave;

    /**
     * Every parameter but the last is a String, so swapped arguments still compile; call sites
     * must follow this exact order.
     */
    public SaveNewService(String name,
                             String data_list,
                             String popup,
                             String odo,
                             String odo_interval,
                             String odo_last,
                             String engh,
                             String engh_interval,
                             String engh_last,
                             String days,
                             String days_interval,
                             String days_last,
                             String odo_left,
                             String odo_left_num,
                             String engh_left,
                             String engh_left_num,
                             String days_left,
                             String days_left_num,
                             String update_last,
                             String imei,
                             OnTaskSave onTaskSave) {

        this.name = name;
        this.data_list = data_list;
        this.popup = popup;
        this.odo = odo;
        this.odo_interval = odo_interval;
        this.odo_last = odo_last;
        this.engh = engh;
        this.engh_interval = engh_interval;
        this.engh_last = engh_last;
        this.days = days;
        this.days_interval = days_interval;
        this.days_last = days_last;
        this.odo_left = odo_left;
        this.odo_left_num = odo_left_num;
        this.engh_left = engh_left;
        this.engh_left_num = engh_left_num;
        this.days_left = days_left;
        this.days_left_num = days_left_num;
        this.update_last = update_last;
        this.imei = imei;
        this.onTaskSave = onTaskSave;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        Document document = null;
        try {
            // Cookies are read from a fresh LoginSettings on each run, so a session saved after
            // construction is still used.
            document = Jsoup.connect("https://app.fleetportal.example/func/fn_settings.service.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "save_object_service")
                    .data("service_id", "false")
                    .data("name", name)
                    .data("imei", imei)
                    .data("data_list", data_list)
                    .data("popup", popup)
                    .data("odo", odo)
                    .data("odo_interval", odo_interval)
                    .data("odo_last", odo_last)
                    .data("engh", engh)
                    .data("engh_interval", engh_interval)
                    .data("engh_last", engh_last)
                    .data("days", days)
                    .data("days_interval", days_interval)
                    .data("days_last", days_last)
                    .data("odo_left", odo_left)
                    .data("odo_left_num", odo_left_num)
                    .data("engh_left", engh_left)
                    .data("engh_left_num", engh_left_num)
                    .data("days_left", days_left)
                    .data("days_left_num", days_left_num)
                    .data("update_last", update_last)
                    .ignoreContentType(true)
                    .post();

            Log.i(TAG, "doInBackground: " + document.text());
            // text() trims and collapses whitespace before the exact comparison with "OK"; any
            // other reply yields false.
            return document.text().equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
            // I/O failures yield false too, so the callback reports them the same way as a refused
            // save.
            return false;
        }

    }


    @Override
    protected void onPostExecute(Boolean isSaved) {
        super.onPostExecute(isSaved);
        // doInBackground returns only true or false, never null, so unboxing here cannot throw.
        if (isSaved){
            onTaskSave.success();
        } else {
            onTaskSave.error();
        }
    }
}

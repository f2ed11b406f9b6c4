/*
 * Finds tracked devices whose expiry is close and reports their names. doInBackground loads all
 * object settings from the portal with the stored cookies. For each key of the returned JSON
 * object it parses the entry with FnSettingsModel and passes its expiry date to
 * Helper.compareDates. Names with a result of 7 or less collect in devices, and onPostExecute
 * calls the listener only if at least one was found.
 */
package com.bd.easytraxstandard.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.easytraxstandard.callbacks.OnExpiredDevicesCheckedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CheckExpiryTask extends AsyncTask<Context, Void, Void> {

    private OnExpiredDevicesCheckedListener onDataLoadedListener;
    /**
     * Filled on the background thread and read in onPostExecute, which runs after it.
     */
    private List<String> devices;

    public  CheckExpiryTask(OnExpiredDevicesCheckedListener onExpiredDevicesCheckedListener) {
        devices = new ArrayList<>();
        this.onDataLoadedListener = onExpiredDevicesCheckedListener;
    }

    @Override
    protected Void doInBackground(Context... contexts) {
        // The context comes in as the first argument to execute.
        Map<String, String> map = new LoginSettings(contexts[0]).getCookie_var();

        try {
            // In jsoup, timeout 0 and maxBodySize 0 lift the time limit and the size limit on this
            // response.
            Document document = Jsoup.connect("https://portal.fleet-gps.example/func/fn_settings.objects.php")
                    .cookies(map)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .timeout(0)
                    .maxBodySize(0)
                    .post();

            JSONObject jsonObject = new JSONObject(document.body().text());
            // names() gives every top-level key, and each key is treated as one object entry.
            JSONArray jsonArray = jsonObject.names();

            for (int i = 0; i < jsonArray.length(); i++) {
                FnSettingsModel fnSettingsModel = new FnSettingsModel(jsonObject.getString(jsonArray.optString(i)));

                long diff = Helper.compareDates(fnSettingsModel.getObjectExpireDate());

                // Any result of 7 or less marks the device, whatever its sign.
                if (diff <= 7) {
                    devices.add(fnSettingsModel.getName());
                }
            }

        } catch (IOException e) {
            // Errors end the loop early, but names found before the error are still reported.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (devices.size() > 0) {
            // The list's toString gives "[a, b]", and stripping the brackets leaves "a, b" for the
            // listener.
            onDataLoadedListener.expiredDevicesFound(devices.toString()
                    .replace("[", "")
                    .replace("]", ""));
        }
    }
}

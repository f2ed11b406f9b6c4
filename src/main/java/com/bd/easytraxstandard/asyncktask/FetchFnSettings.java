/*
 * Posts load_object_data to the object-settings endpoint with the session cookies and caches the
 * reply in the "fn_settings" MainPrefs store. Each top-level key's JSON array is saved under that
 * key, and the list of all keys is saved under "imei". On success the raw reply text goes to
 * onSuccess. On failure the listener is not called at all.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFnSettings extends AsyncTask<Void, Void, Boolean> {
    private final MainPrefs mainPrefs;
    private static final String TAG = "FetchFnSettings";
    private final LoginSettings loginSettings;
    private Document document;
    private final OnDataLoadedListener loadedListener;

    public FetchFnSettings(OnDataLoadedListener loadedListener) {
        // The prefs store is created on the thread that constructs the task, while the writes to
        // it happen in doInBackground.
        mainPrefs = new MainPrefs(Application.getApp(), "fn_settings");
        loginSettings = new LoginSettings(Application.getApp());
        this.loadedListener = loadedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            document = Jsoup.connect("https://track.fleet-portal.example/func/fn_settings.objects.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .timeout(0)
                    .maxBodySize(0)
                    .post();
            String resString = document.text();
            // An empty reply counts as failure, and no callback follows.
            if(resString.isEmpty()) return false;
            JSONObject objectSettings = new JSONObject(document.body().text());
            JSONArray jsonArray = objectSettings.names();
            for (int i = 0; i < jsonArray.length(); i++) {
                String imei = jsonArray.getString(i);
                // Every value must be a JSON array. An object or string value makes getJSONArray
                // throw, which ends the loop, and any keys already written stay stored.
                mainPrefs.setData(imei, objectSettings.getJSONArray(imei).toString());
            }
            mainPrefs.setData("imei", objectSettings.names().toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            // Calling document.text() again gives the same text as resString, which has already
            // been checked as non-empty.
            loadedListener.onSuccess(document.text());
        }
    }
}

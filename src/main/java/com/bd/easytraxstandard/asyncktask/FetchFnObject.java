/*
 * Posts load_object_data to the objects endpoint with the session cookies and caches the reply in
 * the "fn_objects" MainPrefs store. Each top-level key's object is saved under that key as a JSON
 * string, and the list of all keys is saved under "imei". Callers then get onSuccess with an empty
 * string, or onError with a generic message for an empty reply or any exception.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchFnObject extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchFnObject";
    private final LoginSettings loginSettings;
    private Document document;
    private final OnDataLoadedListener loadedListener;

    public FetchFnObject(OnDataLoadedListener loadedListener) {
        loginSettings = new LoginSettings(Application.getApp());
        this.loadedListener = loadedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Map<String, String> cookie = loginSettings.getCookie_var();
            document = Jsoup.connect("https://track.fleet-portal.example/func/fn_objects.php")
                    .cookies(cookie)
                    .data("cmd", "load_object_data")
                    .ignoreContentType(true)
                    .maxBodySize(0)
                    .timeout(0)
                    .post();
            String resString = document.text();
            // An empty reply counts as failure before any JSON parsing is attempted.
            if(resString.isEmpty()) return false;
            JSONObject objects = new JSONObject(document.body().text());
            // names() returns null for an empty JSON object, so "{}" throws here and the task
            // reports an error.
            int length = objects.names().length();
            MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "fn_objects");

            for (int i = 0; i < length; i++) {
                String key = objects.names().getString(i);
                String value = objects.getJSONObject(objects.names().getString(i)).toString();
                mainPrefs.setData(key, value);
            }
            // The keys are stored as a JSON array string such as ["111","222"], letting readers
            // walk the cached entries. A top-level key literally named "imei" would be overwritten
            // by this write.
            mainPrefs.setData("imei", objects.names().toString());
            return true;
        } catch (Exception e) {e.printStackTrace();}
        return false;
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        if (res) {
            loadedListener.onSuccess("");
        } else {
            loadedListener.onError("Something Went Wrong");
        }
    }
}

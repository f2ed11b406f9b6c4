/*
 * Downloads the list of executed commands, sorted descending by dt_cmd, using the stored session
 * cookies, and passes its "rows" array to OnFetch on the UI thread. Failures are silent: on an
 * exception or a missing "rows" key the callback is simply not called.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnFetch;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchCommandHistoy extends AsyncTask<Void, Void, Boolean> {
    private JSONArray jsonArray = new JSONArray();
    private final OnFetch onFetch;

    public FetchCommandHistoy(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Document document = Jsoup.connect("https://track.fleet-portal.example/func/fn_cmd.php?cmd=load_cmd_gprs_exec_list&sidx=dt_cmd&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();
            JSONObject jsonObject = new JSONObject(document.text());
            // optJSONArray returns null when "rows" is absent or not an array, which is why
            // onPostExecute checks for null.
            jsonArray = jsonObject.optJSONArray("rows");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        if (res && jsonArray != null)
            onFetch.data(jsonArray);
    }
}

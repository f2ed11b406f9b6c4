/*
 * Fetches the first page of up to 25 image records for the session, sorted by tracker time in
 * descending order, and hands the "rows" array to OnFetch.data on the main thread. All query
 * parameters are fixed in the URL. Any exception gives false, and then the callback is skipped.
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

public class FetchTaskImages extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchTaskImages";
    private JSONArray jsonArray = new JSONArray();

    private OnFetch onFetch;

    public FetchTaskImages(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup
                    .connect("https://gps.example/func/fn_img.php?cmd=load_img_list&_search=false&nd=1562489119541&rows=25&page=1&sidx=dt_tracker&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();

            JSONObject jsonObject = new JSONObject(document.text());

            // optJSONArray returns null when "rows" is missing or is not an array, and the
            // fallback below turns that case into an empty list instead of a failure.
            jsonArray = jsonObject.optJSONArray("rows");

            if (jsonArray == null)
                jsonArray = new JSONArray();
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
            // jsonArray is never null here: it is either the parsed rows or an empty array.
            onFetch.data(jsonArray);
        }
    }
}

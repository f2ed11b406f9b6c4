/*
 * Fetches the mobile app content entries from the CRM data API and passes the "data" array to
 * OnDataFetched on the UI thread. The callback runs only when that array holds at least one entry.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.fragments.explore_fragment.OnDataFetched;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchExploreMenuData extends AsyncTask<Void,Void, JSONArray> {

    private JSONArray jsonArray = new JSONArray();
    private OnDataFetched onDataFetched;

    public FetchExploreMenuData(OnDataFetched onDataFetched) {
        this.onDataFetched = onDataFetched;
    }

    @Override
    protected JSONArray doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://crm.fleet-portal.example/api/data?username=mobile_app_user&secret_key=YOUR_SECRET_KEY&entity_name=MobileAppContent")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();
            // Parsing the body text reads the JSON as plain text even though jsoup wraps the
            // response in an HTML document.
            JSONObject jsonObject = new JSONObject(document.body().text());
            // optJSONArray yields null when "data" is absent, and on an exception the initial
            // empty array is returned. onPostExecute filters out both cases.
            jsonArray = jsonObject.optJSONArray("data");
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    @Override
    protected void onPostExecute(JSONArray jsonArray) {
        super.onPostExecute(jsonArray);
        if (jsonArray != null && jsonArray.length() > 0) {
            onDataFetched.show(jsonArray);
        }
    }
}

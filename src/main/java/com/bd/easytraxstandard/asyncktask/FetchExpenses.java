/*
 * Loads the first page of up to 50 expense rows, sorted descending by dt_expense, from the
 * tracking server with the session cookies. It keeps only the rows whose third cell, lowercased,
 * equals name, and passes the filtered array to OnExpensesLoaded on the UI thread. Any exception
 * returns false, and then no callback is made.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.expenses.OnExpensesLoaded;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchExpenses extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchExpenses";
    private JSONArray filteredJsonArray = new JSONArray();
    private OnExpensesLoaded onExpensesLoaded;
    private final String name;
    private final String imei;

    public FetchExpenses(String name, String imei, OnExpensesLoaded onExpensesLoaded) {
        this.name = name;
        this.imei = imei;

        this.onExpensesLoaded = onExpensesLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Document document = Jsoup.connect("https://track.fleet-portal.example/func/fn_expenses.php?cmd=load_expenses_list&_search=false&nd=1573829958337&rows=50&page=1&sidx=dt_expense&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();
            JSONObject jsonObject = new JSONObject(document.text());
            JSONArray jsonArray = jsonObject.optJSONArray("rows");
            // A missing "rows" key is treated as an empty list, so the listener still receives an
            // empty result instead of nothing.
            if (jsonArray == null) jsonArray = new JSONArray();
            filteredJsonArray = new JSONArray();
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.optJSONObject(i);
                JSONArray subArray = object.optJSONArray("cell");
                // Only the cell text is lowercased, so name must already be lowercase to match:
                // cell "Fuel" matches name "fuel" but not "Fuel". A row without a "cell" array
                // makes requireNonNull throw, which fails the whole load.
                if(Objects.requireNonNull(subArray).optString(2).toLowerCase().equals(name)){
                    filteredJsonArray.put(object);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean res) {
        super.onPostExecute(res);
        if (res){
            onExpensesLoaded.showExpenses(filteredJsonArray);
        }
    }
}

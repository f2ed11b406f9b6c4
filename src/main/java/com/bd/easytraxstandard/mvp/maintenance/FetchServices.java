/*
 * Loads the maintenance service list with a GET that carries the login cookies, takes the "rows"
 * array out of the JSON reply and passes it to OnServiceLoaded on the main thread. Any failure,
 * including network errors and a reply that is not JSON, is logged and leaves the callback
 * uncalled.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;

class FetchServices extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchServices";

    /**
     * Starts empty and is replaced by the parsed rows; it is never null when success is reported.
     */
    private JSONArray jsonArray = new JSONArray();
    private OnServiceLoaded onServiceLoaded;

    public FetchServices(OnServiceLoaded onServiceLoaded) {
        this.onServiceLoaded = onServiceLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            // The query string fixed in the URL asks for the first page of up to 500 rows, sorted
            // ascending by object name.
            String maintenanceListJson = Jsoup
                    .connect("https://track.fleet-service.example/func/fn_maintenance.php?cmd=load_maintenance_list&_search=false&nd=1563595191107&rows=500&page=1&sidx=gs_objects.name&sord=asc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .method(Connection.Method.GET)
                    .execute()
                    .body();

            // optJSONArray returns null when "rows" is missing or is not an array.
            jsonArray = new JSONObject(maintenanceListJson).optJSONArray("rows");

            // An empty array is substituted, so the view treats a reply without rows as an empty
            // list.
            if (jsonArray == null)
                jsonArray = new JSONArray();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success)
            onServiceLoaded.showServices(jsonArray);
    }

}

/*
 * Looks up a street address for a latitude and longitude through the portal's geocoding endpoint
 * and passes the text to OnDataLoadedListener. The lookup runs only when ConnectivityReceiver
 * reports a connection. When offline, or on any error, the listener receives "Not Available".
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.receivers.ConnectivityReceiver;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;

public class FetchAddress extends AsyncTask<Void, Void, String> {
    private static final String TAG = "FetchAddress";
    /**
     * Default kept when offline or when the request fails.
     */
    private String addressString = "Not Available";
    private OnDataLoadedListener loadedListener;
    /**
     * Created with the application context when the task is constructed.
     */
    private LoginSettings loginSettings = new LoginSettings(Application.getApp());
    private final String lat, lng;

    public FetchAddress(final String lat, final String lng, OnDataLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            if (ConnectivityReceiver.isConnected()) {
                // Every double quote is removed from the reply text, so a reply of "Main Rd" in
                // quotes is shown as Main Rd.
                addressString = Jsoup.connect("https://portal.fleet-gps.example/tools/gc_post.php")
                        .cookies(loginSettings.getCookie_var())
                        .data("cmd", "latlng")
                        .data("lat", lat)
                        .data("lng", lng)
                        .ignoreContentType(true)
                        .post()
                        .text()
                        .replace("\"", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addressString;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Passes the field, which holds the same text as s because doInBackground returned it.
        loadedListener.onSuccess(addressString);
    }
}

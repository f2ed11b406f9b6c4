/*
 * Posts an event id to the events endpoint with the session cookies. On the UI thread it then
 * passes the event's name, description, latitude, longitude, altitude, angle, tracker time and
 * speed to the listener as strings. The parsed reply is kept in a field between the two phases.
 * That field starts as an empty object, so a network or JSON failure leaves it without "name" and
 * no callback is made.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnEventFetchedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchEventDetails extends AsyncTask<String, Void, Void> {


    private final OnEventFetchedListener eventFetchedListener;
    private JSONObject jsonObject = new JSONObject();

    public FetchEventDetails(OnEventFetchedListener listener) {
        this.eventFetchedListener = listener;
    }


    @Override
    protected Void doInBackground(String... objects) {
        try {
            // execute() must be given the event id as its first argument, or objects[0] throws
            // before any request is sent.
            Document document = Jsoup.connect("https://track.fleet-portal.example/func/fn_events.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_event_data")
                    .data("event_id", objects[0])
                    .ignoreContentType(true)
                    .post();
            jsonObject = new JSONObject(document.text());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            // "name" is the only key checked. If any other key is missing, getString throws
            // JSONException, which is caught below, and the listener is not called.
            if (jsonObject.has("name"))
                eventFetchedListener.onEventFetched(jsonObject.getString("name"), jsonObject.getString("event_desc"),
                        jsonObject.getString("lat"), jsonObject.getString("lng"),jsonObject.getString("altitude"),
                        jsonObject.getString("angle"),jsonObject.getString("dt_tracker"),jsonObject.getString("speed"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

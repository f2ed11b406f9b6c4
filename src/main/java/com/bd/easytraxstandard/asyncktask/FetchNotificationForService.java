/*
 * Polls for the single most recent event and reports it only when its id has not been seen before.
 * It keeps a comma-separated history of seen ids in the "last_notification_pref" preferences.
 * Cookies come from stored login settings. An empty reply, a repeated id, or a JSON or network
 * failure each make doInBackground return false, and then no listener method is called.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchNotificationForService extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchNotificationForSer";

    private final LoginSettings loginSettings;
    private final OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;
    private JSONObject jsonObject;
    private Document document;

    public FetchNotificationForService( OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        // Built once on the creating thread; its cookies are read later in doInBackground.
        this.loginSettings = new LoginSettings(Application.getApp());
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {
            document = Jsoup.connect("https://gps.example/func/fn_events.php")
                    .cookies(loginSettings.getCookie_var())
                    .data("cmd","load_last_event")
                    .ignoreContentType(true)
                    .post();
            // An empty body means there is no event, so nothing is parsed and the task falls
            // through to false.
            if(document.text().isEmpty()){
            }else {
                jsonObject = new JSONObject(document.text());
                MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "last_notification_pref");
                // Holds every id reported so far, e.g. "5,7"; a new event_id "9" is appended to
                // give "5,7,9", while "7" matches an entry and is not reported.
                StringBuilder eventIds = new StringBuilder(mainPrefs.getData("event_id"));
                // Only report events whose id is not yet in the comma-separated list
                if(!Arrays.asList(eventIds.toString().split(",")).contains(jsonObject.getString("event_id"))) {
                    eventIds.append(",").append(jsonObject.getString("event_id"));
                    // Saved before returning true, so a later poll does not report the same event
                    // again.
                    mainPrefs.setData("event_id", eventIds.toString());
                    return true;
                }


            }

        }catch(JSONException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Only a true result reaches the listener; any exception here is printed rather than
        // thrown on the main thread.
        try{
            if(result) {
                onAsyncTaskFinishedListener.onSuccess(jsonObject);
            }
            else if(!document.text().isEmpty()){
            }
        }catch(Exception e) {
            e.printStackTrace();
        }



        super.onPostExecute(result);
    }

}

/*
 * Loads the newest event list for the session in the background, parses the JSON reply and caches
 * each event's cell array in the "notification_pref" preferences, then reports back on the main
 * thread. doInBackground returns true only after the request, the parse and the storage all
 * succeed; any exception is printed and gives false. onPostExecute then passes the parsed object
 * to onSuccess, or passes the error string to onError, which is "Error" after an exception and
 * "Not connected" when the device is offline.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.receivers.ConnectivityReceiver;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchNotification extends AsyncTask<Void,Void,Boolean> {

    /**
     * Session cookies sent with the request; the caller supplies them rather than this task
     * reading stored settings.
     */
    private final Map<String, String> loginCookies;
    private final OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;
    JSONObject jsonObject;
    Document document;
    /**
     * Default message for onError; it is replaced only when the device is offline.
     */
    private String error = "Error";

    public FetchNotification(Map<String, String> loginCookies,  OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        this.loginCookies = loginCookies;
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            if (ConnectivityReceiver.isConnected()) {
                // The request is sent only when connected; otherwise onPostExecute reports
                // "Not connected" to the listener.
                document = Jsoup.connect("https://gps.example/func/fn_events.php")
                        .cookies(loginCookies)
                        .data("cmd", "load_event_list")
                        .data("_search", "false")
                        .data("rows", "100")
                        .data("page", "1")
                        .data("sidx", "dt_tracker")
                        .data("sord", "desc")
                        .timeout(999999)
                        .ignoreContentType(true)
                        .get();

                // document.text() flattens the body to plain text, so the JSON is read from that;
                // a reply that is not a JSON object throws JSONException and ends in false.
                jsonObject = new JSONObject(document.text());

                // Store each event's cell data under its id, plus the list of all ids
                MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "notification_pref");
                JSONArray event_id_array = new JSONArray();
                // With no "rows" key the id list is still written, as the empty array "[]",
                // replacing any earlier list.
                if (jsonObject.has("rows")) {
                    for (int i = 0; i < jsonObject.getJSONArray("rows").length(); i++) {
                        String id = jsonObject.getJSONArray("rows").getJSONObject(i).getString("id");
                        String cellData = jsonObject.getJSONArray("rows").getJSONObject(i).getJSONArray("cell").toString();
                        mainPrefs.setData(id, cellData);
                        event_id_array.put(id);
                    }
                }
                // Written after the loop so the list names exactly the events stored in this pass,
                // e.g. ["12","9"] for two rows.
                mainPrefs.setData("event_id", event_id_array.toString());
                return true;
            }else {
                error = "Not connected";
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // result is true only when every step finished, so jsonObject is non-null here.
        if (result) {
            onAsyncTaskFinishedListener.onSuccess(jsonObject);
        } else {
            onAsyncTaskFinishedListener.onError(error);
        }

    }


}

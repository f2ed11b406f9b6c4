/*
 * Loads the latest chat messages for one device from the portal and passes them to
 * OnMessageLoaded. The request asks for at most 40 messages, and the reply is parsed into
 * jsonObject. The callback fires only when the request and the parsing succeeded and the object
 * has at least one key.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.chat_view.OnMessageLoaded;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchChatMessages extends AsyncTask<Void, Void, Boolean> {

    private final String imei;
    /**
     * Starts as an empty object, so onPostExecute can test it even when the request failed.
     */
    private JSONObject jsonObject;
    private final OnMessageLoaded onMessageLoaded;

    public FetchChatMessages(String imei, OnMessageLoaded onMessageLoaded) {
        jsonObject = new JSONObject();
        this.imei = imei;
        this.onMessageLoaded = onMessageLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Every parameter is sent as a string, including "false" for both message-id bounds
            // and "40" for the limit.
            Document document = Jsoup.connect("https://portal.fleet-gps.example/func/fn_chat.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_msgs")
                    .data("imei", imei)
                    .data("last_msg_id", "false")
                    .data("first_msg_id", "false")
                    .data("msg_limit", "40")
                    .data("type", "select")
                    .ignoreContentType(true)
                    .post();

            jsonObject = new JSONObject(document.text());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            // names() is null for an empty object
            if (jsonObject.names() != null && jsonObject.names().length() > 0) {
                onMessageLoaded.data(jsonObject);
            }
        }
    }
}

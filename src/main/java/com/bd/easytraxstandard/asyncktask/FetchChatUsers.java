/*
 * Fetches the chat overview from the portal, builds a JSON array of single-entry objects from its
 * "msg_dt" map and passes the array to OnFetch. Keys whose value is an empty string are dropped;
 * for example, {"a":"x","b":""} yields [{"a":"x"}]. Any exception, including one from a missing or
 * empty "msg_dt", makes doInBackground return false, and the callback is then skipped.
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

public class FetchChatUsers extends AsyncTask<Void, Void, Boolean> {

    /**
     * Filled in doInBackground and read in onPostExecute.
     */
    private JSONArray jsonArray = new JSONArray();
    private OnFetch onFetch;

    public FetchChatUsers(OnFetch onFetch) {
        this.onFetch = onFetch;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://portal.fleet-gps.example/func/fn_chat.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_chat_data")
                    .data("imei", "false")
                    .data("last_msg_id", "false")
                    .ignoreContentType(true)
                    .post();

            JSONObject jsonObject = new JSONObject(document.text());

            // optJSONObject returns null when the key is absent, and the next line then throws
            // into the catch.
            JSONObject object = jsonObject.optJSONObject("msg_dt");

            JSONArray array = object.names();

            for (int i = 0; i < array.length(); i++) {
                final String key = array.optString(i);
                final String value = object.optString(key);

                // Only keys with a non-empty value are kept, each wrapped in its own one-key
                // object.
                if (!value.equals(""))
                    jsonArray.put(new JSONObject().put(key, value));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // The array goes out only after a pass that finished without an exception.
        if (aBoolean) {
            if (jsonArray != null) {
                onFetch.data(jsonArray);
            }
        }
    }
}

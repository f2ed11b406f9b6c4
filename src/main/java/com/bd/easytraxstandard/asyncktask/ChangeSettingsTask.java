/*
 * Saves the user's account settings on the tracking portal in two POSTs. The first loads the
 * current user settings as JSON; the second sends them all back with the time zone and password
 * fields, so the save keeps the values this screen does not edit. Cookies are read from
 * LoginSettings in onPreExecute on the main thread, both requests run in doInBackground, and
 * onPostExecute reports to OnSettingsChanged. Errors are stored as text in output, and whether
 * output is empty decides between success and failure.
 */
package com.bd.easytraxstandard.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.easytraxstandard.callbacks.OnSettingsChanged;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ChangeSettingsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Used only to read the saved login cookies.
     */
    private Context context;
    private OnSettingsChanged onSettingsChanged;
    private Document settingsDocument, changePswdDocument;
    private JSONObject jsonObject;
    /**
     * An empty timeZone keeps the account's current zone; an empty oldPswd means the caller gets
     * an empty string instead of the server reply.
     */
    private String oldPswd, newPswd, timeZone;
    private Map<String, String> cookies;
    /**
     * Stays empty on success and is set to an error text when a request or the parsing fails.
     */
    String output = "";

    public ChangeSettingsTask(Context context, OnSettingsChanged onSettingsChanged, String oldPswd, String newPswd, String timeZone) {
        this.context = context;
        this.onSettingsChanged = onSettingsChanged;
        this.oldPswd = oldPswd;
        this.newPswd = newPswd;
        this.timeZone = timeZone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Session cookies from the last login authenticate both requests.
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            settingsDocument = Jsoup.connect("https://portal.fleet-gps.example/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "load_user_data")
                    .ignoreContentType(true)
                    .post();

            // The reply body must be a JSON object; any key missing below throws JSONException,
            // which ends as "Parsing error".
            jsonObject = new JSONObject(settingsDocument.text());
            // For example, a call with "" sends back the portal's stored zone, so only the
            // password fields differ from the current settings.
            if (timeZone.isEmpty()) timeZone = jsonObject.getString("timezone");

            // Resend the current settings together with the password fields
            changePswdDocument = Jsoup.connect("https://portal.fleet-gps.example/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "save_user_settings")
                    .data("sms_gateway", jsonObject.getString("sms_gateway"))
                    .data("sms_gateway_type", jsonObject.getString("sms_gateway_type"))
                    .data("sms_gateway_url", jsonObject.getString("sms_gateway_url"))
                    .data("sms_gateway_identifier", jsonObject.getString("sms_gateway_identifier"))
                    .data("chat_notify", jsonObject.getString("chat_notify"))
                    .data("map_sp", jsonObject.getString("map_sp"))
                    .data("map_is", jsonObject.getString("map_is"))
                    .data("map_rc", jsonObject.getString("map_rc"))
                    .data("map_rhc", jsonObject.getString("map_rhc"))
                    .data("groups_collapsed", jsonObject.getJSONObject("groups_collapsed").toString())
                    .data("od", jsonObject.getString("od"))
                    .data("ohc", jsonObject.getJSONObject("ohc").toString())
                    .data("language", jsonObject.getString("language"))
                    .data("units", jsonObject.getString("unit_distance")
                            + "," + jsonObject.getString("unit_capacity")
                            + "," + jsonObject.getString("unit_temperature"))
                    .data("currency", jsonObject.getString("currency"))
                    .data("timezone", timeZone)
                    .data("dst", jsonObject.getString("dst"))
                    .data("dst_start", jsonObject.getString("dst_start"))
                    .data("dst_end", jsonObject.getString("dst_end"))
                    .data("info", jsonObject.getJSONObject("info").toString())
                    .data("old_password", oldPswd)
                    .data("new_password", newPswd)
                    .ignoreContentType(true)
                    .post();
        } catch (IOException e) {
            // A network failure on either request is reported as "Internet Error" through the
            // failure callback.
            e.printStackTrace();
            output = "Internet Error";
        } catch (JSONException e) {
            e.printStackTrace();
            output = "Parsing error";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // A non-empty output means an exception was caught, so the caller gets the error text.
        if (!output.isEmpty()) {
            onSettingsChanged.settingsChangedFailed(output);
        } else {
            // When a password was given, the portal's reply text is passed on so the caller can
            // read the result; otherwise an empty string signals a settings-only save.
            if (!oldPswd.isEmpty())
                onSettingsChanged.settingsChangedSuccessfully(changePswdDocument.text());
            else
                onSettingsChanged.settingsChangedSuccessfully(output);
        }
    }
}

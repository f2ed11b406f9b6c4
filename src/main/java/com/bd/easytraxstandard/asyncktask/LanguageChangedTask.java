/*
 * Saves the chosen language for the logged-in user by posting it to the settings endpoint with the
 * stored cookies, then tells the listener whether the request went through. Success means only
 * that no I/O exception occurred; the reply body is not read.
 */
package com.bd.easytraxstandard.asyncktask;

import android.content.Context;
import android.os.AsyncTask;

import com.bd.easytraxstandard.callbacks.OnLanguageChanged;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;

public class LanguageChangedTask extends AsyncTask<Void,Void,Void> {

    private Context context;
    private OnLanguageChanged onLanguageChanged;
    private String language;
    private Map<String, String> cookies;

    /**
     * Stays empty on success; "Internet Error" here selects the failure callback.
     */
    String output = "";

    public LanguageChangedTask(Context context, String language, OnLanguageChanged onLanguageChanged) {
        this.context = context;
        this.language = language;
        this.onLanguageChanged = onLanguageChanged;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Cookies are read on the main thread before the background step starts.
        cookies = new LoginSettings(context).getCookie_var();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        try {
            // Jsoup reports an HTTP error status as HttpStatusException, an IOException, so a
            // server error is also reported as "Internet Error".
            Jsoup
                    .connect("https://gps.example/func/fn_settings.php")
                    .cookies(cookies)
                    .data("cmd", "save_user_language")
                    .data("language",language)
                    .ignoreContentType(true)
                    .post();


        } catch (IOException error) {
            output = "Internet Error";
            error.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(output.isEmpty()) {
            onLanguageChanged.languageChangedSUccessfully();
        } else {
            onLanguageChanged.settingsChangedFailed(output);
        }
    }
}

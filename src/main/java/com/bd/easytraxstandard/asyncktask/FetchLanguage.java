/*
 * Posts load_language to fn_lng with the session cookies and passes the reply's text to
 * OnLanguageFetched, or calls failed() when the request throws an IOException.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnLanguageFetched;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Jsoup;

public class FetchLanguage extends AsyncTask<Void, Void, Boolean> {
    private Map<String, String> cookies;
    private String output = "";
    private OnLanguageFetched onLanguageFetched;

    public FetchLanguage(OnLanguageFetched onLanguageFetched) {
        this.onLanguageFetched = onLanguageFetched;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Cookies are read in onPreExecute on the UI thread and kept in a field, so doInBackground
        // uses the values from the moment the task started.
        cookies = new LoginSettings(Application.getApp()).getCookie_var();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            output = Jsoup.connect("https://track.fleet-portal.example/func/fn_lng.php")
                    .cookies(cookies)
                    .data("cmd", "load_language")
                    .ignoreContentType(true)
                    .post().text();
            return true;
        } catch (IOException e) {
            output = "Internet Error";
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The boolean alone picks the callback, and failed() receives no message.
        if (aBoolean) onLanguageFetched.languageFetched(output);
        else onLanguageFetched.failed();
    }
}

/*
 * Logs in with a username and password, saves the returned session cookies through LoginSettings
 * for later requests, and reports the outcome to a listener. onPreExecute builds the login form.
 * doInBackground posts it and stores the cookies. onPostExecute picks a success or error callback
 * from the returned flag and errorString.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "UserLoginTask";
    private final String mEmail;
    private final String mPassword;
    private Map<String, String> loginForm;
    /**
     * Cookie string passed to the listener, in the form "a=b, c=d"; it stays "" if the request
     * fails.
     */
    private String cookies = "";
    private String response = "";
    private OnAsyncTaskFinishedListener onAsyncTaskFinishedListener;

    private String errorString;

    public UserLoginTask(String email, String password, OnAsyncTaskFinishedListener onAsyncTaskFinishedListener) {
        mEmail = email;
        mPassword = password;
        this.onAsyncTaskFinishedListener = onAsyncTaskFinishedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loginForm = new HashMap<>();
        loginForm.put("cmd", "login");
        loginForm.put("mobile", "false");
        loginForm.put("password", mPassword);
        loginForm.put("remember_me", "true");
        loginForm.put("username", mEmail);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Connection.Response requestResult = Jsoup.connect("https://track.tracking-portal.example/func/fn_connect.php").
                    data(loginForm).
                    ignoreContentType(true).method(Connection.Method.POST)
                    .execute();
            Map<String, String> cookies = requestResult.cookies();
            // Map.toString gives "{a=b, c=d}", and trimming the first and last characters leaves
            // "a=b, c=d"; an empty map gives "{}" and therefore "".
            this.cookies = cookies.toString().subSequence(1, cookies.toString().length() - 1).toString();
            new LoginSettings(Application.getApp()).putCookie_var(this.cookies);
            response = requestResult.body();
            // Returns true as soon as any response arrives; the body is handed to the listener as
            // it is.
            return true;
        } catch (HttpStatusException eh) {
            errorString = "Oops! Failed to Connect to Server.";
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            onAsyncTaskFinishedListener.onSuccess(response, cookies);
        } else {
            if (errorString != null) {
                onAsyncTaskFinishedListener.onError(errorString);
            } else {
                onAsyncTaskFinishedListener.onError(R.string.internet_error);
            }
        }
    }
}

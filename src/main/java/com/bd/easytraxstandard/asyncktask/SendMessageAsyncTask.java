/*
 * Posts one chat message to the device imei through the portal's send_msg command with the session
 * cookies. onPostExecute calls sent only when the reply is "OK"; a failure produces no callback at
 * all.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.chat_view.OnMessageSent;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SendMessageAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final CharSequence input;
    private final String imei;
    private OnMessageSent onMessageSent;

    public SendMessageAsyncTask(CharSequence input, String imei, OnMessageSent onMessageSent) {
        // input is kept as a CharSequence and converted with toString only when doInBackground
        // runs, so a mutable Editable is sent with the text it holds at that moment.
        this.input = input;
        this.imei = imei;
        this.onMessageSent = onMessageSent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document post = Jsoup.connect("https://app.fleetportal.example/func/fn_chat.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "send_msg")
                    .data("imei", imei)
                    .data("msg", input.toString())
                    .ignoreContentType(true)
                    .post();
            return post.text().equals("OK");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) onMessageSent.sent();
    }

}

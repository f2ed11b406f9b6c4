/*
 * Posts a support request to a mail service, without session cookies, from five strings passed to
 * execute: name, phone, email_id, user_id and problem, in that order. doInBackground only stores
 * the response Document. onPostExecute parses its body as JSON and calls emailSentSuccessfully or
 * error.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.callbacks.OnEmailSent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SendEmailTask extends AsyncTask<String, Void, Void> {
    private OnEmailSent onEmailSent;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the write visible
     * there. It stays null after an I/O failure.
     */
    Document document;

    public SendEmailTask(OnEmailSent onEmailSent) {
        this.onEmailSent = onEmailSent;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            document = Jsoup.connect("https://mail.supportdesk.example/sendMailAutomass")
                    .data("name", strings[0])
                    .data("phone", strings[1])
                    .data("email_id", strings[2])
                    .data("user_id", strings[3])
                    .data("problem", strings[4])
                    .ignoreContentType(true)
                    .post();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (document != null) {
            try {
                JSONObject post = new JSONObject(document.body().text());
                // Only the presence of the "success" key is checked, not its value.
                if (post.has("success")) {
                    onEmailSent.emailSentSuccessfully();
                } else {
                    onEmailSent.error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A body that is not a JSON object lands here and is reported as an error.
                onEmailSent.error();
            }
        } else {
            onEmailSent.error();
        }
    }
}

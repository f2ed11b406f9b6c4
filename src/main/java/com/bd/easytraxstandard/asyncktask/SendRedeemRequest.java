/*
 * Asks the CRM API to redeem points to payment for a client with a single GET, without session
 * cookies. The reply's status_code decides success. doInBackground leaves error null on success or
 * sets a message, and onPostExecute turns that into onSuccess or onError.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class SendRedeemRequest extends AsyncTask<Void, Void, Void> {

    private final int clientId;
    private final int points;
    private final OnAsyncTaskFinishedListener listener;
    /**
     * null after doInBackground means the server reported status_code "200".
     */
    private String error;

    public SendRedeemRequest(int clientId, int points, OnAsyncTaskFinishedListener listener) {
        this.clientId = clientId;
        this.points = points;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The ints are concatenated into the query unencoded; clientId 42 and points 500 give
            // "?client_id=42&redeem_amount=500&redeem_to=payment".
            String res = Jsoup.connect("https://crm.fleetportal.example/api/request-point-redeem" +
                    "?client_id=" + clientId +
                    "&redeem_amount=" + points +
                    "&redeem_to=payment")
                    .ignoreContentType(true)
                    .get()
                    .text();
            // getString coerces a numeric status_code to text, so both 200 and "200" match; a
            // missing key throws JSONException and is reported as "Parsing Error".
            if (new JSONObject(res).getString("status_code").equals("200")) {
                error = null;
            } else {
                error = "Something went wrong, please try again later.";
            }

        } catch (IOException e) {
            // Any I/O failure, including an HTTP error status, is reported as "Internet Error".
            error = "Internet Error";
            e.printStackTrace();
        } catch (JSONException e) {
            error = "Parsing Error";
            e.printStackTrace();
        }
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onSuccess();
        }
    }
}

/*
 * Fetches the account's billing plan purchase list as HTML from the portal, scrapes each row into
 * a JSON object and caches the array in the "payment" preferences under "pay_info". The result
 * then goes to the listener on the UI thread. onPreExecute builds the LoginSettings whose cookies
 * doInBackground sends, so the task must be started with execute for the session to be attached.
 * errorString and jsonArray carry the outcome from doInBackground to onPostExecute: a null
 * errorString means success, and the listener then receives the serialized array.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PaymentAsync extends AsyncTask<Void, Void, Void> {

    /**
     * Stays null unless a caught exception sets a user-facing message; onPostExecute uses it to
     * choose onError over onSuccess.
     */
    private String errorString;
    private LoginSettings loginSettings;
    /**
     * Filled row by row in doInBackground; if a JSONException stops the loop partway, the rows
     * already added are kept but only the error is reported.
     */
    private JSONArray jsonArray = new JSONArray();
    private OnDataLoadedListener loadedListener;

    public PaymentAsync(OnDataLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        loginSettings = new LoginSettings(Application.getApp());
    }

    protected Void doInBackground(Void... params) {
        try {
            Document docu = Jsoup.connect("https://app.fleetportal.example/func/fn_billing.php")
                    .data("cmd", "load_billing_plan_purchase_list")
                    .cookies(loginSettings.getCookie_var())
                    .ignoreHttpErrors(true)
                    .ignoreContentType(true).post();
            // The count of body child nodes bounds the row index. nth-child is 1-based and the
            // loop starts at 2, so the first child is skipped; with childNo 4 the loop queries
            // rows 2, 3 and 4.
            int childNo = docu.body().childNodes().size();
            for (int i = 2; i <= childNo; i++) {
                // Each field is the text of one column inside the row's div.row2: column 2 goes to
                // "name", 3 to "num", 4 to "period", 5 to "amt", and the href of the link in
                // column 6 goes to "url".
                String no = docu.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(2)").text();
                String amt = docu.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(5)").text();
                String period = docu.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(4)").text();
                String des = docu.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(3)").text();
                String url = docu.body().select("div:nth-child(" + i + ") > div.row2 > div:nth-child(6) > a").get(0).attr("href");

                JSONObject object = new JSONObject().put("name", no).put("amt", amt)
                        .put("period", period).put("num", des).put("url", url);

                jsonArray.put(object);
            }
            // The cache is written only after every row has been read, so a failure leaves the
            // stored "pay_info" unchanged.
            MainPrefs mainPrefs = new MainPrefs(Application.getApp(), "payment");
            mainPrefs.setData("pay_info", jsonArray.toString());
        } catch (HttpStatusException e) {
            errorString = "Failed to connect to Server";
        } catch (IOException e) {
            errorString = "No Internet Connection";
            e.printStackTrace();
        } catch (JSONException e) {
            errorString = "Failed to parse data";
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void aVoid) {
        if (errorString == null) {
            loadedListener.onSuccess(jsonArray.toString());
        } else {
            loadedListener.onError(errorString);
        }
    }
}

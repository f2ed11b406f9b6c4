/*
 * Loads one expense record by id from the expenses endpoint with the stored session cookies, logs
 * the reply and parses it as JSON, then hands the object to updateDetails on the main thread.
 * Network and parse errors both return false, and in that case updateDetails is not called.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.add_expense.OnExpenseLoaded;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class LoadExpense extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LoadExpense";
    /**
     * Starts empty so that the listener never receives null.
     */
    private JSONObject jsonObject = new JSONObject();

    private final OnExpenseLoaded onExpenseLoaded;
    private final String id;

    public LoadExpense(String id, OnExpenseLoaded onExpenseLoaded) {
        this.id = id;
        this.onExpenseLoaded = onExpenseLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            // Without ignoreContentType, Jsoup throws UnsupportedMimeTypeException, an
            // IOException, for content types it does not parse, and the task then returns false.
            Document document = Jsoup.connect("https://gps.example/func/fn_expenses.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_expense")
                    .data("expense_id", id)
                    .post();

            Log.i(TAG, "doInBackground: " + document.text());
            // A reply that is not a JSON object throws JSONException and returns false.
            jsonObject = new JSONObject(document.text());

            return true;
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result)
            onExpenseLoaded.updateDetails(jsonObject);
    }
}

/*
 * Deletes one expense on the portal by its id and calls OnExpenseDelete only when the server
 * confirms. The POST uses the saved login cookies, and the Boolean result holds whether the reply
 * text was exactly "OK".
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.expenses.OnExpenseDelete;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class DeleteExpense extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "DeleteExpense";

    private final String expense_id;
    private final OnExpenseDelete onExpenseDelete;

    public DeleteExpense(String expense_id, OnExpenseDelete onExpenseDelete) {
        this.expense_id = expense_id;
        this.onExpenseDelete = onExpenseDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://portal.fleet-gps.example/func/fn_expenses.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "delete_expense")
                    .data("expense_id", expense_id)
                    .post();

            Log.i(TAG, "doInBackground: " + document.text());

            // Any other reply text yields false.
            return document.text().equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // On false nothing is called, so the caller gets no signal for a failed delete.
        if (aBoolean) {
            onExpenseDelete.success();
        }
    }
}

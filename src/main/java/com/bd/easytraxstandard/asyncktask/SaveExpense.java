/*
 * Posts one expense record to the portal's save_expense command with the stored session cookies
 * and reports whether the server answered "OK". The constructor stores all values as given.
 * doInBackground sends them as form fields, and onPostExecute turns the Boolean into success or
 * error on the OnSaved callback on the UI thread.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.add_expense.OnSaved;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SaveExpense extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "SaveExpense";
    private final String name;
    private final String date;
    private final String quant;
    private final String cost;
    private final String odometer;
    private final String engine;
    private final String supplier;
    private final String buyer;
    private final String desc;
    private final OnSaved onSaved;
    /**
     * Sent as expense_id and imei respectively, unchanged.
     */
    private String id;
    private String imei;

    /**
     * The argument order differs from the form field order in doInBackground, for example quant
     * maps to "quantity" and engine to "engine_hours", so callers must follow this parameter list.
     */
    public SaveExpense(String id, String imei, String name, String date, String quant, String cost, String odometer
            , String engine, String supplier, String buyer, String desc, OnSaved onSaved) {
        this.id = id;
        this.imei = imei;
        this.name = name;
        this.date = date;
        this.quant = quant;
        this.cost = cost;
        this.odometer = odometer;
        this.engine = engine;
        this.supplier = supplier;
        this.buyer = buyer;
        this.desc = desc;
        this.onSaved = onSaved;

    }

    @Override
    protected Boolean doInBackground(Void... arg0) {

        Document document = null;
        try {
            // LoginSettings is created on each run, so the cookies are read at send time.
            document = Jsoup.connect("https://app.fleetportal.example/func/fn_expenses.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "save_expense")
                    .data("expense_id", id)
                    .data("name", name)
                    .data("imei", imei)
                    .data("date", date)
                    .data("quantity", quant)
                    .data("cost", cost)
                    .data("supplier", supplier)
                    .data("buyer", buyer)
                    .data("odometer", odometer)
                    .data("engine_hours", engine)
                    .data("desc", desc)
                    .ignoreContentType(true)
                    .post();

            Log.i(TAG, "doInBackground: " + document.text());
            // Jsoup's text() trims and collapses whitespace, so a body of " OK\n" still counts;
            // any other reply, such as an error message, yields false.
            return document.text().equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure also yields false, so OnSaved cannot tell it apart from a refused
            // save.
            return false;
        }

    }


    @Override
    protected void onPostExecute(Boolean isSaved) {
        super.onPostExecute(isSaved);
        if (isSaved){
            onSaved.success();
        } else {
            onSaved.error();
        }
    }
}

/*
 * Posts a task id to the task endpoint with the stored session cookies, parses the reply as a JSON
 * object and passes it to showDetails on the main thread. A network, parse or other failure is
 * printed and leaves the listener uncalled, so the caller gets no error signal.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.task_details.OnDetailsLoaded;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTaskDetails extends AsyncTask<Void, Void, Boolean> {

    /**
     * Starts empty so that showDetails never receives null; only a successful parse replaces it.
     */
    private JSONObject jsonObject = new JSONObject();

    private final OnDetailsLoaded onDetailsLoaded;
    private final String task_id;

    public FetchTaskDetails(String task_id, OnDetailsLoaded onDetailsLoaded) {
        this.task_id = task_id;
        this.onDetailsLoaded = onDetailsLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://gps.example/func/fn_tasks.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "load_task")
                    .data("task_id",task_id)
                    .ignoreContentType(true)
                    .post();

            // A body that is not a single JSON object throws here, and the task returns false.
            jsonObject = new JSONObject(document.text());

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result)
            onDetailsLoaded.showDetails(jsonObject);
    }
}

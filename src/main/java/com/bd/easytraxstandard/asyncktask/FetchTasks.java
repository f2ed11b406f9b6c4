/*
 * Loads the first page of up to 50 tasks, newest first by task date, using the stored session
 * cookies and parameters fixed in the URL, then passes the "rows" array to showTasks on the main
 * thread. A missing rows array becomes an empty one and still counts as success. A network or
 * parse failure returns false, and the listener is not called.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.mvp.task.OnTaskLoaded;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchTasks extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FetchTasks";
    private JSONArray jsonArray = new JSONArray();

    private OnTaskLoaded onTaskLoaded;

    public FetchTasks(OnTaskLoaded onTaskLoaded) {
        this.onTaskLoaded = onTaskLoaded;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup.connect("https://gps.example/func/fn_tasks.php?cmd=load_task_list&_search=false&nd=1562996800625&rows=50&page=1&sidx=dt_task&sord=desc")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .ignoreContentType(true)
                    .get();

            JSONObject jsonObject = new JSONObject(document.text());

            // Null when the key is absent or not an array; the check below replaces it so that
            // showTasks always gets a list.
            jsonArray = jsonObject.optJSONArray("rows");

            if (jsonArray == null)
                jsonArray = new JSONArray();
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
            onTaskLoaded.showTasks(jsonArray);
    }
}

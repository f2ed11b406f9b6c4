/*
 * Sends a logged-in POST asking the server to delete one maintenance service, off the UI thread,
 * and treats the request as successful only when the reply body is exactly "OK". The OnDelete
 * callback runs on the main thread through onPostExecute; on a network error or any other reply it
 * is never called.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import android.os.AsyncTask;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

class DeleteService extends AsyncTask<Void, Void, Boolean> {

    /**
     * Sent unchanged as the service_id form field.
     */
    private final String service_id;
    private final OnDelete onDelete;

    public DeleteService(String service_id, OnDelete onDelete) {
        this.service_id = service_id;
        this.onDelete = onDelete;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try {

            // The stored login cookies are attached so the request runs as the logged-in user, and
            // ignoreContentType lets Jsoup accept a non-HTML reply. The comparison is exact, so
            // "OK" with any surrounding whitespace counts as failure.
            return Jsoup
                    .connect("https://track.fleet-service.example/func/fn_maintenance.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "delete_service")
                    .data("service_id", service_id)
                    .ignoreContentType(true)
                    .method(Connection.Method.POST)
                    .execute()
                    .body()
                    .equals("OK");

        } catch (IOException e) {
            // Jsoup's execute raises IOException both for connection failures and for error HTTP
            // statuses; each is logged and reported as failure.
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Nothing is reported on failure.
        if (success)
            onDelete.success();
    }

}

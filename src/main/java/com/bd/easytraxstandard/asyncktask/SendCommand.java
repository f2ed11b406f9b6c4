/*
 * Sends a custom ASCII command to a device through the portal's exec_cmd_gprs command, using the
 * stored session cookies. execute takes the imei as strings[0] and the command text as strings[1].
 * The reply decides whether onCommandSent or onCommandFailed runs on the UI thread.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnCommandSentListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;

import org.jsoup.Jsoup;

public class SendCommand extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "SendCommand";
    private OnCommandSentListener onCommandSentListener;

    public SendCommand(OnCommandSentListener onCommandSentListener) {
        this.onCommandSentListener = onCommandSentListener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            // The command goes under the key "cmd_", because "cmd" already selects the server
            // operation; name and type are fixed to "Custom" and "ascii".
            String post = Jsoup.connect("https://app.fleetportal.example/func/fn_cmd.php")
                    .cookies(new LoginSettings(Application.getApp()).getCookie_var())
                    .data("cmd", "exec_cmd_gprs")
                    .data("imei", strings[0])
                    .data("name", "Custom")
                    .data("type", "ascii")
                    .data("cmd_", strings[1])
                    .ignoreContentType(true)
                    .post()
                    .text();
            Log.i(TAG, "doInBackground: " + post);
            // The server answers OK once it has taken the command.
            return post.equals("OK");
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O failure is reported as onCommandFailed, just like a reply other than "OK".
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Only true or false reaches here, never null, so the unboxing cannot throw.
        if (aBoolean) {
            onCommandSentListener.onCommandSent();
        } else {
            onCommandSentListener.onCommandFailed();
        }
    }
}

/*
 * Asks the portal to start a password recovery for the email in params[0], sending a random token
 * hashed with SHA-1. The server's plain-text reply is mapped to one of three callbacks.
 * doInBackground returns the body text, or null on an I/O failure. onPostExecute runs on the UI
 * thread and treats "ERROR_EMAIL_NOT_FOUND" and "OK" as the known answers; anything else,
 * including null, goes to onDocumentNull.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.callbacks.OnPasswordRecovered;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RecoverPasswordTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "RecoverPasswordTask";
    private OnPasswordRecovered onPasswordRecovered;

    public RecoverPasswordTask(OnPasswordRecovered onPasswordRecovered) {
        this.onPasswordRecovered = onPasswordRecovered;
    }


    /**
     * Writes two lowercase hex digits per byte; %02x prints a negative byte as its unsigned value,
     * so byte -1 gives "ff" and byte 10 gives "0a". The result is always 2 × a.length characters
     * long.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes of the text and returns 40 hex characters, or null if the platform
     * has no SHA-1 provider.
     */
    String sha1Hash(String toHash) {
        String hash = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes(StandardCharsets.UTF_8);
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            hash = byteArrayToHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            Document document = null;
            // unpredictable recovery token
            byte[] seed = new byte[32];
            new SecureRandom().nextBytes(seed);
            // The 32 random bytes become 64 hex characters, and the SHA-1 of that text is the
            // 40-character token sent to the server.
            String token = sha1Hash(byteArrayToHex(seed));
            Log.i(TAG, "doInBackground: " + params[0]);
            document = Jsoup.connect("https://app.fleetportal.example/func/fn_connect.php")
                    .data("cmd", "recover_url")
                    .data("email", params[0])
                    .data("token", token)
                    .ignoreContentType(true)
                    .post();
            // The body text is compared exactly in onPostExecute, so any extra wording in the
            // reply falls through to onDocumentNull.
            return document.body().text();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            Log.i(TAG, "onPostExecute: not null" + result);
            if (result.equals("ERROR_EMAIL_NOT_FOUND")) {
                Log.i(TAG, "onPostExecute: not found");
                onPasswordRecovered.onEmailNotRegistered();
            } else if (result.equals("OK")) {
                Log.i(TAG, "onPostExecute: success");
                onPasswordRecovered.onRecoverySuccessful();
            } else {
                onPasswordRecovered.onDocumentNull();
            }
        } else {
            Log.i(TAG, "onPostExecute: null");
            onPasswordRecovered.onDocumentNull();
        }
    }

}

/*
 * Asks a public weather API for current conditions at the given latitude and longitude in metric
 * units, then downloads and decodes the condition icon named in the reply. Success requires the
 * reply's "cod" field to equal "200"; other codes and network or JSON errors return false. On
 * success, onPostExecute reads the temperature from "main.temp" and passes it and the bitmap to
 * the listener. On failure the listener is not called.
 */
package com.bd.easytraxstandard.asyncktask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.callbacks.OnWeatherFetched;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchWeatherDetails extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "FetchWeatherDetails";
    /**
     * Concatenated into the query as given, so it must already be text that the service accepts.
     */
    private final String lat;
    private final String lng;
    private Bitmap bitmap;
    private final OnWeatherFetched onWeatherFetched;

    public FetchWeatherDetails(String lat, String lng, OnWeatherFetched onWeatherFetched) {
        this.lat = lat;
        this.lng = lng;
        this.onWeatherFetched = onWeatherFetched;
    }

    /**
     * Holds the parsed reply between doInBackground and onPostExecute, which reads the temperature
     * from it.
     */
    private JSONObject responseJsonObject = new JSONObject();


    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Document document = Jsoup
                    .connect("http://api.openweathermap.org/data/2.5/weather?lat=" + lat + "&lon=" + lng + "&units=metric&appid=YOUR_OPENWEATHERMAP_APP_ID")
                    .ignoreContentType(true)
                    .get();

            Log.i(TAG, "doInBackground: " + document.text());
            responseJsonObject = new JSONObject(document.text());
            // optString returns "" when "cod" is missing, so that case also counts as failure.
            if (responseJsonObject.optString("cod").equals("200")) {



                String prefix = "http://openweathermap.org/img/w/";
                // The icon URL is the prefix, then the icon code from the first "weather" entry,
                // then ".png"; for example, code "10d" gives prefix + "10d.png".
                String iconCode = responseJsonObject.optJSONArray("weather").optJSONObject(0).optString("icon");
                String suffix = ".png";

                String url = prefix + iconCode + suffix;

                // Starts empty so that a failed icon download still reaches decodeByteArray. That
                // call returns null when it cannot decode, and the task still reports success with
                // a null icon.
                byte[] bytes = new byte[0];
                try {
                    URL iconUrl = new URL(url);
                    try (InputStream input = (InputStream) iconUrl.getContent()) {
                        byte[] buffer = new byte[8192];          // read bytes in chunks
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        int bytesRead;
                        // Copies the stream in 8192-byte chunks until read returns -1 at end of
                        // stream; try-with-resources closes the input in every case.
                        while ((bytesRead = input.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }

                        bytes = outputStream.toByteArray();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                return true;
            }

            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);


        try {
            // The try keeps any exception from these lookups, such as a missing "main" object,
            // from reaching the main thread; it is printed instead.
            if (result) {
                String temp = responseJsonObject.optJSONObject("main").optString("temp");
                String weather = responseJsonObject.optJSONArray("weather").optJSONObject(0).optString("main");
                onWeatherFetched.setTemp(temp);
                onWeatherFetched.setIcon(bitmap);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}

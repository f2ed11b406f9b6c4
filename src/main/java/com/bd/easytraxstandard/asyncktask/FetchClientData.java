/*
 * Looks up the logged-in user's client record in the CRM data API. It then uses that record's id
 * to fetch the client's reward-point rows and turns each row into a small history object holding
 * the points, the source title and a reformatted date. doInBackground fills the package-private
 * fields, and onPostExecute reads them on the UI thread, so these fields are the only path for
 * results between the two threads. Whether error is null at the end decides which listener
 * callback runs.
 */
package com.bd.easytraxstandard.asyncktask;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.callbacks.OnClientDataFetchedListener;
import com.bd.easytraxstandard.sharedPrefs.LoginSettings;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class FetchClientData extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "FetchClientData";
    String referralLink;
    String error;
    /**
     * Built fresh on each successful lookup; it stays null when the client lookup finds nothing or
     * fails.
     */
    JSONArray referralHistory;
    int clientId;
    int availablePoints;
    int totalEarned;
    /**
     * Set to the number of history entries built, so it always equals the count of reward-point
     * rows returned.
     */
    int totalReferred;
    private final OnClientDataFetchedListener listener;
    public FetchClientData(OnClientDataFetchedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The stored login email is URL-encoded as UTF-8, so characters such as "@" or "+"
            // survive as a query value. String.valueOf turns a null email into the text "null"
            // instead of throwing.
            String url = "https://crm.fleet-portal.example/api/data/?username=mobile_app_user&secret_key=YOUR_SECRET_KEY&entity_name=client&query_key=platform_username&query_key_value=" + URLEncoder.encode(String.valueOf(new LoginSettings(Application.getApp()).getEMAIL()), "UTF-8");
            Document document = Jsoup.connect(url).ignoreContentType(true).get();
            String json = document.text();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty data array means no client matched the email. This is reported as an error,
            // and the reward-point request is skipped.
            if (jsonArray.length() == 0) {
                error = "Information not available, please try again later.";
            } else {
                // Only the first match is used if several clients share the username.
                JSONObject client = jsonArray.getJSONObject(0);
                clientId = client.getInt("id"); // important for other api calls
                referralLink = client.getString("referral_registration_link");
                availablePoints = client.getInt("available_reward_points");
                totalEarned = client.getInt("total_earned_reward_points");

                referralHistory = new JSONArray();
                // The query uses the id read just above, so this request can only run after the
                // client lookup succeeds.
                url = "https://crm.fleet-portal.example/api/data/?username=mobile_app_user&secret_key=YOUR_SECRET_KEY&entity_name=RewardPoint&query_key=client_id&query_key_value=" + clientId;
                document = Jsoup.connect(url).ignoreContentType(true).get();
                json = document.text();
                Log.i(TAG, "doInBackground: " + json);
                JSONObject rewardPointsReply = new JSONObject(json);
                JSONArray rewardPoints = rewardPointsReply.getJSONArray("data");
                // Any missing key or unparsable date in any row throws out of the loop, so one bad
                // row fails the whole fetch with "Parsing Error".
                for (int i = 0; i < rewardPoints.length(); i++) {
                    JSONObject rewardPoint = rewardPoints.getJSONObject(i);
                    JSONObject historyEntry = new JSONObject();
                    historyEntry.put("points_earned", rewardPoint.getInt("points_earned"));
                    JSONObject source = rewardPoint.getJSONObject("source");
                    historyEntry.put("title", source.getString("title"));
                    DateFormat sdfFrom = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat sdfTo = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH);
                    // A "yyyy-MM-dd HH:mm:ss" timestamp is re-rendered as day, full month name,
                    // comma and year. Locale.ENGLISH keeps month names English whatever the device
                    // language.
                    String date = sdfTo.format(sdfFrom.parse(rewardPoint.getString("created_at")));
                    historyEntry.put("date", date);
                    referralHistory.put(historyEntry);
                }
                totalReferred = referralHistory.length();
                // Clearing error here is what marks the run as successful for onPostExecute.
                error = null;
            }
        } catch (IOException e) {
            // Network failures of either request end up here, so the caller cannot tell which of
            // the two requests failed.
            error = "Internet Error";
            e.printStackTrace();
        } catch (JSONException | ParseException e) {
            error = "Parsing Error";
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (error != null) {
            listener.onFailed(error);
        } else {
            listener.onFetched(clientId, referralLink, availablePoints, totalEarned, totalReferred, referralHistory);
        }
    }
}

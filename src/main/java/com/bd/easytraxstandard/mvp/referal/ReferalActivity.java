/*
 * Loads the account's referral data with FetchClientData and lets the user redeem points with
 * SendRedeemRequest. The fetch callback fills the views and stores clientId and availablePoints,
 * which redeem() needs to build and check its request, so a redeem depends on an earlier
 * successful load. A successful redeem shows its message and calls loadClientData() again, so the
 * points and history on screen come from a fresh fetch. Failures from either request only show
 * text, and the screen stays open.
 */
package com.bd.easytraxstandard.mvp.referal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.RewardHistoryAdapter;
import com.bd.easytraxstandard.asyncktask.FetchClientData;
import com.bd.easytraxstandard.asyncktask.SendRedeemRequest;
import com.bd.easytraxstandard.callbacks.OnAsyncTaskFinishedListener;
import com.bd.easytraxstandard.callbacks.OnClientDataFetchedListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Referral dashboard of the logged-in account from the CRM: referral link, points, reward history,
 * and a redeem request for part of the available points.
 */
public class ReferalActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView errorTextView, linkTextView, availablePointsTextView, totalEarnedTextView,
            totalReferredTextView, redeemResultTextView, noHistoryTextView;
    private View contentLayout;
    private EditText redeemEditText;
    private Button redeemButton;
    private RecyclerView historyRecyclerView;

    // Set by the client data fetch; the redeem request needs both.
    private int clientId;
    private int availablePoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referal);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.referal_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.referal_progress_bar);
        errorTextView = findViewById(R.id.referal_error_text_view);
        contentLayout = findViewById(R.id.referal_content_layout);
        linkTextView = findViewById(R.id.referal_link_text_view);
        availablePointsTextView = findViewById(R.id.referal_available_points_text_view);
        totalEarnedTextView = findViewById(R.id.referal_total_earned_text_view);
        totalReferredTextView = findViewById(R.id.referal_total_referred_text_view);
        redeemEditText = findViewById(R.id.referal_redeem_edit_text);
        redeemButton = findViewById(R.id.referal_redeem_button);
        redeemResultTextView = findViewById(R.id.referal_redeem_result_text_view);
        noHistoryTextView = findViewById(R.id.referal_no_history_text_view);
        historyRecyclerView = findViewById(R.id.referal_history_recycler_view);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redeem();
            }
        });

        // Only the first load starts here, and later loads come from a successful redeem.
        loadClientData();
    }

    private void loadClientData() {
        // During a reload after a redeem, the old content stays visible under the spinner until
        // the new data arrives.
        progressBar.setVisibility(View.VISIBLE);
        new FetchClientData(new OnClientDataFetchedListener() {
            // FetchClientData passes client id, referral link, available points, total earned,
            // total referred (the number of reward-history entries) and the history.
            @Override
            public void onFetched(int id, String referralLink, int available, int totalEarned, int totalReferred, JSONArray history) {
                // Kept for redeem(): clientId names the account in the request, and
                // availablePoints is the upper limit checked there.
                clientId = id;
                availablePoints = available;
                progressBar.setVisibility(View.GONE);
                errorTextView.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);

                linkTextView.setText(referralLink);
                availablePointsTextView.setText(String.valueOf(available));
                totalEarnedTextView.setText(String.valueOf(totalEarned));
                totalReferredTextView.setText(String.valueOf(totalReferred));

                // A new adapter is set on every load and replaces the previous history list.
                historyRecyclerView.setAdapter(new RewardHistoryAdapter(history));
                // The empty-state text shows only when the history array has no entries.
                noHistoryTextView.setVisibility(history.length() == 0 ? View.VISIBLE : View.GONE);
            }

            // "Information not available, please try again later." when the account has no CRM
            // record, otherwise "Internet Error" or "Parsing Error".
            @Override
            public void onFailed(String errorMessage) {
                progressBar.setVisibility(View.GONE);
                // The content is hidden, so earlier values aren't shown beside the error text.
                contentLayout.setVisibility(View.GONE);
                errorTextView.setText(errorMessage);
                errorTextView.setVisibility(View.VISIBLE);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asks the CRM to redeem the typed number of points as payment, then shows the result below
     * the field and reloads the points on success.
     */
    private void redeem() {
        int points;
        try {
            // Blank or non-numeric input, or a number beyond int range, throws and counts as 0,
            // which the next check rejects as missing.
            points = Integer.parseInt(redeemEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            points = 0;
        }
        // Zero and negative amounts are refused before any request is sent.
        if (points <= 0) {
            redeemEditText.setError(getString(R.string.error_field_required));
            return;
        }
        // The amount is compared with the value stored by the last fetch: with 50 points
        // available, typing 80 is refused and typing 50 goes through.
        if (points > availablePoints) {
            redeemEditText.setError(getString(R.string.referal_not_enough_points));
            return;
        }

        // The button stays off until a callback turns it back on, so one tap sends one request,
        // and the old result line is hidden in the meantime.
        redeemButton.setEnabled(false);
        redeemResultTextView.setVisibility(View.GONE);
        new SendRedeemRequest(clientId, points, new OnAsyncTaskFinishedListener() {
            @Override
            public void onSuccess() {
                redeemButton.setEnabled(true);
                // The field is cleared only on success, so a failed amount stays for correction.
                redeemEditText.setText("");
                showRedeemResult(getString(R.string.referal_redeem_sent));
                // Reloading refreshes availablePoints, so the next redeem is checked against the
                // new balance.
                loadClientData();
            }

            // The listener's other success forms have no work on this screen.
            @Override
            public void onSuccess(JSONObject object) {
            }

            @Override
            public void onSuccess(String response, String cookie) {
            }

            @Override
            public void onError(String errorString) {
                redeemButton.setEnabled(true);
                showRedeemResult(errorString);
            }

            @Override
            public void onError(int messageId) {
                redeemButton.setEnabled(true);
                showRedeemResult(getString(messageId));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Every redeem outcome uses this, and the text stays visible until the next redeem hides it.
     */
    private void showRedeemResult(String result) {
        redeemResultTextView.setText(result);
        redeemResultTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and other items keep the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

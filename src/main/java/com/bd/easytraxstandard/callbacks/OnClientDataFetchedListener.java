package com.bd.easytraxstandard.callbacks;

import org.json.JSONArray;

/**
 * Delivers the client's id, referral link, point totals and referral history, or a failure
 * message.
 */
public interface OnClientDataFetchedListener {
    void onFetched(int clientId, String referralLink, int availablePoints, int totalEarned, int totalReferred, JSONArray referralHistory);
    void onFailed(String errorMessage);
}

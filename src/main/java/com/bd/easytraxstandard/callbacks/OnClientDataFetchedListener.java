package com.bd.easytraxstandard.callbacks;

import org.json.JSONArray;

/**
 * Delivers fetched records together with status, message and from, to and total counts, or a
 * failure message.
 */
public interface OnClientDataFetchedListener {
    void onFetched(int status, String message, int from, int to, int total, JSONArray objectArray);
    void onFailed(String errorMessage);
}

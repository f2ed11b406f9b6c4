/*
 * Receives the trip JSON array from TripInfoAsyncTask, or an error string.
 */
package com.bd.easytraxstandard.callbacks;

import org.json.JSONArray;

public interface OnTripInfoAsyncFinishedListener {
    void onSuccess(JSONArray jsonArray);
    void onError(String errorString);
}

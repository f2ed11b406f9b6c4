/*
 * Success arrives bare, as JSON, or as a response plus cookie; errors arrive as text or a string
 * resource id.
 */
package com.bd.easytraxstandard.callbacks;

import org.json.JSONObject;

public interface OnAsyncTaskFinishedListener {
    void onSuccess();

    void onSuccess(JSONObject object);

    void onSuccess(String response, String cookie);

    void onError(String errorString);

    void onError(int errorStringId);
}

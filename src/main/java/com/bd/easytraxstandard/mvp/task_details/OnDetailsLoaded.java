/*
 * Callback that receives the fetched task-details JSON object once loading finishes.
 */
package com.bd.easytraxstandard.mvp.task_details;

import org.json.JSONObject;

public interface OnDetailsLoaded {
    void showDetails(JSONObject jsonObject);
}

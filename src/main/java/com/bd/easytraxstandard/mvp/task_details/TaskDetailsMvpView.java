/*
 * Contract for a screen that displays a fetched task-details JSON object.
 */
package com.bd.easytraxstandard.mvp.task_details;

import org.json.JSONObject;

interface TaskDetailsMvpView {
    void showDetails(JSONObject jsonObject);
}

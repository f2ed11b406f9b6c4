/*
 * Contract for a screen that displays the fetched task-image array.
 */
package com.bd.easytraxstandard.mvp.task_images;

import org.json.JSONArray;

interface TaskImagesMvpView {
    void showData(JSONArray jsonArray);
}

/*
 * Callback that receives the fetched array of task-image rows.
 */
package com.bd.easytraxstandard.mvp.task_images;

import org.json.JSONArray;

interface OnTaskImageLoaded {
    void showData(JSONArray jsonArray);
}

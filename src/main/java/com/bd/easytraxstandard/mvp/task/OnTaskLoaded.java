package com.bd.easytraxstandard.mvp.task;

import org.json.JSONArray;

/**
 * Receives the "rows" array of the task list; called only on success, never with null.
 */
public interface OnTaskLoaded {
    /**
     * Runs once per successful load with the array that becomes the list's adapter data; an empty
     * array means the account has no tasks.
     */
    void showTasks(JSONArray jsonArray);
}

/*
 * Starts the task-details fetch on AsyncTask's shared thread pool and returns at once, handing
 * FetchTaskDetails the id and the callback.
 */
package com.bd.easytraxstandard.mvp.task_details;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.FetchTaskDetails;

class TaskDetailsInteractor implements TaskDetailsMvpInteractor {
    @Override
    public void loadTaskDetails(String taskId, OnDetailsLoaded onDetailsLoaded) {
        new FetchTaskDetails(taskId,onDetailsLoaded)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Starts the task-image fetch on AsyncTask's shared thread pool and converts its OnFetch callback
 * into OnTaskImageLoaded.
 */
package com.bd.easytraxstandard.mvp.task_images;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.FetchTaskImages;
import com.bd.easytraxstandard.callbacks.OnFetch;

import org.json.JSONArray;

class TaskImagesInteractor implements TaskImagesMvpInteractor {
    @Override
    public void loadTaskImages(final OnTaskImageLoaded onTaskImageLoaded) {
        // The parameter is final so the anonymous OnFetch can capture it; the array is passed on
        // unchanged.
        new FetchTaskImages(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onTaskImageLoaded.showData(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

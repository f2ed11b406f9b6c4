/*
 * Runs the fetch and delete tasks on AsyncTask's thread pool executor, so they can run in parallel
 * instead of waiting on the serial default executor. Each call creates a new task, because an
 * AsyncTask instance can run only once.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import android.os.AsyncTask;

class MaintenanceInteractor implements MaintenanceMvpInteractor {
    @Override
    public void loadServices(OnServiceLoaded onServiceLoaded) {
        new FetchServices(onServiceLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deleteService(String service_id, OnDelete onDelete) {
        new DeleteService(service_id, onDelete).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Remembers the most recent graph fetch so a new request can stop it.
 */
package com.bd.easytraxstandard.mvp.graphs;

import android.os.AsyncTask;
import android.util.Log;

import com.bd.easytraxstandard.model.DatesModel;

/**
 * Starts a FetchDistanceGraph task on the shared pool for each request, cancelling the one before.
 */
class GraphsInteractor implements GraphsMvpInteractor {
    private static final String TAG = "GraphsInteractor";
    private FetchDistanceGraph fetchDistanceGraph;

    @Override
    public void loadGraph(String imei, String report_type, DatesModel datesModel, OnGraphLoad onGraphLoad) {
        Log.d(TAG, "loadGraph() called with: imei = [" + imei + "], report_type = [" + report_type + "], datesModel = [" + datesModel.getStartDate() + "---" + datesModel.getEndDate() + "], onGraphLoad = [" + onGraphLoad + "]");
        // cancel(false) lets an in-flight request finish. The task checks the flag after that
        // day's request and stops without adding that day or drawing the final graph.
        if (fetchDistanceGraph != null) fetchDistanceGraph.cancel(false);
        fetchDistanceGraph = new FetchDistanceGraph(report_type, imei, datesModel, onGraphLoad);
        fetchDistanceGraph.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}

package com.bd.easytraxstandard.mvp.graphs;

import org.json.JSONArray;

/**
 * Result callbacks from the interactor; isFinished is false for the partial series sent after each
 * day and true for the complete one.
 */
interface OnGraphLoad {

    void showGraph(JSONArray data, String report_type, boolean isFinished);

    void showGraphTemp(JSONArray data, String report_type, boolean isFinished);
}

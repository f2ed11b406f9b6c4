package com.bd.easytraxstandard.mvp.graphs;

import org.json.JSONArray;

/**
 * Result callbacks from the interactor; hasError lets the view tell an empty series from a failed
 * one.
 */
interface OnGraphLoad {

    void showGraph(JSONArray data, String objectName, boolean hasError);

    void showGraphTemp(JSONArray data, String objectName, boolean hasError);
}

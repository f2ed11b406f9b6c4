/*
 * Callbacks through which the presenter hands report series, as JSONArray, to the graphs screen.
 */
package com.bd.easytraxstandard.mvp.graphs;

import org.json.JSONArray;

interface GraphsMvpView {

    void showGraph(JSONArray data, String report_type, boolean isFinished);

    void showGraphTemp(JSONArray data, String report_type, boolean isFinished);
}

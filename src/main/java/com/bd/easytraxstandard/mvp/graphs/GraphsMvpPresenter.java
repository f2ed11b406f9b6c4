/*
 * Declares the one call the graphs screen uses to request a report's graph data.
 */
package com.bd.easytraxstandard.mvp.graphs;

import com.bd.easytraxstandard.model.DatesModel;

interface GraphsMvpPresenter {
    void loadGraph(String imei, String report_type, DatesModel datesModel);
}

/*
 * Starts loading one graph series and reports results through OnGraphLoad.
 */
package com.bd.easytraxstandard.mvp.graphs;

import com.bd.easytraxstandard.model.DatesModel;

interface GraphsMvpInteractor {
    void loadGraph(String imei, String report_type, DatesModel datesModel, OnGraphLoad onGraphLoad);
}

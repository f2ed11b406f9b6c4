/*
 * Contract for starting an info load and reporting progress and results to a listener.
 */
package com.bd.easytraxstandard.mvp.info;

interface InfoMvpInteractor {
    void loadData(int selectedFilter, String objectName, String objectUniqueId, OnInfoDataLoad onInfoDataLoad);
}

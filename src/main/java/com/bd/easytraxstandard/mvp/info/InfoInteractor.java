/*
 * Turns a filter index into from/to datetime strings and starts a FetchAndParseInfo task for them
 * on the shared thread pool.
 */
package com.bd.easytraxstandard.mvp.info;

import android.os.AsyncTask;

import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;

class InfoInteractor implements InfoMvpInteractor {

    private static final String TAG = "InfoInteractor";

    @Override
    public void loadData(int selectedFilter, String objectName, String objectUniqueId, OnInfoDataLoad onInfoDataLoad) {
        DatesModel datesModel = Helper.getFilteredDates(selectedFilter);
        // substring(0, 10) keeps only the first ten characters of the date before the time is
        // appended after a space. A date shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        String dtf = datesModel.getStartDate().substring(0, 10) + " " + datesModel.getStartTime();
        String dtt = datesModel.getEndDate().substring(0, 10) + " " + datesModel.getEndTime();
        // THREAD_POOL_EXECUTOR lets a newer load run alongside an older one instead of queueing
        // behind it on AsyncTask's default serial executor.
        new FetchAndParseInfo(objectName, objectUniqueId, dtf, dtt, onInfoDataLoad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

/*
 * Contract the Info screen uses to request data for a filter index and object.
 */
package com.bd.easytraxstandard.mvp.info;

interface InfoMvpPresenter {
void loadData(int selectedFilter, String objectName, String objectUniqueId);
}

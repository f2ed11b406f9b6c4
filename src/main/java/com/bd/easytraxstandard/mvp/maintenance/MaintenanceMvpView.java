/*
 * Calls the presenter uses to display loaded rows or to trigger a fresh load.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import org.json.JSONArray;

interface MaintenanceMvpView {
    void showServices(JSONArray jsonArray);
    void reloadServices();
}

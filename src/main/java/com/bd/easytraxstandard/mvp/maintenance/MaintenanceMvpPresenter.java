/*
 * Requests from the view and the list adapter: load the list, or delete one service by id.
 */
package com.bd.easytraxstandard.mvp.maintenance;

interface MaintenanceMvpPresenter {
    void loadServices();
    void deleteService(String service_id);
}

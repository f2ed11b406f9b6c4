/*
 * Starts list loads and deletes, each reporting its result through a callback.
 */
package com.bd.easytraxstandard.mvp.maintenance;

interface MaintenanceMvpInteractor {
    void loadServices(OnServiceLoaded onServiceLoaded);
    void deleteService(String service_id, OnDelete onDelete);
}

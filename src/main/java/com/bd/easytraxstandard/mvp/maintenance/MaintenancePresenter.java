/*
 * Connects the view to the interactor. Each request is passed to the interactor together with a
 * callback that sends the result back to the view. Loaded rows go straight to showServices, and a
 * confirmed delete makes the view reload the whole list instead of removing the row locally.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import org.json.JSONArray;

class MaintenancePresenter implements MaintenanceMvpPresenter {

    private final MaintenanceMvpView maintenanceMvpView;
    private final MaintenanceMvpInteractor maintenanceMvpInteractor;

    public MaintenancePresenter(MaintenanceMvpView maintenanceMvpView, MaintenanceMvpInteractor maintenanceMvpInteractor) {
        this.maintenanceMvpView = maintenanceMvpView;
        this.maintenanceMvpInteractor = maintenanceMvpInteractor;
    }

    @Override
    public void loadServices() {
        maintenanceMvpInteractor.loadServices(new OnServiceLoaded() {
            @Override
            public void showServices(JSONArray jsonArray) {
                maintenanceMvpView.showServices(jsonArray);
            }
        });
    }

    @Override
    public void deleteService(String service_id) {
        maintenanceMvpInteractor.deleteService(service_id, new OnDelete() {
            @Override
            public void success() {
                // Reached only when the server confirms the delete; a failure produces no update
                // in the view.
                maintenanceMvpView.reloadServices();
            }
        });
    }
}

package com.bd.easytraxstandard.mvp.info;

import java.util.List;

/**
 * Relays fetch callbacks from the interactor straight to the view; data and errors only from the
 * latest load.
 */
class InfoPresenter implements InfoMvpPresenter {

    private final InfoMvpView infoMvpView;
    private final InfoMvpInteractor infoMvpInteractor;
    private OnInfoDataLoad latest;

    public InfoPresenter(InfoMvpView infoMvpView, InfoMvpInteractor infoMvpInteractor) {
        this.infoMvpView = infoMvpView;
        this.infoMvpInteractor = infoMvpInteractor;
    }

    @Override
    public void loadData(int selectedFilter, String objectName, String objectUniqueId) {
        // A new listener for each load; only the latest load's data or error is shown.
        infoMvpInteractor.loadData(selectedFilter, objectName, objectUniqueId, latest = new OnInfoDataLoad() {
            @Override
            public void showProgress() {
                infoMvpView.showProgress();
            }

            @Override
            public void hideProgress() {
                infoMvpView.hideProgress();
            }

            @Override
            public void showData(List<InfoObjectModel> infoObjectModels) {
                if (latest == this) infoMvpView.showData(infoObjectModels);
            }

            @Override
            public void showError(String error) {
                if (latest == this) infoMvpView.showError(error);
            }
        });
    }
}

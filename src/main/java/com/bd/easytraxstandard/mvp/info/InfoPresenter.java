package com.bd.easytraxstandard.mvp.info;

import java.util.List;

/**
 * Relays fetch callbacks from the interactor straight to the view.
 */
class InfoPresenter implements InfoMvpPresenter {

    private final InfoMvpView infoMvpView;
    private final InfoMvpInteractor infoMvpInteractor;

    public InfoPresenter(InfoMvpView infoMvpView, InfoMvpInteractor infoMvpInteractor) {
        this.infoMvpView = infoMvpView;
        this.infoMvpInteractor = infoMvpInteractor;
    }

    @Override
    public void loadData(int positiveIntegerFilter, String objectName, String objectUniqueId) {
        // A new listener for each load means overlapping loads each call back, and the last to
        // finish decides what is shown.
        infoMvpInteractor.loadData(positiveIntegerFilter, objectName, objectUniqueId, new OnInfoDataLoad() {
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
                infoMvpView.showData(infoObjectModels);
            }

            @Override
            public void showError(String s) {
                infoMvpView.showError(s);
            }
        });
    }
}

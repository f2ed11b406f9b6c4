/*
 * Display operations the Info screen offers the presenter during a load.
 */
package com.bd.easytraxstandard.mvp.info;

import java.util.List;

interface InfoMvpView {


    void showProgress();

    void hideProgress();

    void showData(List<InfoObjectModel> infoObjectModels);

    void showError(String error);
}

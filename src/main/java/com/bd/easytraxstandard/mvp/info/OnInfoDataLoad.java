/*
 * Listener that FetchAndParseInfo drives: progress before and after the fetch, then data, then an
 * error on failure.
 */
package com.bd.easytraxstandard.mvp.info;

import java.util.List;

interface OnInfoDataLoad {

    void showProgress();

    void hideProgress();

    void showData(List<InfoObjectModel> infoObjectModels);

    void showError(String error);

}

/*
 * Connects the graphs view to GraphsInteractor. loadGraph passes the request to the interactor
 * along with a new OnGraphLoad listener. Each of that listener's two callbacks forwards its
 * arguments unchanged to the matching view method. The presenter keeps no state beyond its two
 * collaborators, so every result the interactor reports reaches the view, whichever request
 * produced it.
 */
package com.bd.easytraxstandard.mvp.graphs;

import com.bd.easytraxstandard.model.DatesModel;

import org.json.JSONArray;

class GraphsPresenter implements GraphsMvpPresenter {

    private final GraphsMvpView graphsMvpView;
    private final GraphsInteractor graphsInteractor;

    public GraphsPresenter(GraphsMvpView graphsMvpView, GraphsInteractor graphsInteractor) {
        this.graphsMvpView = graphsMvpView;
        this.graphsInteractor = graphsInteractor;
    }

    @Override
    public void loadGraph(String imei, String report_type, DatesModel datesModel) {
        graphsInteractor.loadGraph(imei, report_type, datesModel, new OnGraphLoad() {
            @Override
            public void showGraph(JSONArray data, String report_type, boolean isFinished) {
                graphsMvpView.showGraph(data, report_type, isFinished);
            }

            @Override
            public void showGraphTemp(JSONArray data, String report_type, boolean isFinished) {
                graphsMvpView.showGraphTemp(data, report_type, isFinished);
            }
        });
    }
}

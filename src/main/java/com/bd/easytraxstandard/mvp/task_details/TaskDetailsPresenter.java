/*
 * Links the details view to the interactor: each load request passes the task id on and sends the
 * callback's JSON object unchanged to the view.
 */
package com.bd.easytraxstandard.mvp.task_details;

import org.json.JSONObject;

class TaskDetailsPresenter implements TaskDetailsMvpPresenter {
    private final TaskDetailsMvpView taskDetailsMvpView;
    private final TaskDetailsMvpInteractor taskDetailsMvpInteractor;

    public TaskDetailsPresenter(TaskDetailsMvpView taskDetailsMvpView, TaskDetailsMvpInteractor taskDetailsMvpInteractor) {
        this.taskDetailsMvpView = taskDetailsMvpView;
        this.taskDetailsMvpInteractor = taskDetailsMvpInteractor;
    }

    @Override
    public void loadTaskDetails(String taskId) {
        // A new callback is made for each request; nothing is filtered or checked here, so
        // whatever object the callback delivers reaches the view.
        taskDetailsMvpInteractor.loadTaskDetails(taskId, new OnDetailsLoaded() {
            @Override
            public void showDetails(JSONObject jsonObject) {
                taskDetailsMvpView.showDetails(jsonObject);
            }
        });
    }
}

/*
 * Links the image view to the interactor: a load request takes no arguments, and the array the
 * interactor reports is passed unchanged to the view's showData.
 */
package com.bd.easytraxstandard.mvp.task_images;

import org.json.JSONArray;

class TaskImagesPresenter implements TaskImagesMvpPresenter {

    private final TaskImagesMvpView taskImagesMvpView;
    private final TaskImagesMvpInteractor taskImagesMvpInteractor;

    TaskImagesPresenter(TaskImagesMvpView taskImagesMvpView, TaskImagesMvpInteractor taskImagesMvpInteractor) {
        this.taskImagesMvpView = taskImagesMvpView;
        this.taskImagesMvpInteractor = taskImagesMvpInteractor;
    }

    @Override
    public void loadTaskImages() {
        // Each request gets its own callback, so if loads overlap, each one reaches the view and
        // the last to finish decides the grid shown.
        taskImagesMvpInteractor.loadTaskImages(new OnTaskImageLoaded() {
            @Override
            public void showData(JSONArray jsonArray) {
                taskImagesMvpView.showData(jsonArray);
            }
        });
    }
}

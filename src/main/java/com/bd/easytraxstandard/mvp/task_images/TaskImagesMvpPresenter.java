/*
 * Contract the view uses to request the task image list.
 */
package com.bd.easytraxstandard.mvp.task_images;

interface TaskImagesMvpPresenter {
    void loadTaskImages();
}

/*
 * Contract for starting a task-image load that reports back through the given callback.
 */
package com.bd.easytraxstandard.mvp.task_images;

interface TaskImagesMvpInteractor {
    void loadTaskImages(OnTaskImageLoaded onTaskImageLoaded);
}

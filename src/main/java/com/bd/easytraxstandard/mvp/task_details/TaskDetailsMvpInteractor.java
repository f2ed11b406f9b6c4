/*
 * Contract for starting a task-details load that reports back through the given callback.
 */
package com.bd.easytraxstandard.mvp.task_details;

interface TaskDetailsMvpInteractor {
    void loadTaskDetails(String taskId,OnDetailsLoaded onDetailsLoaded);
}

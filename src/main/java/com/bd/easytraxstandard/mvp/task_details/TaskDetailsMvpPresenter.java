/*
 * Contract the view uses to request the details of one task id.
 */
package com.bd.easytraxstandard.mvp.task_details;

interface TaskDetailsMvpPresenter {
    void loadTaskDetails(String taskId);
}

/*
 * Signals whether saving a task succeeded or failed, without details.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnTaskSave {
    void success();
    void error();
}

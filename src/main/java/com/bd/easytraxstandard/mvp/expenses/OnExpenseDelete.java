/*
 * Callback the delete task uses to report a successful deletion.
 */
package com.bd.easytraxstandard.mvp.expenses;

public interface OnExpenseDelete {
    void success();
}

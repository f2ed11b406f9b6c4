package com.bd.easytraxstandard.mvp.add_expense;

/**
 * Signals whether SaveExpense got "OK" back.
 */
public interface OnSaved {
    void success();
    void error();
}

package com.bd.easytraxstandard.mvp.add_expense;

import org.json.JSONObject;

/**
 * Receives one expense loaded by LoadExpense; called only on success.
 */
public interface OnExpenseLoaded {
    void updateDetails(JSONObject jsonObject);
}

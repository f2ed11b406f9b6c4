/*
 * Callback through which the fetch task hands over the expense rows.
 */
package com.bd.easytraxstandard.mvp.expenses;

import org.json.JSONArray;

public interface OnExpensesLoaded {
    void showExpenses(JSONArray jsonArray);
}

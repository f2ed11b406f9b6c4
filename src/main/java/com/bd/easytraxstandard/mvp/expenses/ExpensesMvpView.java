/*
 * Callbacks the presenter uses to draw expense rows or ask for a fresh load.
 */
package com.bd.easytraxstandard.mvp.expenses;

import org.json.JSONArray;

interface ExpensesMvpView {
    void showExpenses(JSONArray jsonArray);

    void reloadExpenses();
}

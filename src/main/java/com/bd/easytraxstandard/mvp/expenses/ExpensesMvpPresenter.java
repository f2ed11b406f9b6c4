/*
 * Actions the expenses screen requests: load a vehicle's expenses, or delete one.
 */
package com.bd.easytraxstandard.mvp.expenses;

interface ExpensesMvpPresenter {
    void loadExpenses(String name, String imei);
    void deleteExpense(String expense_id);
}

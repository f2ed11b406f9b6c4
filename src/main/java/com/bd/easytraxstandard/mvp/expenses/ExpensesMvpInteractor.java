/*
 * Fetch and delete operations whose results return through OnExpensesLoaded and OnExpenseDelete
 * callbacks.
 */
package com.bd.easytraxstandard.mvp.expenses;

interface ExpensesMvpInteractor {
    void loadExpenses(String name, String imei, OnExpensesLoaded onExpensesLoaded);
    void deleteExpense(String expense_id, OnExpenseDelete onExpenseDelete);
}

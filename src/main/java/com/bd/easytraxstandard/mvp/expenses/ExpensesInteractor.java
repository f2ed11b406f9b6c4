package com.bd.easytraxstandard.mvp.expenses;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.DeleteExpense;
import com.bd.easytraxstandard.asyncktask.FetchExpenses;

/**
 * Runs the expense fetch and delete as AsyncTasks on the shared thread pool, so several requests
 * can run at the same time.
 */
class ExpensesInteractor implements ExpensesMvpInteractor {


    /**
     * Fetches the expense related to teh imei
     *
     * @param imei             used for fetching the expense
     * @param onExpensesLoaded used to load the values that is fetched
     */
    @Override
    public void loadExpenses(String name, String imei, OnExpensesLoaded onExpensesLoaded) {
        // Results reach the caller only through onExpensesLoaded; nothing is returned from here.
        new FetchExpenses(name, imei, onExpensesLoaded)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * deletes the expense related to expense_id
     *
     * @param expense_id      used for deleting the expense
     * @param onExpenseDelete used for callback when expense is deleted successfully
     */
    @Override
    public void deleteExpense(String expense_id, OnExpenseDelete onExpenseDelete) {
        new DeleteExpense(expense_id, onExpenseDelete)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

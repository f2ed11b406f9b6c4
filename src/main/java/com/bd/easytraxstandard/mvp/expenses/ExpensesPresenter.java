/*
 * Connects the expenses view to the interactor by passing each request on with a callback that
 * forwards the outcome to the view. A load ends in showExpenses with the rows. A successful delete
 * ends in reloadExpenses, so the whole list is fetched again instead of the deleted row being
 * removed locally.
 */
package com.bd.easytraxstandard.mvp.expenses;

import org.json.JSONArray;

class ExpensesPresenter implements ExpensesMvpPresenter {

    private final ExpensesMvpInteractor expensesMvpInteractor;
    private final ExpensesMvpView expensesMvpView;

    public ExpensesPresenter(ExpensesMvpView expensesMvpView, ExpensesMvpInteractor expensesMvpInteractor) {
        this.expensesMvpView = expensesMvpView;
        this.expensesMvpInteractor = expensesMvpInteractor;
    }

    @Override
    public void loadExpenses(String name, String imei) {
        expensesMvpInteractor.loadExpenses(name, imei, new OnExpensesLoaded() {
            @Override
            public void showExpenses(JSONArray jsonArray) {
                expensesMvpView.showExpenses(jsonArray);
            }
        });
    }

    @Override
    public void deleteExpense(String expense_id) {
        expensesMvpInteractor.deleteExpense(expense_id, new OnExpenseDelete() {
            @Override
            public void success() {
                expensesMvpView.reloadExpenses();
            }
        });
    }
}

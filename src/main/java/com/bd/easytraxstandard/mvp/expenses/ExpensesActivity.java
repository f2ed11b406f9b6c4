/*
 * Lists a vehicle's expenses and lets the user add, edit or delete them. onCreate wires an
 * ExpensesPresenter over an ExpensesInteractor, with this activity as the view. Fetched rows come
 * back through showExpenses, which installs a fresh ExpensesAdapter. The lowercased name and the
 * imei from the intent feed every load and the add button.
 */
package com.bd.easytraxstandard.mvp.expenses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.mvp.add_expense.AddExpenseActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;

public class ExpensesActivity extends AppCompatActivity implements ExpensesMvpView {

    private RecyclerView recyclerView;
    private FloatingActionButton addExpenseFloatingActionButton;
    private Activity activity;
    private String imei = "";
    private String name = "";
    private ExpensesMvpPresenter expensesMvpPresenter;
    private ProgressBar progressBar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);

        // Results come back to this activity through showExpenses and reloadExpenses.
        expensesMvpPresenter = new ExpensesPresenter(this, new ExpensesInteractor());

        activity = this;

        recyclerView = findViewById(R.id.recycler_view);
        addExpenseFloatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        setTitle("Expense");

        // A missing extra yields null; a null name skips the lowercasing and is passed on as null.
        name = getIntent().getStringExtra("name");
        imei = getIntent().getStringExtra("imei");

        if (name != null) {
            name = name.toLowerCase();
        }

        /**
         * This Floating button takes to AddExpenseActivity
         */
        addExpenseFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddExpenseActivity.class);
                intent.putExtra("imei", imei);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

        // onResume also runs right after onCreate, so opening the screen starts this load and then
        // a second one.
        expensesMvpPresenter.loadExpenses(name, imei);

    }

    /**
     * Shows the expenses if expense is empty shows no expenses found
     *
     * @param jsonArray contains expenses
     */
    @Override
    public void showExpenses(JSONArray jsonArray) {
        // A new adapter is built for each result. It holds the presenter so that each row's delete
        // button reaches deleteExpense.
        recyclerView.setAdapter(new ExpensesAdapter(activity, jsonArray, expensesMvpPresenter));
        // The empty message shows only for a zero-length result.
        if (jsonArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * reloads the expenses after each operation as of now only used for deleting the expense
     */
    @Override
    public void reloadExpenses() {
        expensesMvpPresenter.loadExpenses(name, imei);
        // The progress bar is shown here and hidden again by showExpenses once the rows arrive.
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the expenses whenever the activity resumes
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes whenever the user returns, for example from AddExpenseActivity, so added or
        // edited expenses appear.
        expensesMvpPresenter.loadExpenses(name, imei);
        progressBar.setVisibility(View.VISIBLE);
    }
}

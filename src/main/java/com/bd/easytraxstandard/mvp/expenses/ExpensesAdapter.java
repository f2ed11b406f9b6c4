package com.bd.easytraxstandard.mvp.expenses;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.mvp.add_expense.AddExpenseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapters the expenses form server to the recyclerView
 */
class ExpensesAdapter extends RecyclerView.Adapter<ExpensesViewHolder> {

    /**
     * Binds the JSON rows from the server to the expense list; each row is expected to be an
     * object with an "id" and a "cell" array.
     */
    private static final String TAG = "ExpensesAdapter";
    private final JSONArray jsonArray;
    private final Activity activity;
    private final ExpensesMvpPresenter expensesMvpPresenter;

    /**
     * Constructor for the expenses adapter
     *
     * @param activity            context used for starting the add expense activity
     * @param jsonArray           contains the values of the expenses
     * @param expensesMvpPresenter presenter used for calling the deleteExpenses()
     */
    public ExpensesAdapter(Activity activity, JSONArray jsonArray, ExpensesMvpPresenter expensesMvpPresenter) {
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.expensesMvpPresenter = expensesMvpPresenter;
    }

    @Override
    public ExpensesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpensesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expenses_recycler_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ExpensesViewHolder holder, int position) {
        //the expenses json object
        JSONObject jsonObject = jsonArray.optJSONObject(position);

        //getting the id of the expense
        String expense_id = jsonObject.optString("id");

        //JSONArray cell of the expense view
        JSONArray expenseCell = jsonObject.optJSONArray("cell");

        // A row without a "cell" array keeps whatever a recycled holder showed before, including
        // its old click listeners.
        if (expenseCell == null) {
            return;
        }

        // Cell positions are fixed: 0 date, 1 title, 2 unused, 3 quantity, 4 cost, 5 supplier, 6
        // note; a missing index yields an empty string.
        String date = expenseCell.optString(0);//gets the date of the expense
        String title = expenseCell.optString(1);//gets the title of the expense
        String out_data = expenseCell.optString(2);//not shown
        String quantity = expenseCell.optString(3);
        String cost = expenseCell.optString(4);
        String supplier = expenseCell.optString(5);
        String note = expenseCell.optString(6);//shown as the buyer

        //Seting the value to the views
        holder.dateTextView.setText(date);
        holder.nameTextView.setText(title);
        holder.quantityTextView.setText(quantity);
        holder.costTextView.setText(cost);
        holder.supplierTextView.setText(supplier);
        holder.buyerTextView.setText(note);

        /**
         * Sends the user to the edit expenses
         */
        holder.updateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the "id" extra is sent here, unlike the add path in ExpensesActivity, which
                // sends "imei" and "name".
                Intent intent = new Intent(activity, AddExpenseActivity.class);
                intent.putExtra("id", expense_id);
                activity.startActivity(intent);
            }
        });

        /**
         * Deletes the expense
         */
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays on screen until the delete succeeds and the view reloads the whole
                // list.
                expensesMvpPresenter.deleteExpense(expense_id);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the array given at construction; a new load replaces the adapter
        // instead of changing this array.
        return jsonArray.length();
    }
}

/*
 * Adds or edits one expense through a form. onCreate picks the mode from the "id" extra. Editing
 * loads the expense with LoadExpense and fills the fields. Adding reads the imei and prefills
 * today's date. save() checks the required name and date, then passes every trimmed field,
 * together with expenseId and imei, to SaveExpense. Its OnSaved callback either closes the screen
 * or turns saving back on. expenseId and imei are the state that both modes share.
 */
package com.bd.easytraxstandard.mvp.add_expense;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.LoadExpense;
import com.bd.easytraxstandard.asyncktask.SaveExpense;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Expense form. With "imei" (and "name", the vehicle name) extras it adds a new expense for that
 * vehicle; with an "id" extra it loads that expense, fills the fields and saves over it. The
 * expenses list reloads itself in onResume when this screen finishes.
 */
public class AddExpenseActivity extends AppCompatActivity {

    private EditText nameEditText, dateEditText, quantityEditText, costEditText, supplierEditText,
            buyerEditText, odometerEditText, engineHoursEditText, descEditText;
    private Button saveButton;
    private ProgressBar progressBar;

    // "false" tells the server to create a new expense.
    private String expenseId = "false";
    /**
     * Set from the "imei" extra when adding, or from the loaded expense when editing, and sent as
     * it is by save().
     */
    private String imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense);

        nameEditText = findViewById(R.id.add_expense_name_edit_text);
        dateEditText = findViewById(R.id.add_expense_date_edit_text);
        quantityEditText = findViewById(R.id.add_expense_quantity_edit_text);
        costEditText = findViewById(R.id.add_expense_cost_edit_text);
        supplierEditText = findViewById(R.id.add_expense_supplier_edit_text);
        buyerEditText = findViewById(R.id.add_expense_buyer_edit_text);
        odometerEditText = findViewById(R.id.add_expense_odometer_edit_text);
        engineHoursEditText = findViewById(R.id.add_expense_engine_hours_edit_text);
        descEditText = findViewById(R.id.add_expense_desc_edit_text);
        saveButton = findViewById(R.id.add_expense_save_button);
        progressBar = findViewById(R.id.add_expense_progress_bar);

        String id = getIntent().getStringExtra("id");
        // Only the presence of "id" picks the mode, so even an empty id string counts as editing.
        boolean editing = id != null;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(editing ? R.string.add_expense_edit_title : R.string.add_expense_title);
        String vehicleName = getIntent().getStringExtra("name");
        if (vehicleName != null)
            toolbar.setSubtitle(vehicleName.toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        if (editing) {
            // Replacing "false" with the real id makes SaveExpense save over this expense instead
            // of creating a new one.
            expenseId = id;
            // Saving stays off until the expense is loaded, so a failed load can't blank it.
            saveButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            new LoadExpense(id, new OnExpenseLoaded() {
                @Override
                public void updateDetails(JSONObject jsonObject) {
                    fillFields(jsonObject);
                    progressBar.setVisibility(View.GONE);
                    saveButton.setEnabled(true);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            String imeiExtra = getIntent().getStringExtra("imei");
            // A missing extra becomes "", so imei is never null when it reaches SaveExpense.
            imei = imeiExtra == null ? "" : imeiExtra;
            // Locale.ENGLISH keeps the digits ASCII in any device language, so the prefilled day
            // has the same yyyy-MM-dd shape that fillFields shows for a loaded expense.
            dateEditText.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        }
    }

    /**
     * Fills the form from load_expense, whose keys follow the save_expense fields.
     */
    private void fillFields(JSONObject expense) {
        // A reply without "imei" keeps the current value rather than blanking it.
        imei = expense.optString("imei", imei);
        nameEditText.setText(expense.optString("name"));
        String date = expense.optString("date");
        // Only the day is edited; a "yyyy-MM-dd HH:mm:ss" value keeps its first 10 characters.
        dateEditText.setText(date.length() > 10 ? date.substring(0, 10) : date);
        quantityEditText.setText(expense.optString("quantity"));
        costEditText.setText(expense.optString("cost"));
        supplierEditText.setText(expense.optString("supplier"));
        buyerEditText.setText(expense.optString("buyer"));
        odometerEditText.setText(expense.optString("odometer"));
        engineHoursEditText.setText(expense.optString("engine_hours"));
        descEditText.setText(expense.optString("desc"));
    }

    private void save() {
        String name = nameEditText.getText().toString().trim();
        String date = dateEditText.getText().toString().trim();
        // The name is checked before the date, so when both are empty only the name field is
        // marked.
        if (name.isEmpty()) {
            nameEditText.setError(getString(R.string.error_field_required));
            return;
        }
        if (date.isEmpty()) {
            dateEditText.setError(getString(R.string.error_field_required));
            return;
        }

        // The button stays off while the request runs, so a second tap can't send a duplicate, and
        // error() turns it back on.
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The optional fields go out even when empty, as "" after trimming, with expenseId
        // deciding between create and update.
        new SaveExpense(expenseId, imei, name, date,
                quantityEditText.getText().toString().trim(),
                costEditText.getText().toString().trim(),
                odometerEditText.getText().toString().trim(),
                engineHoursEditText.getText().toString().trim(),
                supplierEditText.getText().toString().trim(),
                buyerEditText.getText().toString().trim(),
                descEditText.getText().toString().trim(),
                new OnSaved() {
                    @Override
                    public void success() {
                        Toast.makeText(AddExpenseActivity.this, R.string.add_expense_saved, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void error() {
                        progressBar.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        Toast.makeText(AddExpenseActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

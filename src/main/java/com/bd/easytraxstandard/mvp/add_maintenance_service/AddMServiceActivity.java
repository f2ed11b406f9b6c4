/*
 * Collects a new maintenance service for one vehicle and sends it with SaveNewService. onCreate
 * fills the vehicle spinner through Helper.getVehicleNames, which is also handed the imeis list,
 * and save() maps the chosen spinner position back to an imei. Validation in save() runs in a
 * fixed order and stops at the first problem. Checkboxes go out as "true"/"false" text and text
 * fields as trimmed strings. The OnTaskSave callback either closes the screen or turns saving back
 * on.
 */
package com.bd.easytraxstandard.mvp.add_maintenance_service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.SaveNewService;
import com.bd.easytraxstandard.callbacks.OnTaskSave;
import com.bd.easytraxstandard.helpers.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for a new maintenance service of one vehicle: intervals by odometer, engine hours and days,
 * with their last service values and reminders. The list reloads in its onResume after this
 * screen finishes.
 */
public class AddMServiceActivity extends AppCompatActivity {

    private Spinner vehicleSpinner;
    private EditText nameEditText, odoIntervalEditText, odoLastEditText, enghIntervalEditText,
            enghLastEditText, daysIntervalEditText, daysLastEditText, odoLeftNumEditText,
            enghLeftNumEditText, daysLeftNumEditText;
    private CheckBox dataListCheckBox, popupCheckBox, odoCheckBox, enghCheckBox, daysCheckBox,
            odoLeftCheckBox, enghLeftCheckBox, daysLeftCheckBox, updateLastCheckBox;
    private Button saveButton;
    private ProgressBar progressBar;

    // Same order as the spinner's names.
    private final List<String> imeis = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mservice);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_mservice_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vehicleSpinner = findViewById(R.id.add_mservice_vehicle_spinner);
        nameEditText = findViewById(R.id.add_mservice_name_edit_text);
        dataListCheckBox = findViewById(R.id.add_mservice_data_list_check_box);
        popupCheckBox = findViewById(R.id.add_mservice_popup_check_box);
        odoCheckBox = findViewById(R.id.add_mservice_odo_check_box);
        odoIntervalEditText = findViewById(R.id.add_mservice_odo_interval_edit_text);
        odoLastEditText = findViewById(R.id.add_mservice_odo_last_edit_text);
        enghCheckBox = findViewById(R.id.add_mservice_engh_check_box);
        enghIntervalEditText = findViewById(R.id.add_mservice_engh_interval_edit_text);
        enghLastEditText = findViewById(R.id.add_mservice_engh_last_edit_text);
        daysCheckBox = findViewById(R.id.add_mservice_days_check_box);
        daysIntervalEditText = findViewById(R.id.add_mservice_days_interval_edit_text);
        daysLastEditText = findViewById(R.id.add_mservice_days_last_edit_text);
        odoLeftCheckBox = findViewById(R.id.add_mservice_odo_left_check_box);
        odoLeftNumEditText = findViewById(R.id.add_mservice_odo_left_num_edit_text);
        enghLeftCheckBox = findViewById(R.id.add_mservice_engh_left_check_box);
        enghLeftNumEditText = findViewById(R.id.add_mservice_engh_left_num_edit_text);
        daysLeftCheckBox = findViewById(R.id.add_mservice_days_left_check_box);
        daysLeftNumEditText = findViewById(R.id.add_mservice_days_left_num_edit_text);
        updateLastCheckBox = findViewById(R.id.add_mservice_update_last_check_box);
        saveButton = findViewById(R.id.add_mservice_save_button);
        progressBar = findViewById(R.id.add_mservice_progress_bar);

        // Passing imeis lets the helper fill that list together with the names, and save() relies
        // on their positions matching.
        ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, Helper.getVehicleNames(this, imeis));
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleSpinner.setAdapter(vehicleAdapter);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String name = nameEditText.getText().toString().trim();
        // This is checked first because imeis.get() below would throw on an empty list.
        if (imeis.isEmpty()) {
            Toast.makeText(this, R.string.add_mservice_no_vehicle, Toast.LENGTH_SHORT).show();
            return;
        }
        if (name.isEmpty()) {
            nameEditText.setError(getString(R.string.error_field_required));
            return;
        }
        // At least one of odometer, engine hours or days must be ticked, because reminders alone
        // are not enough.
        if (!odoCheckBox.isChecked() && !enghCheckBox.isChecked() && !daysCheckBox.isChecked()) {
            Toast.makeText(this, R.string.add_mservice_choose_interval, Toast.LENGTH_SHORT).show();
            return;
        }
        // Short-circuit evaluation marks only the first checked interval that is empty, in the
        // order odometer, engine hours, days. For example, with odometer and days both checked and
        // empty, only the odometer field gets the error.
        if (missing(odoCheckBox, odoIntervalEditText) || missing(enghCheckBox, enghIntervalEditText)
                || missing(daysCheckBox, daysIntervalEditText))
            return;

        // Because imeis is non-empty at this point, the selected spinner position falls inside the
        // list.
        String imei = imeis.get(vehicleSpinner.getSelectedItemPosition());

        // Saving stays off until the request ends, so a second tap can't create a duplicate
        // service, and error() turns it back on.
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Last-value and reminder fields are sent whether or not their checkbox is ticked, and
        // each one travels next to its flag.
        new SaveNewService(name,
                flag(dataListCheckBox),
                flag(popupCheckBox),
                flag(odoCheckBox), text(odoIntervalEditText), text(odoLastEditText),
                flag(enghCheckBox), text(enghIntervalEditText), text(enghLastEditText),
                flag(daysCheckBox), text(daysIntervalEditText), text(daysLastEditText),
                flag(odoLeftCheckBox), text(odoLeftNumEditText),
                flag(enghLeftCheckBox), text(enghLeftNumEditText),
                flag(daysLeftCheckBox), text(daysLeftNumEditText),
                flag(updateLastCheckBox),
                imei,
                new OnTaskSave() {
                    @Override
                    public void success() {
                        Toast.makeText(AddMServiceActivity.this, R.string.add_mservice_saved, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void error() {
                        progressBar.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        Toast.makeText(AddMServiceActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A checked interval needs its value; marks the field when it is empty.
     */
    private boolean missing(CheckBox checkBox, EditText intervalEditText) {
        // An unchecked interval passes even when empty, since its value is not needed.
        if (checkBox.isChecked() && text(intervalEditText).isEmpty()) {
            intervalEditText.setError(getString(R.string.error_field_required));
            return true;
        }
        return false;
    }

    private static String flag(CheckBox checkBox) {
        // SaveNewService gets the words "true" and "false" as text, not booleans.
        return checkBox.isChecked() ? "true" : "false";
    }

    private static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

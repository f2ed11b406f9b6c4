/*
 * Lists tasks in a RecyclerView and adds new ones through a form dialog. onCreate wires the views
 * and calls loadTasks, which shows the progress bar and runs FetchTasks with this activity as its
 * OnTaskLoaded. showTasks then hides the bar, shows or hides the empty text, and installs a fresh
 * TaskAdapter over the rows. The add button opens showNewTaskDialog, whose save runs SaveNewTask;
 * on success it calls loadTasks again, so the list is fetched anew rather than patched. Tapping a
 * row starts TaskDetailsActivity with the row's id and columns as extras.
 */
package com.bd.easytraxstandard.mvp.task;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.FetchTasks;
import com.bd.easytraxstandard.asyncktask.SaveNewTask;
import com.bd.easytraxstandard.callbacks.OnTaskSave;
import com.bd.easytraxstandard.helpers.AppConfig;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.mvp.task_details.TaskDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The task list. Rows come from fn_tasks.php load_task_list as {id, cell: [0] time, [1] name,
 * [2] object name, [3] start address, [4] start time, [5] end address, [6] end time,
 * [7] priority, [8] status} (the columns of the "tasks" report); a row opens TaskDetailsActivity,
 * and the button adds a task through SaveNewTask, then reloads.
 */
public class TaskActivity extends AppCompatActivity implements OnTaskLoaded {

    /**
     * Spinner labels in display order. The dialog preselects index 1 ("Normal") and sends the
     * chosen label lowercased with Locale.ENGLISH, so "High" goes to SaveNewTask as "high".
     */
    private static final String[] PRIORITIES = {"Low", "Normal", "High"};
    // The server keeps priority as "low" / "normal" / "high" and status as a number, 0 being new;
    // the list shows them as words ("Normal", "New").
    private static final String NEW_TASK_STATUS = "0";

    /**
     * All three are set in onCreate before loadTasks runs, and loadTasks and showTasks use them
     * without null checks, so that order must hold.
     */
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.task_list_title);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called. The up
        // arrow it enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.task_list_recycler_view);
        progressBar = findViewById(R.id.task_list_progress_bar);
        emptyTextView = findViewById(R.id.task_list_empty_text_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FloatingActionButton addButton = findViewById(R.id.task_list_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewTaskDialog();
            }
        });

        // No list is kept in savedInstanceState, so every creation, including one after a
        // configuration change, fetches the tasks again.
        loadTasks();
    }

    private void loadTasks() {
        // showTasks is the only code shown that hides the bar again.
        progressBar.setVisibility(View.VISIBLE);
        // The thread pool runs this fetch in parallel with other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new FetchTasks(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void showTasks(JSONArray jsonArray) {
        progressBar.setVisibility(View.GONE);
        // A zero-length array shows the empty-list text; any rows hide it.
        emptyTextView.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
        // A new adapter is made on each load, so the list rebinds from the new array instead of
        // diffing against the old one. The adapter keeps a reference to the array and does not
        // copy it.
        recyclerView.setAdapter(new TaskAdapter(jsonArray));
    }

    /**
     * Form for a new task; the dialog stays open until the fields check out and the save
     * succeeds.
     */
    private void showNewTaskDialog() {
        // No parent is passed because setView on the dialog hosts the form.
        final View form = LayoutInflater.from(this).inflate(R.layout.task_new_task_dialog, null);
        final EditText nameEditText = form.findViewById(R.id.task_new_name_edit_text);
        final Spinner vehicleSpinner = form.findViewById(R.id.task_new_vehicle_spinner);
        final Spinner prioritySpinner = form.findViewById(R.id.task_new_priority_spinner);
        final EditText descEditText = form.findViewById(R.id.task_new_desc_edit_text);
        final EditText startAddressEditText = form.findViewById(R.id.task_new_start_address_edit_text);
        final EditText startLatEditText = form.findViewById(R.id.task_new_start_lat_edit_text);
        final EditText startLngEditText = form.findViewById(R.id.task_new_start_lng_edit_text);
        final EditText startDateEditText = form.findViewById(R.id.task_new_start_date_edit_text);
        final EditText endAddressEditText = form.findViewById(R.id.task_new_end_address_edit_text);
        final EditText endLatEditText = form.findViewById(R.id.task_new_end_lat_edit_text);
        final EditText endLngEditText = form.findViewById(R.id.task_new_end_lng_edit_text);
        final EditText endDateEditText = form.findViewById(R.id.task_new_end_date_edit_text);

        // Helper.getVehicleNames fills imeis alongside the names it returns. The save reads imeis
        // at the spinner's selected position, so both lists must line up index for index.
        final List<String> imeis = new ArrayList<>();
        List<String> names = Helper.getVehicleNames(this, imeis);
        ArrayAdapter<String> vehicleAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vehicleSpinner.setAdapter(vehicleAdapter);

        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PRIORITIES);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        prioritySpinner.setAdapter(priorityAdapter);
        // Index 1 of PRIORITIES is "Normal".
        prioritySpinner.setSelection(1);

        // Starts now and ends an hour later unless changed.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Calendar.add rolls the date over, so a start time of 23:30:00 gives an end time of
        // 00:30:00 on the next day. Locale.ENGLISH keeps the digits ASCII, whatever the device
        // locale.
        Calendar calendar = Calendar.getInstance();
        startDateEditText.setText(format.format(calendar.getTime()));
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        endDateEditText.setText(format.format(calendar.getTime()));

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.task_list_new)
                .setView(form)
                .setPositiveButton(R.string.task_list_save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();

        // getButton returns the button only after show has built the dialog. Replacing its
        // listener here bypasses the default dismiss-on-click, so a failed check leaves the form
        // open with what the user typed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View saveButton) {
                // The checks run in this order: name, then vehicles, then the four required
                // fields. Each returns at the first failure, so only one error shows at a time.
                // Description, latitudes and longitudes are optional and may be sent as empty
                // strings.
                String name = text(nameEditText);
                if (name.isEmpty()) {
                    nameEditText.setError(getString(R.string.error_field_required));
                    return;
                }
                // With no vehicles, the spinner has nothing selected and imeis.get below has no
                // entry to return, so the save stops here with a toast.
                if (imeis.isEmpty()) {
                    Toast.makeText(TaskActivity.this, R.string.add_mservice_no_vehicle, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The four fields are checked in array order, and only the first empty one gets an
                // error.
                for (EditText required : new EditText[]{startAddressEditText, startDateEditText, endAddressEditText, endDateEditText}) {
                    if (text(required).isEmpty()) {
                        required.setError(getString(R.string.error_field_required));
                        return;
                    }
                }

                // Disabling the button stops a second save while this one is in flight. error()
                // turns it back on; success() dismisses the dialog instead.
                saveButton.setEnabled(false);
                // The arguments follow SaveNewTask's constructor order: name, IMEI, description,
                // priority, status "0", then the start date, address, latitude and longitude, then
                // the same four for the end.
                new SaveNewTask(name,
                        imeis.get(vehicleSpinner.getSelectedItemPosition()),
                        text(descEditText),
                        prioritySpinner.getSelectedItem().toString().toLowerCase(Locale.ENGLISH),
                        NEW_TASK_STATUS,
                        text(startDateEditText), text(startAddressEditText),
                        text(startLatEditText), text(startLngEditText),
                        text(endDateEditText), text(endAddressEditText),
                        text(endLatEditText), text(endLngEditText),
                        new OnTaskSave() {
                            @Override
                            public void success() {
                                Toast.makeText(TaskActivity.this, R.string.task_list_saved, Toast.LENGTH_SHORT).show();
                                // The dialog is dismissed before the reload, so the progress bar
                                // shows over the list and not under the dialog.
                                dialog.dismiss();
                                loadTasks();
                            }

                            @Override
                            public void error() {
                                // The form stays open with its contents, so turning the button
                                // back on lets the user retry the same entry.
                                saveButton.setEnabled(true);
                                Toast.makeText(TaskActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private static String text(EditText editText) {
        // Trimming makes a whitespace-only entry count as empty in the required-field checks.
        return editText.getText().toString().trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One row per task: name, time and status in the colour Helper.getTaskColor gives.
     */
    private class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
        /**
         * This is the array handed to showTasks; each entry is expected to be {id, cell} as the
         * class comment lays out.
         */
        private final JSONArray rows;

        TaskAdapter(JSONArray rows) {
            this.rows = rows;
        }

        @NonNull
        @Override
        public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
            // Both fallbacks let a malformed row bind as blanks instead of throwing. optString
            // returns "" for a missing key or an index past the end, so a cell of only three
            // entries gives "" for priority and status.
            JSONObject row = rows.optJSONObject(position);
            if (row == null)
                row = new JSONObject();
            JSONArray cell = row.optJSONArray("cell");
            if (cell == null)
                cell = new JSONArray();

            final String taskId = row.optString("id");
            final String time = cell.optString(0);
            final String name = cell.optString(1);
            final String objectName = cell.optString(2);
            final String startAddress = cell.optString(3);
            final String endAddress = cell.optString(5);
            final String priority = cell.optString(7);
            final String status = cell.optString(8);

            holder.nameTextView.setText(name);
            holder.timeTextView.setText(time);
            holder.statusTextView.setText(status);
            // Helper.getTaskColor must return a string that Color.parseColor accepts, such as
            // "#RRGGBB"; otherwise parseColor throws while the row binds.
            holder.statusTextView.setTextColor(Color.parseColor(Helper.getTaskColor(status)));

            // The listener is replaced on every bind, so a recycled holder opens the task it
            // currently shows and not the one it first bound. Cell columns 4 and 6 are read
            // neither for the row nor for the extras.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TaskActivity.this, TaskDetailsActivity.class);
                    intent.putExtra(AppConfig.TASK_ID, taskId);
                    intent.putExtra(AppConfig.TASK_NAME, name);
                    intent.putExtra(AppConfig.TASK_STATUS, status);
                    intent.putExtra(AppConfig.TASK_PRIORITY, priority);
                    intent.putExtra(AppConfig.START_ADDRESS, startAddress);
                    intent.putExtra(AppConfig.END_ADDRESS, endAddress);
                    intent.putExtra(AppConfig.OBJECT_NAME, objectName);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.length();
        }

        /**
         * Looks up the three text views once per inflated item, so binding does not call
         * findViewById again.
         */
        class TaskViewHolder extends RecyclerView.ViewHolder {
            final TextView nameTextView, timeTextView, statusTextView;

            TaskViewHolder(View itemView) {
                super(itemView);
                nameTextView = itemView.findViewById(R.id.task_list_item_name_text_view);
                timeTextView = itemView.findViewById(R.id.task_list_item_time_text_view);
                statusTextView = itemView.findViewById(R.id.task_list_item_status_text_view);
            }
        }
    }
}

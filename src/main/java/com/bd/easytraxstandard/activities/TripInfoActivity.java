/*
 * Shows a trip search form for one device and lists the trips it returns. Two spinners set shared
 * state before the search. The filter spinner fills both date fields and the start and end times,
 * and the stop spinner sets the stop duration in minutes. The date pickers rewrite the date text
 * too, and whichever change happens last decides it. Pressing search joins each date with its
 * time, hides the form and runs TripInfoAsyncTask with the IMEI, both timestamps and the stop
 * value. Its listener then either fills the RecyclerView with a TripAdapter or brings the form
 * back with a toast.
 */
package com.bd.easytraxstandard.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.TripAdapter;
import com.bd.easytraxstandard.asyncktask.TripInfoAsyncTask;
import com.bd.easytraxstandard.callbacks.OnTripInfoAsyncFinishedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;

public class TripInfoActivity extends AppCompatActivity {

    private static final String TAG = "TripInfoActivity";

    /**
     * Zero-pads months and days to two digits, so 3 becomes "03". It is created in onCreate, so it
     * is null before that runs.
     */
    private DecimalFormat mFormat;
    /**
     * Minimum stop duration in minutes, kept as text because it goes straight to the task. It
     * stays "30" until the stop spinner listener replaces it.
     */
    String stops = "30";
    /**
     * Time-of-day parts appended to the date text at search time. Only the filter spinner listener
     * changes them, so hand-picked dates keep whatever times the last filter choice set.
     */
    private String startTime = "00:00:00";
    private String endTime = "00:00:00";


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final RecyclerView recyclerView = findViewById(R.id.trip_info_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The IMEI extra identifies the device for the request and is also handed to each
        // TripAdapter.
        final String imei = getIntent().getStringExtra("imei");
        // Captured so the anonymous listeners below can reach the activity as a Context.
        final Context context = this;

        // Read once here, so the default start date and both date pickers open on this moment, not
        // on the dates currently shown.
        final Calendar calendar = Calendar.getInstance();

        mFormat = new DecimalFormat("00");

        final TextView startDate = findViewById(R.id.date_start_history_text);
        final TextView endDate = findViewById(R.id.date_end_history_text);


        LinearLayout dateStartBtn = findViewById(R.id.date_start_histoybutton);
        LinearLayout dateEndBtn = findViewById(R.id.date_end_histoybutton);
        Button search_btn = findViewById(R.id.submit_trip_info_button);

        final ProgressBar progressBar = findViewById(R.id.history_progress_bar);

        final Spinner stopSpinner = findViewById(R.id.stop_spinner);
        Spinner filterSpinner = findViewById(R.id.filter_spinner);

        // Sets the default choices, filter index 1 and stop index 5. Index 5 falls in the
        // two-digit minute branch of the stop listener.
        filterSpinner.setSelection(1, true);
        stopSpinner.setSelection(5, true);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Helper maps the filter position to a date range plus start and end times. The
                // times go into fields because the TextViews hold only dates.
                DatesModel dates = Helper.getFilteredDates(position);
                startDate.setText(dates.getStartDate());
                endDate.setText(dates.getEndDate());
                startTime = dates.getStartTime();
                endTime = dates.getEndTime();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Stop Spinner
        stopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry text decides the unit. Entries with "min" are read as minutes from
                // fixed character offsets chosen by position, and entries with "hr" as a single
                // hour digit converted to minutes.
                if (stopSpinner.getItemAtPosition(position).toString().contains("min")) {
                    // Positions 0 to 2 take one digit at index 2, and positions 3 to 5 take two
                    // digits at indexes 2 to 3. A "min" entry at position 6 or later leaves stops
                    // unchanged.
                    if (position > -1 && position < 3) {
                        stops = stopSpinner.getSelectedItem().toString().substring(2, 3);
                    } else if (position > 2 && position < 6) {
                        stops = stopSpinner.getSelectedItem().toString().substring(2, 4);
                    }

                } else if (stopSpinner.getItemAtPosition(position).toString().contains("hr")) {
                    // The single digit at index 2 is the hour count, so "2" gives stops = "120".
                    // parseInt throws NumberFormatException if that character is not a digit.
                    int hour = Integer.parseInt(
                            stopSpinner.getSelectedItem().toString().substring(2, 3)
                    );
                    stops = String.valueOf(hour * 60);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Calendar months are zero-based, hence the +1. With month index 2 and day 5 the text ends
        // in "-03-05".
        startDate.setText(String.format("%s-%s-%s", String.valueOf(calendar.get(Calendar.YEAR)), mFormat.format(calendar.get(Calendar.MONTH) + 1), mFormat.format(calendar.get(Calendar.DAY_OF_MONTH))));
        // The end date defaults to the day after today, rolled over into the next month or year.
        endDate.setText(Helper.addDays(calendar.getTime(), 1));

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form stays hidden after the request. On error it comes back with a toast, so
                // the search can be tried again.
                findViewById(R.id.trip_info_form_linear_layout).setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);


                // Each timestamp is the date text, a space and the time field, for example the
                // date followed by "00:00:00" when no filter has set a time.
                String start_date = startDate.getText().toString() + " " + startTime;
                String end_date = endDate.getText().toString() + " " + endTime;

                TripInfoAsyncTask tripInfoAsyncTask = new TripInfoAsyncTask(new OnTripInfoAsyncFinishedListener() {
                    @Override
                    public void onSuccess(JSONArray tripInfoArray) {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Each successful search builds a new adapter from the returned array, the
                        // toolbar name extra and the IMEI, replacing the previous list.
                        recyclerView.setAdapter(new TripAdapter(tripInfoArray, context, getIntent().getStringExtra("name"), imei));
                    }

                    @Override
                    public void onError(String message) {
                        progressBar.setVisibility(View.GONE);
                        findViewById(R.id.trip_info_form_linear_layout).setVisibility(View.VISIBLE);
                        Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT)
                                .show();
                    }
                });

                // THREAD_POOL_EXECUTOR runs this task alongside other AsyncTasks instead of
                // queueing it on the default serial executor. The arguments are positional: IMEI,
                // start timestamp, end timestamp, stop minutes.
                tripInfoAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei, start_date, end_date, stops);
            }
        });

        dateStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based like Calendar's, so 1 is added before padding.
                // The dialog opens at the date captured in onCreate.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startDate.setText(String.format("%s-%s-%s", String.valueOf(year), mFormat.format((double) monthOfYear + 1), mFormat.format((double) dayOfMonth)));

                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        dateEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes only the end date text; the end time still comes from the last filter
                // choice.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endDate.setText(String.format("%s-%s-%s", String.valueOf(year), mFormat.format((double) monthOfYear + 1), mFormat.format((double) dayOfMonth)));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });


    }

}

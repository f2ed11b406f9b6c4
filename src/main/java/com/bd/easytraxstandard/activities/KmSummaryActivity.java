/*
 * Shows distance or engine-hour totals for one device in four fixed tiles and one custom range,
 * with the kind of total chosen by the "from" extra. onCreate reads the device name, imei and
 * "from" from the intent and sets the titles. It then starts four KmAsync requests at once on the
 * thread pool, one per tile, each passing imei, a start value, an end value, "from" and an empty
 * mode. For the custom range, chained date pickers and chained time pickers write shared fields
 * and then the two range TextViews. The Go button slices those texts back into start and end
 * strings and sends them with the "custom" mode.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.KmAsync;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * This Activity Displays a Dashboard for Kilometers Summary
 */


public class KmSummaryActivity extends AppCompatActivity{

    Context context;
    /**
     * start_date and start_time hold the first picker's choice until the second picker of the same
     * chain fires and writes the combined range text. The end fields are set only at that moment.
     */
    private String start_date = "", end_date = "", start_time = "", end_time = "";
    private TextView daterangeTextView, timeRangeTextView;
    private ProgressBar progressBar;
    /**
     * Pads numbers to two digits, so 7 becomes "07" and 12 stays "12". It is created in onCreate
     * and used by the pickers, the reset button and the default range text.
     */
    private DecimalFormat mFormat;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_km_summary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);


        String deviceName = getIntent().getStringExtra("name");

        // Selects the titles below and is forwarded to every KmAsync request as the fourth
        // argument, after imei, start and end.
        final String from= getIntent().getStringExtra("from");
        context = this;
        final String imei = getIntent().getStringExtra("imei");

        final TextView deviceNameTextView = findViewById(R.id.device_name_text);
        deviceNameTextView.setText(deviceName);

        final TextView kmstodayTextView = findViewById(R.id.kms_today);
        final TextView kmsyesterdayTextView = findViewById(R.id.kms_yesterday);
        final TextView kmsweekTextView = findViewById(R.id.kms_week);
        final TextView kmsthismonth = findViewById(R.id.kms_this_month);


        final TextView customKmTextView = findViewById(R.id.custom_km_text_view);

        final TextView customTitleTextView = findViewById(R.id.custom_title_text_view);


        // Must exist before the default range text below is built, because that text formats the
        // month and day through it.
        mFormat = new DecimalFormat("00");

       // Only "engine_hours" and "km_summary" change the titles. Any other value keeps the
       // layout's defaults. setSupportActionBar is called again after setTitle so the toolbar
       // shows the new title.
       if ( from.equals("engine_hours")){
           customTitleTextView.setText(R.string.custom_engine_hours);
           toolbar.setTitle("Engine Hours");
           setSupportActionBar(toolbar);
       }else if (from.equals("km_summary")){
           customTitleTextView.setText("Custom Mileage Summary");
           toolbar.setTitle("Mileage Summary");
           setSupportActionBar(toolbar);
        }


        final Button  resetButton = findViewById(R.id.reset_kn_text_view);
        final Button  goButton = findViewById(R.id.custom_km_btn);

        // Captured once, so the reset button and the default range always use the date at which
        // the screen was created.
        final Calendar now = Calendar.getInstance();



        // Restores the default date and time texts and hides both the previous custom result and
        // the spinner. It shows Go again, which is the only place Go is made visible after a
        // request.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Yesterday comes from Helper.addDays, so on the 1st it is the last day of the prior month.
                daterangeTextView.setText(String.format("%s to %s-%s-%s",Helper.addDays(now.getTime(), -1),String.valueOf(now.get(Calendar.YEAR)),mFormat.format(now.get(Calendar.MONTH) + 1),mFormat.format(now.get(Calendar.DAY_OF_MONTH))));
                timeRangeTextView.setText(R.string.default_time);
                customKmTextView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                goButton.setVisibility(View.VISIBLE);

            }
        });

        // These fields are assigned after the reset listener is registered. That works because the
        // listener reads them only when clicked.
        progressBar = findViewById(R.id.custom_km_progress_bar);
        daterangeTextView = findViewById(R.id.date_range_text_view);
        timeRangeTextView = findViewById(R.id.time_range_text_view);

                    // The default range has the same "start to end" shape the pickers write, so
                    // the Go handler can slice it without any picker being used.
                    daterangeTextView.setText(String.format("%s to %s-%s-%s", Helper.addDays(now.getTime(), -1), String.valueOf(now.get(Calendar.YEAR)), mFormat.format(now.get(Calendar.MONTH) + 1), mFormat.format(now.get(Calendar.DAY_OF_MONTH))));

                    // Opens the start date dialog, which opens the end date dialog. The range text
                    // changes only once an end date is picked.
                    findViewById(R.id.date_rangebutton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showStartDateDialog();
                        }
                    });

                    findViewById(R.id.time_rangebutton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            showStartTimeDialog();
                        }
                    });



                    goButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Marks the date text with an error. Whether a request is sent is
                            // decided by the time check below.
                            if(daterangeTextView.getText().toString().equals("Select Date Range")){
                                daterangeTextView.setError("Date Not Selected");
                            }

                            if(timeRangeTextView.getText().toString().equals("Select Time Range")){
                                timeRangeTextView.setError("Time Not Selected");
                            }else {


                                // Go is hidden and the spinner is shown while the request runs.
                                // Both callbacks hide the spinner, and Go stays hidden until Reset
                                // is pressed.
                                goButton.setVisibility(View.GONE);
                                customKmTextView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.VISIBLE);

                                customKmTextView.setTextColor(ContextCompat.getColor(context,R.color.colorMoving));

                                String dateRange = daterangeTextView.getText().toString();
                                String timeRange = timeRangeTextView.getText().toString();
                                // Relies on fixed widths. A date text "yyyy-MM-dd to yyyy-MM-dd"
                                // has the start date in characters 0 to 9, " to " in 10 to 13 and
                                // the end date from 14. A time text "08:30:00 to 17:45:00" has the
                                // start time in 0 to 7 and the end time from 12. Together they
                                // give start "yyyy-MM-dd 08:30:00". A text shorter than these
                                // widths makes substring throw.
                                String start = dateRange.substring(0,10)+ " "+timeRange.substring(0,8);
                                String end = dateRange.substring(14)+ " "+timeRange.substring(12);

                                // Sends imei, the sliced start and end, "from" and the "custom"
                                // mode. On error the custom text shows no_data and the message is
                                // toasted.
                                new KmAsync(new OnDataLoadedListener() {
                                    @Override
                                    public void onSuccess(String result) {

                                        customKmTextView.setVisibility(View.VISIBLE);
                                        customKmTextView.setText(result);

                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        customKmTextView.setVisibility(View.VISIBLE);
                                        customKmTextView.setText(R.string.no_data);
                                        progressBar.setVisibility(View.GONE);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imei,start,end,from,"custom");
                            }
                        }


                    });



        // Today tile: it runs from addDays(now, 0) to addDays(now, 1). The four tile requests run
        // in parallel, and each writes only its own TextView. A failure sets no_data and shows a
        // toast, so up to four toasts can appear.
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {

                kmstodayTextView.setText(result);
            }

            @Override
            public void onError(String msg) {
                kmstodayTextView.setText(R.string.no_data);

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,imei, Helper.addDays(Calendar.getInstance().getTime(),0),Helper.addDays(Calendar.getInstance().getTime(),1),from,"");




        // Yesterday tile: it runs from addDays(now, -1) to addDays(now, 0), ending where the today
        // tile starts.
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {

               kmsyesterdayTextView.setText(result);
            }

            @Override
            public void onError(String msg) {

                kmsyesterdayTextView.setText(R.string.no_data);

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,imei, Helper.addDays(Calendar.getInstance().getTime(),-1),Helper.addDays(Calendar.getInstance().getTime(),0),from,"");




        // Week tile: it runs from addDays(now, -6) to addDays(now, 1), a seven-day span that
        // counts today.
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {

                kmsweekTextView.setText(result);
            }

            @Override
            public void onError(String msg) {
                kmsweekTextView.setText(R.string.no_data);

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,imei, Helper.addDays(Calendar.getInstance().getTime(),-6),Helper.addDays(Calendar.getInstance().getTime(),1),from,"");




        // Past month tile: from the same day a month back, via addMonth(-1), to tomorrow.
        new KmAsync(new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {

                kmsthismonth.setText(result);
            }

            @Override
            public void onError(String msg) {
                kmsthismonth.setText(R.string.no_data);

                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,imei, Helper.addMonth(Calendar.getInstance().getTime(),-1),Helper.addDays(Calendar.getInstance().getTime(),1),from,"");




    }

    /**
     * Opens the start time picker in 24-hour mode, then chains to the end picker. The picker's
     * seconds value is ignored.
     */
    private void showStartTimeDialog() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                start_time = mFormat.format(Double.valueOf(hourOfDay)) + ":" + mFormat.format(Double.valueOf(minute));

                showEndTimeDialog();

            }
        }, true).show(getSupportFragmentManager(), "start_time");
    }

    private void showEndTimeDialog() {
        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                end_time = mFormat.format(Double.valueOf(hourOfDay)) + ":" + mFormat.format(Double.valueOf(minute));

                // The appended ":00" makes each time 8 characters, the width the Go handler
                // slices. For example, 8:30 and 17:45 become "08:30:00 to 17:45:00". If the end
                // picker is dismissed, start_time stays set but the text is unchanged.
                timeRangeTextView.setText(String.format("%s:00 to %s:00", start_time, end_time));

            }
        }, true).show(getSupportFragmentManager(), "end_time");
    }

    private void showStartDateDialog() {

        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so it is shifted by one: monthOfYear 0 becomes
                // "01".
                start_date = year + "-" + mFormat.format(Double.valueOf(monthOfYear + 1)) + "-" + mFormat.format(Double.valueOf(dayOfMonth));

                 showEndDateDialog();
            }
        }).show(getSupportFragmentManager(), "start");
    }

    private void showEndDateDialog() {
        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                end_date = year + "-" + mFormat.format(Double.valueOf(monthOfYear + 1)) + "-" + mFormat.format(Double.valueOf(dayOfMonth));

                // The range text is written only here. If the end dialog is dismissed, start_date
                // stays set but the shown range keeps its old value.
                daterangeTextView.setText(String.format("%s to %s", start_date, end_date));

            }
        }).show(getSupportFragmentManager(), "end");
    }


}

/*
 * Collects report settings from the screen and runs a job that writes an HTML report file.
 * Listeners and pickers keep the date range, time range, report type, device, stop length and
 * three yes/no switches in fields and labels. fab_init then cuts the two range labels into dtf and
 * dtt and maps the chosen report label to its value through the language pack fetched in onCreate.
 * The floating button passes all of this to ReportsAsync, and on success the file is offered to a
 * viewer through a chooser and a notification. Every writer of the range labels must keep the "x
 * to y" layout that fab_init cuts by index.
 */
package com.bd.easytraxstandard.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.CustomSpinnerAdapter;
import com.bd.easytraxstandard.asyncktask.FetchLanguage;
import com.bd.easytraxstandard.asyncktask.ReportsAsync;
import com.bd.easytraxstandard.callbacks.OnLanguageFetched;
import com.bd.easytraxstandard.callbacks.OnReportGeneratedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.helpers.MapReportTypes;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsActivity extends AppCompatActivity {
    private static final String TAG = "ReportsActivity";
    /**
     * The three switch flags are held as the text "true" or "false", built with String.valueOf,
     * and go to the report job in that form.
     */
    private String coordinatesString = "false";
    private String addressString = "false";
    private String zonesString = "false";
    private TextView dateRangeTextView;
    private TextView timeRangeTextView;
    /**
     * Combined start and end date-time strings, each a date, a space and a time; fab_init sets
     * them just before a report starts.
     */
    private String dtf, dtt;
    /**
     * Set by fab_init from Helper.getDataItem for the chosen report value.
     */
    private String data_items;
    private Spinner data_type_spinner;
    private Spinner objectSpinner;
    private Spinner stopsSpinner;
    private String report_type_value;
    private ProgressBar progressBar;
    /**
     * Stop length in minutes, as text; it stays "30" until the stop spinner picks an entry that
     * its listener can parse.
     */
    String stops = "30";
    /**
     * Parsed language pack; null until the language fetch succeeds. Both the report-type labels
     * and their lookup in fab_init come from it.
     */
    JSONObject languageJson;
    private String start_time = "";
    private String end_time = "";
    private String start_date = "";
    private String end_date = "";
    /**
     * Pads numbers to two digits, so 7 becomes "07". This keeps each date and time part at the
     * fixed width that fab_init's index cuts need.
     */
    private DecimalFormat mFormat;
    private Context context;
    private SettingsPrefs settingsPrefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The screen title comes from the "name" extra of the launching intent.
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Calendar calendar = Calendar.getInstance();
        mFormat = new DecimalFormat("00");
        context = this;
        settingsPrefs = new SettingsPrefs(this);

        Helper.isStoragePermissionGranted(context);

        progressBar = findViewById(R.id.report_progressBar);
        LinearLayout dateLayout = findViewById(R.id.date_rangebutton);
        LinearLayout timeLayout = findViewById(R.id.time_rangebutton);
        dateRangeTextView = findViewById(R.id.date_range_text_view);
        timeRangeTextView = findViewById(R.id.time_range_text_view);
        data_type_spinner = findViewById(R.id.report_type_spinner);
        objectSpinner = findViewById(R.id.object_spinner);
        stopsSpinner = findViewById(R.id.stop_spinner);
        FloatingActionButton fab = findViewById(R.id.gen_fab);
        Switch show_coordinates_switch = findViewById(R.id.show_coordinate_switch);
        Switch show_address_switch = findViewById(R.id.show_address_switch);
        Switch zone_switch = findViewById(R.id.zone_switch);
        Spinner filter_spinner = findViewById(R.id.filter_spinner);
        filter_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each filter position maps to a preset range from Helper. Both labels are written
                // in the same "x to y" form that fab_init parses.
                DatesModel dates = Helper.getFilteredDates(i);
                dateRangeTextView.setText(String.format("%s to %s", dates.getStartDate(), dates.getEndDate()));
                timeRangeTextView.setText(String.format("%s to %s", dates.getStartTime(), dates.getEndTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Starts on position 1, so a preset range is chosen without user input.
        filter_spinner.setSelection(1, true);

        show_coordinates_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                coordinatesString = String.valueOf(b);

            }
        });
        show_address_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                addressString = String.valueOf(b);
            }
        });

        zone_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                zonesString = String.valueOf(b);
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the start date picker; its callback then opens the end date picker.
                showStartDateDialog();
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartTimeDialog();
            }
        });

        // This default shows today to today+1, rolled over into the next month or year.
        dateRangeTextView.setText(String.format("%s-%s-%s to %s", String.valueOf(calendar.get(Calendar.YEAR)),
                mFormat.format(calendar.get(Calendar.MONTH) + 1), mFormat.format(calendar.get(Calendar.DATE)),
                Helper.addDays(calendar.getTime(), 1)));
        timeRangeTextView.setText(R.string.default_time);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fab_init checks the labels and fills dtf, dtt, report_type_value and data_items.
                // When it returns false, no progress bar is shown and no job starts.
                if (fab_init()) {
                    // Only the sensor_graph report gets the "ignition" argument; every other type
                    // sends an empty string.
                    String ignition = report_type_value.equals("sensor_graph") ? "ignition" : "";
                    progressBar.setVisibility(View.VISIBLE);
                    // Each spinner item is a JSON object built in setUpObjectSpinner, so the
                    // device's IMEI is read back from its "IMEI" key.
                    JSONObject object = (JSONObject) objectSpinner.getSelectedItem();
                    String imei = object.optString("IMEI");

                    // The "html" format passed here matches the text/html type used when the file
                    // is opened in onSuccess.
                    ReportsAsync async = new ReportsAsync("html", stops, new OnReportGeneratedListener() {
                        @Override
                        public void onSuccess(File file, String path) {
                            progressBar.setVisibility(View.GONE);
                            // NO_HISTORY keeps the viewer out of the back stack, and the read
                            // grant lets the chosen app open the content URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // The file is shared as a content URI under the app's FileProvider
                            // authority, not as a raw file path.
                            Uri uri = FileProvider.getUriForFile(context, getString(R.string.fileprovider), file);
                            intent.setDataAndType(uri, "text/html");
                            Intent chooser = Intent.createChooser(intent, "Open HTML File");
                            startActivity(chooser);
                            // The same chooser intent also goes into a notification, so the report
                            // can be opened again later.
                            createNotification(chooser, path);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The nine values go as one positional String varargs array on the shared
                    // thread pool, so pressing the button again can run reports side by side. Keep
                    // this order in step with how ReportsAsync reads them.
                    async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data_items, dtf, dtt, imei, ignition,
                            addressString, coordinatesString, report_type_value, zonesString);
                }
            }
        });

        stopsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Labels with "min" carry the number from index 2. Positions 0 to 2 take one digit
                // and positions 3 to 5 take two. A "min" label at any other position leaves stops
                // unchanged.
                if (stopsSpinner.getItemAtPosition(i).toString().contains("min")) {
                    if (i > -1 && i < 3) {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 3);
                    } else if (i > 2 && i < 6) {
                        stops = stopsSpinner.getSelectedItem().toString().substring(2, 4);
                    }
                }
                else if(stopsSpinner.getItemAtPosition(i).toString().contains("hr")){
                    // Hour labels take the digit at index 2 and turn it into minutes. For example,
                    // a digit 2 gives 2 * 60, so stops becomes "120".
                    stops = String.valueOf(Integer.parseInt(stopsSpinner.getSelectedItem().toString().substring(2,3))*60);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        FetchLanguage language = new FetchLanguage(new OnLanguageFetched() {
            @Override
            public void languageFetched(String languagePack) {
                try {
                    languageJson = new JSONObject(languagePack);
                    // The report-type labels come from the language pack. If the helper returns
                    // null, the spinner keeps no adapter, and fab_init's toString on the missing
                    // selection throws, so it returns false.
                    String[] types = MapReportTypes.getReportTypes(languageJson);
                    if (types != null) {
                        ArrayAdapter<String> records = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, types);
                        records.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        data_type_spinner.setAdapter(records);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed pack is reported with the same toast as a failed fetch.
                    failed();
                }
            }

            @Override
            public void failed() {
                Toast.makeText(context, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        });
        language.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        setUpObjectSpinner();
    }

    /**
     * Builds one {IMEI, DEVICE_NAME} object for each IMEI listed under "imei" in the fn_settings
     * prefs. Each name is taken from that IMEI's own settings entry, and the objects are handed to
     * the device spinner. If the stored list is not a valid JSON array, the error is only logged
     * and the spinner gets no adapter.
     */
    private void setUpObjectSpinner() {
        MainPrefs prefs = new MainPrefs(Application.getContext(), "fn_settings");
        String imeiData = prefs.getData("imei");

        try {
            JSONArray data = new JSONArray();

            JSONArray array = new JSONArray(imeiData);
            for (int i = 0; i < array.length(); i++) {
                String imei = array.optString(i);
                String fnSettings = prefs.getData(imei);
                FnSettingsModel model = new FnSettingsModel(fnSettings);

                String name = model.getName();

                JSONObject object = new JSONObject();
                object.put("IMEI", imei);
                object.put("DEVICE_NAME", name);

                data.put(object);
            }

            // The adapter takes a List, so the array is copied over in the same order.
            List<JSONObject> objects = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                objects.add(data.optJSONObject(i));
            }
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, R.layout.simple_spinner, objects);
            objectSpinner.setAdapter(adapter);
            // The first device is selected only when one exists; with no devices the spinner has
            // no selection.
            if (objects.size() > 0) {
                objectSpinner.setSelection(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once dtf, dtt, report_type_value and data_items are all set. Returns false when
     * a label still shows its placeholder or when any step throws, in which case the exception is
     * only logged.
     */
    private boolean fab_init() {
        try {
            // A label that still holds placeholder text containing "Date" or "Time" means no range
            // has been chosen.
            if (dateRangeTextView.getText().toString().contains("Date") || timeRangeTextView.getText().toString().contains("Time")) {
                Toast.makeText(context, "Please Set Date and Time", Toast.LENGTH_LONG).show();
                return false;
            } else {
                String dateRange = dateRangeTextView.getText().toString();
                String timeRange = timeRangeTextView.getText().toString();

                // The date label reads as a 10-character date, " to ", and a second date.
                // substring(0, 10) takes the start date, and index 14 skips those 10 characters
                // plus the 4 of " to ".
                String fromDate = dateRange.substring(0, 10);
                // The time label is "HH:mm:ss to HH:mm:ss". For example, "08:00:00 to 17:30:00"
                // gives fromTime "08:00:00" and, from index 12, toTime "17:30:00".
                String fromTime = timeRange.substring(0, 8);

                dtf = fromDate + " " + fromTime;

                String toDate = dateRange.substring(14);
                String toTime = timeRange.substring(12);
                dtt = toDate + " " + toTime;

                // This needs languageJson from the language fetch and a selected report type. If
                // either is missing the call throws, the method returns false, and no report is
                // started.
                report_type_value = MapReportTypes.getReportTypeValues(languageJson, data_type_spinner.getSelectedItem().toString());
                data_items = Helper.getDataItem(report_type_value);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Posts a "Report Generated" notification that shows the file path and reopens the given
     * chooser intent when tapped.
     */
    void createNotification(Intent notification, String path) {
        // The stored counter serves as both the PendingIntent request code and the notification
        // id, and it is incremented at the end. Each report therefore gets its own notification
        // and PendingIntent instead of replacing the last one. FLAG_ONE_SHOT lets the intent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, settingsPrefs.getUNIQUE_NUMBER()
                , notification, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only on Android 8.0 and later. Creating the same channel id
        // on every call does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.getString(R.string.channel_name),
                    this.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // On Android 8.0 and later, sound and vibration follow the channel settings. Older
        // versions use the builder's settings, where the pattern means no delay, 100 ms of
        // vibration, then a 1000 ms pause.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, this.getString(R.string.channel_name))
                .setSmallIcon(R.drawable.transparent_logo)
                .setContentTitle("Report Generated")
                .setContentText(path)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{0, 100, 1000})
                .setAutoCancel(true);
        if (notificationManager != null) {
            notificationManager.notify(settingsPrefs.getUNIQUE_NUMBER(),
                    notificationBuilder.build());
        }
        settingsPrefs.setUNIQUE_NUMBER(settingsPrefs.getUNIQUE_NUMBER() + 1);
        Toast.makeText(context, "Data Downloaded.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Close the screen when the storage permission is denied.
        if (requestCode == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            finish();
    }

    /**
     * Picks the start time in 24-hour mode, then opens the end-time picker. The label changes only
     * after both times are set.
     */
    private void showStartTimeDialog() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                // For example, 7:05 becomes "07:05". Seconds are dropped here, and the label adds
                // ":00" later.
                start_time = mFormat.format(Double.valueOf(hourOfDay)) + ":"
                        + mFormat.format(Double.valueOf(minute));
                showEndTimeDialog();
            }
        }, true);
        timePickerDialog.show(getSupportFragmentManager(), "start_time");
    }

    private void showEndTimeDialog() {
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                end_time = mFormat.format(Double.valueOf(hourOfDay)) + ":"
                        + mFormat.format(Double.valueOf(minute));

                // Adding ":00" makes each side 8 characters, the width that fab_init cuts.
                timeRangeTextView.setText(String.format("%s:00 to %s:00", start_time, end_time));
            }
        }, true);
        timePickerDialog.show(getSupportFragmentManager(), "end_time");
    }

    private void showStartDateDialog() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                start_date = year + "-"
                        + mFormat.format(Double.valueOf(monthOfYear + 1)) + "-"
                        + mFormat.format(Double.valueOf(dayOfMonth));

                // If the end picker is dismissed, start_date is kept but the label is not updated.
                showEndDateDialog();

            }
        });
        datePickerDialog.show(getSupportFragmentManager(), "start");

    }

    private void showEndDateDialog() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. For example, month 0 and day 5 become
                // "-01-05" after the year, giving a 10-character date.
                end_date = year + "-"
                        + mFormat.format(Double.valueOf(monthOfYear + 1)) + "-"
                        + mFormat.format(Double.valueOf(dayOfMonth));

                dateRangeTextView.setText(String.format("%s to %s", start_date, end_date));
            }
        });
        datePickerDialog.show(getSupportFragmentManager(), "end");
    }

}

/*
 * Shows one task's details in two stages. The header fields come straight from the launching
 * intent's extras. Dates, description and route coordinates arrive later from a fetch that the
 * presenter starts with the intent's TASK_ID. The presenter passes the fetched JSON object to
 * showDetails, which fills the remaining views and sets up the directions button. The button gets
 * its click listener only in showDetails, so it has no directions action until that data has
 * arrived.
 */
package com.bd.easytraxstandard.mvp.task_details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.helpers.Helper;

import org.json.JSONObject;

public class TaskDetailsActivity extends AppCompatActivity implements TaskDetailsMvpView {
    private TaskDetailsActivity activity;
    private TaskDetailsMvpPresenter taskDetailsMvpPresenter;
    /**
     * The first six views are filled from intent extras in onCreate; the two date views and the
     * description view are filled only when showDetails runs.
     */
    private TextView taskNameTextView, objectNameTextView, taskStatusTextView, taskPriorityTextView, taskStartAddressTextView,
            taskEndAddressTextView, taskStartFromDateTextView, taskEndFromDateTextView, descriptionTextView;
    private Button goToDirectionButton;

    @Override
    protected void attachBaseContext(Context newBase) {


        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(R.layout.activity_task_details);

        taskNameTextView = findViewById(R.id.task_name_text_view);
        objectNameTextView = findViewById(R.id.task_object_text_view);
        taskStatusTextView = findViewById(R.id.task_status_text_view);
        taskPriorityTextView = findViewById(R.id.task_priority_text_view);
        taskStartAddressTextView = findViewById(R.id.task_start_address_text_view);
        taskEndAddressTextView = findViewById(R.id.task_end_address_text_view);
        taskStartFromDateTextView = findViewById(R.id.task_start_from_date);
        taskEndFromDateTextView = findViewById(R.id.task_end_from_date);
        goToDirectionButton = findViewById(R.id.goToDirectionButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);

        // The presenter must exist before the load below is started; it receives this activity as
        // the view that showDetails will be called on.
        taskDetailsMvpPresenter = new TaskDetailsPresenter(this,new TaskDetailsInteractor());

        // getStringExtra returns null when the extra is absent, and that null is passed unchanged
        // to the load.
        String taskID = getIntent().getStringExtra("TASK_ID");
        // The fetch is started before the header is filled; its result comes back later through
        // showDetails and does not depend on the extras read below.
        taskDetailsMvpPresenter.loadTaskDetails(taskID);

        String taskName = getIntent().getStringExtra("TASK_NAME");
        String taskStatus = getIntent().getStringExtra("TASK_STATUS");
        String taskPriority = getIntent().getStringExtra("TASK_PRIORITY");
        String startAddress = getIntent().getStringExtra("START_ADDRESS");
        String endAddress = getIntent().getStringExtra("END_ADDRESS");
        String objectName = getIntent().getStringExtra("OBJECT_NAME");

        // String.format turns a null into the text "null", so a missing TASK_NAME shows "#null"; a
        // name of "Delivery" shows "#Delivery".
        taskNameTextView.setText(String.format("#%s", taskName));
        objectNameTextView.setText(String.format("Object : %s", objectName));
        // TASK_STATUS and TASK_PRIORITY must be present, because toUpperCase is called on them
        // directly; for example, a status of "pending" shows "#PENDING".
        taskStatusTextView.setText(String.format("#%s", taskStatus.toUpperCase()));
        taskPriorityTextView.setText(String.format("PRIORITY: %s", taskPriority.toUpperCase()));
        taskStartAddressTextView.setText(startAddress);
        taskEndAddressTextView.setText(endAddress);

        String color = Helper.getTaskColor(taskStatus);

        // Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException for
        // any string it cannot parse, so getTaskColor's result must be in such a form.
        taskStatusTextView.setTextColor(Color.parseColor(color));

        setTitle(taskName);

    }


    @Override
    public void showDetails(JSONObject jsonObject) {
        // optString returns an empty string for missing keys, so absent fields simply leave their
        // views blank.
        String start_from_dt = jsonObject.optString("start_from_dt");
        String end_from_dt = jsonObject.optString("end_from_dt");
        // The coordinates are final because the anonymous click listener below captures them.
        final String start_lat = jsonObject.optString("start_lat");
        final String start_lng = jsonObject.optString("start_lng");
        final String end_lat = jsonObject.optString("end_lat");
        final String end_lng = jsonObject.optString("end_lng");
        String desc = jsonObject.optString("desc");

        taskStartFromDateTextView.setText(start_from_dt);
        taskEndFromDateTextView.setText(end_from_dt);
        descriptionTextView.setText(desc);

        // Each call replaces any earlier listener, so the button always routes with the
        // coordinates from the most recent details.
        goToDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a start of 1.5,2.5 and an end of 3.5,4.5 this builds
                // "...saddr=1.5,2.5&daddr=3.5,4.5"; missing coordinates leave "saddr=," with empty
                // values.
                String url = "http://maps.google.com/maps?f=d&hl=en&saddr=" + start_lat + "," + start_lng +
                        "&daddr=" + end_lat + "," + end_lng;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The chooser asks the user to pick an app that can view the URL each time, rather
                // than using a default app.
                startActivity(Intent.createChooser(intent, "Select an application"));
            }
        });
    }
}

/*
 * Shows the list of maintenance services. It creates the presenter with a MaintenanceInteractor,
 * requests a fresh load each time it resumes, and builds a new list adapter whenever results
 * arrive. The floating button opens the add-service screen, and because loading happens in
 * onResume, returning from that screen refreshes the list. After a confirmed delete the presenter
 * calls reloadServices, which loads the list again.
 */
package com.bd.easytraxstandard.mvp.maintenance;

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
import com.bd.easytraxstandard.mvp.add_maintenance_service.AddMServiceActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;

public class MaintenanceActivity extends AppCompatActivity implements MaintenanceMvpView {

    MaintenanceMvpPresenter maintenanceMvpPresenter;

    RecyclerView recyclerView;
    FloatingActionButton floatingActionButton;
    ProgressBar progressBar;

    /**
     * Holds this activity so the adapter can build its confirmation dialogs on an Activity
     * context.
     */
    private Activity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_maintenance);
        recyclerView = findViewById(R.id.recycler_view);
        floatingActionButton = findViewById(R.id.addServiceFloatingButton);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is the view the presenter reports to. The presenter must exist before
        // onResume starts the first load.
        maintenanceMvpPresenter = new MaintenancePresenter(this, new MaintenanceInteractor());
        setTitle("Maintenance");
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaintenanceActivity.this, AddMServiceActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is shown before each load and hidden only in showServices, so a failed load
        // leaves it visible.
        progressBar.setVisibility(View.VISIBLE);
        maintenanceMvpPresenter.loadServices();
    }

    @Override
    public void showServices(JSONArray jsonArray) {

        // A new adapter is built for each result rather than updating the old one in place.
        recyclerView.setAdapter(new MaintenanceServiceAdapter(activity, jsonArray, maintenanceMvpPresenter));
        // The empty-state text appears only when zero rows came back, for example when the reply
        // had no "rows" array.
        if (jsonArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textView).setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void reloadServices() {
        // Unlike onResume, this path loads without showing the progress bar first.
        maintenanceMvpPresenter.loadServices();
    }
}

/*
 * Activity that shows report values for one object as a two-column grid, chosen by a date filter
 * spinner. onCreate reads name and imei from the launching Intent and builds an InfoPresenter over
 * an InfoInteractor. It wires the spinner so each selection starts a load with the spinner
 * position as the filter, then starts a first load with filter 1. The presenter then drives the
 * four view methods. These switch the progress bar, grid and status text between the loading, data
 * and error states.
 */
package com.bd.easytraxstandard.mvp.info;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

import java.util.List;

public class Info extends AppCompatActivity implements InfoMvpView {

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    InfoMvpPresenter infoMvpPresenter;
    private Context context;
    private static final String TAG = "Info";
    private TextView textView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        context = this;
        infoMvpPresenter = new InfoPresenter(this, new InfoInteractor());

        //Intent
        String objectName = getIntent().getStringExtra("name");
        String objectUniqueID = getIntent().getStringExtra("imei");
        setTitle(objectName);

        Spinner filterSpinner = findViewById(R.id.filter_spinner);
        // Position 1 is preselected to match the explicit loadData(1, ...) at the end of onCreate.
        // If the spinner also reports this selection, the presenter still shows only the latest
        // load's result.
        filterSpinner.setSelection(1, true);
        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is passed as the filter index, which
                // Helper.getFilteredDates turns into a date range.
                infoMvpPresenter.loadData(i, objectName, objectUniqueID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        recyclerView = findViewById(R.id.info_RecyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Runs after the views are looked up, because starting the task calls showProgress at
        // once, and that touches progressBar, recyclerView and textView.
        infoMvpPresenter.loadData(1, objectName, objectUniqueID);

    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        textView.setText("Loading...");
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    @Override
    public void showData(List<InfoObjectModel> infoObjectModels) {
        Log.d(TAG, "showData() called with: infoObjectModels = [" + infoObjectModels + "]");
        // A new adapter per result replaces the previous grid contents.
        recyclerView.setAdapter(new InfoAdapter(context, infoObjectModels));
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError() called with: error = [" + error + "]");
        // The error text passed in is only logged; the user always sees this fixed message.
        textView.setText("No Data Found, Try Changing Filter");
        textView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
}

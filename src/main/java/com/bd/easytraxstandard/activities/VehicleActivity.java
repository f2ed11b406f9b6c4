/*
 * Builds a two-column grid of labelled, icon-tagged detail tiles for one vehicle from Intent
 * extras. Nine fixed tiles come first, including the expiry date reformatted for display. Then
 * comes one tile per service from a JSON array and one per custom field from a JSON object. Every
 * tile is a VehicleInfoModel appended to one list, so the order of additions is the order on
 * screen. The list goes to CustomVehicleInfoAdapter only after all parsing is done.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.CustomVehicleInfoAdapter;
import com.bd.easytraxstandard.helpers.Helper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends AppCompatActivity {
    /**
     * Log tag for the custom field dump below.
     */
    private static final String TAG = "VehicleActivity";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Collects every tile in display order; nothing is added once the adapter is created.
        List<VehicleInfoModel> vehicleInfoModels = new ArrayList<>();

        // Starts as the raw expiry extra and is replaced by the reformatted text only if parsing
        // succeeds, so a malformed value is shown as received.
        String outputDateStr = getIntent().getStringExtra("expiry");
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            Date date = inputFormat.parse(outputDateStr);
            // Writes a two-digit day, the full English month name and a four-digit year, so month
            // 03 appears as March.
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd, MMMM, yyyy", Locale.ENGLISH);

            outputDateStr = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Fixed tiles take their values straight from extras. Connection and GPS are title-cased,
        // and engine hours become a duration string through Helper.
        vehicleInfoModels.add(new VehicleInfoModel("IMEI", getIntent().getStringExtra("imei"), R.drawable.vehicle_info_imei));
        vehicleInfoModels.add(new VehicleInfoModel("Plate Number", getIntent().getStringExtra("plate_number"), R.drawable.vehicle_info_plate_number));
        vehicleInfoModels.add(new VehicleInfoModel("Sim Number", getIntent().getStringExtra("sim_number"), R.drawable.vehicle_info_sim_no));
        vehicleInfoModels.add(new VehicleInfoModel("Odometer", getIntent().getStringExtra("odometer"), R.drawable.vehicle_info_odometer));
        vehicleInfoModels.add(new VehicleInfoModel("ExpiryDate", outputDateStr, R.drawable.vehicle_info_expiry_date));
        vehicleInfoModels.add(new VehicleInfoModel("Device", getIntent().getStringExtra("device"), R.drawable.vehicle_info_device));
        vehicleInfoModels.add(new VehicleInfoModel("Internet", Helper.toTitleCase(getIntent().getStringExtra("connection")), R.drawable.vehicle_info_internet));
        vehicleInfoModels.add(new VehicleInfoModel("GPS", Helper.toTitleCase(getIntent().getStringExtra("gps")), R.drawable.vehicle_info_gps));
        vehicleInfoModels.add(new VehicleInfoModel("Engine Hours", Helper.getDurationString(getIntent().getStringExtra("eh")), R.drawable.vehicle_info_engine_hours));

        // Expected to be a JSON array of objects that each carry a name and a status.
        String services = getIntent().getStringExtra("services");

        // If the text is not a JSON array, the constructor throws and no service tiles are added,
        // while the fixed tiles are kept.
        try {
            JSONArray servicesArray = new JSONArray(services);

            for (int i = 0; i < servicesArray.length(); i++) {
                JSONObject serviceObj = servicesArray.optJSONObject(i);

                // optString returns an empty string for a missing key, which matches no case and
                // gets the common icon.
                String name = serviceObj.optString("name");
                String status = serviceObj.optString("status");

                int drawableId = R.drawable.common_service;

                // An exact, case-sensitive name match selects the icon; any other name keeps the
                // common service icon.
                switch (name) {
                    case "Route Permit":
                        drawableId = R.drawable.route_permit;
                        break;
                    case "Insurance":
                        drawableId = R.drawable.insurance;
                        break;
                    case "Fitness":
                        drawableId = R.drawable.car_fitness;
                        break;
                    case "Tax Token":
                        drawableId = R.drawable.tax_token;
                        break;
                    case "AC Filter":
                        drawableId = R.drawable.ac_filter_change;
                        break;
                    case "Engine Oil":
                        drawableId = R.drawable.engine_oil_change;
                        break;
                    case "Oil Filter":
                        drawableId = R.drawable.oil_filter_change;
                        break;
                    case "Tyre Change":
                        drawableId = R.drawable.tyre_change;
                        break;

                }

                vehicleInfoModels.add(new VehicleInfoModel(name, status, drawableId));

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String custom_fields = getIntent().getStringExtra("custom_fields");

        // The literal "[]" means there are no custom fields. Anything else is parsed as a JSON
        // object whose values are objects holding a name and a value.
        if (!custom_fields.equals("[]")) {
            try {
                JSONObject customFieldsObj = new JSONObject(custom_fields);

                Log.i(TAG, "onCreate: " + customFieldsObj.toString());

                // Iterates over the object's keys. Only each entry's inner name and value are
                // shown, never the key itself.
                JSONArray names = customFieldsObj.names();

                for (int i = 0; i < names.length(); i++) {
                    JSONObject field = customFieldsObj.optJSONObject(names.optString(i));
                    String name = field.optString("name");
                    String value = field.optString("value");
                    int drawableId = R.drawable.common_service;

                    // Only these two custom field names get their own icon.
                    switch (name) {
                        case "Remote Shutdown":
                            drawableId = R.drawable.engine_cut_off;
                            break;
                        case "Voice":
                            drawableId = R.drawable.voice_monitoring;
                            break;
                    }

                    vehicleInfoModels.add(new VehicleInfoModel(name, Helper.toTitleCase(value), drawableId));


                }


            } catch (Exception e) {
                // The broad catch stops at the first failing field, and tiles added before it
                // remain.
                e.printStackTrace();
            }
        }


        RecyclerView recyclerView = findViewById(R.id.vehicleInfo_RecyclerView);

        // With two columns, tiles fill the grid left to right, row by row in list order.
        int numberOfColumns = 2;
        recyclerView.setLayoutManager(new GridLayoutManager(this, numberOfColumns));
        recyclerView.setAdapter(new CustomVehicleInfoAdapter(this, vehicleInfoModels));
    }
}

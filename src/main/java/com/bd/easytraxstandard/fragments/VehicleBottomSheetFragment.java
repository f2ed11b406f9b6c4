/*
 * Shows a bottom sheet of actions for one tracked vehicle, and on a tap opens the matching screen
 * with that vehicle's data as intent extras. The caller hands over name, position, IMEI, speed and
 * angle through sendData. That call must come before the view is created, so the title shows the
 * name, and before any tap, so the lookups and extras use the right IMEI. A tap reads that IMEI's
 * stored settings, logs an analytics event, starts the activity and then removes the sheet. The
 * vehicle info action also reads the IMEI's stored live object to work out connection, GPS and
 * ignition extras.
 */
package com.bd.easytraxstandard.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.HistoryActivity;
import com.bd.easytraxstandard.activities.KmSummaryActivity;
import com.bd.easytraxstandard.activities.LiveMapActivity;
import com.bd.easytraxstandard.activities.LockActivity;
import com.bd.easytraxstandard.activities.TripInfoActivity;
import com.bd.easytraxstandard.activities.VehicleActivity;
import com.bd.easytraxstandard.callbacks.SendDataBetweenFragments;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.mvp.expenses.ExpensesActivity;
import com.bd.easytraxstandard.mvp.graphs.GraphsActivity;
import com.bd.easytraxstandard.mvp.info.Info;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleBottomSheetFragment extends BottomSheetDialogFragment implements SendDataBetweenFragments, View.OnClickListener {

    private static final String TAG = "VehicleBottomSheetFragm";

    // Connection states derived from the "cn" field of a stored object
    private static final int DEVICE_OFFLINE = 0;
    private static final int DEVICE_ONLINE = 1;
    private static final int DEVICE_SEARCHING_GPS = 2;

    private Context context;
    private Fragment fragment;

    /**
     * Filled only by sendData; until then every one is null, so the title is blank and each intent
     * carries null extras.
     */
    private String name, lat, lng, imei, speed, angle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onClick can build intents and open preferences; it is the context the fragment
        // had at creation.
        context = getContext();
        // Stored so the removal at the end of onClick can name this sheet.
        fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vehicle_bottom_sheet, container, false);
        LinearLayout graph = view.findViewById(R.id.ll_graph);
        LinearLayout lock = view.findViewById(R.id.ll_lock);
        LinearLayout history = view.findViewById(R.id.ll_history);
        LinearLayout dashboard = view.findViewById(R.id.ll_dashboard);
        LinearLayout liveTracking = view.findViewById(R.id.ll_live_tracking);
        LinearLayout expenses = view.findViewById(R.id.ll_expenses);
        LinearLayout vehicleInfo = view.findViewById(R.id.ll_vehicle_info);
        LinearLayout tripInfo = view.findViewById(R.id.ll_trip_info);
        LinearLayout kmSummary = view.findViewById(R.id.ll_km_summary);
        LinearLayout engineHours = view.findViewById(R.id.ll_engine_hours);

        // All ten rows share one listener and onClick tells them apart by view id, so a new row
        // needs both a listener here and a case there.
        graph.setOnClickListener(this);
        lock.setOnClickListener(this);
        history.setOnClickListener(this);
        dashboard.setOnClickListener(this);
        liveTracking.setOnClickListener(this);
        expenses.setOnClickListener(this);
        vehicleInfo.setOnClickListener(this);
        tripInfo.setOnClickListener(this);
        kmSummary.setOnClickListener(this);
        engineHours.setOnClickListener(this);

        TextView nameTextView = view.findViewById(R.id.popup_name_text_view);
        // The name field is read once, at inflation, so a later sendData call does not change this
        // text.
        nameTextView.setText(name);

        return view;
    }

    @Override
    public void sendData(String name, String lat, String lng, String imei, String speed, String angle) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.imei = imei;
        this.speed = speed;
        this.angle = angle;
    }

    @Override
    public void onClick(View view) {
        // Settings are read for every tap, keyed by the IMEI, though only the lock and vehicle
        // info cases use the model.
        MainPrefs mainPrefs = new MainPrefs(context, "fn_settings");

        FnSettingsModel fnSettingsModel = new FnSettingsModel(mainPrefs.getData(imei));

        switch (view.getId()) {
            case R.id.ll_dashboard:
                // Each case logs its own event name with an empty bundle before starting its
                // screen.
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_dashboard", new Bundle());
                Intent infoIntent = new Intent(context, Info.class);
                infoIntent.putExtra("name", name);
                infoIntent.putExtra("imei", imei);
                context.startActivity(infoIntent);
                break;
            // Live tracking gets the full snapshot from sendData, speed and angle included, as
            // string extras.
            case R.id.ll_live_tracking:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_live_tracking", new Bundle());
                Intent intent = new Intent(context, LiveMapActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("imei", imei);
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                intent.putExtra("speed",speed);
                intent.putExtra("angle",angle);
                context.startActivity(intent);
                break;
            case R.id.ll_graph:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_graph", new Bundle());
                Intent graphsIntent = new Intent(context, GraphsActivity.class);
                // GraphsActivity gets upper-case keys, unlike the lower-case name and imei the
                // other screens get.
                graphsIntent.putExtra("DEVICE_NAME", name);
                graphsIntent.putExtra("IMEI", imei);
                startActivity(graphsIntent);
                break;
            case R.id.ll_history:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_playback", new Bundle());
                Intent historyIntent = new Intent(context, HistoryActivity.class);
                historyIntent.putExtra("name", name);
                historyIntent.putExtra("imei", imei);
                historyIntent.putExtra("lat",lat);
                historyIntent.putExtra("lng",lng);
                historyIntent.putExtra("angle",angle);
                // Unlike live tracking, no speed extra is passed here.
                startActivity(historyIntent);
                break;
            case R.id.ll_lock:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_lock", new Bundle());
                Intent intentLock = new Intent(context, LockActivity.class);
                // The settings' SIM number, model and VIN fields go out as sim_number, lock_cmd
                // and unlock_cmd.
                intentLock.putExtra("sim_number", fnSettingsModel.getSimNumber());
                intentLock.putExtra("lock_cmd", fnSettingsModel.getModel());
                intentLock.putExtra("unlock_cmd", fnSettingsModel.getVin());
                intentLock.putExtra("imei", imei);
                intentLock.putExtra("name", name);

                startActivity(intentLock);
                break;
            case R.id.ll_trip_info:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_trip_info", new Bundle());
                Intent mntxTripsIntent = new Intent(context, TripInfoActivity.class);
                mntxTripsIntent.putExtra("name", name);
                mntxTripsIntent.putExtra("imei", imei);
                startActivity(mntxTripsIntent);
                break;
            case R.id.ll_expenses:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_expenses", new Bundle());
                Intent expensesIntent = new Intent(context, ExpensesActivity.class);
                expensesIntent.putExtra("name", name);
                expensesIntent.putExtra("imei", imei);
                startActivity(expensesIntent);
                break;
            case R.id.ll_vehicle_info:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_vehicle_info", new Bundle());
                // Stays -1 when cn holds anything but "0", "1" or "2". In that case the second
                // switch adds neither a gps nor a connection extra.
                int connectionStatus = -1;
                Intent vehicleIntent = new Intent(context, VehicleActivity.class);
                vehicleIntent.putExtra("name", name);
                vehicleIntent.putExtra("imei", imei);


                MainPrefs objectsMainPrefs = new MainPrefs(context, "fn_objects");
                try {
                    // An empty or unparsable stored object, or a missing cn, eh or sr key, throws
                    // JSONException into the outer catch. That skips every extra not yet added,
                    // but the activity is still started with at least name and imei.
                    JSONObject jsonObject = new JSONObject(objectsMainPrefs.getData(imei));

                    // Conn States:
                    switch (jsonObject.getString("cn")) {
                        case "0":
                            connectionStatus = DEVICE_OFFLINE;
                            break;
                        case "1":
                            connectionStatus = DEVICE_SEARCHING_GPS;
                            break;
                        case "2":
                            connectionStatus = DEVICE_ONLINE;
                            break;
                    }
                    // Worked cases: cn "0" gives gps no and connection no; cn "1" gives gps no and
                    // connection yes; cn "2" gives yes for both.
                    switch (connectionStatus) {
                        case DEVICE_OFFLINE:
                            vehicleIntent.putExtra("gps", "no");
                            vehicleIntent.putExtra("connection", "no");
                            break;
                        case DEVICE_ONLINE:
                            vehicleIntent.putExtra("gps", "yes");
                            vehicleIntent.putExtra("connection", "yes");
                            break;
                        case DEVICE_SEARCHING_GPS:
                            vehicleIntent.putExtra("gps", "no");
                            vehicleIntent.putExtra("connection", "yes");
                            break;
                    }

                    try {
                        //ACC CHECKER
                        JSONObject sensorObject = fnSettingsModel.getSensorJsonObject();
                        // names() returns null for a sensor object with no keys. The
                        // NullPointerException that follows lands in the catch below and yields
                        // "gone", as does a missing type, text or name key.
                        JSONArray jsonArray = sensorObject.names();

                        // Sensors of other types set ignition and ignitionText to "gone"; the
                        // first "acc" sensor in names() order sets them and ends the loop, so
                        // "gone" stays only when there is none.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (sensorObject.getJSONObject(jsonArray.getString(i)).getString("type").equals("acc")) {
                                String acc_text_0 = sensorObject.getJSONObject(jsonArray.getString(i)).getString("text_0");
                                String acc_text_1 = sensorObject.getJSONObject(jsonArray.getString(i)).getString("text_1");

                                // Ignition state comes from the acc field of the eighth entry of
                                // the first array in d. "1" picks text_1 and any other value picks
                                // text_0, so with text_0 "Off", text_1 "On" and acc "1" the extra
                                // is "On".
                                if (jsonObject.getJSONArray("d").getJSONArray(0).getJSONObject(7).getString("acc").equals("1")) {
                                    vehicleIntent.putExtra("ignition", acc_text_1);
                                } else {
                                    vehicleIntent.putExtra("ignition", acc_text_0);
                                }
                                // The sensor's own name goes out as ignitionText.
                                vehicleIntent.putExtra("ignitionText", sensorObject.getJSONObject(jsonArray.getString(i)).getString("name"));
                                break;
                            } else {
                                vehicleIntent.putExtra("ignitionText", "gone");
                                vehicleIntent.putExtra("ignition", "gone");
                            }
                        }
                    } catch (Exception ignored) {
                        vehicleIntent.putExtra("ignitionText", "gone");
                        vehicleIntent.putExtra("ignition", "gone");
                    }

                    try {
                        // Any exception from reading the expiry date, not only JSONException, is
                        // replaced by the text "No Data".
                        vehicleIntent.putExtra("expiry",fnSettingsModel.getObjectExpireDate());
                    } catch (Exception ignored) {
                        vehicleIntent.putExtra("expiry","No Data");
                    }

                    vehicleIntent.putExtra("device", fnSettingsModel.getDevice());
                    vehicleIntent.putExtra("plate_number", fnSettingsModel.getPlateNumber());
                    vehicleIntent.putExtra("sim_number", fnSettingsModel.getSimNumber());
                    vehicleIntent.putExtra("odometer", fnSettingsModel.getOdometer());
                    // eh and sr come from the live object, not the settings. If either key is
                    // missing, custom_fields after them is skipped as well.
                    vehicleIntent.putExtra("eh", jsonObject.getString("eh"));
                    vehicleIntent.putExtra("services", jsonObject.getString("sr"));
                    vehicleIntent.putExtra("custom_fields", fnSettingsModel.getCustomFields());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                startActivity(vehicleIntent);
                break;
            case R.id.ll_km_summary:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_km_summary", new Bundle());
                Intent kmSummaryIntent = new Intent(context, KmSummaryActivity.class);
                kmSummaryIntent.putExtra("name", name);
                kmSummaryIntent.putExtra("imei", imei);
                // Km summary and engine hours open the same activity and differ only in the from
                // extra.
                kmSummaryIntent.putExtra("from", "km_summary");
                startActivity(kmSummaryIntent);
                break;
            case R.id.ll_engine_hours:
                Application.getFirebaseAnalytics().logEvent("bottom_sheet_engine_hours", new Bundle());
                Intent engineHoursIntent = new Intent(context, KmSummaryActivity.class);
                engineHoursIntent.putExtra("name", name);
                engineHoursIntent.putExtra("imei", imei);
                engineHoursIntent.putExtra("from", "engine_hours");
                startActivity(engineHoursIntent);
                break;
        }


        // Runs after every case, so each tap closes the sheet right after starting its screen. It
        // uses the host activity's support fragment manager, and getActivity() is null once the
        // fragment is detached.
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
}

/*
 * Sorts tracked devices into five status buckets and shows their counts as text and as a pie
 * chart, with a per-bucket device list behind them. Device ids come from the "imei" entry of the
 * "fn_settings" store, and each id's stored object from "fn_objects" supplies the "st" field that
 * picks the bucket. updateData reloads the ids, and updateUI recounts, redraws and, while the list
 * is visible, rebuilds the adapter. It is reached from onCreateView, swipe refresh, the
 * "FN_OBJECT_FETCHED" broadcast, bucket taps and search. imeiArray, allImeiArray, imeiArrayFull,
 * dataForRecyclerView and isSearching are shared by all of these paths, so together they decide
 * which ids a redraw sees.
 */
package com.bd.easytraxstandard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.adapters.DevicesAdapter;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard fragment that groups tracked devices into five status buckets, shows the counts and a
 * pie chart, and drills into a filtered list when a bucket is tapped. The circular summary
 * (circularLayout) and the list (refreshLayout) are meant to be visible one at a time.
 */
public class CircularVehicleFragment extends Fragment {
    private LinearLayout circularLayout;
    Context context;
    /**
     * Ids that updateUI counts and lists: all devices, then narrowed to one bucket or to search
     * results.
     */
    JSONArray imeiArray = new JSONArray();
    /**
     * Every device id as last parsed from the "imei" entry; put back into imeiArray when the list
     * or search closes.
     */
    JSONArray allImeiArray = new JSONArray();
    private static final String TAG = "CircularVehicleFragment";
    PieChartView pieChartView;
    TextView noDataTextView;
    MenuItem searchItem;
    SettingsPrefs settingsPrefs;
    SwipeRefreshLayout refreshLayout;
    /**
     * Bucket key set by showRecyclerView; it must equal one of the case strings in updateUI. While
     * it is empty, no case matches and no adapter maps are built.
     */
    private String dataForRecyclerView = "";
    private TextView movingTextView;
    private TextView stoppedTextView;
    private TextView offlineTextView;
    private TextView idleTextView;
    private TextView inactiveTextView;
    private TextView totalTextView;
    private MainPrefs fn_objectsMainPrefs;
    private MainPrefs fn_settingsMainPrefs;
    private RecyclerView recyclerView;
    /**
     * Id-to-object map passed to DevicesAdapter; rebuilt on every updateUI so that only ids in the
     * chosen bucket appear.
     */
    private JSONObject fnObjectFullJsonObject;
    /**
     * Id-to-settings map for the adapter; each value is parsed as a JSONArray, not a JSONObject.
     */
    private JSONObject fnSettingsFullJsonObject;
    /**
     * The ids a search filters over: the whole bucket, saved by updateUI only while no search
     * runs, so typed queries never narrow an earlier result again.
     */
    private JSONArray imeiArrayFull;
    /**
     * True from the first keystroke until search close or the back key; while set, updateData and
     * the receiver leave imeiArray as it is.
     */
    private boolean isSearching = false;
    /**
     * Last filter task started, kept so the next keystroke can cancel it.
     */
    private AsyncTask<Void, Void, Boolean> searchAsync;
    Handler autoRefreshHandler;
    /**
     * Only FROM_QUERY changes behaviour in updateUI, by forcing the list visible; the other tags
     * act only as "not a query".
     */
    private static final String FROM_DEFAULT = "from_default";
    private static final String FROM_QUERY = "from_query";
    private static final String FROM_HANDLER = "from_handler";

    /**
     * Handles the fetch broadcast: on success it reloads and redraws, and on failure it only stops
     * the spinner. A missing "isSuccess" extra counts as failure.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
            if (isSuccess) {
                if (!isSearching) {
                    imeiArray = allImeiArray;
                }
                updateData();
            } else {
                // Counts and list keep their last values on a failed fetch.
                if (refreshLayout != null) refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because onDestroy needs the same context to unregister the receiver.
        context = getContext();
        settingsPrefs = new SettingsPrefs(Application.getApp());
        // Both stores are keyed by device id; the settings store also holds the "imei" id list.
        fn_settingsMainPrefs = new MainPrefs(context, "fn_settings");
        fn_objectsMainPrefs = new MainPrefs(context, "fn_objects");
        fnObjectFullJsonObject = new JSONObject();
        fnSettingsFullJsonObject = new JSONObject();

        // Registered with the local broadcast manager, so only broadcasts sent in-process under
        // this action reach the receiver; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("FN_OBJECT_FETCHED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_circular_vehicle, container, false);

        recyclerView = root.findViewById(R.id.devices_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is replaced on every redraw, so the layout manager is the only part kept
        // across refreshes.
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        refreshLayout = root.findViewById(R.id.swiperefresh);
        refreshLayout.bringToFront();
        // Swipe refresh rereads stored data; updateUI turns the spinner off at its start.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateData();
            }
        });

        noDataTextView = root.findViewById(R.id.no_data_text_view);
        // Raised so the empty-list message draws above the list and summary views.
        noDataTextView.bringToFront();

        pieChartView = root.findViewById(R.id.pieChart);
        totalTextView = root.findViewById(R.id.total_text);
        movingTextView = root.findViewById(R.id.moving_text);
        stoppedTextView = root.findViewById(R.id.stop_text);
        idleTextView = root.findViewById(R.id.idle_text);
        offlineTextView = root.findViewById(R.id.no_data_text);
        inactiveTextView = root.findViewById(R.id.inactive_text);
        totalTextView = root.findViewById(R.id.total_text);

        LinearLayout movingLinearLayout = root.findViewById(R.id.moving_linear_layout);
        LinearLayout stoppedLinearLayout = root.findViewById(R.id.stop_linear_layout);
        LinearLayout idleLinearLayout = root.findViewById(R.id.idle_linear_layout);
        LinearLayout noDataLinearLayout = root.findViewById(R.id.no_data_linear_layout);
        LinearLayout inactiveLinearLayout = root.findViewById(R.id.inactive_linear_layout);
        circularLayout = root.findViewById(R.id.circular_layout);

        // Each row's key must match a case in updateUI's bucket switch, or the list stays without
        // adapter maps.
        movingLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerView("moving");
            }
        });

        stoppedLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerView("stopped");
            }
        });

        noDataLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerView("offline");
            }
        });

        idleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerView("idle");
            }
        });

        inactiveLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecyclerView("inactive");
            }
        });


        // refreshLayout is already assigned here, so this first updateUI does not return early.
        updateData();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Opens the list for one bucket. The key is stored first because updateUI(FROM_QUERY) makes
     * refreshLayout visible and then reads it to narrow imeiArray. Example: tapping "stopped" with
     * 3 of 10 devices stopped leaves imeiArray and the adapter with those 3 ids.
     */
    private void showRecyclerView(String id) {

        dataForRecyclerView = id;
        updateUI(FROM_QUERY);
        circularLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (searchItem != null) searchItem.setVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed so the host calls onPrepareOptionsMenu, where the search item is found and
        // hidden.
        setHasOptionsMenu(true);

        if (getView() == null) {
            return;
        }

        // The view must take focus to receive the back key through its key listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts on ACTION_UP only, so each press is handled once and not again for its
                // key-down.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // If the list or the empty message is showing, back returns to the summary;
                    // otherwise it closes the activity.
                    if (refreshLayout.getVisibility() == View.VISIBLE || noDataTextView.getVisibility() == View.VISIBLE) {
                        noDataTextView.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.GONE);
                        circularLayout.setVisibility(View.VISIBLE);
                        searchItem.setVisible(false);
                        imeiArray = allImeiArray;
                        // the search ends with the list, so later fetches reload the devices
                        isSearching = false;
                        // refreshLayout is GONE by now, so this redraw recounts all devices and
                        // skips the bucket narrowing.
                        updateUI("");
                    } else {
                        getActivity().finish();
                    }

                    // Consumes the back key so the default back handling does not also run.
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Toolbar toolbar = ((MainActivity) Objects.requireNonNull(getActivity())).toolbar;
        searchItem = menu.findItem(R.id.app_bar_search);
        // Search stays hidden on the summary; showRecyclerView reveals it with the list.
        searchItem.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Closing search puts all ids back and redraws. isSearching is cleared only after
        // updateUI, so that pass keeps imeiArrayFull unchanged.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                imeiArray = allImeiArray;
                updateUI(FROM_DEFAULT);
                isSearching = false;
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra, since the filter already runs on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Set before the task starts, so a broadcast that arrives during filtering does
                // not overwrite imeiArray.
                isSearching = true;
                // Only one filter runs at a time; a newer keystroke cancels the running task,
                // whose result is then never shown.
                if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    searchAsync.cancel(true);
                }

                searchAsync = new AsyncTask<Void, Void, Boolean>() {
                    // Built on the background thread and shown only once whole, so neither a
                    // redraw nor another task sees it partly built.
                    private final JSONArray found = new JSONArray();

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            for (int i = 0; i < imeiArrayFull.length(); i++) {
                                String imeiString = imeiArrayFull.getString(i);
                                // Each id's settings are read from prefs on the background thread,
                                // through FnSettingsModel.
                                FnSettingsModel fnSettingsModel = new FnSettingsModel(fn_settingsMainPrefs.getData(imeiString));
                                String deviceName = fnSettingsModel.getName();

                                if (imeiString.contains(newText) || deviceName.toLowerCase().contains(newText.toLowerCase())) {
                                    found.put(imeiArrayFull.get(i));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error returns false, so onPostExecute drops the partial
                            // result.
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success) {
                            // With FROM_QUERY the list is shown, and the bucket switch narrows the
                            // found ids to the chosen bucket. imeiArrayFull keeps the whole bucket
                            // because isSearching is true.
                            imeiArray = found;
                            updateUI(FROM_QUERY);
                        }
                    }
                };
                // The thread-pool executor lets a new filter start without queuing behind the
                // previous one on AsyncTask's default serial executor.
                searchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Reloads the id list from prefs unless a search runs, then redraws. The two arrays are parsed
     * separately, so allImeiArray and imeiArray are distinct objects. An empty or unparsable entry
     * keeps the previous arrays.
     */
    void updateData() {
        if (!isSearching) {
            String allDevicesString = fn_settingsMainPrefs.getData("imei");
            if (!allDevicesString.equals("")) {
                try {
                    allImeiArray = new JSONArray(allDevicesString);
                    imeiArray = new JSONArray(allDevicesString);
                    updateUI("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs even during search, so new status data redraws the current result set.
        updateUI(FROM_HANDLER);
    }

    /**
     * Recounts imeiArray by each id's stored "st" value and redraws the counts and chart, plus the
     * list while refreshLayout is visible. Ids with no stored object or an unknown status fall in
     * no bucket. Example: A has "m", B has "off" and C has no data, giving moving 1, offline 1 and
     * total 2.
     */
    private void updateUI(String from) {

        if (refreshLayout == null) return;

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (from.equals(FROM_QUERY)) {
            noDataTextView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }

        JSONArray movingJsonArray = new JSONArray();
        JSONArray stoppedJsonArray = new JSONArray();
        JSONArray offlineJsonArray = new JSONArray();
        JSONArray idleJsonArray = new JSONArray();
        JSONArray inactiveJsonArray = new JSONArray();

        // Fresh maps on each call, so devices that left the bucket do not remain in the adapter.
        fnObjectFullJsonObject = new JSONObject();
        fnSettingsFullJsonObject = new JSONObject();

        try {
            //Collecting Total Cars Sorted by Status
            for (int j = 0; j < imeiArray.length(); j++) {
                String fnObjectJsonString = fn_objectsMainPrefs.getData(imeiArray.getString(j));
                if (!fnObjectJsonString.equals("")) {
                    JSONObject fnObjectJsonObject = new JSONObject(fnObjectJsonString);
                    // optString yields an empty string for a missing "st", which matches no case.
                    String statusCode = fnObjectJsonObject.optString("st");
                    switch (statusCode) {

                        case "m":
                            movingJsonArray.put(imeiArray.get(j));
                            break;
                        case "i":
                            idleJsonArray.put(imeiArray.get(j));
                            break;
                        case "s":
                            stoppedJsonArray.put(imeiArray.get(j));
                            break;
                        case "off":
                            offlineJsonArray.put(imeiArray.get(j));
                            break;
                        case "false":
                            inactiveJsonArray.put(imeiArray.get(j));
                            break;
                    }
                }
            }

            //Collecting Sorted Cars if Recycler View is Visible according to ID
            if (refreshLayout.getVisibility() == View.VISIBLE) {
                // Besides building the adapter maps, each case narrows imeiArray to that bucket,
                // and imeiArrayFull too while no search runs, so it keeps the whole bucket. Search
                // then filters only that bucket, and the back key or search close resets imeiArray
                // to allImeiArray.
                switch (dataForRecyclerView) {
                    // "all" lists imeiArray as it stands, without narrowing.
                    case "all":
                        for (int j = 0; j < imeiArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(imeiArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(imeiArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(imeiArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(imeiArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = imeiArray;
                        break;
                    case "moving":
                        for (int j = 0; j < movingJsonArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(movingJsonArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(movingJsonArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(movingJsonArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(movingJsonArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = movingJsonArray;
                        imeiArray = movingJsonArray;
                        break;
                    case "stopped":
                        for (int j = 0; j < stoppedJsonArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(stoppedJsonArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(stoppedJsonArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(stoppedJsonArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(stoppedJsonArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = stoppedJsonArray;
                        imeiArray = stoppedJsonArray;
                        break;
                    case "offline":
                        for (int j = 0; j < offlineJsonArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(offlineJsonArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(offlineJsonArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(offlineJsonArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(offlineJsonArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = offlineJsonArray;
                        imeiArray = offlineJsonArray;
                        break;
                    case "idle":
                        for (int j = 0; j < idleJsonArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(idleJsonArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(idleJsonArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(idleJsonArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(idleJsonArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = idleJsonArray;
                        imeiArray = idleJsonArray;
                        break;
                    case "inactive":
                        for (int j = 0; j < inactiveJsonArray.length(); j++) {
                            String fnObjectJsonString = fn_objectsMainPrefs.getData(inactiveJsonArray.getString(j));
                            if (!fnObjectJsonString.equals("")) {
                                fnObjectFullJsonObject.put(inactiveJsonArray.getString(j), new JSONObject(fnObjectJsonString));
                            }
                            String fnSettingsJsonString = fn_settingsMainPrefs.getData(inactiveJsonArray.getString(j));
                            if (!fnSettingsJsonString.equals("")) {
                                fnSettingsFullJsonObject.put(inactiveJsonArray.getString(j), new JSONArray(fnSettingsJsonString));
                            }
                        }
                        if (!isSearching) imeiArrayFull = inactiveJsonArray;
                        imeiArray = inactiveJsonArray;
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty result swaps the list for the no-data message. Because refreshLayout is then
        // GONE, later redraws skip the bucket switch until a query or tap shows the list again.
        if (refreshLayout.getVisibility() == View.VISIBLE) {
            if (imeiArray.length() < 1) {
                noDataTextView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            } else {
                noDataTextView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                // Scroll position is saved before, and restored after, replacing the adapter, so
                // refreshes do not jump to the top.
                Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                recyclerView.setAdapter(new DevicesAdapter(context, imeiArray, fnObjectFullJsonObject, fnSettingsFullJsonObject));
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }

        // Sum of the five buckets, so ids counted nowhere are left out of the total.
        int totalTrackingCars = movingJsonArray.length() + stoppedJsonArray.length() + offlineJsonArray.length() + idleJsonArray.length() + inactiveJsonArray.length();

        // Count and label sit on two lines in one view.
        totalTextView.setText(String.format("%d\nTotal", totalTrackingCars));
        totalTextView.invalidate();
        movingTextView.setText(String.valueOf(movingJsonArray.length()));
        stoppedTextView.setText(String.valueOf(stoppedJsonArray.length()));
        offlineTextView.setText(String.valueOf(offlineJsonArray.length()));
        idleTextView.setText(String.valueOf(idleJsonArray.length()));
        inactiveTextView.setText(String.valueOf(inactiveJsonArray.length()));


        // Slice order is moving, stopped, offline, idle, inactive; the selection switch below
        // relies on these indices.
        List<SliceValue> pieData = new ArrayList<>();

        SliceValue sliceValueForMoving = new SliceValue();
        sliceValueForMoving.setLabel("Moving");
        sliceValueForMoving.setValue(movingJsonArray.length());
        // Colours come from settings prefs through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        sliceValueForMoving.setColor(Color.parseColor(settingsPrefs.getMOVING_VEHICLE()));
        pieData.add(sliceValueForMoving);


        SliceValue sliceValueForStopped = new SliceValue();
        sliceValueForStopped.setLabel("Stopped");
        sliceValueForStopped.setValue(stoppedJsonArray.length());
        sliceValueForStopped.setColor(Color.parseColor(settingsPrefs.getSTOPPED_VEHICLE()));
        pieData.add(sliceValueForStopped);

        SliceValue sliceValueForOffline = new SliceValue();
        sliceValueForOffline.setLabel("Offline");
        sliceValueForOffline.setValue(offlineJsonArray.length());
        sliceValueForOffline.setColor(Color.parseColor(settingsPrefs.getOFFLINE_VEHICLE()));
        pieData.add(sliceValueForOffline);

        SliceValue sliceValueForIdle = new SliceValue();
        sliceValueForIdle.setLabel("Idle");
        sliceValueForIdle.setValue(idleJsonArray.length());
        sliceValueForIdle.setColor(Color.parseColor(settingsPrefs.getIDLE_VEHICLE()));
        pieData.add(sliceValueForIdle);

        SliceValue sliceValueForInactive = new SliceValue();
        sliceValueForInactive.setLabel("Inactive");
        sliceValueForInactive.setValue(inactiveJsonArray.length());
        sliceValueForInactive.setColor(Color.parseColor(settingsPrefs.getNO_DATA_VEHICLE()));
        pieData.add(sliceValueForInactive);


        PieChartData pieChartData = new PieChartData(pieData);
        pieChartData.setHasCenterCircle(false)
                .setCenterCircleColor(Color.GRAY);
        pieChartView.setInteractive(true);
        // Replaced on each redraw; a tapped slice opens the same bucket list as its row.
        pieChartView.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int i, SliceValue sliceValue) {
                // The index is the slice's position in pieData.
                switch (i) {
                    case 0:
                        showRecyclerView("moving");
                        break;
                    case 1:
                        showRecyclerView("stopped");
                        break;
                    case 2:
                        showRecyclerView("offline");
                        break;
                    case 3:
                        showRecyclerView("idle");
                        break;
                    case 4:
                        showRecyclerView("inactive");
                        break;
                }
            }

            @Override
            public void onValueDeselected() {

            }
        });
        pieChartView.setPieChartData(pieChartData);
    }
}

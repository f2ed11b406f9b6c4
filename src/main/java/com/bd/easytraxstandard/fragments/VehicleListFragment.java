/*
 * Lists the account's tracked vehicles from locally stored data, grouped by status, with pull to
 * refresh and a toolbar search. The IMEI list and per-IMEI settings come from the fn_settings
 * preferences, and each vehicle's live object comes from fn_objects. updateUI reads both and
 * builds a new adapter on every call. A local broadcast named FN_OBJECT_FETCHED signals that fresh
 * objects were stored, and the receiver then either reloads everything or only redraws. imeiArray
 * holds the IMEIs now shown and allImeiArray the full list; a search narrows imeiArray on a
 * background task, and closing the search restores it.
 */
package com.bd.easytraxstandard.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.adapters.DevicesAdapter;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.receivers.ConnectivityReceiver;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListFragment extends Fragment {

    private static final String TAG = "VehicleListFragment";

    private Context context;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Null until onCreateView, which is why updateUI and the receiver test it first.
     */
    SwipeRefreshLayout refreshLayout;

    private MainPrefs fn_settingsMainPrefs;
    private MainPrefs fn_objectsMainPrefs;

    /**
     * updateUI draws imeiArray. After a load both names point to the same array object; a search
     * swaps imeiArray for a new filtered array and leaves allImeiArray alone.
     */
    JSONArray imeiArray = new JSONArray();
    JSONArray allImeiArray = new JSONArray();
    /**
     * Decides whether a successful broadcast reloads through fetchForFirstTime or only redraws.
     * fetchForFirstTime inverts it each time it finds a stored IMEI list.
     */
    boolean isFirstTime = true;
    private boolean isSearching = false;

    /**
     * Both maps are keyed by IMEI. The live objects are rebuilt on every updateUI, while this
     * class only adds or overwrites settings arrays and never removes them.
     */
    private JSONObject fnObjectFullJsonObject;
    private JSONObject fnSettingsFullJsonObject;

    /**
     * Holds the latest search task so the next keystroke can cancel it if it is still running.
     */
    private AsyncTask<Void, Void, Boolean> searchAsync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        fn_settingsMainPrefs = new MainPrefs(context, "fn_settings");
        fn_objectsMainPrefs = new MainPrefs(context, "fn_objects");

        fnObjectFullJsonObject = new JSONObject();
        fnSettingsFullJsonObject = new JSONObject();

        // Registered on create and unregistered in onDestroy; updateUI checks refreshLayout for
        // null because a broadcast can arrive before the view exists.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(mMessageReceiver, new IntentFilter("FN_OBJECT_FETCHED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_list, container, false);

        recyclerView = view.findViewById(R.id.devices_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        progressBar = view.findViewById(R.id.vehicle_list_progress_bar);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the spinner stops at once and a dialog is shown. Online, either
                // updateUI or the empty-list branch of fetchForFirstTime stops it.
                if (ConnectivityReceiver.isConnected()) {
                    fetchForFirstTime();
                } else {
                    refreshLayout.setRefreshing(false);
                    Helper.showConnectivityErrorDialog(getActivity());
                }
            }
        });


        // Without a connection nothing is loaded here; onResume still draws whatever is stored.
        if (ConnectivityReceiver.isConnected()) {
            fetchForFirstTime();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads IMEIs and settings on every resume so data stored while away shows up. An empty
        // value leaves the earlier arrays as they were.
        String imeiString = fn_settingsMainPrefs.getData("imei");
        if (!imeiString.equals("")) {
            try {
                imeiArray = new JSONArray(imeiString);
                allImeiArray = imeiArray;
                for (int i = 0; i < imeiArray.length(); i++) {
                    String jsonString = fn_settingsMainPrefs.getData(imeiArray.getString(i));
                    if (!jsonString.equals("")) {
                        fnSettingsFullJsonObject.put(imeiArray.getString(i), new JSONArray(jsonString));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateUI();

        // Needed for onPrepareOptionsMenu to run, which shows and wires the search item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The host must be a MainActivity, and requireNonNull throws if the fragment is detached.
        Toolbar toolbar = ((MainActivity) Objects.requireNonNull(getActivity())).toolbar;


        MenuItem menuItem = menu.findItem(R.id.app_bar_search);
        menuItem.setVisible(true);

        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search shows the full list again, and isSearching is cleared after
                // the redraw.
                imeiArray = allImeiArray;
                updateUI();
                isSearching = false;
                return false;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                isSearching = true;

                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute for the
                // old task, so its stale result does not replace a newer one. The loop does not
                // check for cancellation and runs on.
                if (searchAsync != null && searchAsync.getStatus() == AsyncTask.Status.RUNNING) {
                    searchAsync.cancel(true);
                }

                searchAsync = new AsyncTask<Void, Void, Boolean>() {
                    // Built on the background thread and shown only once whole, so neither
                    // updateUI nor another task sees it partly built.
                    private final JSONArray found = new JSONArray();

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        try {
                            for (int i = 0; i < allImeiArray.length(); i++) {
                                String imei = allImeiArray.getString(i);
                                String name = new FnSettingsModel(fn_settingsMainPrefs.getData(imei)).getName();
                                // The IMEI match is case-sensitive while the name match ignores
                                // case. For the query "van", a vehicle named "Van 2" matches, and
                                // an empty query matches every vehicle.
                                if (imei.contains(newText) || name.toLowerCase().contains(newText.toLowerCase())) {
                                    found.put(allImeiArray.get(i));
                                }
                            }
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean success) {
                        super.onPostExecute(success);
                        if (success) {
                            imeiArray = found;
                            updateUI();
                        }
                    }
                };

                // Runs on the thread pool, so a new search can start while an older one is still
                // looping.
                searchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return false;
            }
        });
    }


    /**
     * Reloads the IMEI list and every vehicle's settings from preferences, saves the vehicle names
     * in IMEI order to SettingsPrefs, then redraws. For IMEIs ["111","222"] named "Car" and "Van",
     * it stores ["Car","Van"].
     */
    void fetchForFirstTime() {
        String imeiString = fn_settingsMainPrefs.getData("imei");
        try {
            if (!imeiString.equals("")) {
                // Resets imeiArray to the full list, so any active search filter is dropped.
                imeiArray = new JSONArray(imeiString);
                allImeiArray = imeiArray;
                JSONArray deviceNames = new JSONArray();

                for (int i = 0; i < imeiArray.length(); i++) {
                    FnSettingsModel fnSettingsModel = new FnSettingsModel(fn_settingsMainPrefs.getData(imeiArray.getString(i)));
                    deviceNames.put(fnSettingsModel.getName());

                    String jsonString = fn_settingsMainPrefs.getData(imeiArray.getString(i));
                    if (!jsonString.equals("")) {
                        fnSettingsFullJsonObject.put(imeiArray.getString(i), new JSONArray(jsonString));
                    }
                }

                new SettingsPrefs(context).setDATA(deviceNames.toString());
                updateUI();
                isFirstTime = !isFirstTime;
            } else if (refreshLayout != null) {
                // nothing stored to show yet; a pull to refresh stops spinning
                refreshLayout.setRefreshing(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isSuccess extra counts as failure and only stops the spinner.
            boolean isSuccess = intent.getBooleanExtra("isSuccess", false);

            if (isSuccess) {
                // During a search the filtered list is kept, so fresh data redraws only the
                // matching vehicles.
                if (!isSearching) {
                    imeiArray = allImeiArray;
                }
                if (isFirstTime) {
                    fetchForFirstTime();
                } else {
                    updateUI();
                }
            } else {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Does nothing before the view exists. Otherwise it stops the spinner and hides the list when
     * imeiArray is empty. If not empty, it orders the shown IMEIs by the st field of their stored
     * object: moving, idle, stopped, no GPS (off), then offline (false), keeping input order
     * within each group.
     */
    private void updateUI() {
        if (refreshLayout == null) {
            return;
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // The progress bar is hidden only in the non-empty branch below.
        if (imeiArray.length() < 1) {
            refreshLayout.setVisibility(View.GONE);

        } else {
            fnObjectFullJsonObject = new JSONObject();
            JSONArray moving = new JSONArray();
            JSONArray stopped = new JSONArray();
            JSONArray idle = new JSONArray();
            JSONArray nogps = new JSONArray();
            JSONArray offline = new JSONArray();
            JSONArray results = new JSONArray();

            try {
                for (int i = 0; i < imeiArray.length(); i++) {
                    // Only the IMEIs now shown are parsed into the object map passed to the
                    // adapter.
                    if (!fn_objectsMainPrefs.getData(imeiArray.getString(i)).equals("")) {
                        fnObjectFullJsonObject.put(imeiArray.getString(i), new JSONObject(fn_objectsMainPrefs.getData(imeiArray.getString(i))));
                    }
                }

                for (int i = 0; i < imeiArray.length(); i++) {
                    JSONObject fnObjectJsonObject;
                    String jsonString = fn_objectsMainPrefs.getData(imeiArray.getString(i));
                    if (!jsonString.equals("")) {
                        fnObjectJsonObject = new JSONObject(jsonString);
                        // An IMEI with no stored object, or with any other st value, joins none of
                        // the groups and is left out of the list.
                        switch (fnObjectJsonObject.optString("st")) {
                            case "m":
                                moving.put(imeiArray.get(i));
                                break;
                            case "s":
                                stopped.put(imeiArray.get(i));
                                break;
                            case "i":
                                idle.put(imeiArray.get(i));
                                break;
                            case "off":
                                nogps.put(imeiArray.get(i));
                                break;
                            case "false":
                                offline.put(imeiArray.get(i));
                                break;
                        }
                    }
                }

                for (int i = 0; i < moving.length(); i++) {
                    results.put(moving.get(i));
                }
                for (int i = 0; i < idle.length(); i++) {
                    results.put(idle.get(i));
                }
                for (int i = 0; i < stopped.length(); i++) {
                    results.put(stopped.get(i));
                }
                for (int i = 0; i < nogps.length(); i++) {
                    results.put(nogps.get(i));
                }
                for (int i = 0; i < offline.length(); i++) {
                    results.put(offline.get(i));
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            Parcelable recyclerViewState;
            // Saving and restoring the layout manager state keeps the scroll position when the new
            // adapter is set.
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState(); //save recycler view state
            recyclerView.setAdapter(new DevicesAdapter(context, results, fnObjectFullJsonObject, fnSettingsFullJsonObject));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState); //restore recycler view state

            progressBar.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}

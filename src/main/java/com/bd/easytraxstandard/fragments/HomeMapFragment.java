/*
 * Shows the tracked objects as markers on a Google map, with buttons for the map type, the traffic
 * layer, the current location and a manual refresh, plus a seconds countdown label. New data
 * arrives as a local "FN_OBJECT_FETCHED" broadcast, which is registered in onCreate and removed in
 * onDestroy. Its receiver reads the stored imei list and the per-imei object and settings JSON
 * from the "fn_objects" and "fn_settings" preference stores. The first successful broadcast
 * rebuilds every marker, and later ones move and redraw the existing markers, matched to imeis by
 * list position. Each marker's snippet carries address, speed, text size, last packet, name and
 * imei on separate lines, which the marker tap handler reads back by index to fill the vehicle
 * bottom sheet. The map is delivered asynchronously, so the handlers that use mMap check it for
 * null first.
 */
package com.bd.easytraxstandard.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.activities.MainActivity;
import com.bd.easytraxstandard.asyncktask.FetchFnObject;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMapFragment extends Fragment {
    private static final String TAG = "HomeFragment";
    private Context context;
    private GoogleMap mMap;

    //prefs
    private MainPrefs fnObjectsPrefs, fnSettingsPrefs;
    //Marker
    private ArrayList<Marker> markers = new ArrayList<>();

    /**
     * Chooses between a full rebuild and an in-place update in the receiver; it stays true until a
     * rebuild leaves the markers list non-empty.
     */
    private boolean isFirstTime = true;
    private Handler animHandler = new Handler();
    /**
     * The map's own my-location view, found and hidden in onMapReady and then driven by the
     * current-location button. It stays null when no location permission was granted when the map
     * loaded, and in that case the current-location button does nothing.
     */
    private View locationButton;
    private FloatingActionButton floatingActionButton_maps;
    /**
     * Bound to the thread that created the fragment; it runs countDownRunnable once a second while
     * the fragment is resumed.
     */
    private Handler countDownHandler = new Handler();
    private Runnable countDownRunnable;
    private TextView countDownTextView;
    private FloatingActionButton trafficFloatingActionButton;
    /**
     * Mirrors whether the traffic layer is on, so a single button can toggle both the layer and
     * its icon.
     */
    private boolean isTrafficOn = false;
    /**
     * Seconds shown in countDownTextView. The runnable shows 10, 9 and so on down to "1 s", then
     * lowers the value to 0 and stops changing the text. fetchFnObjectsSuccess sets it back to 10.
     */
    private int countDownValue = 10;

    /**
     * Hides the toolbar's search action while the map is shown. The host activity must be
     * MainActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Toolbar toolbar =  ((MainActivity) Objects.requireNonNull(getActivity())).toolbar;
        MenuItem searchMenuItem = menu.findItem(R.id.app_bar_search);
        searchMenuItem.setVisible(false);
    }

    /**
     * The receiver is registered here rather than in onCreateView, so it lives until onDestroy. A
     * broadcast may arrive before the map is ready, and the fetch methods handle that by returning
     * early.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
        fnObjectsPrefs = new MainPrefs(context, "fn_objects");
        fnSettingsPrefs = new MainPrefs(context,"fn_settings");
        // Without this call onPrepareOptionsMenu is not invoked, and the search action would stay
        // visible.
        setHasOptionsMenu(true);

        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver,
                new IntentFilter("FN_OBJECT_FETCHED"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        floatingActionButton_maps = rootView.findViewById(R.id.fab_maps);


        // The map is a child fragment declared in the fragment_home layout, which is why the child
        // fragment manager is used.
        final SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);

        // onMapReady runs later, once the map has loaded; until then mMap is null.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                // With neither location permission granted, the map gets no my-location layer and
                // no hidden location button, but markers still open the bottom sheet.
                boolean located = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (located) {
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
                // Turns off the map's own toolbar that appears when a marker is tapped.
                mMap.getUiSettings().setMapToolbarEnabled(false);

                // One bottom sheet instance serves every marker tap; the isAdded check below keeps
                // it from being shown twice.
                final VehicleBottomSheetFragment bottomSheetFragment = new VehicleBottomSheetFragment();
                // Zooms to level 14 on the tapped marker and waits for the camera to stop before
                // opening the sheet, so the sheet appears after the animation ends. Returning true
                // consumes the tap, so the map's default centring and info window do not run.
                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(),14);
                        mMap.animateCamera(cameraUpdate);

                        //On Camera IDLE
                        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                            @Override
                            public void onCameraIdle() {
                                // The fields follow the snippet order set when markers are built:
                                // 0 address, 1 speed, 2 text size, 3 last packet, 4 name, 5 imei.
                                String[] info = marker.getSnippet().split(System.getProperty("line.separator"));

                                // show the bottom sheet only if it is not already shown
                                if (!bottomSheetFragment.isAdded())
                                {
                                    String title = info[4];
                                    String lat = String.valueOf(marker.getPosition().latitude);
                                    String lng = String.valueOf(marker.getPosition().longitude);
                                    String imei = info[5];
                                    String speed = info[1];
                                    String lastPacket = "0";

                                    Helper helper = new Helper();
                                    helper.showBottomSheetDialogFragment(title,lat,lng,imei,speed,lastPacket,bottomSheetFragment,context);

                                    // Cleared once the sheet is shown so that later pans and zooms
                                    // do not open it again; the next marker tap installs a new
                                    // listener.
                                    mMap.setOnCameraIdleListener(null);

                                }


                            }
                        });

                        return true;
                    }
                });

                // The built-in location view exists only when the my-location layer was enabled
                // above.
                if (located && mapFragment != null){
                    View mapView = Objects.requireNonNull(mapFragment.getView());
                    // the built-in my-location button is hidden and triggered from our own button
                    locationButton = ((View) mapView.findViewById(
                            Integer.parseInt("1")).getParent())
                            .findViewById(Integer.parseInt("2"));
                    if (locationButton != null) {
                        locationButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Logs an analytics event and opens the map type popup anchored on this button. Its
        // callbacks are empty, so nothing else happens afterwards.
        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getFirebaseAnalytics().logEvent("dashboard_map_choose_map",new Bundle());
                // Until the map is ready there is no map to change.
                if (mMap == null)
                    return;
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String minRange) {

                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                });



            }
        });

        countDownTextView = rootView.findViewById(R.id.textView_countDown);
        trafficFloatingActionButton = rootView.findViewById(R.id.fab_traffic_button);
        FloatingActionButton refreshFloatingActionButton = rootView.findViewById(R.id.fab_refresh);
        FloatingActionButton currentLocationFloatingActionButton = rootView.findViewById(R.id.fab_current_location);
        // Acts only after the map is ready and the hidden location view was found;
        // Helper.locationSettingsRequest is handed that view.
        currentLocationFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getFirebaseAnalytics().logEvent("dashboard_map_current_location",new Bundle());
                if (mMap != null)
                    if (locationButton != null) {
                        Log.i(TAG, "onClick: current llocaction");
                        Helper.locationSettingsRequest(context,locationButton);
                    }
            }
        });
        trafficFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getFirebaseAnalytics().logEvent("dashboard_map_traffic",new Bundle());
                if (mMap == null)
                    return;
                // Flips the traffic layer and swaps the icon, then inverts the flag so the next
                // tap undoes the change.
                if (!isTrafficOn){
                    mMap.setTrafficEnabled(true);
                    trafficFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.traffic_pressed));
                }else {
                    mMap.setTrafficEnabled(false);
                    trafficFloatingActionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_live_traffic));
                }
                isTrafficOn = !isTrafficOn;
            }
        });
        refreshFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getFirebaseAnalytics().logEvent("dashboard_map_refresh",new Bundle());
                // Runs FetchFnObject on the shared thread pool executor. On success, any answer
                // except "stop" triggers a full rebuild through firstTimeFetchFnObjects, not the
                // in-place update that the broadcast path uses.
                new FetchFnObject(new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String data) {
                        if (!data.equals("stop"))
                            firstTimeFetchFnObjects();
                    }

                    @Override
                    public void onError(String errorMsg) {

                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Re-posts itself every second whatever the value, so it keeps ticking until onPause
        // removes it.
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                if (countDownValue > 0){
                    countDownTextView.setText(String.format(Locale.ENGLISH,"%d s",countDownValue));
                    countDownValue--;
                }
                countDownHandler.postDelayed(this,1000);
            }
        };


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the countdown. onPause removes the pending post, so the countdown stops while
        // paused, and each resume starts a single chain again.
        countDownHandler.post(countDownRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        countDownHandler.removeCallbacks(countDownRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
    }

    /**
     * The first successful fetch rebuilds all markers; later fetches only update the existing
     * markers in place. A fetch that finds the map not ready yet, or no stored imeis, builds no
     * markers, so the next one tries the full build again.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without "isSuccess" count as failures and are ignored.
            if (intent.getBooleanExtra("isSuccess", false)) {
                if (isFirstTime){
                    firstTimeFetchFnObjects();
                    // Only the early returns leave markers empty, for example when the map is not
                    // ready or no imei list is stored. Two imeis where one is skipped give
                    // [marker, null], which has size 2, so later broadcasts switch to updates.
                    isFirstTime = markers.isEmpty();
                }else {
                    fetchFnObjectsSuccess();
                }

            }

        }
    };

    /**
     * Clears the map and builds one markers entry per stored imei, in imei order, then moves the
     * camera to fit every placed marker. Entries with missing data, or that throw, get a null
     * placeholder so that index i of markers keeps matching index i of the imei array, which
     * fetchFnObjectsSuccess relies on.
     */
    void firstTimeFetchFnObjects() {
        // Collects the positions of placed markers only, for the camera fit at the end.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        try {
            if (mMap == null)
                return;
            String imeiString = fnObjectsPrefs.getData("imei");

            if (imeiString.equals(""))
                return;
            JSONArray imeis = new JSONArray(imeiString);

            Log.i(TAG, "firstTimeFetchFnObjects: " + imeis.length());

            // Both are cleared together so that the list restarts at index 0 along with the
            // markers on the map.
            mMap.clear();
            markers.clear();


            for (int i = 0; i < imeis.length(); i++) {
                try {
                    String imei = imeis.optString(i);
                    String settingsString = fnSettingsPrefs.getData(imei);
                    String objectsString = fnObjectsPrefs.getData(imei);

                    // If either store lacks this imei, a placeholder is added instead of a marker.
                    if (settingsString.equals("") || objectsString.equals("")){
                        markers.add(null);
                        continue;

                    }

                    FnSettingsModel fnSettingsModel = new FnSettingsModel(settingsString);
                    JSONObject fnObjectModel = new JSONObject(objectsString);

                    String name = fnSettingsModel.getName();

                    String status = fnObjectModel.optString("st");
                    // Only the first row of "d" is read. A missing "d" makes jsonArray null; the
                    // resulting exception is caught below and also leaves a placeholder.
                    JSONArray jsonArray = fnObjectModel.optJSONArray("d");
                    if (jsonArray.length() == 0) {
                        markers.add(null);
                        continue;
                    }

                    JSONArray subArray = jsonArray.getJSONArray(0);

                    if (subArray.length() == 0) {
                        markers.add(null);
                        continue;
                    }

                    // Row positions used: 1 last packet, 2 latitude, 3 longitude, 4 address, 5
                    // text size, 6 speed.
                    String lat = subArray.optString(2);
                    String lng = subArray.optString(3);
                    int speed = subArray.optInt(6);
                    String address = subArray.optString(4);
                    String textSize = subArray.optString(5);
                    String lastPacket = subArray.optString(1);
                    // The icon choice is looked up per object name.
                    String chooseIcon = new SettingsPrefs(context).getCHOOSE_ICON(name);
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    // With status "m" the speed is appended, so name "Van" and speed 42 give "Van
                    // (42 km/h)"; any other status shows the name alone.
                    String markerTitle = status.equals("m") ? name + " (" + speed + " km/h)" : name;

                    // The marker is anchored at the icon centre, and the icon is drawn from the
                    // title, the status and the chosen icon at the row's text size. A text size
                    // that is not an integer throws NumberFormatException, which leaves a
                    // placeholder.
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory
                                    .fromBitmap(
                                            Helper.createBitmapFromLayoutWithText(markerTitle,
                                                    status, Helper.getMarker(status,chooseIcon),Integer.parseInt(textSize)))).snippet(address + "\n" + speed + "\n" + textSize + "\n" + lastPacket+ "\n" +name+"\n"+imei));

                    markers.add(marker);
                    builder.include(latLng);

                } catch (Exception e) {
                    e.printStackTrace();
                    // a bad entry also gets its null placeholder
                    markers.add(null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // When no marker was placed, build() throws IllegalStateException, which is caught
            // here, and the camera stays where it was.
            LatLngBounds latLngBounds = builder.build();
            int padding = 200; // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
            mMap.animateCamera(cu);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Moves, redraws and relabels the markers already on the map from the same stored data the
     * full build uses, without adding or removing any. The countdown goes back to 10 before any
     * check, so the label restarts even when nothing is updated.
     */
    void fetchFnObjectsSuccess() {
        countDownValue = 10;
        if (mMap == null)
            return;
        String imeiString = fnObjectsPrefs.getData("imei");

        if (imeiString.equals(""))
            return;
        try {
            JSONArray imeis = new JSONArray(imeiString);

            // Skips the update when the imei list has fewer entries than markers, or when there
            // are no markers to update.
            if (imeis.length() < markers.size())
                return;
            else if (markers.size() == 0)
                return;

            for (int i = 0; i < imeis.length(); i++) {
                try {
                    String imei = imeis.optString(i);
                    // A missing entry makes this JSONObject constructor throw; the per-entry catch
                    // then skips only that imei.
                    JSONObject objectData = new JSONObject(fnObjectsPrefs.getData(imeis.getString(i)));
                    FnSettingsModel settingsData = new FnSettingsModel(fnSettingsPrefs.getData(imeis.getString(i)));

                    JSONArray jsonArray = objectData.optJSONArray("d");
                    if (jsonArray.length() == 0)
                        continue;


                    JSONArray subArray = jsonArray.optJSONArray(0);
                    if (subArray.length() == 0)
                        continue;

                    String lat = subArray.optString(2);
                    String lng = subArray.optString(3);
                    int speed = subArray.optInt(6);
                    String address = subArray.optString(4);
                    String textSize = subArray.optString(5);
                    String lastPacket = subArray.optString(1);
                    String name = settingsData.getName();
                    String status = objectData.optString("st");
                    String chooseIcon = new SettingsPrefs(context).getCHOOSE_ICON(name);

                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                    // Index i matches imei i because the full build kept one slot per imei; null
                    // slots are left alone.
                    Marker marker = markers.get(i);

                    // Here the title reads, for example, "Van(42 KMPH)" for name "Van", speed 42
                    // and status "m".
                    String markerTitle = status.equals("m") ? name + "(" + speed + " KMPH)" : name;

                    if (marker != null) {
                        marker.setPosition(latLng);
                        marker.setIcon(BitmapDescriptorFactory
                                .fromBitmap(
                                        Helper.createBitmapFromLayoutWithText(markerTitle, status,Helper.getMarker(status,chooseIcon),Integer.parseInt(textSize))));
                        marker.setSnippet(address + "\n" + speed + "\n" + textSize + "\n" + lastPacket+"\n"+ name+"\n"+imei);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On OK the hidden location view is clicked so that the map moves to the device location; on
     * cancel the location settings request is shown again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // result of the location settings request
        if (requestCode == 20001) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    locationButton.callOnClick();
                    break;
                case Activity.RESULT_CANCELED:
                    Helper.locationSettingsRequest(context,locationButton);
                    break;
            }
        }
    }
}

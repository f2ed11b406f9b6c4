/*
 * Shows tracked objects on a Google map and keeps their markers moving. When the map is ready,
 * firstTimeFetchFnObjects reads a stored imei array and the data and settings JSON stored for each
 * imei. It draws one marker per object and fits the camera on the first pass, then starts a
 * handler chain that calls fetchFnObjects every 10 seconds. On each successful FetchFnObject run,
 * existing markers glide toward their newest stored positions, matched to imeis by index through
 * the shared markers list. onPause stops the chain and onResume restarts it; tapping a marker
 * feeds its snippet fields to a bottom sheet.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.FetchFnObject;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.fragments.VehicleBottomSheetFragment;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.helpers.LatLngInterpolator;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapViewActivity extends AppCompatActivity {
    private static final String TAG = "GoogleMapViewActivity";
    private FloatingActionButton floatingActionButton_maps;
    private GoogleMap mMap;
    /**
     * Overwritten by each animateMarkerToGB call, so it holds only the most recently started
     * marker animation.
     */
    private Runnable animRunnable;
    private Context context;
    /**
     * main_pref supplies the is_logged_in flag; fn_objects holds the "imei" JSON array plus one
     * data JSON string per imei; fn_settings holds one settings JSON string per imei.
     */
    private MainPrefs mainPrefs, fnObjectsPrefs,
            fnSettingsPrefs;
    private Runnable mapFragRunnable;
    private Handler handler;
    /**
     * Index i belongs to imeis[i] from the first load; a null entry marks an object that got no
     * marker, so later passes can still index by position.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity, the same one the map calls back on.
     */
    private Handler animHandler = new Handler();
    /**
     * Set true when any object's sensors include one named "fuel" in any letter case; a
     * JSONException while reading a later object's sensors resets it to false.
     */
    private boolean isFuel = false;
    /**
     * Gates the one-time camera fit and keeps onResume from scheduling the refresh before the
     * first load has done so; cleared after the first pass that had a map and valid imei JSON.
     */
    private boolean isFirstTime = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so anonymous listeners below can pass the activity as a Context.
        context = this;
        mainPrefs = new MainPrefs(GoogleMapViewActivity.this, "main_pref");
        fnObjectsPrefs = new MainPrefs(context, "fn_objects");
        fnSettingsPrefs = new MainPrefs(context, "fn_settings");
        handler = new Handler();

        mapFragRunnable = new Runnable() {
            @Override
            public void run() {
                fetchFnObjects();
                // Reposting itself forms the 10-second chain; it only ends when
                // removeCallbacks(mapFragRunnable) runs in onPause or on the logged-out path.
                handler.postDelayed(this, 10000);
            }
        };

        setContentView(R.layout.activity_google_map_view);
        Toolbar appBar = findViewById(R.id.toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        floatingActionButton_maps = findViewById(R.id.fab_maps);


        // The layout's map1 fragment must be a SupportMapFragment, or this cast fails.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map1);

        // Everything that needs mMap, including the first draw and the refresh chain, starts from
        // this callback, so nothing polls before the map exists.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                firstTimeFetchFnObjects();

                mMap.getUiSettings().setMapToolbarEnabled(false);

                // One fragment instance serves every marker tap; the isAdded check stops a second
                // tap from showing it again while it is open.
                final VehicleBottomSheetFragment bottomSheetFragment = new VehicleBottomSheetFragment();

                mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        String s = marker.getSnippet();
                        // Fields follow the snippet built in firstTimeFetchFnObjects: 0 dArr[4], 1
                        // dArr[6], 2 angle, 3 dArr[1], 4 label, 5 imei. For
                        // "A\n42\n90\nB\nTruck\n123", parts[4]="Truck", parts[5]="123",
                        // parts[1]="42"; on Android line.separator is "\n", matching the joiner.
                        String[] parts = s.split(System.getProperty("line.separator"));
                        if (!bottomSheetFragment.isAdded())
                            new Helper().showBottomSheetDialogFragment(parts[4],
                                    String.valueOf(marker.getPosition().latitude),
                                    String.valueOf(marker.getPosition().longitude),
                                    parts[5],
                                    parts[1],
                                    "0",
                                    bottomSheetFragment, context);
                        // Returning true consumes the tap, so the map skips its default info
                        // window and camera move.
                        return true;
                    }
                });
            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the map is ready there is no map type to switch.
                if (mMap == null) return;
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onSuccess(String msg) {

                    }
                });
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the refresh that onPause removed, once the first load has scheduled it; the
        // removal first keeps a single chain when the map became ready before this call.
        if (!isFirstTime) {
            handler.removeCallbacks(mapFragRunnable);
            handler.postDelayed(mapFragRunnable, 10000);
        }
    }

    /**
     * Only moves markers drawn by the first load; it never adds markers or changes icons, and it
     * reads positions from prefs rather than from the callback message.
     */
    void fetchFnObjects() {
        new FetchFnObject(new OnDataLoadedListener() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(String msg) {
                // A "stop" message ends the pass without touching any marker.
                if (msg.equals("stop")) return;
                if (mMap == null) return;
                String fnImeis = fnObjectsPrefs.getData("imei");
                if (fnImeis.equals("")) return;

                try {
                    JSONArray imeis = new JSONArray(fnImeis);

                    for (int i = 0; i < markers.size(); i++) {
                        // The loop runs over markers.size(), not the imei count, so index i must
                        // line up with the order markers were added in firstTimeFetchFnObjects; a
                        // null slot stands for an object that had no data then. Errors in one
                        // object skip only that object.
                        try {
                            // If markers outnumber the stored imeis, getString(i) throws a
                            // JSONException that the inner catch turns into a skip.
                            JSONObject data = new JSONObject(fnObjectsPrefs.getData(imeis.getString(i)));
                            JSONArray d = data.getJSONArray("d");
                            if (d.length() > 0) {
                                JSONArray dArr = d.getJSONArray(0);
                                if (dArr.length() == 0) {
                                    continue;
                                }
                                // Indexes 2 and 3 of the newest data row are latitude and
                                // longitude strings, the same fields the first load used to place
                                // the marker.
                                LatLng latLng = new LatLng(Double.parseDouble(dArr.getString(2)),
                                        Double.parseDouble(dArr.getString(3)));

                                // objects without data at the first load have no marker
                                Marker marker = markers.get(i);
                                // Only objects whose "st" is "m" move; any other status leaves the
                                // marker at its last position.
                                if (marker != null && data.getString("st").equals("m")) {
                                    animateMarkerToGB(marker, latLng, new LatLngInterpolator.Linear());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Builds all markers from stored prefs, each with a label, a status-based rotated icon and a
     * six-field snippet, then schedules the refresh chain.
     */
    void firstTimeFetchFnObjects() {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPositions = false;
        if (mMap != null) {
            try {
                String fnImeis = fnObjectsPrefs.getData("imei");
                if (fnImeis.equals("")) {
                    // With no imeis stored and the user logged out, the refresh loop is cancelled and
                    // not started below; otherwise the loop still starts below and waits for data.
                    if(mainPrefs.getData("is_logged_in").equals("false")){
                        handler.removeCallbacks(mapFragRunnable);
                        return;
                    }
                } else {

                    JSONArray imeis = new JSONArray(fnImeis);
                    int size = imeis.length();
                    // Removes anything already drawn before markers are added again.
                    mMap.clear();
                    for (int i = 0; i < size; i++) {
                        // Errors in one object are caught here, so a bad entry skips only that
                        // object (a null placeholder keeps the indexes aligned) and the rest still
                        // get markers.
                        try {
                            JSONObject data = new JSONObject(fnObjectsPrefs.getData(imeis.getString(i)));

                            // A missing or malformed settings entry throws here and, through the
                            // outer catch, leaves a null placeholder for this imei.
                            JSONObject settings_new = new JSONObject(fnSettingsPrefs.getData(imeis.getString(i)));


                            JSONArray d = data.getJSONArray("d");
                            if (d.length() == 0) {
                                markers.add(null);
                                continue;
                            }

                            JSONArray dArr = d.getJSONArray(0);
                            String label = settings_new.getString("name");
                            // The icon choice is looked up per object by its label and then
                            // combined with the status in Helper.getMarker.
                            String CHOOSE_ICON = new SettingsPrefs(context).getCHOOSE_ICON(label);
                            double lat = Double.parseDouble(dArr.getString(2));
                            double lng = Double.parseDouble(dArr.getString(3));

                            LatLng latLng = new LatLng(lat, lng);
                            String angle = dArr.getString(5);
                            int rotation = Integer.parseInt(angle);
                            // dArr[5] must parse as an integer angle, or this object is
                            // skipped by the catch below.
                            Bitmap markerIcon = Helper.createBitmapFromLayoutWithText(
                                    label,
                                    data.getString("st"),
                                    Helper.getMarker(data.getString("st"), CHOOSE_ICON),
                                    rotation);

                            // Anchoring at (0.5, 0.5) centres the bitmap on the position, so the
                            // rotated icon sits over the point rather than above it.
                            Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f,
                                    0.5f).icon(BitmapDescriptorFactory.fromBitmap(markerIcon)).snippet(
                                    dArr.getString(4)
                                            + "\n" + dArr.getInt(6) + "\n"
                                            + dArr.getString(5) + "\n" + dArr.getString(1) + "\n" + label + "\n" + imeis.getString(i)
                            ));
                            markers.add(marker);
                            // Only drawn markers extend the bounds; hasPositions guards
                            // builder.build(), which throws when no point was included.
                            builder.include(latLng);
                            hasPositions = true;

                            // detect a fuel sensor in the object's settings
                            try {
                                JSONObject sensors = settings_new.getJSONObject("sensors");
                                JSONArray names = sensors.names();
                                for (int j = 0; j < names.length(); j++) {
                                    JSONObject tmp = sensors.getJSONObject(names.getString(j));
                                    if (tmp.getString("name").toLowerCase().equals("fuel")) {
                                        isFuel = true;
                                    }
                                }
                            } catch (JSONException je) {
                                isFuel = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            markers.add(null);
                            e.printStackTrace();
                        }


                    }
                    if (isFirstTime && hasPositions) {
                        Log.i(TAG, "firstTimeFetchFnObjects: ");
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // On a 1080-pixel-wide screen this gives 108 pixels of padding on each
                        // side of the bounds.
                        int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen
                        // The bounds are fitted to the full screen size from display metrics, not
                        // to the map view's own size.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
                    }
                }
                // Skipped when the imei JSON fails to parse, so a later pass can still fit the
                // camera.
                isFirstTime = false;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Starts the periodic refresh 10 seconds after the first draw, also when the map was null,
        // unless the logged-out check above returned.
        handler.postDelayed(mapFragRunnable, 10000);
    }

    /**
     * Moves one marker from its current position to finalPosition over 10 seconds, matching the
     * refresh period, so an animation usually finishes as the next data arrives.
     */
    private void animateMarkerToGB(final Marker marker,
                                   final LatLng finalPosition,
                                   final LatLngInterpolator latLngInterpolator) {
        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        final Location prevLoc = new Location("");
        final Location newLoc = new Location("");
        prevLoc.setLatitude(startPosition.latitude);
        prevLoc.setLongitude(startPosition.longitude);
        newLoc.setLatitude(finalPosition.latitude);
        newLoc.setLongitude(finalPosition.longitude);
        animRunnable = new Runnable() {
            long elapsed = 0;
            float t = 0f;
            float v = 0f;

            @Override
            public void run() {

                elapsed = SystemClock.uptimeMillis() - start;
                // Maps elapsed time to progress: 5000 ms gives t = 0.5, which the
                // accelerate-decelerate curve also maps to 0.5, while t = 0.25 gives about 0.15,
                // so motion starts slowly and eases out.
                t = elapsed / 10000f;
                v = interpolator.getInterpolation(t);
                LatLng intermediatePosition = latLngInterpolator.interpolate(v, startPosition, finalPosition);
                marker.setPosition(intermediatePosition);

                // A zero-delay repost runs the next frame on the next pass of the message loop;
                // the frame where t reaches 1 is the last.
                if (t < 1) {
                    animHandler.postDelayed(this, 0);
                }
            }
        };
        animHandler.post(animRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the refresh chain is cancelled; marker animations already posted to animHandler
        // keep running.
        handler.removeCallbacks(mapFragRunnable);
    }
}

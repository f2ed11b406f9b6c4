/*
 * Shows one tracked event on a map with a marker and an info window. Once the map is ready, the
 * event comes from a background fetch by event_id when the "from" extra is "fragment", and from
 * intent extras otherwise. In both cases the marker snippet packs six fields separated by
 * newlines, fetchAddress resolves the address in the background, and the info window adapter
 * unpacks the snippet and adds that address. The floating button opens a map type popup once the
 * map exists.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.FetchAddress;
import com.bd.easytraxstandard.asyncktask.FetchEventDetails;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.callbacks.OnEventFetchedListener;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NotificationMapActivity extends AppCompatActivity {
    Context context;
    private static final String TAG = "NotificationMapActivity";
    /**
     * Null until onMapReady; the button handler and the address callback use it after that point.
     */
    private GoogleMap mMap;
    /**
     * Written by the address fetch and read each time the info window is drawn.
     */
    private String address;
    /**
     * The single event marker, set in either branch of onMapReady.
     */
    private Marker marker;
    private FloatingActionButton floatingActionButton_maps;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_map);
        context = this;
        final ProgressBar progressBar = findViewById(R.id.notification_progress_bar);
        // Keeps the progress bar drawn above the map fragment.
        progressBar.bringToFront();

        floatingActionButton_maps = findViewById(R.id.fab_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.notification_map);
        // Everything that touches the map waits for this callback, which the Maps library delivers
        // on the main thread.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                // hasExtra is checked first because getStringExtra returns null when "from" is
                // absent.
                if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equals("fragment")) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Fetches the event by its event_id extra on the thread pool and places a
                    // marker built from the event's name, chosen icon and heading.
                    new FetchEventDetails(new OnEventFetchedListener() {
                        @Override
                        public void onEventFetched(String name, String type, String lat, String lng, String altitude, String angle, String time, String speed) {
                            fetchAddress(lat, lng);
                            progressBar.setVisibility(View.GONE);

                            // Double.parseDouble throws on a null or non-numeric coordinate, and
                            // Integer.parseInt below needs an integer angle such as "90"; "90.5"
                            // would throw.
                            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                            // The snippet order altitude, speed, type, angle, time, name must
                            // match the indices read in getInfoContents.
                            marker = mMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(name, "s",
                                            Helper.getMarker("s", new SettingsPrefs(context).getCHOOSE_ICON(name)),
                                            Integer.parseInt(angle))))
                                    .anchor(0.5f, 0.5f)
                                    .position(latLng)
                                    .title(name)
                                    .snippet(altitude + "\n" +
                                            speed + "\n" +
                                            type + "\n" +
                                            angle + "\n" +
                                            time + "\n" +
                                            name));
                            fetchAddress(lat, lng);
                            // Zoom 15 centers on the event at street level.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getIntent().getStringExtra("event_id"));
                } else {
                    // Without "from" set to fragment, every field comes from the launching intent
                    // as a string.
                    String lat = getIntent().getStringExtra("lat");
                    String lng = getIntent().getStringExtra("lng");
                    String name = getIntent().getStringExtra("name");
                    String time = getIntent().getStringExtra("time");
                    String angle = getIntent().getStringExtra("angle");
                    String altitude = getIntent().getStringExtra("altitude");
                    String speed = getIntent().getStringExtra("speed");
                    String type = getIntent().getStringExtra("event");
                    LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                    // This branch uses the default pin but the same snippet layout, so one info
                    // window adapter serves both.
                    marker = mMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.defaultMarker())
                            .position(latLng)
                            .anchor(0.5f, 0.5f)
                            .title(name)
                            .snippet(altitude + "\n" +
                                    speed + "\n" +
                                    type + "\n" +
                                    angle + "\n" +
                                    time + "\n" +
                                    name));
                    fetchAddress(lat, lng);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                }
            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the map is ready there is no map type to switch.
                if (mMap == null) return;
                Helper.makePopupMap(context, floatingActionButton_maps, mMap);
            }
        });
    }

    /**
     * Resolves lat and lng to an address on the thread pool. On success it installs the custom
     * info window adapter and, if a marker exists, shows its info window every time the camera
     * stops, which first happens after the zoom animation ends. On error nothing changes.
     */
    void fetchAddress(String lat, String lng) {
        OnDataLoadedListener onDataLoadedListener = new OnDataLoadedListener() {
            @Override
            public void onSuccess(String result) {
                address = result;
                mMap.setInfoWindowAdapter(adapterMap);
                //To make show info window
                if (marker != null) {
                    mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            marker.showInfoWindow();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
            }
        };
        new FetchAddress(lat, lng, onDataLoadedListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for
     * the inner view.
     */
    final GoogleMap.InfoWindowAdapter adapterMap = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View view = getLayoutInflater().inflate(R.layout.infowindows1, null);

            TextView tv_address = view.findViewById(R.id.info_add);
            TextView tv_object = view.findViewById(R.id.info_object);
            TextView tv_altitude = view.findViewById(R.id.info_altitude);
            TextView tv_time = view.findViewById(R.id.info_time);
            TextView tv_event = view.findViewById(R.id.info_event);
            TextView tv_speed = view.findViewById(R.id.info_speed);
            TextView tv_angle = view.findViewById(R.id.info_angle);
            TextView tv_position = view.findViewById(R.id.info_position);

            // Latitude and longitude are shown unrounded, e.g. 12.5 and 45.25 become "12.5°
            // 45.25°".
            tv_position.setText(String.format("%s° %s°", String.valueOf(marker.getPosition().latitude), String.valueOf(marker.getPosition().longitude)));
            // Expects six newline-separated parts; the limit -1 keeps empty trailing ones, such as
            // an empty object name. If any field itself contains a newline, the parts shift and
            // the labels get the wrong values.
            String[] elems = marker.getSnippet().split("\n", -1);
            // Units are appended here to the values as stored, so an altitude of "120" shows as
            // "120 m" and a speed of "40" as "40 kmph".
            tv_altitude.setText(String.format("%s m", elems[0]));
            tv_speed.setText(String.format("%s kmph", elems[1]));
            tv_event.setText(elems[2]);
            tv_angle.setText(String.format("%s°", elems[3]));
            tv_time.setText(elems[4]);
            // address is whatever the latest address fetch stored; this adapter is only installed
            // after one succeeds.
            tv_address.setText(address);
            tv_object.setText(elems[5]);

            return view;
        }
    };
}

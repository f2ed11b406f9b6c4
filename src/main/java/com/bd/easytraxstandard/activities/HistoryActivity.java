/*
 * Shows the past route of one tracked device on a Google map and replays it. The device id, name
 * and an optional position come from the launching Intent. Once the map is ready, it either
 * fetches a trip at once or shows the device's marker and waits for the user to pick a date range
 * and a stop duration. FetchHistory runs on the thread pool and calls back with route rows, stops
 * and summary figures. The callback stores these in fields, creates the Animator and draws the
 * route through updateUI, which also fills the four parallel playback lists. The callback also
 * shows the start and stops buttons, and those buttons, together with the pause button, act on
 * that shared state.
 */
package com.bd.easytraxstandard.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.adapters.ViewPagerAdapter;
import com.bd.easytraxstandard.asyncktask.FetchHistory;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.callbacks.OnHistoryFetchFinished;
import com.bd.easytraxstandard.fragments.HistoryInfoFragment;
import com.bd.easytraxstandard.fragments.HistoryTimeFragment;
import com.bd.easytraxstandard.helpers.Animator;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.DatesModel;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HistoryActivity extends AppCompatActivity {
    private static final String TAG = "HistoryActivity";

    private Context context;
    private GoogleMap mMap;
    private DecimalFormat mFormat;

    private TextView startDateTextView;
    private TextView endDateTextView;
    private FloatingActionButton start_floatingActionButton;
    private FloatingActionButton show_stops_FloatingActionButton;
    private FloatingActionButton floatingActionButton_maps;
    private Spinner spinner;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private LinearLayout historyFormLinearLayout;
    private LinearLayout historyMapLinearLayout;
    /**
     * Markers currently drawn for stops. Each fetch replaces this with a new empty list, and the
     * stops button fills and empties it.
     */
    private List<Marker> parkingMarker;
    /**
     * Stop rows from the last fetch. The stops button reads entry i here together with entry i of
     * linkedListStops, so both must list the stops in the same order; columns 4 to 8 of a row form
     * the marker snippet.
     */
    private JSONArray array_stops;
    private LinkedList<LatLng> linkedListStops;
    /**
     * The stop icon, scaled once in onCreate to 50 by 50 pixels and reused for every stop marker.
     */
    private Bitmap marker_stops;

    /**
     * Summary strings from the last fetch, passed unchanged to the info tab by updateUI.
     */
    private String routeLength;
    private String routeDuration;
    private String topSpeed;
    private String avgSpeed;

    /**
     * Playback lists filled by addLatLng, index-aligned and cleared on each new search.
     */
    private ArrayList<LatLng> latLngList = new ArrayList<>();
    private ArrayList<String> speedList = new ArrayList<>();
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<String> angleList = new ArrayList<>();
    /**
     * Per-row history text from the fetch, handed to the time tab.
     */
    private ArrayList<String> arrayListHistory;

    private Animator animator;
    private SettingsPrefs settingsPrefs;
    /**
     * True while stop markers are drawn. A new search sets it back to false because mMap.clear()
     * has already removed them.
     */
    private boolean isParkingMarkerShowing = false;
    /**
     * Counter that picks the playback speed; it is incremented at each start press, before the
     * playback starts, so successive presses go 1x, 2x, 3x, 1x and so on.
     */
    private int animationStep = 0;
    /**
     * Set by the pause button and cleared by the start button.
     */
    private boolean isPaused = false;

    private String imei;
    private String name;
    private String lat;
    private String lng;
    /**
     * Keeps "0" unless the Intent carries a lat extra, and is parsed as the integer rotation of
     * the current-position marker.
     */
    private String angle = "0";

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(newBase);
    }

    // Cycles the playback speed through 1x, 2x and 3x
    public void startAnimation() {
        // The value passed to the animator falls as the speed label rises: 5000 for 1x, 1000 for
        // 2x, 100 for 3x. Since the first press sets the counter to 1, it always plays at 1x.
        if (animationStep % 3 == 1) {
            animator.startAnimation(latLngList, mMap, 5000, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_1x_text);
        } else if (animationStep % 3 == 2) {
            animator.startAnimation(latLngList, mMap, 1000, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_2x_text);
        } else if (animationStep % 3 == 0) {
            animator.startAnimation(latLngList, mMap, 100, speedList, timeList, angleList);
            start_floatingActionButton.setImageResource(R.drawable.icon_3x_text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The imei goes into every FetchHistory call. The name becomes the toolbar title, the
        // marker label, the key for the chosen icon and the Animator's name.
        imei = getIntent().getStringExtra("imei");
        name = getIntent().getStringExtra("name");
        // The position extras are read only when lat is present; they are used for the marker
        // shown when the activity is not opened from a trip.
        if (getIntent().hasExtra("lat")) {
            lat = getIntent().getStringExtra("lat");
            lng = getIntent().getStringExtra("lng");
            angle = getIntent().getStringExtra("angle");
        }
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        settingsPrefs = new SettingsPrefs(this);

        // The map fragment comes from the framework fragment manager, while the pickers below use
        // the support fragment manager.
        MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map3);
        spinner = findViewById(R.id.stop_spinner);
        spinner.setSelection(0);
        spinner.getSelectedView();

        progressBar = findViewById(R.id.history_progress_bar);
        // Raising the progress bar and the form keeps them drawn above the map layout that shares
        // their parent.
        progressBar.bringToFront();
        historyFormLinearLayout = findViewById(R.id.history_form_linear_layout);
        historyMapLinearLayout = findViewById(R.id.history_map_linear_layout);
        historyFormLinearLayout.bringToFront();

        LinearLayout startDateLayout = findViewById(R.id.date_start_histoybutton);
        LinearLayout endDateLayout = findViewById(R.id.date_end_histoybutton);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tab_layout);

        // Scaled without filtering; the same bitmap backs every stop marker.
        marker_stops = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.route_stop))
                .getBitmap(), 50, 50, false);

        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                // Everything here needs mMap, so the trip fetch is started only once the map is
                // ready. The submit button also calls mMap.clear(), so it does nothing until this
                // callback has run.
                if (getIntent().hasExtra("from")) {
                    // A trip launch skips the form and fetches right away, using the dtf and dtt
                    // extras and a stop duration of "1".
                    if (getIntent().getStringExtra("from").equals("trip")) {
                        historyFormLinearLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        fetchHistory(getIntent().getStringExtra("dtf"), getIntent().getStringExtra("dtt"), "1");
                    }
                } else {
                    // Without a "from" extra, one marker is placed at the Intent's position. It is
                    // centred on the point, its icon is built from the name, the chosen icon and
                    // the angle, and the camera zooms to 17.
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                    options.anchor(0.5f, 0.5f);
                    options.icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(name, "", Helper.getMarker("m", settingsPrefs.getCHOOSE_ICON(name)), Integer.parseInt(angle))));
                    mMap.addMarker(options);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 17f));
                }
            }
        });

        // The "00" pattern pads to two digits, so 7 becomes "07" and 12 stays "12".
        mFormat = new DecimalFormat("00");
        startDateTextView = findViewById(R.id.date_start_history_text);
        endDateTextView = findViewById(R.id.date_end_history_text);

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int monthOfYear, final int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1: month 2 and day 5 give
                        // "-03-05". The text first gets 00:00:00, so it shows midnight until a
                        // time is picked.
                        final String formatted_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                        startDateTextView.setText(String.format("%s %s", formatted_date, "00:00:00"));

                        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
                                // Hour, minute and second are padded the same way, e.g. 9, 5, 0
                                // gives "09:05:00".
                                String formatted_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute) + ":" + mFormat.format(second);
                                startDateTextView.setText(String.format("%s %s", formatted_date, formatted_time));
                            }
                        }, false).show(getSupportFragmentManager(), "START_TIME");
                    }
                }).show(getSupportFragmentManager(), "START_DATE");
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, final int monthOfYear, final int dayOfMonth) {
                        // Same as the start picker: zero-based month plus one, and midnight until
                        // a time is set.
                        final String formatted_date = year + "-" + mFormat.format(monthOfYear + 1) + "-" + mFormat.format(dayOfMonth);
                        endDateTextView.setText(String.format("%s %s", formatted_date, "00:00:00"));
                        TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
                                String formatted_time = mFormat.format(hourOfDay) + ":" + mFormat.format(minute) + ":" + mFormat.format(second);
                                endDateTextView.setText(String.format("%s %s", formatted_date, formatted_time));
                            }
                        }, false).show(getSupportFragmentManager(), "END_TIME");
                    }
                }).show(getSupportFragmentManager(), "END_DATE");
            }
        });

        Button button = findViewById(R.id.submit_history_button);
        start_floatingActionButton = findViewById(R.id.fab);
        show_stops_FloatingActionButton = findViewById(R.id.stops_fab);
        floatingActionButton_maps = findViewById(R.id.fab_maps);
        final Spinner filterSpinner = findViewById(R.id.filter_spinner);
        // Preset 1 is selected and the date fields are filled from the same preset, so the two
        // agree from the start.
        filterSpinner.setSelection(1, true);
        final DatesModel filteredDates = Helper.getFilteredDates(1);
        startDateTextView.setText(String.format("%s %s", filteredDates.getStartDate(), filteredDates.getStartTime()));
        endDateTextView.setText(String.format("%s %s", filteredDates.getEndDate(), filteredDates.getEndTime()));

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a preset overwrites any dates picked by hand with the range Helper
                // returns for that position.
                DatesModel filteredDates = Helper.getFilteredDates(position);
                startDateTextView.setText(String.format("%s %s", filteredDates.getStartDate(), filteredDates.getStartTime()));
                endDateTextView.setText(String.format("%s %s", filteredDates.getEndDate(), filteredDates.getEndTime()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A search needs the map, so a press before it is ready does nothing.
                if (mMap == null) return;
                // Clearing removes the old polyline, the start and end markers and any stop
                // markers.
                mMap.clear();
                // A new search drops the previous route's playback and its (now cleared) stop markers.
                if (animator != null) animator.stopAnimation();
                // Without these clears the new route would be appended to the old playback lists.
                latLngList.clear();
                speedList.clear();
                timeList.clear();
                angleList.clear();
                isParkingMarkerShowing = false;
                historyFormLinearLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // Both texts are sent as shown, a date and a time separated by a space, whether
                // they came from the pickers or from a preset.
                String dtf = startDateTextView.getText().toString();
                String dtt = endDateTextView.getText().toString();
                // Only the one character at index 2 is read as the count. If the text from index 4
                // is "hr", the count is converted from hours to minutes: an item with "2" at index
                // 2 and ending in "hr" gives "120".
                String stopsDuration = spinner.getSelectedItem().toString().substring(2, 3);
                if (spinner.getSelectedItem().toString().substring(4).equals("hr")) {
                    stopsDuration = String.valueOf(Integer.parseInt(stopsDuration) * 60);
                }
                fetchHistory(dtf, dtt, stopsDuration);
            }
        });

        // Pausing calls stopAnimation, and resuming calls startAnimation with the current counter,
        // so resuming runs at the speed of the last start press.
        final FloatingActionButton pauseButton = findViewById(R.id.pause_fab);
        start_floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any press of start also shows the pause button in its pause state.
                pauseButton.setImageResource(R.drawable.ic_pause);
                pauseButton.show();
                // The animation is stopped before restarting, so two playbacks never run at once.
                // The counter moves to the next step before the start, which plays at that step;
                // a playback that was paused is now running.
                animator.stopAnimation();
                animationStep++;
                startAnimation();
                isPaused = false;
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action the next press will take: pause while running, start
                // while paused.
                if (isPaused) {
                    startAnimation();
                    pauseButton.setImageResource(R.drawable.ic_pause);
                } else {
                    animator.stopAnimation();
                    pauseButton.setImageResource(R.drawable.ic_routestart);
                }
                isPaused = !isPaused;
            }
        });

        show_stops_FloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When hidden, one marker is added per stop at the matching position in
                // linkedListStops, with the five snippet columns joined by "----". A row that
                // throws is printed and skipped, and the loop goes on.
                if (!isParkingMarkerShowing) {
                    for (int i = 0; i < array_stops.length(); i++) {
                        try {
                            JSONArray stop = array_stops.getJSONArray(i);
                            parkingMarker.add(mMap.addMarker(new MarkerOptions()
                                    .position(linkedListStops.get(i))
                                    .icon(BitmapDescriptorFactory.fromBitmap(marker_stops))
                                    .title(name)
                                    .anchor(0.5f, 0.5f)
                                    .snippet(stop.getString(4) + "----" +
                                            stop.getString(5) + "----" +
                                            stop.getString(6) + "----" +
                                            stop.getString(7) + "----" +
                                            stop.getString(8))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Removal walks the markers that were added, which may be fewer than the stops
                    // when a stop failed to add.
                    for (int i = 0; i < parkingMarker.size(); i++) {
                        parkingMarker.get(i).remove();
                    }
                    parkingMarker.clear();
                }
                // Flipped after either branch, so presses alternate between showing and hiding.
                isParkingMarkerShowing = !isParkingMarkerShowing;
            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the map is ready there is no map type to switch.
                if (mMap == null) return;
                // Opens Helper's map popup anchored on this button; both listener callbacks do
                // nothing.
                Helper.makePopupMap(context, floatingActionButton_maps, mMap, new OnDataLoadedListener() {
                    @Override
                    public void onSuccess(String message) {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });
    }

    /**
     * Starts a FetchHistory on the thread pool executor, so it is not queued behind other
     * AsyncTasks. Its two callbacks either show the results or restore the form.
     */
    private void fetchHistory(String dtf, String dtt, String stopsDuration) {
        new FetchHistory(dtf, dtt, imei, stopsDuration, new OnHistoryFetchFinished() {
            @Override
            public void onHistoryFetchFinished(JSONArray array, JSONArray array_stops, LinkedList<LatLng> linkedListStops,
                                               ArrayList<String> historyList, String routeLength, String routeDuration,
                                               String topSpeed, String avgSpeed) {
                // Success hides the progress bar and shows the buttons that act on the fetched
                // route.
                progressBar.setVisibility(View.GONE);
                start_floatingActionButton.show();
                show_stops_FloatingActionButton.show();

                HistoryActivity.this.routeLength = routeLength;
                HistoryActivity.this.routeDuration = routeDuration;
                HistoryActivity.this.topSpeed = topSpeed;
                HistoryActivity.this.avgSpeed = avgSpeed;
                HistoryActivity.this.array_stops = array_stops;
                HistoryActivity.this.linkedListStops = linkedListStops;
                // A fresh, empty marker list matches a fresh stop set, so stop markers from an
                // earlier route are not removed here.
                parkingMarker = new ArrayList<>();
                historyMapLinearLayout.setVisibility(View.VISIBLE);
                arrayListHistory = historyList;

                // A new Animator is made for each route, and its adapter becomes the map's info
                // window adapter.
                animator = new Animator(context, name);
                mMap.setInfoWindowAdapter(animator.adapterMap);

                // updateUI runs last because it reads arrayListHistory and the summary fields set
                // just above.
                updateUI(array);
            }

            @Override
            public void onHistoryNotFetched() {
                // Failure puts the form back so the user can change the range and try again.
                progressBar.setVisibility(View.GONE);
                historyFormLinearLayout.setVisibility(View.VISIBLE);
                Snackbar.make(findViewById(R.id.history_coordinator_layout), R.string.data_not_found, Snackbar.LENGTH_LONG).show();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Draws the fetched rows and fills the playback lists. Row columns are read as 0 time, 1
     * latitude, 2 longitude, 4 angle and 5 speed.
     */
    private void updateUI(JSONArray array) {
        PolylineOptions routeLine = new PolylineOptions().color(Color.RED).visible(true).width(5f);
        try {
            // A new Location starts at latitude 0 and longitude 0, so the first row is kept unless
            // it lies within 1 metre of that point.
            Location lastLocation = new Location("");
            Location currentLocation = new Location("");
            LatLngBounds.Builder build = new LatLngBounds.Builder();
            LinkedList<LatLng> mLatLngList = new LinkedList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONArray row = array.getJSONArray(i);
                String lat = row.getString(1);
                String lon = row.getString(2);
                currentLocation.setLongitude(Double.parseDouble(lon));
                currentLocation.setLatitude(Double.parseDouble(lat));
                LatLng cord = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                // Playback keeps a point only if it is more than 1 metre from the last kept point:
                // three rows at the same spot yield one playback entry. Every row still goes into
                // the bounds and the polyline.
                if (lastLocation.distanceTo(currentLocation) > 1) { //meters greater than
                    lastLocation.setLatitude(Double.parseDouble(lat));
                    lastLocation.setLongitude(Double.parseDouble(lon));
                    addLatLng(cord, row.getString(5), row.getString(3), row.getString(4), row.getString(0));
                }
                build.include(cord);
                mLatLngList.add(cord);
            }

            // The start marker takes the first row and the end marker the last; with one row both
            // sit on the same point.
            mMap.addMarker(new MarkerOptions()
                    .position(mLatLngList.get(0))
                    .icon(bitmapDescriptorFromVector(context, R.drawable.ic_routestart)));
            mMap.addMarker(new MarkerOptions()
                    .position(mLatLngList.get(mLatLngList.size() - 1))
                    .icon(bitmapDescriptorFromVector(context, R.drawable.ic_routeend)));

            LatLngBounds bounds = build.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // For a screen 1080 pixels wide, the padding is 108 pixels.
            int padding = (int) (width * 0.10); // offset from edges of the map 10% of screen

            // The bounds are fitted using the whole screen size, not the map view's size.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
            routeLine.addAll(mLatLngList);
            mMap.addPolyline(routeLine);

            // The pager gets two tabs in order: the time tab with the history list, then the info
            // tab with the four summary strings.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(), "history");

            Bundle timeArgs = new Bundle();
            timeArgs.putStringArrayList("historyList", arrayListHistory);
            HistoryTimeFragment historyTimeFragment = new HistoryTimeFragment();
            historyTimeFragment.setArguments(timeArgs);
            adapter.addFragment(historyTimeFragment, getString(R.string.time));

            Bundle bundle = new Bundle();
            bundle.putString("length", routeLength);
            bundle.putString("duration", routeDuration);
            bundle.putString("top_speed", topSpeed);
            bundle.putString("avg_speed", avgSpeed);
            HistoryInfoFragment historyInfoFragment = new HistoryInfoFragment();
            historyInfoFragment.setArguments(bundle);
            adapter.addFragment(historyInfoFragment, getString(R.string.info));

            // The tabs are linked to the pager before the adapter is set; the tab titles come from
            // the adapter's fragment titles.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a vector drawable at its intrinsic size into an ARGB_8888 bitmap, because marker
     * icons are built from bitmaps.
     */
    private BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The four lists grow in step, one entry per kept point, so the animator can index them
     * together. A new search clears them first.
     */
    private void addLatLng(LatLng latLng, String mSpeed, String mTime, String mAngle, String dtf) {

        latLngList.add(latLng);
        speedList.add(mSpeed);
        // The time stored for playback is the dtf argument, which updateUI fills from row column
        // 0.
        timeList.add(dtf);
        angleList.add(mAngle);
    }
}

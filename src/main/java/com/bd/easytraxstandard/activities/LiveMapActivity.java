/*
 * Shows one tracked device on a live map. The device's name, imei, position, speed and heading
 * arrive as intent extras and place a marker once the map is ready. While the screen is resumed, a
 * handler runnable starts a fetch every five seconds, and each successful fetch calls updateUI.
 * updateUI rereads the device's JSON record from the "fn_objects" preferences and redraws the
 * dashboard, sensors and marker, refreshing the lat, lng, speed and angle fields that the
 * directions, street view and address actions read later. The map reference and marker exist only
 * after the map-ready callback, so code that needs them checks for null first.
 */
package com.bd.easytraxstandard.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bd.easytraxstandard.Application;
import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.asyncktask.FetchAddress;
import com.bd.easytraxstandard.asyncktask.FetchFnObject;
import com.bd.easytraxstandard.asyncktask.FetchWeatherDetails;
import com.bd.easytraxstandard.callbacks.OnDataLoadedListener;
import com.bd.easytraxstandard.callbacks.OnWeatherFetched;
import com.bd.easytraxstandard.helpers.Helper;
import com.bd.easytraxstandard.model.FnSettingsModel;
import com.bd.easytraxstandard.sharedPrefs.MainPrefs;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMapActivity extends AppCompatActivity
{

    private static final String TAG = LiveMapActivity.class.getSimpleName();
    /**
     * Built while the activity is constructed, so it posts to the main thread's looper and the
     * polling runnable may touch views directly.
     */
    private final Handler handler = new Handler();
    /**
     * Both start as "0" so Double.parseDouble still works if no extras arrive. updateUI overwrites
     * them from each new record.
     */
    String lat = "0", lng = "0";
    /**
     * Holds the text_0 or text_1 label of the ignition-like sensor. It only changes the ignition
     * row when it equals "on" or "off", ignoring case.
     */
    String ignition = "";
    /**
     * Follows the traffic layer so each press of the traffic button flips it.
     */
    boolean isTrafficOn = false;
    /**
     * Starts true and flips on every map tap, which picks the hide or the show animation for the
     * dashboard.
     */
    boolean isDashVisible = true;
    /**
     * Set from the map-type popup: terrain folds into "normal" and satellite into "hybrid".
     */
    String mapType = "";
    /**
     * Chosen from the settings in updateUI according to the vehicle status.
     */
    String color;
    private float bearing;
    private Context context;
    private GoogleMap googleMap;
    private View locationButton;
    private SettingsPrefs settingsPrefs;
    private TextView textView_odometer, textView_speed, textView_ign, textView_gps;
    private TextView textView_duration;
    private LatLng prevLatLng, currLatLng;
    /**
     * Stays null until onMapReady adds it. updateUI returns at once while it is null.
     */
    private Marker marker;
    SupportMapFragment mapFragment;
    FloatingActionButton imageView_directions;
    private ImageView imageView_gps, imageView_ign;
    private ImageView imageView_view_address;
    private ImageView weatherImageView;
    private TextView textView_view_address, weatherTextview;
    private Runnable animRunnable;
    private FloatingActionButton floatingActionButton_maps;
    String gps_cn;
    private FloatingActionButton traffic_Button;
    private LinearLayout dashboardLinearLayout;
    LinearLayout linearLayout_ign, sensorsLinearLayout, mapViewLinearLayout;
    private Animation animShow, animHide;
    private LinearLayout weatherLinearLayout;
    private FnSettingsModel fnSettingsModel;
    /**
     * Two preference stores, both keyed by imei: "fn_settings" holds device settings such as
     * sensor definitions, and "fn_objects" holds the latest tracking record.
     */
    MainPrefs fnSettingsMainPrefs, fnObjectMainPrefs;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(newBase);

    }

    /**
     * Reads the extras, wires every button and listener, requests the map asynchronously, and then
     * starts one fetch and the weather lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_live_map);
        // Keeps the display lit while the live map is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try
        {
            // The extras are read only when a name is present; otherwise the fields keep their
            // defaults. If the angle extra is "12.5", parseInt throws after name, imei, lat, lng
            // and speed are already set, and angle stays 0.
            if (getIntent().getStringExtra("name") != null)
            {
                name = getIntent().getStringExtra("name").toUpperCase();
                imei = getIntent().getStringExtra("imei");
                lat = getIntent().getStringExtra("lat");
                lng = getIntent().getStringExtra("lng");
                speed = getIntent().getStringExtra("speed");
                angle = Integer.parseInt(getIntent().getStringExtra("angle"));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // These animations slide the dashboard out and back when the map is tapped.
        animShow = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        animHide = AnimationUtils.loadAnimation(this, R.anim.bottom_down);

        dashboardLinearLayout = findViewById(R.id.dashboard_linearLayout);
        traffic_Button = findViewById(R.id.fab_traffic_button);

        LinearLayout linearLayout = findViewById(R.id.ll_address);
        linearLayout_ign = findViewById(R.id.ll_ign);
        sensorsLinearLayout = findViewById(R.id.sensors_linearLayout);
        imageView_view_address = findViewById(R.id.ic_img_view_address);
        textView_view_address = findViewById(R.id.txt_view_address);

        imageView_directions = findViewById(R.id.fab_direction);
        textView_gps = findViewById(R.id.gps_text);
        textView_ign = findViewById(R.id.ign_text);

        imageView_directions.bringToFront();
        weatherImageView = findViewById(R.id.weather_icon_imageView);
        weatherTextview = findViewById(R.id.weather_textView);
        weatherLinearLayout = findViewById(R.id.weather_ll);

        fnSettingsMainPrefs = new MainPrefs(context, "fn_settings");
        fnObjectMainPrefs = new MainPrefs(context, "fn_objects");

        // Opens turn-by-turn directions to the device's current lat,lng. setPackage limits the
        // intent to the Google Maps app, so without that app startActivity throws and the catch
        // prints the error.
        imageView_directions.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.getFirebaseAnalytics().logEvent("live_map_directions", new Bundle());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + lat + "," + lng));
                intent.setPackage("com.google.android.apps.maps");
                try
                {
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Acts as a toggle. The first tap fetches and shows the address, and the next tap restores
        // the prompt. isAddressShowing flips on every tap, whatever the fetch returns.
        linearLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.getFirebaseAnalytics().logEvent("live_map_show_address", new Bundle());
                if (!isAddressShowing)
                {
                    imageView_view_address.setVisibility(View.GONE);
                    textView_view_address.setText(R.string.loading);
                    new FetchAddress(lat, lng, new OnDataLoadedListener()
                    {
                        @Override
                        public void onSuccess(String result)
                        {
                            textView_view_address.setText(result);
                            // A result of just two quote characters, an empty JSON string, means
                            // no address was found. Any other result is passed through
                            // Helper.addressfilter before it is shown.
                            if (result.equals("\"\""))
                            {
                                textView_view_address.setText(R.string.address_not_available);
                            }
                            else
                            {
                                textView_view_address.setText(Helper.addressfilter(result));
                            }
                        }

                        // On error the label keeps the loading text.
                        @Override
                        public void onError(String errorString)
                        {

                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                else
                {
                    imageView_view_address.setVisibility(View.VISIBLE);
                    textView_view_address.setText(R.string.view_address);

                }

                isAddressShowing = !isAddressShowing;
            }
        });

        imageView_gps = findViewById(R.id.img_popup_gps);
        imageView_ign = findViewById(R.id.img_popup_ign);

        textView_odometer = findViewById(R.id.txt_popup_odometer);

        textView_speed = findViewById(R.id.txt_popup_speed);
        textView_duration = findViewById(R.id.txt_duration);
        settingsPrefs = new SettingsPrefs(context);

        floatingActionButton_maps = findViewById(R.id.fab_maps);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        mapViewLinearLayout = findViewById(R.id.mapViewLinearLayout);

        FloatingActionButton fab_street = findViewById(R.id.fab_street);

        fab_street.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.getFirebaseAnalytics().logEvent("live_map_street_view", new Bundle());

                try
                {
                    // Uses the street view URI with the cbll coordinate pair. No package is set,
                    // so any app that handles the URI may open it, and a failure to start is
                    // caught.
                    Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + lat + "," + lng);
                    Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        TextView nameTextView = findViewById(R.id.name_textView);
        nameTextView.setText(name);

        // This line must come after imei is read from the extras. The model it builds supplies the
        // sensor definitions that updateUI lays out.
        fnSettingsModel = new FnSettingsModel(fnSettingsMainPrefs.getData(imei));

        ImageButton imageButton_back = findViewById(R.id.fab);
        imageButton_back.bringToFront();

        // Returns to MainActivity and stops the polling runnable so no more fetches are scheduled
        // for this screen.
        imageButton_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(context, MainActivity.class));
                finish();
                handler.removeCallbacks(sendData);
                finish();
            }
        });

        floatingActionButton_maps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.getFirebaseAnalytics().logEvent("live_map_switch_maps", new Bundle());

                // Before the map is ready there is no map type to switch.
                if (googleMap == null)
                {
                    return;
                }

                // The popup changes the map type itself. The callback only records the chosen type
                // in mapType.
                Helper.makePopupMap(context, floatingActionButton_maps, googleMap, new OnDataLoadedListener()
                {
                    @Override
                    public void onSuccess(String result)
                    {
                        if (result.equalsIgnoreCase("normal") || result.equalsIgnoreCase("terrain"))
                        {
                            mapType = "normal";
                        }
                        else if (result.equalsIgnoreCase("satellite") || result.equalsIgnoreCase("hybrid"))
                        {
                            mapType = "hybrid";
                        }
                    }

                    @Override
                    public void onError(String errorString)
                    {

                    }
                });


            }
        });

        FloatingActionButton fab_switch = findViewById(R.id.fab_switch);

        // Builds a device picker from two parallel JSON arrays: names from settingsPrefs.getDATA()
        // and imeis from the "imei" key of the fn_settings store, paired by index. The loop runs
        // to the length of the name array, so a shorter imei array throws JSONException, which is
        // caught below and no dialog appears.
        fab_switch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Application.getFirebaseAnalytics().logEvent("live_map_switch_devices", new Bundle());

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.choose_device);

                final String objects = new MainPrefs(context, "fn_settings").getData("imei");

                try
                {
                    final JSONArray objectsJSON = new JSONArray(settingsPrefs.getDATA());
                    final JSONArray objectsIMEI = new JSONArray(objects);
                    final String[] namesArr = new String[objectsJSON.length()];
                    final String[] imeiArr = new String[objectsIMEI.length()];

                    for (int i = 0; i < objectsJSON.length(); i++)
                    {
                        namesArr[i] = objectsJSON.getString(i);
                        imeiArr[i] = objectsIMEI.getString(i);
                    }

                    // Reads the picked device's stored record and restarts this activity with
                    // fields from its first data row: indices 2 and 3 for lat and lng, 6 for speed
                    // and 5 for angle, the same positions updateUI reads. A missing or malformed
                    // record shows the no_data toast.
                    builder.setItems(namesArr, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            String data = new MainPrefs(Application.getApp(), "fn_objects").getData(imeiArr[which]);

                            try
                            {
                                final JSONObject jsonObject = new JSONObject(data);
                                Intent intent = new Intent(context, LiveMapActivity.class);
                                intent.putExtra("name", namesArr[which]);
                                intent.putExtra("imei", imeiArr[which]);
                                intent.putExtra("lat", jsonObject.getJSONArray("d").getJSONArray(0).getString(2));
                                intent.putExtra("lng", jsonObject.getJSONArray("d").getJSONArray(0).getString(3));
                                intent.putExtra("speed", jsonObject.getJSONArray("d").getJSONArray(0).getString(6));
                                intent.putExtra("angle", jsonObject.getJSONArray("d").getJSONArray(0).getString(5));
                                startActivity(intent);
                                finish();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    builder.show();

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        });

        // The map reference is stored here first, since the other callbacks read the field. The
        // marker is anchored at its centre, and the camera starts at zoom 16 on the position from
        // the extras.
        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                LiveMapActivity.this.googleMap = googleMap;

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(
                        name, "", Helper.getMarker("m", settingsPrefs.getCHOOSE_ICON(name)), angle)));

                marker = LiveMapActivity.this.googleMap.addMarker(markerOptions);

                LiveMapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng))).zoom(16).build()));

                // Without either location permission the callback stops here, so the my-location
                // layer, the marker click listener and the map click listener are never set. Map
                // taps then do not toggle the dashboard.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }

                LiveMapActivity.this.googleMap.setMyLocationEnabled(true);
                LiveMapActivity.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                LiveMapActivity.this.googleMap.getUiSettings().setCompassEnabled(false);
                LiveMapActivity.this.googleMap.getUiSettings().setMapToolbarEnabled(false);

                // Look up the map's built-in my-location button so it can be hidden and clicked from code
                locationButton = ((View) mapFragment.getView().
                        findViewById(Integer.parseInt("1")).getParent()).
                        findViewById(Integer.parseInt("2"));

                // If the built-in button is not found, the field stays null and
                // myLocationButtonClicked does nothing.
                if (locationButton != null)
                {
                    locationButton.setVisibility(View.GONE);
                }

                // Tapping the marker zooms to level 14 on it. Returning false also lets the map
                // run its default marker handling.
                LiveMapActivity.this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                {
                    @Override
                    public boolean onMarkerClick(Marker marker)
                    {
                        LiveMapActivity.this.googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 14));
                        return false;
                    }
                });

                // Each map tap slides the dashboard out or in, flips isDashVisible and redraws
                // from the stored record.
                LiveMapActivity.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick(LatLng latLng)
                    {
                        if (isDashVisible)
                        {
                            dashboardLinearLayout.setVisibility(View.GONE);
                            dashboardLinearLayout.startAnimation(animHide);

                        }
                        else
                        {
                            dashboardLinearLayout.setVisibility(View.VISIBLE);
                            dashboardLinearLayout.startAnimation(animShow);

                        }

                        isDashVisible = !isDashVisible;
                        updateUI();

                    }
                });
            }

        });

        // Switches the traffic layer and swaps the button icon so the icon always shows the
        // current state.
        traffic_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Application.getFirebaseAnalytics().logEvent("live_map_traffic_button", new Bundle());

                // Pressing traffic before the map is ready does nothing.
                if (googleMap == null)
                {
                    return;
                }

                if (!isTrafficOn)
                {
                    googleMap.setTrafficEnabled(true);
                    traffic_Button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.traffic_pressed));
                }
                else
                {
                    googleMap.setTrafficEnabled(false);
                    traffic_Button.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_live_traffic));
                }

                isTrafficOn = !isTrafficOn;
            }
        });

        // Draws the first data at once. The weather uses the coordinates from the extras and is
        // not refreshed by polling.
        fetchFnObjects();
        setUpWeather();
    }

    private void setUpWeather()
    {
        // The weather row stays hidden until a temperature arrives. The temperature is then shown
        // with a degree Celsius suffix, for example "31" becomes "31°C".
        new FetchWeatherDetails(lat, lng, new OnWeatherFetched()
        {
            @Override
            public void setTemp(String result)
            {
                weatherLinearLayout.setVisibility(View.VISIBLE);
                weatherTextview.setText(String.format("%s\u00b0C", result));
            }

            @Override
            public void setIcon(Bitmap result)
            {
                weatherImageView.setImageBitmap(result);
            }

        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles request code 1001 and checks only the first grant result. On a grant it turns on the
     * my-location layer if the map is already ready; on a denial it shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 1001:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    if (googleMap != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
                    {
                        googleMap.setMyLocationEnabled(true);
                    }
                }
                else
                {
                    Toast.makeText(context, "Requires location permission to be granted", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Posting with no delay starts a fetch right away, and sendData then keeps rescheduling
        // itself.
        handler.post(sendData);
    }

    /**
     * Each run starts a fetch and then queues itself again 5000 ms later, so fetches repeat every
     * five seconds until onPause or the back button removes it. The new post follows the fetch
     * call inside the try, so an exception while starting the fetch ends the chain until the next
     * onResume.
     */
    private final Runnable sendData = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                fetchFnObjects();
                handler.postDelayed(this, 5000);
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    void fetchFnObjects()
    {
        // The task runs on the shared thread pool. Any success result other than "stop" redraws
        // the screen, and errors are ignored.
        new FetchFnObject(new OnDataLoadedListener()
        {
            @Override
            public void onSuccess(String result)
            {
                if (!result.equals("stop"))
                {
                    updateUI();
                }
            }

            @Override
            public void onError(String errorString)
            {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * name is upper-cased for display and is also the key for the chosen marker icon. imei is the
     * key for both preference stores.
     */
    private String name = "", imei = "", speed = "";
    private boolean isAddressShowing = false;
    private int k = 1;
    private int tiltvar = 0;
    private boolean isCustomMarker = false;
    /**
     * The heading from the extras or from index 5 of the data row. It is passed to the marker
     * bitmap builder.
     */
    private int angle = 0;

    /**
     * Redraws the screen from the stored record. The record's keys are "eh" engine hours, "d" data
     * rows, "st" status, "ststr" status text, "cn" GPS connection and "o" odometer. In the first
     * data row, index 0 is server time, 1 device time, 2 lat, 3 lng, 5 angle, 6 speed and 7 an
     * object of sensor parameters.
     */
    private void updateUI()
    {
        if (marker == null)
        {
            return;
        }

        String status = "";
        JSONArray jsonArray = new JSONArray();
        String engine_hours = "0";
        String statusString = "";
        String deviceTime = "";
        String serverTime = "";
        JSONObject jsonObject = null;
        // Keys are read in order, and the first failure skips the rest. If "st" is missing,
        // engine_hours is set but status stays "", so no colour branch matches and lat and lng
        // keep their earlier values.
        try
        {
            jsonObject = new JSONObject(fnObjectMainPrefs.getData(imei));
            engine_hours = jsonObject.optString("eh");
            JSONArray dataArray = jsonObject.getJSONArray("d");
            status = jsonObject.getString("st");
            statusString = jsonObject.getString("ststr");

            // An empty "d" array leaves the row empty, so the times stay blank and the position
            // fields keep their earlier values.
            if (dataArray.length() != 0)
            {

                jsonArray = dataArray.getJSONArray(0);
                deviceTime = jsonArray.getString(1);
                serverTime = jsonArray.getString(0);
                lat = jsonArray.getString(2);
                lng = jsonArray.getString(3);
                speed = jsonArray.getString(6);
                // The heading is stored as a string and parsed, so a record whose angle is not an
                // integer will end this try block early (caught below).
                angle = Integer.parseInt(jsonArray.getString(5));
            }

            gps_cn = jsonObject.getString("cn");
        }
        catch (JSONException | NumberFormatException exception)
        {
            exception.printStackTrace();
        }

        JSONObject sensorObject = fnSettingsModel.getSensorJsonObject();
        JSONArray sensorNames = new JSONArray();

        // JSONObject.names() returns null for an object with no keys, which is why the loop below
        // checks for null again.
        if (sensorObject != null)
        {
            sensorNames = sensorObject.names();
        }

        // Every refresh rebuilds the sensor rows from scratch, so rows are not added twice across
        // polls.
        sensorsLinearLayout.removeAllViews();

        Helper.addSensorLinearLayoutItem("Engine Hours", Helper.getDurationString(engine_hours), R.drawable.ic_ignition, sensorsLinearLayout);
        Helper.addSensorLinearLayoutItem("Device Time", deviceTime, R.drawable.gps_time, sensorsLinearLayout);
        Helper.addSensorLinearLayoutItem("Server Time", serverTime, R.drawable.server_time, sensorsLinearLayout);

        if (sensorNames != null)
        {
            for (int i = 0; i < sensorNames.length(); i++)
            {
                // Each sensor is parsed in its own try, so one bad definition or a missing
                // parameter skips only that sensor.
                try
                {
                    String sensorName = sensorObject.getJSONObject(sensorNames.getString(i)).getString("name");

                    // A sensor whose name contains Ignition, ACC or Engine gets no row; it sets
                    // the ignition label instead. For example, with param "io1", row[7] holding
                    // "io1":"1" and text_1 "On", ignition becomes "On" and the dashboard shows
                    // IGNITION : ON.
                    if (sensorName.contains("Ignition") || sensorName.contains("ACC") || sensorName.contains("Engine") || sensorName.contains("Engine Status"))
                    {
                        String ignition_0 = sensorObject.getJSONObject(sensorNames.getString(i)).getString("text_0");
                        String ignition_1 = sensorObject.getJSONObject(sensorNames.getString(i)).getString("text_1");

                        if (jsonArray.getJSONObject(7).getString(sensorObject.getJSONObject(sensorNames.getString(i)).getString("param"))
                                .equals("1"))
                        {
                            ignition = ignition_1;
                        }
                        else
                        {
                            ignition = ignition_0;
                        }

                    }
                    else
                    {
                        // Every other sensor is passed by index, with the data row, to
                        // Helper.checkAndSetSensor, which adds its row to the layout.
                        Helper.checkAndSetSensor(i, sensorObject, jsonArray, sensorsLinearLayout);
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        // This uses the lat and lng just read, or the earlier values if the record could not be
        // parsed.
        currLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

        // Connection code "1" shows GPS as off and "2" as on; any other code, or none read yet,
        // leaves the indicator as it was.
        if ("1".equals(gps_cn))
        {
            imageView_gps.setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
            textView_gps.setText("GPS : OFF");

        }
        else if ("2".equals(gps_cn))
        {
            imageView_gps.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            textView_gps.setText("GPS : ON");

        }

        // Only the texts "on" and "off" change the ignition row. Any other sensor label leaves its
        // visibility, colour and text as they were.
        if (ignition.toLowerCase().equals("on"))
        {
            linearLayout_ign.setVisibility(View.VISIBLE);
            imageView_ign.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            textView_ign.setText("IGNITION : ON");

        }
        else if (ignition.toLowerCase().equals("off"))
        {
            linearLayout_ign.setVisibility(View.VISIBLE);
            imageView_ign.setColorFilter(ContextCompat.getColor(context, R.color.grey_for_icons_color), PorterDuff.Mode.SRC_ATOP);
            textView_ign.setText("IGNITION : OFF");
        }

        textView_speed.setText(String.format("%s KM/H", speed));

        try
        {
            // With no record read, the odometer keeps its text.
            if (jsonObject != null)
            {
                textView_odometer.setText(jsonObject.getString("o"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Helper.formatString splits the status text. Its first two parts are shown around the
        // localized "since" word.
        String[] dur = Helper.formatString(statusString);
        textView_duration.setText(String.format("%s%s %s", dur[0], getString(R.string.since), dur[1]));

        String title = name;

        // The checks are substring tests in a fixed order. A status containing "s" counts as
        // stopped even if it also contains "m", and "off" has neither letter, so it reaches its
        // own branch. Only a moving status repositions the marker. For status "m" at speed 45, the
        // title becomes "NAME (45 km/h)".
        if (status.contains("s"))
        {
            color = settingsPrefs.getSTOPPED_VEHICLE();
        }
        else if (status.contains("m"))
        {
            jumpingMarker(marker, currLatLng);
            color = settingsPrefs.getMOVING_VEHICLE();
            title = name + " (" + speed + " km/h)";
        }
        else if (status.contains("off"))
        {
            color = settingsPrefs.getOFFLINE_VEHICLE();
        }
        else if (status.contains("i"))
        {
            color = settingsPrefs.getIDLE_VEHICLE();
        }

        // The icon is rebuilt on every refresh from the title, the status and the per-status icon,
        // so the label and the heading stay current.
        if (marker != null)
        {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(
                    title, status, Helper.getMarker(status, settingsPrefs.getCHOOSE_ICON(name)), angle)));
        }

    }

    /**
     * Moves the marker to the new point without animation, then animates the camera there. This
     * resets the zoom to 16 on every refresh while the vehicle moves.
     */
    private void jumpingMarker(final Marker marker, final LatLng toPosition)
    {
        marker.setPosition(toPosition);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16));
    }

    @Override
    protected void onPause()
    {
        // Removing the runnable stops the five-second fetches while the screen is not in the
        // foreground.
        super.onPause();
        handler.removeCallbacks(sendData);
    }

    /**
     * Does nothing until the map is ready and the built-in location button was found. It then
     * hands that hidden button to Helper.locationSettingsRequest.
     */
    public void myLocationButtonClicked(View view)
    {
        if (googleMap != null && locationButton != null)
        {
            Helper.locationSettingsRequest(context, locationButton);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
            // Handles the result for request code 20001. RESULT_OK clicks the hidden location
            // button, RESULT_CANCELED asks for the location settings again, and any other result
            // code does nothing.
            case 20001:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                        locationButton.callOnClick();
                        break;
                    case Activity.RESULT_CANCELED:
                        Helper.locationSettingsRequest(context, locationButton);
                }
                break;
        }
    }
}

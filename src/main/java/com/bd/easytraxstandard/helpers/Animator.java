/*
 * Replays a recorded route on a Google Map: one marker moves from point to point along latLngList,
 * and its info window shows the speed and time recorded for the current point. startAnimation
 * stores the route and its parallel speed, time and angle lists. When there are more than two
 * points, it places the marker on the first point and flies the camera there over animateSpeed ms.
 * The camera callback's onFinish posts run, which moves the marker linearly between the current
 * and the next point on every tick. After each segment it advances the index and pans the camera,
 * until the last segment ends and stop removes pending ticks and camera motion. adapterMap
 * supplies info window views for the tracking marker and for stop markers.
 */
package com.bd.easytraxstandard.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.bd.easytraxstandard.R;
import com.bd.easytraxstandard.sharedPrefs.SettingsPrefs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves one tracking marker along a list of points, one segment every animateSpeed ms, with the
 * camera following it.
 */
public class Animator implements Runnable {

    private static final String TAG = "Animator";
    private final String name;
    private final Context context;
    private final Interpolator interpolator = new LinearInterpolator();
    private final Handler mHandler = new Handler();
    /**
     * Start time of the current segment; run measures elapsed time from here to find how far along
     * the segment the marker is.
     */
    private long start = SystemClock.uptimeMillis();
    private LatLng endLatLng = null;
    private LatLng beginLatLng = null;

    private final Animator animator = this;
    /**
     * Static, so all Animator instances share one marker; placing a new one removes the previous
     * one from its map.
     */
    private static Marker trackingMarker;
    private List<LatLng> latLngList = new ArrayList<>();
    /**
     * Index of the point where the current segment begins. It also indexes speedList, timeList and
     * angleList, so those lists must be at least as long as the points that are used.
     */
    private int currentIndex = 0;

    /**
     * Length of one segment and of each camera move, in milliseconds; run also divides by it to
     * get the segment fraction.
     */
    private int animateSpeed = 5000;
    private ArrayList<String> speedList;
    private ArrayList<String> timeList;
    private ArrayList<String> angleList;
    private GoogleMap googleMap;

    public Animator(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Restarts the segment clock and moves the index and begin point back to the first point of
     * the route.
     */
    private void reset() {
        start = SystemClock.uptimeMillis();
        endLatLng = getEndLatLng();
        currentIndex = 0;
        beginLatLng = getBeginLatLng();
    }

    private void stop() {
        try {
            currentIndex++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the pending run ends the tick loop, because each tick is what posts the next
        // one.
        mHandler.removeCallbacks(animator);
        // A camera move still on its way cancels, so its onFinish never starts the motion.
        if (googleMap != null) googleMap.stopAnimation();
    }

    private void initialize() {
        reset();
        LatLng driverLatLng = latLngList.get(currentIndex);
        // Draws the marker on the first point and flies the camera there; the marker only starts
        // moving when that camera move finishes.
        setupCameraPositionForMovement(driverLatLng, currentIndex);
    }

    private void setupCameraPositionForMovement(LatLng driverLatLng, int index) {

        // Removing the old marker first keeps a single tracking marker on the map.
        if (trackingMarker != null) {
            trackingMarker.remove();
        }

        // The icon's rotation comes from angleList parsed as an int, so an angle such as "45.5"
        // throws NumberFormatException. The snippet reads like "40kph 10:15" when the entries are
        // "40" and "10:15".
        trackingMarker = googleMap.addMarker(new MarkerOptions().position(driverLatLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(Helper.createBitmapFromLayoutWithText(name, "m", Helper.getMarker("m", new SettingsPrefs(context).getCHOOSE_ICON(name)), Integer.parseInt(angleList.get(index))))).snippet(speedList.get(index) + "kph " + timeList.get(index)));
        trackingMarker.showInfoWindow();

        // The first view uses a fixed zoom of 17 and tilt of 45; later segments keep whatever zoom
        // the user has at that moment.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(driverLatLng).tilt(45).zoom(17).build();
        // The tick loop starts only from onFinish, so a camera move that is cancelled, for example
        // by stop, means the marker never starts moving.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animateSpeed, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                animator.reset();
                mHandler.post(animator);
            }

            @Override
            public void onCancel() {
                System.out.println("cancelling camera");
            }
        });
    }

    public void stopAnimation() {
        animator.stop();
    }

    public void startAnimation(List<LatLng> latLngList, GoogleMap googleMap, int animateSpeed, ArrayList<String> speedList, ArrayList<String> timeList, ArrayList<String> angleList) {
        this.latLngList = latLngList;
        this.googleMap = googleMap;
        this.animateSpeed = animateSpeed;
        this.speedList = speedList;
        this.timeList = timeList;
        this.angleList = angleList;

        // With two points or fewer nothing happens: no marker is placed and no animation runs.
        if (latLngList.size() > 2)
            initialize();
    }

    /**
     * getInfoWindow returns null, so the map keeps its default window frame and fills it with the
     * view from getInfoContents.
     */
    public GoogleMap.InfoWindowAdapter adapterMap = new GoogleMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // A marker at the tracking marker's position counts as the tracking marker; other
            // markers get the stop layout.
            if (trackingMarker != null && (marker.getPosition().latitude == trackingMarker.getPosition().latitude && marker.getPosition().longitude == trackingMarker.getPosition().longitude)) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.simple_info_window, null);

                TextView title = view.findViewById(R.id.title);
                TextView subTitle = view.findViewById(R.id.sub_title);

                subTitle.setText(marker.getSnippet());
                title.setText(marker.getTitle());

                return view;
            } else {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.stops_info_window, null);


                TextView stops_object = view.findViewById(R.id.stops_object);
                TextView stops_altitude = view.findViewById(R.id.stops_altitude);
                TextView stops_duration = view.findViewById(R.id.stops_duration);
                TextView stops_angle = view.findViewById(R.id.stops_angle);
                TextView stops_position = view.findViewById(R.id.stops_position);
                TextView stops_came = view.findViewById(R.id.stops_came);
                TextView stops_left = view.findViewById(R.id.stops_left);

                stops_position.setText(String.format("%s° %s°", marker.getPosition().latitude, marker.getPosition().longitude));
                stops_object.setText(name.toUpperCase());

                // The snippet must hold five parts separated by "----": altitude, angle, arrival,
                // departure and duration. For example "120----90----08:00----08:30----30 min"
                // shows the angle as "90°". Fewer parts throw ArrayIndexOutOfBoundsException, and
                // a null snippet returns null so the default contents are used.
                if (marker.getSnippet()!=null){
                    String[] snippetArray = marker.getSnippet().split("----");
                    stops_altitude.setText(snippetArray[0]);
                    stops_angle.setText(String.format("%s°", snippetArray[1]));
                    stops_came.setText(snippetArray[2]);
                    stops_left.setText(snippetArray[3]);
                    stops_duration.setText(snippetArray[4]);
                }else {
                    return null;
                }

                return view;

            }
        }

    };

    @Override
    public void run() {
        // The linear interpolator returns its input unchanged, so with animateSpeed 5000 and 2500
        // ms elapsed t is 0.5 and the marker sits at the midpoint of the segment.
        long elapsed = SystemClock.uptimeMillis() - start;
        double t = interpolator.getInterpolation((float) elapsed / animateSpeed);
        double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
        double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;

        LatLng newPosition = new LatLng(lat, lng);
        trackingMarker.setPosition(newPosition);
        trackingMarker.setSnippet(speedList.get(currentIndex) + "kph " + timeList.get(currentIndex));
        trackingMarker.showInfoWindow();

        // A delay of 17 ms gives about 60 position updates per second until the segment's time is
        // used up.
        if (t < 1) mHandler.postDelayed(this, 17);
        else {
            // The last segment begins at size - 2. With five points, segments start at indices 0
            // to 3, and finishing the one at index 3 ends the replay.
            if (currentIndex < latLngList.size() - 2) {
                currentIndex++;
                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();

                start = SystemClock.uptimeMillis();

                LatLng driverLatLng = getEndLatLng();

                // Follow marker
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(driverLatLng).tilt(45).zoom(googleMap.getCameraPosition().zoom).build();
                // The camera pan takes the same time as the marker's segment, so both reach the
                // next point together.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animateSpeed, null);

                // When animation finish, set next handler
                start = SystemClock.uptimeMillis();
                mHandler.postDelayed(animator, 0);
            } else {
                currentIndex++;
                stopAnimation();
            }
        }
    }

    /**
     * Usually returns the point after currentIndex. When that index is past the end, for example
     * currentIndex equal to size - 1, the exception is caught and the last point is returned
     * instead.
     */
    private LatLng getEndLatLng() {
        try {
            if (currentIndex > latLngList.size()) {
                return latLngList.get(currentIndex - 1);
            }
            return latLngList.get(currentIndex + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return latLngList.get(latLngList.size() - 1);
        }
    }

    /**
     * The segment begins at the point at currentIndex; an index outside the list throws.
     */
    private LatLng getBeginLatLng() {
        return latLngList.get(currentIndex);
    }

}

/*
 * Computes positions between two map coordinates; the nested Linear class blends latitude and
 * longitude independently by the given fraction.
 */
package com.bd.easytraxstandard.helpers;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    class Linear implements LatLngInterpolator {

        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // For example, fraction 0.25 from latitude 10 to 20 gives 12.5.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }
}

// Stand-in for Google Maps' UiSettings (no Play services here): the switches the app sets; the my-
// location button (view id 2) shows while my-location and it are on.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean myLocationButton = true;

    UiSettings(GoogleMap map) { this.map = map; }

    /** The stand-in draws no map toolbar. */
    public void setMapToolbarEnabled(boolean enabled) { }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        map.updateLocationButton();
    }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    /** The stand-in draws no compass. */
    public void setCompassEnabled(boolean enabled) { }
}

// Stand-in for Google Maps' UiSettings (no Play services here): the switches the app sets; the my-
// location button (view id 2) shows while my-location and it are on.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    private boolean mapToolbar = true, myLocationButton = true, compass = true;

    UiSettings(GoogleMap map) { this.map = map; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }

    public boolean isMapToolbarEnabled() { return mapToolbar; }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
        map.updateLocationButton();
    }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public boolean isCompassEnabled() { return compass; }
}

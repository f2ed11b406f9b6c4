// Stand-in for Google Maps' Marker (no Play services here): a marker held by the stand-in
// GoogleMap; changes redraw the map view, remove() takes it off the map and showInfoWindow() builds
// the info window through the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MapHost map;
    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;
    final float anchorU, anchorV;

    Marker(MapHost map, MarkerOptions o) {
        this.map = map;
        // A missing position gives (0, 0) here, while the real addMarker throws
        // IllegalArgumentException.
        position = o.position != null ? o.position : new LatLng(0, 0);
        title = o.title;
        snippet = o.snippet;
        icon = o.icon;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
        map.redraw();
    }

    public String getTitle() { return title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        map.redraw();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.redraw();
    }

    public void remove() { map.removeMarker(this); }

    public void showInfoWindow() { map.showInfo(this); }
}

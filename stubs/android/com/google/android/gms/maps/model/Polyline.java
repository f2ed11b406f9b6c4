// Stand-in for Google Maps' Polyline (no Play services here): a line the stand-in map draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    /**
     * Fixed once built, unlike the real Polyline's setters.
     */
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean visible;

    Polyline(PolylineOptions o) {
        points = new ArrayList<>(o.points);
        color = o.color;
        width = o.width;
        visible = o.visible;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }

    public int getColor() { return color; }

    public float getWidth() { return width; }

    public boolean isVisible() { return visible; }
}

package com.bd.easytraxstandard.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Delivers the route and stop arrays, the stop positions, the playback entries, route length,
 * drive duration, top and average speed, or signals that fetching failed.
 */
public interface OnHistoryFetchFinished {
    void onHistoryFetchFinished(JSONArray route, JSONArray stops, LinkedList<LatLng> stopPositions, ArrayList<String> history, String routeLength, String duration, String topSpeed, String avgSpeed);
    void onHistoryNotFetched();
}

package com.bd.easytraxstandard.callbacks;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * Delivers trip and stop arrays, the route points, addresses, start and end locations, distance
 * and duration, or signals that fetching failed.
 */
public interface OnHistoryFetchFinished {
    void onHistoryFetchFinished(JSONArray tripJSONArray, JSONArray stopJSONArray, LinkedList<LatLng> latLngLinkedList, ArrayList<String> addressList, String startLocation, String endLocation, String distance, String duration);
    void onHistoryNotFetched();
}

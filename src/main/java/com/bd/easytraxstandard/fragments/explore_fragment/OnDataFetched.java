/*
 * Callback interface that receives a fetched JSON array through show.
 */
package com.bd.easytraxstandard.fragments.explore_fragment;

import org.json.JSONArray;

public interface OnDataFetched {
    void show(JSONArray result);
}

/*
 * Two callbacks, each receiving a JSON array: one to show, one final.
 */
package com.bd.easytraxstandard.callbacks;

import org.json.JSONArray;

public interface OnDataGenerated {
    void showData(JSONArray dataArray);
    void finalData(JSONArray dataArray);
}

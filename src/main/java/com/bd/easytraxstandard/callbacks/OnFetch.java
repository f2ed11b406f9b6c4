/*
 * Receives fetched data as a single JSON array, with no error path.
 */
package com.bd.easytraxstandard.callbacks;

import org.json.JSONArray;

public interface OnFetch {
    void data(JSONArray list);
}

/*
 * Callback that receives the parsed service rows on the main thread after a successful load.
 */
package com.bd.easytraxstandard.mvp.maintenance;

import org.json.JSONArray;

interface OnServiceLoaded {
    void showServices(JSONArray jsonArray);
}

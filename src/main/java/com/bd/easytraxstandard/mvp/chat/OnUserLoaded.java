/*
 * Callback carrying the array of chat users once loading succeeds.
 */
package com.bd.easytraxstandard.mvp.chat;

import org.json.JSONArray;

interface OnUserLoaded {
    void success(JSONArray jsonArray);
}

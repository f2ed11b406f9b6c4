/*
 * Receives loaded data as a string, or an error message.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnDataLoadedListener {
    void onSuccess(String data);
    void onError(String error);
}

/*
 * Callback run on the main thread after the server confirms a delete.
 */
package com.bd.easytraxstandard.mvp.maintenance;

interface OnDelete {
    void success();
}

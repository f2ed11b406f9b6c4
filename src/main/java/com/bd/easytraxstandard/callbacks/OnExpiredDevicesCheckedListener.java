/*
 * Receives the expired devices found by a check as one string.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnExpiredDevicesCheckedListener {
    void expiredDevicesFound(String devices);
}

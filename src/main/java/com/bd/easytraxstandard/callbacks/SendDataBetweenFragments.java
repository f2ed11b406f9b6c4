package com.bd.easytraxstandard.callbacks;

/**
 * Passes a vehicle's name, position, imei, speed and angle to a fragment.
 */
public interface SendDataBetweenFragments {
    void sendData(String name, String lat, String lng, String imei, String speed, String angle);
}

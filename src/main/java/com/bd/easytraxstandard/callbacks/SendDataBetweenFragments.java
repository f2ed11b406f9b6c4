package com.bd.easytraxstandard.callbacks;

/**
 * Passes the fields of an event from one fragment to another.
 */
public interface SendDataBetweenFragments {
    void sendData(String type, String entity, String expr, String on, String zones, String name);
}

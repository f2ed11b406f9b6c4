/*
 * Delivers one fetched event's name, description, position, altitude, angle, time and speed.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnEventFetchedListener {
    void onEventFetched(String name, String eventDesc, String lat, String lng,
                        String altitude, String angle, String time, String speed);
}

package com.bd.easytraxstandard.callbacks;

/**
 * Receives the fields of a fetched event as separate strings.
 */
public interface OnEventFetchedListener {
    void onEventFetched(String type, String entity, String expr1, String on,
                        String zones, String email, String mobile_number, String tel_message);
}

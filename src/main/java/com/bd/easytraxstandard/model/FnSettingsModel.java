package com.bd.easytraxstandard.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the settings array that FetchFnSettings stores per imei:
 * [0] name, [1] object expire date (yyyy-MM-dd), [2] SIM number, [3] device, [4] plate number,
 * [5] odometer, [6] model (carries the lock command), [7] vin (carries the unlock command),
 * [8] sensors object keyed by sensor id, [9] custom fields ("[]" or an object of {name, value}).
 * An empty, null or unparsable text gives "" from every getter and an empty sensor object.
 */
public class FnSettingsModel {
    private JSONArray settings;

    public FnSettingsModel(String settingsText) {
        try {
            settings = new JSONArray(settingsText);
        } catch (JSONException | NullPointerException e) {
            // An empty array makes every index miss, so each getter falls back with no further
            // checks.
            settings = new JSONArray();
        }
    }

    /**
     * The value at the index as text; missing and JSON null values give "".
     */
    private String get(int index) {
        Object value = settings.opt(index);
        // JSONObject.NULL stands for a JSON null, and its toString is "null"; this check keeps
        // that word out of the getters.
        if (value == null || value == JSONObject.NULL)
            return "";
        // Non-string values come back as their JSON text: 12345 gives "12345" and an empty array
        // gives "[]", which getCustomFields relies on.
        return value.toString();
    }

    public String getName() {
        return get(0);
    }

    public String getObjectExpireDate() {
        return get(1);
    }

    public String getSimNumber() {
        return get(2);
    }

    public String getDevice() {
        return get(3);
    }

    public String getPlateNumber() {
        return get(4);
    }

    public String getOdometer() {
        return get(5);
    }

    /**
     * The lock command text.
     */
    public String getModel() {
        return get(6);
    }

    /**
     * The unlock command text.
     */
    public String getVin() {
        return get(7);
    }

    /**
     * Sensors keyed by sensor id. The server sends "[]" for no sensors, which gives an empty
     * object here, as does anything else that is not an object.
     */
    public JSONObject getSensorJsonObject() {
        Object value = settings.opt(8);
        if (value instanceof JSONObject)
            return (JSONObject) value;
        // Sensors can also arrive as the JSON text of an object; text that does not parse falls
        // through to the empty object.
        if (value instanceof String) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /**
     * The custom fields as JSON text: "[]" when the device has none, otherwise an object keyed by
     * id of {name, value}.
     */
    public String getCustomFields() {
        return get(9);
    }
}

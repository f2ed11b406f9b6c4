/*
 * Stores one signed-in user's login state in a private SharedPreferences file: the session cookie
 * string, email, password and the date and image index of a popup. Every setter writes with
 * apply(), so the value is visible to getters at once while the disk write finishes in the
 * background. The stored cookie is a single string of "key=value" pairs joined by ", ".
 * getCookie_var turns it back into a map. clearAll wipes every key in this file and no other.
 */
package com.bd.easytraxstandard.sharedPrefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class LoginSettings {
    private final String LOGIN_COOKIE = "login_cookie";
    private final String EMAIL = "email";
    private final String PSWD = "pswd";
    private final String POPUP_DATE = "popup_date";
    private final String POPUP_IMAGE = "popup_image";
    private final String SHARED_PREF_FILE_NAME = "easytrax_login_pref";
    private final SharedPreferences sharedPreferences;

    public LoginSettings(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putCookie_var(String cookie_var) {
        sharedPreferences.edit().putString(LOGIN_COOKIE, cookie_var).apply();
    }

    /**
     * Returns the raw stored cookie string, or the literal ", not_set=not_set" when none was
     * saved, so callers can compare against that marker.
     */
    public String isSetCookie() {
        return sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");
    }

    /**
     * Splits the stored string on ", " and then each part on "=", keeping only the text between
     * the first and second "=" as the value. Example: "a=1, b=2" gives {a=1, b=2}. The unset
     * default ", not_set=not_set" splits into "" and "not_set=not_set". The empty part has no
     * index 1, is caught and skipped, and the result is {not_set=not_set}. A repeated key keeps
     * its last value.
     */
    public Map<String, String> getCookie_var() {
        String cookie_var = sharedPreferences.getString(LOGIN_COOKIE, ", not_set=not_set");

        Map<String, String> map = new HashMap<>();
        String[] cookies = cookie_var.split(", ");

        for (String cookie : cookies) {
            try {
                String key = cookie.split("=")[0];
                String value = cookie.split("=")[1];
                map.put(key, value);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    public String getEMAIL() {
        return sharedPreferences.getString(EMAIL, "not_set");
    }

    public void setEMAIL(String email) {
        sharedPreferences.edit().putString(EMAIL, email).apply();
    }

    public String getEmailForNotification() {
        return sharedPreferences.getString(EMAIL, "not_set").replace("@", "_at_");
    }

    public String getPSWD() {
        return sharedPreferences.getString(PSWD, "not_set");
    }

    public void setPSWD(String password) {
        sharedPreferences.edit().putString(PSWD, password).apply();
    }

    public String getPOPUP_DATE() {
        return sharedPreferences.getString(POPUP_DATE, "not_set");
    }

    public void setPOPUP_DATE(String popup_date) {
        sharedPreferences.edit().putString(POPUP_DATE, popup_date).apply();
    }

    public int getPOPUP_IMAGE() {
        // Defaults to 1 when no popup image has been stored yet.
        return sharedPreferences.getInt(POPUP_IMAGE, 1);
    }

    public void setPOPUP_IMAGE(int popup_image) {
        sharedPreferences.edit().putInt(POPUP_IMAGE, popup_image).apply();
    }

    public void clearAll() {
        sharedPreferences.edit().clear().apply();
    }
}

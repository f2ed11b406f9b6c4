/*
 * Reports a settings change as succeeded or failed, each with a reason.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnSettingsChanged {
    void settingsChangedSuccessfully(String reason);
    void settingsChangedFailed(String reason);
}

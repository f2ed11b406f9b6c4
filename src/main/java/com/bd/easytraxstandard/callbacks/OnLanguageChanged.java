/*
 * Reports a successful language change, or a failure with its reason.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnLanguageChanged {
    void languageChangedSUccessfully();
    void settingsChangedFailed(String reason);
}

/*
 * Reports a recovery outcome: no document, unregistered email, or success.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnPasswordRecovered {
    void onDocumentNull();
    void onEmailNotRegistered();
    void onRecoverySuccessful();
}

/*
 * Signals whether sending an email succeeded or hit an error.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnEmailSent {
    void emailSentSuccessfully();
    void error();
}

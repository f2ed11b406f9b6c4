/*
 * Tells the caller whether sending a command succeeded or failed.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnCommandSentListener {
    void onCommandSent();
    void onCommandFailed();
}

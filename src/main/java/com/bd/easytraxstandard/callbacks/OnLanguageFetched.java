/*
 * Receives the fetched language response string, or signals a failure.
 */
package com.bd.easytraxstandard.callbacks;

public interface OnLanguageFetched {
    void languageFetched(String response);
    void failed();
}

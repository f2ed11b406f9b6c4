/*
 * Callback signalling a completed message send, with no result data.
 */
package com.bd.easytraxstandard.mvp.chat_view;

public interface OnMessageSent {
    void sent();
}

/*
 * Contract for fetching a device's messages and sending it a text, both reported through
 * callbacks.
 */
package com.bd.easytraxstandard.mvp.chat_view;

interface ChatViewMvpInteractor {
    void loadMessages(String imei, OnMessageLoaded onMessageLoaded);

    void sendMessage(CharSequence input, String imei, OnMessageSent onMessageSent);
}

/*
 * Contract the conversation screen calls to load or send messages.
 */
package com.bd.easytraxstandard.mvp.chat_view;

interface ChatViewMvpPresenter {
    void loadMessages(String imei);

    void sendMessage(CharSequence input, String imei);
}

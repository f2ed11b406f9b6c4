/*
 * Contract the presenter uses to show messages and ask for a reload.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import org.json.JSONObject;

interface ChatViewMvpView {
    void showMessages(JSONObject jsonObject);
    void reloadMessages();
}

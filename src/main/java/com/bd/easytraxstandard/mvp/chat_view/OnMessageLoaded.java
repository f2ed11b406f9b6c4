/*
 * Callback carrying a conversation's messages as one JSON object keyed per message.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import org.json.JSONObject;

public interface OnMessageLoaded {
    void data(JSONObject jsonObject);
}

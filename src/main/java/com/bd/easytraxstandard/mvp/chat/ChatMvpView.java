/*
 * Contract the presenter uses to hand loaded users to the screen.
 */
package com.bd.easytraxstandard.mvp.chat;

import org.json.JSONArray;

interface ChatMvpView {
    void showUserList(JSONArray jsonArray);
}

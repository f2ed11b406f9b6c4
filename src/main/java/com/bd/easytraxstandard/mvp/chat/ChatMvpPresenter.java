/*
 * Contract the chat screen calls to start loading its user list.
 */
package com.bd.easytraxstandard.mvp.chat;

interface ChatMvpPresenter {
    void loadUsers();
}

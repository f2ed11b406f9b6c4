/*
 * Contract for loading chat users, with the result reported through an OnUserLoaded callback.
 */
package com.bd.easytraxstandard.mvp.chat;

interface ChatMvpInteractor {
    void loadUsers(OnUserLoaded onUserLoaded);
}

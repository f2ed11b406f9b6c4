/*
 * Connects the chat view and interactor: loadUsers asks the interactor for users and forwards the
 * resulting JSONArray straight to the view's showUserList. It does no filtering, transformation or
 * error handling, and keeps no state beyond the two collaborators passed to its constructor.
 */
package com.bd.easytraxstandard.mvp.chat;

import org.json.JSONArray;

class ChatPresenter implements ChatMvpPresenter {

    private final ChatMvpView chatMvpView;
    private final ChatMvpInteractor chatMvpInteractor;

    public ChatPresenter(ChatMvpView chatMvpView, ChatMvpInteractor chatMvpInteractor) {
        this.chatMvpView = chatMvpView;
        this.chatMvpInteractor = chatMvpInteractor;
    }

    @Override
    public void loadUsers() {
        chatMvpInteractor.loadUsers(new OnUserLoaded() {
            @Override
            public void success(JSONArray jsonArray) {
                chatMvpView.showUserList(jsonArray);
            }
        });
    }
}

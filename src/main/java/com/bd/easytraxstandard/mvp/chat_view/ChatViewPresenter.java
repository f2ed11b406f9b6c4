/*
 * Relays between the conversation view and the interactor. Loaded JSON goes unchanged to
 * showMessages. A completed send only triggers the view's reloadMessages, which comes back through
 * loadMessages. The presenter keeps no message state, so the view always redraws from the latest
 * full response.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import org.json.JSONObject;

class ChatViewPresenter implements ChatViewMvpPresenter {
    private final ChatViewMvpView chatViewMvpView;
    private final ChatViewMvpInteractor chatViewMvpInteractor;

    public ChatViewPresenter(ChatViewMvpView chatViewMvpView, ChatViewMvpInteractor chatViewMvpInteractor) {
        this.chatViewMvpView = chatViewMvpView;
        this.chatViewMvpInteractor = chatViewMvpInteractor;
    }

    @Override
    public void loadMessages(String imei) {
        chatViewMvpInteractor.loadMessages(imei, new OnMessageLoaded() {
            @Override
            public void data(JSONObject jsonObject) {
                chatViewMvpView.showMessages(jsonObject);
            }
        });

    }

    @Override
    public void sendMessage(CharSequence input, String imei) {
        chatViewMvpInteractor.sendMessage(input, imei, new OnMessageSent() {
            @Override
            public void sent() {
                chatViewMvpView.reloadMessages();
            }
        });
    }
}

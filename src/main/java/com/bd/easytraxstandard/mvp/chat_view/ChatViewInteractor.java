package com.bd.easytraxstandard.mvp.chat_view;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.FetchChatMessages;
import com.bd.easytraxstandard.asyncktask.SendMessageAsyncTask;

/**
 * Both load and send run on the shared thread pool, so a poll may overlap a send.
 */
class ChatViewInteractor implements ChatViewMvpInteractor {
    @Override
    public void loadMessages(String imei, OnMessageLoaded onMessageLoaded) {
        FetchChatMessages asyncTask = new FetchChatMessages(imei, onMessageLoaded);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sendMessage(CharSequence input, String imei, OnMessageSent onMessageSent) {
        SendMessageAsyncTask asyncTask = new SendMessageAsyncTask(input, imei, onMessageSent);
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

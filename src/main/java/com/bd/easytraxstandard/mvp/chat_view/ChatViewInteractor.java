/*
 * Runs message fetching and message sending as AsyncTasks on the shared thread pool, so a poll and
 * a send can run at the same time. FetchChatMessages reports to the OnMessageLoaded callback and
 * SendMessageAsyncTask to the OnMessageSent callback, both passed straight through.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.FetchChatMessages;
import com.bd.easytraxstandard.asyncktask.SendMessageAsyncTask;

class ChatViewInteractor implements ChatViewMvpInteractor {
    @Override
    public void loadMessages(String imei, OnMessageLoaded onMessageLoaded) {
        new FetchChatMessages(imei, onMessageLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sendMessage(CharSequence input, String imei, OnMessageSent onMessageSent) {
        new SendMessageAsyncTask(input, imei, onMessageSent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

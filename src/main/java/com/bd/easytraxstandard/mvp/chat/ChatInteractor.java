/*
 * Fetches chat users off the main thread with FetchChatUsers on the shared AsyncTask thread pool.
 * It passes each array that task delivers unchanged to the OnUserLoaded callback.
 */
package com.bd.easytraxstandard.mvp.chat;

import android.os.AsyncTask;

import com.bd.easytraxstandard.asyncktask.FetchChatUsers;
import com.bd.easytraxstandard.callbacks.OnFetch;

import org.json.JSONArray;

class ChatInteractor implements ChatMvpInteractor {
    @Override
    public void loadUsers(OnUserLoaded onUserLoaded) {
        new FetchChatUsers(new OnFetch() {
            @Override
            public void data(JSONArray jsonArray) {
                onUserLoaded.success(jsonArray);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

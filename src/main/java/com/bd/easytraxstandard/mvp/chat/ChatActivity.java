/*
 * Shows the list of chat users. onCreate wires a ChatPresenter to a ChatInteractor and sets up a
 * vertical RecyclerView. Each onResume asks the presenter to load users, and the presenter calls
 * back into showUserList with the fetched JSONArray.
 */
package com.bd.easytraxstandard.mvp.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

import org.json.JSONArray;

public class ChatActivity extends AppCompatActivity implements ChatMvpView {
    RecyclerView usersRecyclerView;
    private ChatActivity activity;
    ChatMvpPresenter chatMvpPresenter;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        chatMvpPresenter = new ChatPresenter(this, new ChatInteractor());
        setContentView(R.layout.activity_chat);
        setTitle("Chat");
        usersRecyclerView = findViewById(R.id.userListRecyclerView);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from a conversation refreshes the list.
        chatMvpPresenter.loadUsers();
    }

    @Override
    public void showUserList(JSONArray jsonArray) {
        // An empty array only shows the placeholder text and leaves any earlier adapter in place.
        // A non-empty array replaces the adapter and hides the placeholder.
        if (jsonArray.length() == 0) {
            findViewById(R.id.textView).setVisibility(View.VISIBLE);
        } else {
            usersRecyclerView.setAdapter(new UserRecyclerViewAdapter(activity, jsonArray));
            findViewById(R.id.textView).setVisibility(View.GONE);
        }
    }
}

/*
 * Shows one device's conversation and lets the user send it messages. The imei and device name
 * come from the launching intent, and onCreate wires a ChatViewPresenter to a ChatViewInteractor.
 * While the activity is resumed, a Handler reloads messages every 2000 ms. Each load ends in
 * showMessages, which rebuilds the whole list from the returned JSON object. A submitted message
 * shows the progress bar until the sent callback triggers reloadMessages and the next showMessages
 * hides it.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bd.easytraxstandard.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatViewActivity extends AppCompatActivity implements ChatViewMvpView {

    /**
     * Used as both id and name for messages whose "s" field is "S". Because it matches the
     * adapter's sender id, those messages get the outgoing layout, while all others use the device
     * name.
     */
    private static final String SENDER = "SENDER";
    private MessagesList messagesList;
    private MessageInput messageInput;
    private ProgressBar progressBar;
    private ChatViewMvpPresenter chatViewMvpPresenter;
    private String imei;
    private String device_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatViewMvpPresenter = new ChatViewPresenter(this, new ChatViewInteractor());
        setContentView(R.layout.activity_chat_view);
        messagesList = findViewById(R.id.messagesList);
        messageInput = findViewById(R.id.input);
        progressBar = findViewById(R.id.progress_bar);
        imei = getIntent().getStringExtra("IMEI");
        device_name = getIntent().getStringExtra("DEVICE_NAME");
        setTitle(device_name);
        // Loads once right away, and onResume then posts the refresh runnable at once, so opening
        // the screen starts two loads.
        chatViewMvpPresenter.loadMessages(imei);

        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {
                progressBar.setVisibility(View.VISIBLE);
                chatViewMvpPresenter.sendMessage(input, imei);
                // Returning true lets the input clear its text after submission.
                return true;
            }
        });

        handler = new Handler();

        // Each run loads messages and posts itself again after 2000 ms. This gives a polling loop
        // on the Handler created here, which lasts until onPause removes it.
        messageRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                chatViewMvpPresenter.loadMessages(imei);
                handler.postDelayed(messageRefreshRunnable, 2000);
            }
        };
    }

    /**
     * Both are assigned in onCreate, which runs before onResume and onPause use them.
     */
    private Handler handler;
    private Runnable messageRefreshRunnable;

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(messageRefreshRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(messageRefreshRunnable);    //Stop the repeatable task
    }


    private static final String TAG = "ChatViewActivity";

    @Override
    public void showMessages(JSONObject jsonObject) {

        Log.d(TAG, "showMessages() called with: jsonObject = [" + jsonObject.names().length() + "]");
        // Maps both incoming and outgoing text messages to CustomMessageHolder, each with its own
        // layout.
        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.setIncomingTextConfig(CustomMessageHolder.class, R.layout.custom_income_msg_layout);
        holdersConfig.setOutcomingTextConfig(CustomMessageHolder.class, R.layout.custom_out_msg_layout);


        // A fresh adapter with no image loader is built on each call, so every refresh replaces
        // the whole list instead of appending to it.
        MessagesListAdapter adapter = new MessagesListAdapter<Message>(SENDER, holdersConfig, null);
        List<Message> messageArrayList = new ArrayList<>();
        // Each key of the response names one message object with "dt" date-time, "m" text and "s"
        // sender fields. Messages are added in the order names() returns.
        JSONArray names = jsonObject.names();
        for (int i = 0; i < names.length(); i++) {
            Message message = new Message();
            User user = new User();
            JSONObject childJSONObject = jsonObject.optJSONObject(names.optString(i));

            String dateTime = childJSONObject.optString("dt");
            String msg_m = childJSONObject.optString("m");
            String sender = childJSONObject.optString("s");

            // Any "s" value other than "S" is treated as coming from the device, including a
            // missing field, for which optString gives an empty string.
            if (sender.equals("S")) {
                message.setSenderId(SENDER);
                user.setId(SENDER);
                user.setName(SENDER);
            } else {
                message.setSenderId(device_name);
                user.setId(device_name);
                user.setName(device_name);
            }

            message.setText(msg_m);
            // Parses "dt" as year-month-day hour:minute:second in the English locale. On a parse
            // failure the stack trace is printed and the message keeps no creation date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                message.setCreatedAt(simpleDateFormat.parse(dateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            message.setUser(user);
            messageArrayList.add(message);
        }

        // Passing false adds the messages in list order without reversing them.
        adapter.addToEnd(messageArrayList, false);
        messagesList.setAdapter(adapter);
        // Hides the progress bar shown by onSubmit; it is hidden after every load, not only after
        // sends.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reloadMessages() {
        chatViewMvpPresenter.loadMessages(imei);
    }

}

/*
 * Binds one chat bubble for both the incoming and outgoing layouts, setting the message text and
 * formatting its creation date.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import android.view.View;
import android.widget.TextView;

import com.bd.easytraxstandard.R;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;

class CustomMessageHolder extends MessageHolders.BaseMessageViewHolder<Message> {
    TextView messageTextView;
    TextView timeTextView;

    public CustomMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
        messageTextView = itemView.findViewById(R.id.messageText);
        timeTextView = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        messageTextView.setText(message.getText());
        // The no-argument SimpleDateFormat uses the default pattern for the device locale, so the
        // shown time need not match the stored "dt" format.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        timeTextView.setText(simpleDateFormat.format(message.getCreatedAt()));
    }
}

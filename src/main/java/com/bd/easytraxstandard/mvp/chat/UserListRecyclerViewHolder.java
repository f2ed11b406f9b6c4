/*
 * Holds one row of the chat user list. The constructor looks up the clickable container, the
 * device name label and the last-message time label once, so onBindViewHolder can reuse them each
 * time the row is recycled.
 */
package com.bd.easytraxstandard.mvp.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bd.easytraxstandard.R;

class UserListRecyclerViewHolder extends RecyclerView.ViewHolder {

    TextView deviceNameTextView;
    TextView lastMsgTimeTextView;
    LinearLayout linearLayout;

    public UserListRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
        linearLayout = itemView.findViewById(R.id.linearLayout);
        deviceNameTextView = itemView.findViewById(R.id.deviceNameTextView);
        lastMsgTimeTextView = itemView.findViewById(R.id.lastMsgTimeTextView);
    }
}

// Stand-in for ChatKit's MessagesList (small local replacement): a RecyclerView with a bottom-up
// vertical LinearLayoutManager, so a MessagesListAdapter's first (newest) message sits at the
// bottom.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MessagesList extends RecyclerView {
    public MessagesList(Context context) { this(context, null); }

    public MessagesList(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }
}

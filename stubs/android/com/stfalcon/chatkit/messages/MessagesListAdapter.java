// Stand-in for ChatKit's MessagesListAdapter (small local replacement): holds the messages, newest
// first as in ChatKit (MessagesList lays them out bottom-up), and shows each with the
// MessageHolders' outgoing holder and layout when message.getUser().getId() equals the sender id
// given here, otherwise the incoming one.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder> {
    private static final int INCOMING = 1, OUTCOMING = 2;
    private final String senderId;
    private final MessageHolders holders;
    private final List<MESSAGE> items = new ArrayList<>();

    /** The image loader is accepted but not needed: only text messages are shown. */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders != null ? holders : new MessageHolders();
    }

    /** Adds older messages after the ones already held, reversing the given list first if asked. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> added = new ArrayList<>(messages);
        if (reverse) Collections.reverse(added);
        int start = items.size();
        // No date header rows are added here, while ChatKit inserts one for each day of messages.
        items.addAll(added);
        notifyItemRangeInserted(start, added.size());
    }

    @Override
    public int getItemViewType(int position) {
        IMessage m = items.get(position);
        return m.getUser() != null && senderId != null && senderId.equals(m.getUser().getId()) ? OUTCOMING : INCOMING;
    }

    @Override
    public MessageHolders.BaseMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.create(parent, viewType == OUTCOMING);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(MessageHolders.BaseMessageViewHolder holder, int position) {
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() { return items.size(); }
}

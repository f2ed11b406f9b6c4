// Stand-in for ChatKit's MessageHolders (small local replacement): the view holder class and layout
// for incoming and outgoing text messages. Holders are made through their (View itemView, Object
// payload) constructor (payload null). Unconfigured, a default holder in android's
// simple_list_item_1 is used; it fills the TextViews with ids messageText (else text1) and
// messageTime when the layout has them.
package com.stfalcon.chatkit.messages;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

public class MessageHolders {
    /**
     * ChatKit's defaults are its own incoming and outgoing text holders with their bubble layouts;
     * this stub uses one generic holder and simple_list_item_1 for both sides.
     */
    private Class<? extends BaseMessageViewHolder<? extends IMessage>> incomingHolder = DefaultTextHolder.class;
    private Class<? extends BaseMessageViewHolder<? extends IMessage>> outcomingHolder = DefaultTextHolder.class;
    private int incomingLayout = android.R.layout.simple_list_item_1, outcomingLayout = android.R.layout.simple_list_item_1;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        outcomingHolder = holder;
        outcomingLayout = layout;
        return this;
    }

    BaseMessageViewHolder<?> create(ViewGroup parent, boolean outgoing) {
        View view = LayoutInflater.from(parent.getContext()).inflate(outgoing ? outcomingLayout : incomingLayout, parent, false);
        try {
            // Only the (View, Object) constructor is tried, whereas ChatKit falls back to a (View)
            // constructor; here a holder with only that constructor ends in the
            // IllegalStateException.
            java.lang.reflect.Constructor<? extends BaseMessageViewHolder<?>> c =
                    (outgoing ? outcomingHolder : incomingHolder).getDeclaredConstructor(View.class, Object.class);
            c.setAccessible(true);
            return c.newInstance(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create message holder", e);
        }
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        protected final Object payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }

    static final class DefaultTextHolder extends BaseMessageViewHolder<IMessage> {
        DefaultTextHolder(View itemView, Object payload) { super(itemView, payload); }

        private TextView find(String name) {
            View v = itemView.findViewById(itemView.getResources().getIdentifier(name, "id", itemView.getContext().getPackageName()));
            return v instanceof TextView ? (TextView) v : null;
        }

        @Override
        public void onBind(IMessage message) {
            TextView text = find("messageText"), time = find("messageTime");
            if (text == null) text = itemView.findViewById(android.R.id.text1);
            if (text != null) text.setText(message.getText());
            if (time != null && message.getCreatedAt() != null) time.setText(DateFormat.getTimeFormat(itemView.getContext()).format(message.getCreatedAt()));
        }
    }
}

/*
 * Adapts a parsed chat entry to the chat library's IMessage, holding the text, sender id, user and
 * creation date set by ChatViewActivity. getId returns the sender id, so all messages from the
 * same side share one id.
 */
package com.bd.easytraxstandard.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

class Message implements IMessage {
    private String msg_m;
    private String sender;
    private IUser user;
    private Date date;


    @Override
    public String getId() {
        return sender;
    }

    @Override
    public String getText() {
        return msg_m;
    }

    public void setText(String msg_m) {
        this.msg_m = msg_m;
    }

    @Override
    public IUser getUser() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    @Override
    public Date getCreatedAt() {
        return date;
    }

    void setCreatedAt(Date date) {
        this.date = date;
    }

    void setSenderId(String sender) {
        this.sender = sender;
    }
}

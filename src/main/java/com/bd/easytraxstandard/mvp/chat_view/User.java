package com.bd.easytraxstandard.mvp.chat_view;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * A chat participant: either the logged-in user or the device, named by its own id.
 */
class User implements IUser {
    /**
     * Both fields stay null until the setters run. ChatKit compares this id with the list's sender
     * id to show a message as outgoing.
     */
    private String id;
    private String name;

    @Override
    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * No avatars are shown, so there is no image URL.
     */
    @Override
    public String getAvatar() {
        return null;
    }
}

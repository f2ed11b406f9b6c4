// Stand-in for ChatKit's IUser (small local replacement): a message's author.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    /** Not shown by this stand-in (no avatars). */
    String getAvatar();
}

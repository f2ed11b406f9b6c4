// Stand-in for ChatKit's ImageLoader (small local replacement): accepted, never needed (no images).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}

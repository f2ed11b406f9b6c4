/*
 * Receives fetched weather as a temperature string and an icon bitmap.
 */
package com.bd.easytraxstandard.callbacks;

import android.graphics.Bitmap;

public interface OnWeatherFetched {
    void setTemp(String temp);
    void setIcon(Bitmap bitmap);
}

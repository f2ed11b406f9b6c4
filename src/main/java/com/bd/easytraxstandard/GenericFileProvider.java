/*
 * Registers the androidx FileProvider under this app's own class.
 */
package com.bd.easytraxstandard;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    @Override
    public boolean onCreate() {
        return super.onCreate();
    }
}

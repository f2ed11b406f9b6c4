/*
 * Receives the generated report file and its name, or an error.
 */
package com.bd.easytraxstandard.callbacks;

import java.io.File;

public interface OnReportGeneratedListener {
    void onSuccess(File file, String fileName);
    void onError();
}

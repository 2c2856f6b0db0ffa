/*
 * Callback pair for completion, which carries no path, and for errors.
 */
package com.framework.download.listener;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(com.framework.download.Error error);
}

/*
 * Callbacks for one download: pause, progress, cancel and start/resume are optional no-op hooks,
 * while completion with a file path and errors must be implemented.
 */
package com.framework.download.listener;

import com.framework.download.Progress;

public abstract class DownloadListener {

    public void onPause() {
    }

    public void onProgress(Progress progress) {
    }

    public void onCancel() {
    }

    public void onStartOrResume() {
    }

    public abstract void onDownloadComplete(String filePath);

    public abstract void onError(com.framework.download.Error error);

}

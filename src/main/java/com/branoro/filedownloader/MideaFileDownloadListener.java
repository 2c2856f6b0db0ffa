package com.branoro.filedownloader;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

import com.branoro.common.sdk.log.MLog;

/**
 * A FileDownloadListener whose callbacks all do nothing but log, so a caller overrides only the
 * ones it needs.
 */
public class MideaFileDownloadListener extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        MLog.d("download completed: " + task.getTargetFilePath());
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        MLog.e(e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }
}

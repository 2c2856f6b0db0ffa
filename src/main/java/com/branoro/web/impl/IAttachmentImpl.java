package com.branoro.web.impl;

import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.common.sdk.util.URL;
import com.branoro.events.AidlFileCallBackEvent;
import com.branoro.filedownloader.MideaFileDownloadListener;
import com.branoro.filedownloader.MideaFileDownloader;
import com.branoro.web.IAttachment;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads a file a page links to into the cache folder, then tells the pages where it is.
 */
public class IAttachmentImpl extends IAttachment.Stub {
    @Override
    public void downloadFile1(String url) throws RemoteException {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = String.valueOf(url.hashCode());
        }
        MideaFileDownloader.getInstance()
                .newTask(URL.getDownloadUrl(url), URL.CACHE_PATH + File.separator + name, new MideaFileDownloadListener() {
                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        EventBus.getDefault().post(new AidlFileCallBackEvent(task.getTargetFilePath()));
                    }
                })
                .start();
    }
}

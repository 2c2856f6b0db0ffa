/*
 * Entry point of the downloader. initialize hands the context and config to the component holder
 * and remembers the default save directory. The start overloads then build a DownloadRequest,
 * route each of its events to one DownloadListener, and return the id that request.start produces.
 * The static pause, resume, cancel and getStatus calls pass that id, or a tag, to the
 * DownloadRequestQueue singleton. initialize must run before the overloads that use the default
 * path, or they pass a null directory.
 */
package com.framework.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.framework.download.internal.ComponentHolder;
import com.framework.download.internal.DownloadRequestQueue;
import com.framework.download.listener.DownloadListener;
import com.framework.download.listener.OnCancelListener;
import com.framework.download.listener.OnDownloadListener;
import com.framework.download.listener.OnPauseListener;
import com.framework.download.listener.OnProgressListener;
import com.framework.download.listener.OnStartOrResumeListener;
import com.framework.download.request.DownloadRequest;
import com.framework.download.request.DownloadRequestBuilder;
import com.framework.download.utils.Utils;

import java.io.File;

public class DownloadManager {

    private static DownloadManager mDownloadManager = null;

    /**
     * Set only by initialize and read by the start overloads that take no directory.
     */
    private static String mDefaultSaveFilePath;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (mDownloadManager == null) {
            synchronized (DownloadManager.class) {
                if (mDownloadManager == null) {
                    mDownloadManager = new DownloadManager();
                }
            }
        }
        return mDownloadManager;
    }

    public static void initialize(Context context, DownloadConfig config) {
        ComponentHolder.getInstance().init(context,config);
        mDefaultSaveFilePath = config.getDefaultSavePath();
    }

    @SuppressLint("CheckResult")
    public int start(String tag,String fileName, String url, String dirPath, DownloadListener listener) {
        // Delegates with a null header key and value.
        return start(tag,fileName,url,dirPath,null,null, listener);
    }
    public int start(String tag,String fileName, String url, String dirPath, String headerKey, String headerValue,final DownloadListener listener) {
        String fileNameTemp;
        if (TextUtils.isEmpty(fileName)) {
            fileNameTemp = getFileName(url);
        } else {
            fileNameTemp = fileName;
        }
        final DownloadRequest request = new DownloadRequestBuilder(url, dirPath, fileNameTemp)
                .setTag(tag)
                .setHeader(headerKey, headerValue)
                .build();
        // Each request callback forwards directly to the single listener, so the caller gets every
        // event on one object. A null listener throws NullPointerException on the first event.
        request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
            @Override
            public void onStartOrResume() {
                listener.onStartOrResume();
            }
        }).setOnPauseListener(new OnPauseListener() {
            @Override
            public void onPause() {
                listener.onPause();
            }
        }).setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }
        }).setOnProgressListener(new OnProgressListener() {
            @Override
            public void onProgress(Progress progress) {
                listener.onProgress(progress);
            }
        });
        // Returns the id the request produces on start; use it with pause, resume, cancel or
        // getStatus.
        return request.start(new OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                // Completion reports the full path by joining the directory and file name with the
                // platform separator. For example, "/sdcard/dl" and "b.apk" give
                // "/sdcard/dl/b.apk".
                listener.onDownloadComplete(request.getDirPath()+ File.separator+request.getFileName());
            }

            @Override
            public void onError(Error error) {
                listener.onError(error);
            }
        });
    }


    public int start(String tag,String url, String dirPath, DownloadListener listener) {
        // A null file name makes the main overload derive the name from the URL.
        return start(tag,null, url, dirPath, listener);
    }

    public int start(String tag,String url, DownloadListener listener) {
        return start(tag,url, mDefaultSaveFilePath, listener);
    }

    public int start(String url, DownloadListener listener) {
        // The URL also serves as the tag, so the same URL string can be passed to cancel(Object).
        return start(url, url, mDefaultSaveFilePath, listener);
    }

    public static void pause(int downloadId) {
        DownloadRequestQueue.getInstance().pause(downloadId);
    }

    public static void resume(int downloadId) {
        DownloadRequestQueue.getInstance().resume(downloadId);
    }

    public static void cancel(int downloadId) {
        DownloadRequestQueue.getInstance().cancel(downloadId);
    }

    public static void cancel(Object tag) {
        DownloadRequestQueue.getInstance().cancel(tag);
    }

    public static void cancelAll() {
        DownloadRequestQueue.getInstance().cancelAll();
    }

    public static Status getStatus(int downloadId) {
        return DownloadRequestQueue.getInstance().getStatus(downloadId);
    }

    public static void cleanUp(int days) {
        // days is passed on to the utility that deletes old models and temp files; the age rule
        // lives there.
        Utils.deleteUnwantedModelsAndTempFiles(days);
    }

    public static String getFileName(String path) {
        if(TextUtils.isEmpty(path)) return "";
        // Only "/" is searched, so a path without one yields "" rather than the whole string. Any
        // query string after the last slash stays in the name.
        final int start = path.lastIndexOf("/");
        return start != -1 ? path.substring(start + 1) : "";
    }
}

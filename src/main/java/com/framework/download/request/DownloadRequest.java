package com.framework.download.request;

import com.framework.download.Error;
import com.framework.download.Priority;
import com.framework.download.Progress;
import com.framework.download.Status;
import com.framework.download.internal.ComponentHolder;
import com.framework.download.internal.DownloadRequestQueue;
import com.framework.download.listener.OnCancelListener;
import com.framework.download.listener.OnDownloadListener;
import com.framework.download.listener.OnPauseListener;
import com.framework.download.listener.OnProgressListener;
import com.framework.download.listener.OnStartOrResumeListener;
import com.framework.download.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * One download: what to fetch and where to, its state and its listeners, which are told on the
 * main thread.
 */
public class DownloadRequest {

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Priority priority;
    private final int readTimeout;
    private final int connectTimeout;
    private final String userAgent;
    private final HashMap<String, List<String>> headers;

    private int downloadId;
    private volatile Status status = Status.UNKNOWN;
    private long downloadedBytes;
    private long totalBytes;
    private Future<?> future;

    private OnDownloadListener onDownloadListener;
    private OnProgressListener onProgressListener;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
        priority = builder.priority;
        readTimeout = builder.readTimeout > 0 ? builder.readTimeout : ComponentHolder.getInstance().getReadTimeout();
        connectTimeout = builder.connectTimeout > 0 ? builder.connectTimeout : ComponentHolder.getInstance().getConnectTimeout();
        userAgent = builder.userAgent != null ? builder.userAgent : ComponentHolder.getInstance().getUserAgent();
        headers = builder.headers;
    }

    /**
     * Queues the download; returns its id.
     */
    public int start(OnDownloadListener listener) {
        onDownloadListener = listener;
        downloadId = Utils.getUniqueId(url, dirPath, fileName);
        DownloadRequestQueue.getInstance().addRequest(this);
        return downloadId;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getFileName() {
        return fileName;
    }

    public Object getTag() {
        return tag;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public Future<?> getFuture() {
        return future;
    }

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public OnProgressListener getOnProgressListener() {
        return onProgressListener;
    }

    private Executor main() {
        return ComponentHolder.getInstance().getExecutorSupplier().forMainThreadTasks();
    }

    public void deliverStartEvent() {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onStartOrResumeListener != null) {
                    onStartOrResumeListener.onStartOrResume();
                }
            }
        });
    }

    public void deliverProgress(final Progress progress) {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onProgressListener != null && status != Status.PAUSED && status != Status.CANCELLED) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    public void deliverSuccess() {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadComplete();
                }
                finish();
            }
        });
    }

    public void deliverError(final Error error) {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onDownloadListener != null) {
                    onDownloadListener.onError(error);
                }
                finish();
            }
        });
    }

    public void deliverPauseEvent() {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onPauseListener != null) {
                    onPauseListener.onPause();
                }
            }
        });
    }

    public void deliverCancelEvent() {
        main().execute(new Runnable() {
            @Override
            public void run() {
                if (onCancelListener != null) {
                    onCancelListener.onCancel();
                }
            }
        });
    }

    private void finish() {
        DownloadRequestQueue.getInstance().finish(this);
    }
}

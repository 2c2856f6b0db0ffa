package com.framework.download.internal;

import com.framework.download.Status;
import com.framework.download.database.DbHelper;
import com.framework.download.database.DownloadModel;
import com.framework.download.request.DownloadRequest;
import com.framework.download.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

/**
 * The downloads in progress, by id: queues them on the download threads and pauses, resumes and
 * cancels them.
 */
public final class DownloadRequestQueue {

    private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();
    private final Map<Integer, DownloadRequest> mRequests = new ConcurrentHashMap<>();

    private DownloadRequestQueue() {
    }

    public static DownloadRequestQueue getInstance() {
        return INSTANCE;
    }

    /**
     * A request whose id is already downloading is not started twice.
     */
    public void addRequest(DownloadRequest request) {
        DownloadRequest running = mRequests.get(request.getDownloadId());
        if (running != null && (running.getStatus() == Status.RUNNING || running.getStatus() == Status.QUEUED)) {
            return;
        }
        mRequests.put(request.getDownloadId(), request);
        submit(request);
    }

    private void submit(DownloadRequest request) {
        request.setStatus(Status.QUEUED);
        request.setFuture(ComponentHolder.getInstance().getExecutorSupplier().forDownloadTasks().submit(new DownloadTask(request)));
    }

    public void pause(int downloadId) {
        DownloadRequest request = mRequests.get(downloadId);
        if (request != null && (request.getStatus() == Status.RUNNING || request.getStatus() == Status.QUEUED)) {
            request.setStatus(Status.PAUSED);
            request.deliverPauseEvent();
        }
    }

    /**
     * Continues a paused download from where it stopped.
     */
    public void resume(int downloadId) {
        final DownloadRequest request = mRequests.get(downloadId);
        if (request != null && request.getStatus() == Status.PAUSED) {
            // the paused task stops at its next read; until then it may still write, and the new
            // task must find the file as it left it (and not see it running again)
            ComponentHolder.getInstance().getExecutorSupplier().forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    Future<?> future = request.getFuture();
                    if (request.getStatus() != Status.PAUSED) {
                        return;
                    }
                    if (future != null) {
                        try {
                            future.get();
                        } catch (Exception ignored) {
                        }
                    }
                    synchronized (request) {
                        if (request.getStatus() == Status.PAUSED && mRequests.get(request.getDownloadId()) == request) {
                            submit(request);
                        }
                    }
                }
            });
        }
    }

    public void cancel(int downloadId) {
        DownloadRequest request = mRequests.get(downloadId);
        if (request != null) {
            cancel(request);
        }
    }

    public void cancel(Object tag) {
        for (DownloadRequest request : new ArrayList<>(mRequests.values())) {
            if (tag != null && tag.equals(request.getTag())) {
                cancel(request);
            }
        }
    }

    public void cancelAll() {
        for (DownloadRequest request : new ArrayList<>(mRequests.values())) {
            cancel(request);
        }
    }

    /**
     * The partial file and the record go with a cancelled download.
     */
    private void cancel(final DownloadRequest request) {
        request.setStatus(Status.CANCELLED);
        if (request.getFuture() != null) {
            request.getFuture().cancel(true);
        }
        mRequests.remove(request.getDownloadId());
        request.deliverCancelEvent();
        ComponentHolder.getInstance().getExecutorSupplier().forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                new File(Utils.getTempPath(request.getDirPath(), request.getFileName())).delete();
                DbHelper db = ComponentHolder.getInstance().getDbHelper();
                if (db != null) {
                    db.remove(request.getDownloadId());
                }
            }
        });
    }

    public void finish(DownloadRequest request) {
        mRequests.remove(request.getDownloadId());
    }

    /**
     * A download not in progress is PAUSED when a partial one is recorded, else UNKNOWN.
     */
    public Status getStatus(int downloadId) {
        DownloadRequest request = mRequests.get(downloadId);
        if (request != null) {
            return request.getStatus();
        }
        DbHelper db = ComponentHolder.getInstance().getDbHelper();
        DownloadModel model = db == null ? null : db.find(downloadId);
        return model != null ? Status.PAUSED : Status.UNKNOWN;
    }

}

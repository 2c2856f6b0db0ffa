package com.framework.download.internal;

import com.framework.download.Error;
import com.framework.download.HttpClient;
import com.framework.download.Progress;
import com.framework.download.Status;
import com.framework.download.database.DbHelper;
import com.framework.download.database.DownloadModel;
import com.framework.download.request.DownloadRequest;
import com.framework.download.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Runs one download on a download thread: continues a partial file with a Range request when the
 * server allows it (same ETag), writes to the temporary file, reports progress about every 1%
 * (at most every 100 ms), and stops at once when paused or cancelled.
 */
class DownloadTask implements Runnable {

    private static final int BUFFER_SIZE = 8 * 1024;
    private static final long MIN_PROGRESS_INTERVAL = 100;
    private static final long MIN_SYNC_INTERVAL = 2000;

    private final DownloadRequest request;

    DownloadTask(DownloadRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.getStatus() != Status.QUEUED) {
            return;
        }
        request.setStatus(Status.RUNNING);
        request.deliverStartEvent();
        DbHelper db = ComponentHolder.getInstance().getDbHelper();
        String tempPath = Utils.getTempPath(request.getDirPath(), request.getFileName());
        File tempFile = new File(tempPath);
        DownloadModel model = db == null ? null : db.find(request.getDownloadId());
        request.setDownloadedBytes(tempFile.exists() ? tempFile.length() : 0);
        if (model == null && db != null && request.getDownloadedBytes() > 0) {
            // a partial file nobody recorded cannot be trusted
            tempFile.delete();
            request.setDownloadedBytes(0);
        }
        HttpClient client = ComponentHolder.getInstance().getHttpClient();
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            client.connect(request);
            if (stopped()) {
                return;
            }
            int code = client.getResponseCode();
            if (code >= 400) {
                Error error = new Error();
                error.setServerError(true);
                error.setMessage("HTTP " + code);
                request.deliverError(error);
                return;
            }
            String eTag = client.getResponseHeader("ETag");
            boolean resumed = code == HttpURLConnection.HTTP_PARTIAL
                    && (model == null || eTag == null || eTag.equals(model.getETag()));
            if (!resumed && request.getDownloadedBytes() > 0) {
                // the server sends the whole file again (or it changed): start over
                client.close();
                tempFile.delete();
                request.setDownloadedBytes(0);
                client = ComponentHolder.getInstance().getHttpClient();
                client.connect(request);
                code = client.getResponseCode();
                if (code >= 400) {
                    Error error = new Error();
                    error.setServerError(true);
                    error.setMessage("HTTP " + code);
                    request.deliverError(error);
                    return;
                }
            }
            long length = client.getContentLength();
            request.setTotalBytes(length < 0 ? -1 : request.getDownloadedBytes() + length);
            if (db != null) {
                DownloadModel record = new DownloadModel();
                record.setId(request.getDownloadId());
                record.setUrl(request.getUrl());
                record.setETag(eTag);
                record.setDirPath(request.getDirPath());
                record.setFileName(request.getFileName());
                record.setTotalBytes(request.getTotalBytes());
                record.setDownloadedBytes(request.getDownloadedBytes());
                record.setLastModifiedAt(System.currentTimeMillis());
                db.insert(record);
            }
            File dir = new File(request.getDirPath());
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            in = client.getInputStream();
            out = new RandomAccessFile(tempFile, "rw");
            out.seek(request.getDownloadedBytes());
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastProgressAt = 0;
            long lastSyncAt = System.currentTimeMillis();
            long step = Math.max(1, request.getTotalBytes() / 100);
            long lastReported = request.getDownloadedBytes();
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (stopped()) {
                    sync(db, out);
                    return;
                }
                out.write(buffer, 0, read);
                request.setDownloadedBytes(request.getDownloadedBytes() + read);
                long now = System.currentTimeMillis();
                if (request.getDownloadedBytes() - lastReported >= step && now - lastProgressAt >= MIN_PROGRESS_INTERVAL) {
                    lastReported = request.getDownloadedBytes();
                    lastProgressAt = now;
                    request.deliverProgress(new Progress(request.getDownloadedBytes(), request.getTotalBytes()));
                }
                if (now - lastSyncAt >= MIN_SYNC_INTERVAL) {
                    sync(db, out);
                    lastSyncAt = now;
                }
            }
            out.close();
            out = null;
            if (stopped()) {
                return;
            }
            request.deliverProgress(new Progress(request.getDownloadedBytes(),
                    request.getTotalBytes() > 0 ? request.getTotalBytes() : request.getDownloadedBytes()));
            Utils.renameFileName(tempPath, Utils.getPath(request.getDirPath(), request.getFileName()));
            if (db != null) {
                db.remove(request.getDownloadId());
            }
            request.setStatus(Status.COMPLETED);
            request.deliverSuccess();
        } catch (IOException | IllegalStateException e) {
            if (stopped()) {
                return;
            }
            Error error = new Error();
            error.setConnectionError(true);
            error.setMessage(String.valueOf(e.getMessage()));
            request.deliverError(error);
        } finally {
            closeQuietly(in);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            client.close();
        }
    }

    /** Paused or cancelled meanwhile. */
    private boolean stopped() {
        Status status = request.getStatus();
        return status == Status.PAUSED || status == Status.CANCELLED;
    }

    private void sync(DbHelper db, RandomAccessFile out) {
        try {
            out.getFD().sync();
        } catch (IOException ignored) {
        }
        if (db != null) {
            db.updateProgress(request.getDownloadId(), request.getDownloadedBytes(), System.currentTimeMillis());
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}

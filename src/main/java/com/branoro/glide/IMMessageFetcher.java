package com.branoro.glide;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.network.file.FileBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Glide's data for an image, video or file message: the file of its task (the thumbnail when the
 * message asks for one), taken from the IM file store, or downloaded from the IM file server first.
 * A task the file server no longer has fails with FileExpireException.
 */
public class IMMessageFetcher implements DataFetcher<InputStream> {

    /** The file server's code for a task it no longer keeps. */
    private static final int CODE_NO_TASK = 8;
    private static final long TIMEOUT_SECONDS = 60;

    /** The file of the message is gone from the file server. */
    public static class FileExpireException extends IOException {
        public FileExpireException(String taskId) {
            super("file expired: " + taskId);
        }
    }

    private final IMMessage message;
    private InputStream stream;
    private volatile boolean cancelled;

    public IMMessageFetcher(IMMessage message) {
        this.message = message;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        try {
            stream = new FileInputStream(file());
            callback.onDataReady(stream);
        } catch (Exception e) {
            callback.onLoadFailed(e);
        }
    }

    private File file() throws Exception {
        String taskId = message.serialTaskId();
        if (TextUtils.isEmpty(taskId)) {
            throw new FileNotFoundException("message without a file");
        }
        String path = localPath(taskId);
        if (path != null) {
            return new File(path);
        }
        Waiter waiter = new Waiter(taskId);
        EventBus.getDefault().register(waiter);
        try {
            FileManager fileManager = MIMClient.getManager(FileManager.class);
            if (message.isThum()) {
                fileManager.downloadThum(message, taskId);
            } else {
                fileManager.downloadFile(message, taskId);
            }
            while (!waiter.done.await(1, TimeUnit.SECONDS)) {
                if (cancelled || ++waiter.seconds > TIMEOUT_SECONDS) {
                    throw new IOException("download of " + taskId + " stopped");
                }
            }
        } finally {
            EventBus.getDefault().unregister(waiter);
        }
        if (waiter.errorCode == CODE_NO_TASK) {
            throw new FileExpireException(taskId);
        }
        if (waiter.path == null || !new File(waiter.path).exists()) {
            throw new IOException("download of " + taskId + " failed: " + waiter.error);
        }
        return new File(waiter.path);
    }

    /** The downloaded file of the task or of its related task, or null. */
    @Nullable
    private static String localPath(String taskId) throws Exception {
        FileStateInfo info = FileDAO.getFileStateByTaskId(taskId);
        if (info == null) {
            return null;
        }
        if (FileBean.downloadCheck(taskId) && new File(info.getFilePath()).exists()) {
            return info.getFilePath();
        }
        String related = info.getRelate_task_id();
        if (!TextUtils.isEmpty(related) && FileBean.downloadCheck(related)) {
            FileStateInfo other = FileDAO.getFileStateByTaskId(related);
            if (other != null && new File(other.getFilePath()).exists()) {
                return other.getFilePath();
            }
        }
        return null;
    }

    /** Hears the end of one task's download. */
    public static class Waiter {
        final String taskId;
        final CountDownLatch done = new CountDownLatch(1);
        volatile String path;
        volatile int errorCode;
        volatile String error;
        int seconds;

        Waiter(String taskId) {
            this.taskId = taskId;
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(FileTransDoneEvent event) {
            if (TextUtils.equals(taskId, event.getTaskId())) {
                FileStateInfo info = event.getFileStateInfo();
                path = info != null ? info.getFilePath() : null;
                done.countDown();
            }
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(FileErrorEvent event) {
            if (TextUtils.equals(taskId, event.getTaskId())) {
                errorCode = event.getCode();
                error = event.getDes();
                done.countDown();
            }
        }
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    /** Loads IMMessages (OrgGlideLoaders.register). */
    public static class Loader implements ModelLoader<IMMessage, InputStream> {

        @Override
        public LoadData<InputStream> buildLoadData(@NonNull IMMessage message, int width, int height, @NonNull Options options) {
            return new LoadData<>(new ObjectKey(message.serialTaskId() + (message.isThum() ? "_thum" : "")), new IMMessageFetcher(message));
        }

        @Override
        public boolean handles(@NonNull IMMessage message) {
            return true;
        }
    }

    public static class Factory implements ModelLoaderFactory<IMMessage, InputStream> {
        @NonNull
        @Override
        public ModelLoader<IMMessage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }
}

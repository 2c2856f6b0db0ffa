package com.framework.download.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Three download threads, one background thread, and the main thread for the callbacks.
 */
public class DefaultExecutorSupplier implements ExecutorSupplier {

    private static final int DOWNLOAD_THREADS = 3;
    private final DownloadExecutor mDownloadExecutor = new DownloadExecutor(DOWNLOAD_THREADS);
    private final Executor mBackground = Executors.newSingleThreadExecutor();
    private final Executor mMain = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    @Override
    public DownloadExecutor forDownloadTasks() {
        return mDownloadExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return mBackground;
    }

    @Override
    public Executor forMainThreadTasks() {
        return mMain;
    }
}

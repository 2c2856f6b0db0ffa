/*
 * Supplies executors for download work, background jobs and main-thread callbacks.
 */
package com.framework.download.core;

import java.util.concurrent.Executor;

public interface ExecutorSupplier {
    DownloadExecutor forDownloadTasks();
    Executor forBackgroundTasks();
    Executor forMainThreadTasks();
}

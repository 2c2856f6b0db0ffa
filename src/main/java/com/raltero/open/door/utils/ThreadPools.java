package com.raltero.open.door.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The worker threads of the door SDK: requests and door sockets.
 */
public final class ThreadPools {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "segi-door-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadPools() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}

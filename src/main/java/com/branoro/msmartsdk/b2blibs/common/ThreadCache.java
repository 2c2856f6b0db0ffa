/*
 * Hands out three lazily created, process-wide executors: a single daemon worker, a fixed daemon
 * pool and an unbounded cached pool. Each getter builds its executor on first call under the
 * ThreadCache class lock, re-checking null inside the lock, and later calls return that same
 * instance.
 */
package com.branoro.msmartsdk.b2blibs.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadCache {
    //CPU 核数
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static volatile ExecutorService sCacheThreadPool;
    private static ExecutorService sWorkThread;
    private static ExecutorService sTaskThreadPool;


    /**
     * Its one thread runs submitted tasks one at a time in submission order.
     */
    public static ExecutorService getWorkerThread() {
        if (sWorkThread == null) {
            synchronized (ThreadCache.class) {
                if (sWorkThread == null) {
                    sWorkThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            final Thread thread = new Thread(r, "SLK_ThreadPool");
                            // Daemon threads do not keep the JVM alive once other threads end, so
                            // queued work may be dropped at exit.
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
                }
            }
        }
        return sWorkThread;
    }

    public static ExecutorService getTaskThreadPool() {
        if (sTaskThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (sTaskThreadPool == null) {
                    // Size is twice the processor count plus four, e.g. 12 threads on a 4-core
                    // device; extra tasks wait in the queue.
                    sTaskThreadPool = Executors.newFixedThreadPool(CPU_COUNT * 2 + 4,
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(final Runnable r) {
                                    final Thread thread = new Thread(r, "SLK_ThreadPool");
                                    thread.setDaemon(true);
                                    return thread;
                                }
                            });
                }
            }
        }
        return sTaskThreadPool;
    }


    public static ExecutorService getCacheThreadPool() {
        //DCL
        if (sCacheThreadPool == null) {
            synchronized (ThreadCache.class) {
                if (sCacheThreadPool == null) {
                    // Uses the default factory, so threads are non-daemon and not given the SLK
                    // name; the pool grows without limit and reclaims threads idle for 60 seconds.
                    sCacheThreadPool = Executors.newCachedThreadPool();
                }
            }
        }
        return sCacheThreadPool;
    }
}

package com.branoro.im.sdk.manager;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Names its threads after a pattern ("%d" takes a counter) and makes them daemons if asked.
 */
public class BasicThreadFactory implements ThreadFactory {
    private final String namingPattern;
    private final boolean daemon;
    private final AtomicLong count = new AtomicLong();

    private BasicThreadFactory(Builder builder) {
        namingPattern = builder.namingPattern;
        daemon = builder.daemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        if (namingPattern != null) {
            thread.setName(String.format(namingPattern, count.incrementAndGet()));
        }
        thread.setDaemon(daemon);
        return thread;
    }

    public static class Builder {
        private String namingPattern;
        private boolean daemon;

        public Builder namingPattern(String namingPattern) {
            this.namingPattern = namingPattern;
            return this;
        }

        public Builder daemon(boolean daemon) {
            this.daemon = daemon;
            return this;
        }

        public BasicThreadFactory build() {
            return new BasicThreadFactory(this);
        }
    }
}

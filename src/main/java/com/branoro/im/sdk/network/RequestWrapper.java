package com.branoro.im.sdk.network;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Matches replies to waiting requests by sq. A reply nobody waits for is dropped.
 */
public class RequestWrapper {
    private static final Map<Integer, BlockingQueue<IMResponse>> WAITING = new ConcurrentHashMap<>();

    private RequestWrapper() {
    }

    static void expect(int sq) {
        WAITING.put(sq, new ArrayBlockingQueue<IMResponse>(1));
    }

    static void forget(int sq) {
        WAITING.remove(sq);
    }

    public static void addResponse(int sq, IMResponse response) {
        BlockingQueue<IMResponse> queue = WAITING.get(sq);
        if (queue != null) {
            queue.offer(response);
        }
    }

    /**
     * The reply for sq, or null when none came within the timeout.
     */
    static IMResponse await(int sq, long timeoutMillis) throws InterruptedException {
        BlockingQueue<IMResponse> queue = WAITING.get(sq);
        try {
            return queue == null ? null : queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } finally {
            WAITING.remove(sq);
        }
    }
}

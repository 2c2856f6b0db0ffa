package com.selbemex.webrtc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one worker thread on which RTCManager does its WebRTC work, in the order it was posted.
 */
final class ThreadUtils {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "RTCManager");
        t.setDaemon(true);
        return t;
    });

    static void runOnExecutor(Runnable runnable) {
        executor.execute(runnable);
    }
}

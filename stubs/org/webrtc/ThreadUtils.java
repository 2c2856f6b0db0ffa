// Stand-in for the Android WebRTC library's org.webrtc.ThreadUtils: the thread checker and the
// uninterruptible join that the encoders use.
package org.webrtc;

public class ThreadUtils {

    /** Binds to the first thread that checks it; detachThread lets another thread bind. */
    public static class ThreadChecker {
        private Thread thread = Thread.currentThread();

        public void checkIsOnValidThread() {
            if (thread == null) {
                thread = Thread.currentThread();
            }
            if (Thread.currentThread() != thread) {
                throw new IllegalStateException("Wrong thread");
            }
        }

        public void detachThread() {
            thread = null;
        }
    }

    /** Waits for the thread to end, at most timeoutMs; true when it has ended. */
    public static boolean joinUninterruptibly(final Thread thread, long timeoutMs) {
        final long start = System.currentTimeMillis();
        long left = timeoutMs;
        boolean interrupted = false;
        while (left > 0) {
            try {
                thread.join(left);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                left = timeoutMs - (System.currentTimeMillis() - start);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }
}

package com.branoro;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.concurrent.TimeUnit;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;

/**
 * Runs before each test's set-up (META-INF/services). A test that ends while its screens' requests
 * are still out leaves threads that post the answers to the main looper. Robolectric empties that
 * queue as it sets up the next test, but an answer posted after that runs inside the set-up, before
 * the next application exists, and fails the next test (ActivityThread.currentApplication() on a
 * null thread). So the set-up starts only once nothing new has reached the main looper for a
 * moment, and a main-thread task of RxJava that still comes due while there is no application is
 * dropped: it belongs to a test that has ended.
 */
public class LateAnswersSettle implements TestEnvironmentLifecyclePlugin {

    private static final long QUIET_MS = 200;
    private static final long AT_MOST_MS = 3000;

    private static boolean dropsTasksBetweenTests;

    @Override
    public void onSetupApplicationState() {
        if (!dropsTasksBetweenTests) {
            dropsTasksBetweenTests = true;
            RxAndroidPlugins.setMainThreadSchedulerHandler(main -> new Scheduler() {
                @Override
                public Worker createWorker() {
                    Worker worker = main.createWorker();
                    return new Worker() {
                        @Override
                        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                            return worker.schedule(() -> {
                                if (RuntimeEnvironment.getActivityThread() != null) {
                                    run.run();
                                }
                            }, delay, unit);
                        }

                        @Override
                        public void dispose() {
                            worker.dispose();
                        }

                        @Override
                        public boolean isDisposed() {
                            return worker.isDisposed();
                        }
                    };
                }
            });
        }
        if (RuntimeEnvironment.getActivityThread() == null) {
            return; // the first test of this JVM: nothing ran before it
        }
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        long end = System.currentTimeMillis() + AT_MOST_MS;
        int size = queue.internalGetSize();
        long quietSince = System.currentTimeMillis();
        try {
            while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                if (queue.internalGetSize() != size) {
                    size = queue.internalGetSize();
                    quietSince = System.currentTimeMillis();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

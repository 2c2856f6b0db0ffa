/*
 * Base class for the configuration tasks. Each subclass is a Runnable whose timeouts and result
 * callbacks go through mMainHandler, which is bound to the main looper. Messages sent to that
 * handler reach the overridable handleMessage, which consumes them by default. cancel() returns
 * false unless a subclass overrides it.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class RunnableTask implements Runnable {
    protected static final int MSG_TIMEOUT = 1;

    protected final Handler mMainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return RunnableTask.this.handleMessage(msg);
        }
    });

    protected boolean handleMessage(Message msg) {
        //Do nothing
        return true;
    }

    public boolean cancel() {
        return false;
    }

    /**
     * 判断当前线程是否在主线程中
     * */
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}

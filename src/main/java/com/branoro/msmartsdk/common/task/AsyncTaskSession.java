package com.branoro.msmartsdk.common.task;

import android.os.AsyncTask;

/**
 * 一个已提交的后台任务
 */
public class AsyncTaskSession {

    private final CallableTask<?, ?> mTask;
    private final AsyncTask<?, ?, ?> mAsyncTask;

    AsyncTaskSession(CallableTask<?, ?> task, AsyncTask<?, ?, ?> asyncTask) {
        this.mTask = task;
        this.mAsyncTask = asyncTask;
    }

    /**
     * 通知任务取消并中断其线程
     */
    public void cancelTask() {
        mTask.onCancel();
        mAsyncTask.cancel(true);
    }
}

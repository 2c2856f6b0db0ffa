package com.branoro.msmartsdk.common.task;

/**
 * 后台任务回调，在主线程调用
 */
public abstract class AsyncTaskCallback<Progress, Result> {

    protected abstract void onComplete(Result result);

    protected void onTaskCancelled() {
    }
}

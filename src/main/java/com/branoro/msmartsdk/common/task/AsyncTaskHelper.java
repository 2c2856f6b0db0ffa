package com.branoro.msmartsdk.common.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * 用 AsyncTask 执行 CallableTask，结果在主线程交给 AsyncTaskCallback
 */
public class AsyncTaskHelper {

    private final Executor mExecutor;

    /**
     * @param serial true：任务依次执行；false：任务在线程池中并发执行
     */
    public AsyncTaskHelper(boolean serial) {
        mExecutor = serial ? AsyncTask.SERIAL_EXECUTOR : AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public <Progress, Result> AsyncTaskSession submitTask(final CallableTask<Progress, Result> task,
                                                           final AsyncTaskCallback<Progress, Result> callback) {
        AsyncTask<Void, Progress, AsyncTaskResult<Result>> asyncTask = new AsyncTask<Void, Progress, AsyncTaskResult<Result>>() {
            @Override
            protected AsyncTaskResult<Result> doInBackground(Void... params) {
                return task.call();
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Result> result) {
                if (callback != null) {
                    callback.onComplete(result == null ? null : result.getResult());
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    callback.onTaskCancelled();
                }
            }
        };
        asyncTask.executeOnExecutor(mExecutor);
        return new AsyncTaskSession(task, asyncTask);
    }
}

package com.branoro.msmartsdk.common.task;

import java.util.concurrent.Callable;

/**
 * 由 AsyncTaskHelper 在后台执行的任务
 *
 * @param <Progress> 进度类型
 * @param <Result>   结果类型
 */
public abstract class CallableTask<Progress, Result> implements Callable<AsyncTaskResult<Result>> {

    @Override
    public abstract AsyncTaskResult<Result> call();

    /**
     * 任务被取消时调用（在取消者的线程上）
     */
    protected void onCancel() {
    }

    protected AsyncTaskResult<Result> getSuccessTaskResult(Result result, String message) {
        return new AsyncTaskResult<>(AsyncTaskResult.SUCCESS, message, result);
    }
}

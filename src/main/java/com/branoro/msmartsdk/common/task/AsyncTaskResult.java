package com.branoro.msmartsdk.common.task;

/**
 * 后台任务的执行结果
 */
public class AsyncTaskResult<Result> {

    public static final int SUCCESS = 0;

    private final int mCode;
    private final String mMessage;
    private final Result mResult;

    public AsyncTaskResult(int code, String message, Result result) {
        this.mCode = code;
        this.mMessage = message;
        this.mResult = result;
    }

    public Result getResult() {
        return mResult;
    }
}

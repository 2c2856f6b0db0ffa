package com.branoro.msmartsdk.access.common.transport;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * 一次局域网数据传输：持有后台任务和回调，任务结束时在主线程把结果交给回调
 */
public class TransportSession<T> {

    private AsyncTask<?, ?, ?> mAsyncTask;
    private TransportCallback<T> mCallback;

    void setAsyncTask(AsyncTask<?, ?, ?> asyncTask) {
        this.mAsyncTask = asyncTask;
    }

    void setCallback(TransportCallback<T> callback) {
        this.mCallback = callback;
    }

    /**
     * 成功（code 为 0）走 onResponseSuccess，否则走 onResponseFailure
     */
    void callOnRequestComplete(TransportResponse<T> response) {
        if (mCallback == null) {
            return;
        }
        if (response.isSuccess()) {
            mCallback.onResponseSuccess(response);
        } else {
            mCallback.onResponseFailure(response.getCode(), response.getMessage(), null);
        }
    }

    void callOnProgressUpdate(Bundle progress) {
        if (mCallback != null) {
            mCallback.onProgressUpdate(progress);
        }
    }

    void callOnCancelled() {
        if (mCallback != null) {
            mCallback.onResponseFailure(TransportResponse.ERROR_CODE_INTERRUPTED, "Transport cancelled", null);
        }
    }
}

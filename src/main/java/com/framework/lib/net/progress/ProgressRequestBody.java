/*
 * Wraps an OkHttp request body so that the bytes written to the network are counted and reported
 * to an RxJava emitter, each report an IResponse carrying a ProgressInfo. writeTo routes the inner
 * body's output through a ForwardingSink built by sink(), then flushes it. Counting only starts
 * once mCanNotify is true, and writeTo sets that after its first full pass, so bytes from the
 * first writeTo call are never reported. Reports are throttled so one fires each time the running
 * total crosses another hundredth of the content length.
 */
package com.framework.lib.net.progress;

import com.framework.lib.log.Logger;
import com.framework.lib.net.model.IResponse;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    /**
     * False until the first writeTo finishes; while false the forwarding sink passes data through
     * but counts nothing.
     */
    private boolean mCanNotify;
    private RequestBody mRequestBody;

    // 每次请求的上传数据长度
    private long mContentLength = 0;
    // 已请求的上传数据长度
    private long mTotalBytesRead = 0;

    private ObservableEmitter<IResponse> mObservableEmitter;
    private int mRefreshTime = 200;

    private ProgressRequestBody(){
    }

    public ProgressRequestBody(RequestBody requestBody, final ObservableEmitter<IResponse> e) {
        mRequestBody = requestBody;
        mObservableEmitter = e;
    }

    /**
     * Caches the wrapped body's length on first use. A length of 0 is never treated as cached and
     * is asked for again on each call, and on IOException it returns -1 without caching.
     */
    @Override
    public long contentLength() {
        try {
            if (mContentLength == 0) {
                mContentLength = mRequestBody.contentLength();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return mContentLength;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink mBufferedSink = Okio.buffer(sink(sink));
        mRequestBody.writeTo(mBufferedSink);
        mBufferedSink.flush();
        mCanNotify = true;
    }

    private Sink sink(Sink sink) {
        return new ForwardingSink(sink) {

            // Per-sink state: mLastCount is the last hundredth step reported and mInterval the
            // bytes per step, worked out lazily on the first counted write.
            long mLastCount = 0;
            long mInterval;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                if (mCanNotify) {
                    mTotalBytesRead = mTotalBytesRead + byteCount;
                    if (mInterval <= 0) {
                        // at least 1 so that bodies shorter than 100 bytes don't divide by zero
                        mInterval = Math.max(1, contentLength() / 100);
                    }
                    // Example: contentLength 1000 gives mInterval 10, so after 35 bytes curCount
                    // is 3 and a report fires only if mLastCount was below 3; a length of -1 still
                    // gives mInterval 1 through Math.max.
                    long curCount = mTotalBytesRead / mInterval;
                    Logger.d(ProgressRequestBody.class.getName(), "mLastCount:" + mLastCount + " curCount:" + curCount);
                    if (mLastCount < curCount) {
                        mLastCount = curCount;
                        // Builds a new ProgressInfo from the cached length and the running total,
                        // so the subscriber gets a separate snapshot with each report.
                        mObservableEmitter.onNext(new IResponse<>(new ProgressInfo(contentLength(), mTotalBytesRead)));
                    }
                }
            }
        };
    }
}

package com.drarezo.http.rx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;

import io.reactivex.observers.DisposableObserver;

/**
 * An observer of a server request. A Result that is not successful counts as a failure
 * (McHttpException, or AccessTokenExpiredException for an expired token). On a failure the
 * message is shown as a toast when showToast allows, the error is reported and onFailed runs;
 * onFinal runs last either way.
 */
public abstract class McObserver<T> extends DisposableObserver<T> {

    private final Context context;
    private boolean failed;

    public McObserver(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public abstract void onSuccess(T t) throws Exception;

    public abstract void onFailed(Throwable e);

    /** Reports an unexpected failure (crash reporting). */
    public abstract void report(Context context, Throwable e);

    /** Whether a failure's message is shown to the user; true unless overridden. */
    public boolean showToast(Throwable e) {
        return true;
    }

    /** Runs once the request is over, after onSuccess or onFailed. */
    public void onFinal() {
    }

    @Override
    public void onNext(T t) {
        try {
            if (t instanceof Result && !((Result<?>) t).isSuccess()) {
                Result<?> result = (Result<?>) t;
                throw result.getCode() == AccessTokenExpiredException.CODE
                        ? new AccessTokenExpiredException(result.getMsg())
                        : new McHttpException(result.getCode(), result.getMsg());
            }
            onSuccess(t);
        } catch (Throwable e) {
            dispose();
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (failed) {
            return;
        }
        failed = true;
        if (context != null && showToast(e) && !TextUtils.isEmpty(e.getMessage())) {
            // Requests often end on a worker thread; a toast is shown from the main one.
            final String message = e.getMessage();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (!(e instanceof McHttpException)) {
            report(context, e);
        }
        onFailed(e);
        onFinal();
    }

    @Override
    public void onComplete() {
        if (!failed) {
            onFinal();
        }
    }
}

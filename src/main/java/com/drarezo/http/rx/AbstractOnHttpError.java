package com.drarezo.http.rx;

import android.content.Context;

import com.drarezo.http.error.McHttpException;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For onErrorResumeNext: reports an unexpected error (not a server's refusal, not a network
 * failure) and passes the error on.
 */
public abstract class AbstractOnHttpError<T> implements Function<Throwable, ObservableSource<T>> {

    private final Context context;

    public AbstractOnHttpError(Context context) {
        this.context = context;
    }

    public abstract void report(Context context, Throwable e);

    @Override
    public ObservableSource<T> apply(Throwable throwable) {
        if (!(throwable instanceof McHttpException) && !(throwable instanceof IOException)) {
            report(context, throwable);
        }
        return Observable.error(throwable);
    }
}

package com.drarezo.http.rx;

import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: given the stream of errors, answers a login that is to run before the request is
 * tried again (subclasses decide which errors log in again), at most maxRetryCount times.
 */
public abstract class AbsRequestReLoginFunction<T>
        implements Function<Observable<? extends Throwable>, ObservableSource<Result<T>>> {

    protected int maxRetryCount = 1;

    public AbsRequestReLoginFunction() {
    }

    public AbsRequestReLoginFunction(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }
}

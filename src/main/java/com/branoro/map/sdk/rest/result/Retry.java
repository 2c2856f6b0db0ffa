package com.branoro.map.sdk.rest.result;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Retries a platform request once after logging in again when the server says the access token
 * expired (RequestReLoginFunction decides whether it may); every other answer passes unchanged.
 */
public class Retry<T> implements ObservableTransformer<T, T> {

    @Override
    public ObservableSource<T> apply(final Observable<T> upstream) {
        return upstream.flatMap(new Function<T, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(T t) throws Exception {
                if (t instanceof Result && !((Result) t).isSuccess()
                        && ((Result) t).getCode() == AccessTokenExpiredException.CODE) {
                    return Observable.error(new AccessTokenExpiredException(((Result) t).getMsg()));
                }
                return Observable.just(t);
            }
        }).retryWhen(new RequestReLoginFunction());
    }
}

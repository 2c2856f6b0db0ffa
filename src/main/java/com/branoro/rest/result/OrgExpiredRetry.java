package com.branoro.rest.result;

import com.branoro.IOrgContext;
import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Tries an org directory request again after the app logged in again, when the server said the
 * access token expired (the app's re-login function decides whether it may); every other answer
 * passes unchanged.
 */
public class OrgExpiredRetry<T> implements ObservableTransformer<T, T> {

    private final IOrgContext orgContext;

    public OrgExpiredRetry(IOrgContext orgContext) {
        this.orgContext = orgContext;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.flatMap(new Function<T, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(T t) throws Exception {
                if (t instanceof Result && !((Result) t).isSuccess()
                        && ((Result) t).getCode() == AccessTokenExpiredException.CODE) {
                    return Observable.error(new AccessTokenExpiredException(((Result) t).getMsg()));
                }
                return Observable.just(t);
            }
        }).retryWhen(orgContext.getRequestReLoginFunction());
    }
}

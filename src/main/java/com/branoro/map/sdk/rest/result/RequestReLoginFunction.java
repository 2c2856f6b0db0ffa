/*
 * Retry handler for a stream of errors. Each error is paired with an attempt index, and the error
 * at the last index is rethrown, which ends the stream. An earlier error triggers an auto-login
 * request when the token has expired, a secret key is set and auto login is enabled. The emitted
 * login result then signals another attempt. Any other error is passed on as an error.
 */
package com.branoro.map.sdk.rest.result;

import android.text.TextUtils;

import com.drarezo.http.error.AccessTokenExpiredException;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.AbsRequestReLoginFunction;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public final class RequestReLoginFunction extends AbsRequestReLoginFunction<PwdLogin> {

    public RequestReLoginFunction() {
    }

    /**
     * Sets the superclass's maxRetryCount, which bounds how many errors are turned into re-login
     * attempts.
     */
    public RequestReLoginFunction(int maxRetryCount) {
        super(maxRetryCount);
    }

    @Override
    public ObservableSource<Result<PwdLogin>> apply(Observable<? extends Throwable> throwableObservable) {
        // Zipping with range(0, maxRetryCount + 1) caps the attempts. With 3, the fourth error gets
        // the last index and is rethrown, so the zipped stream ends with that error.
        return throwableObservable.zipWith(Observable.range(0, maxRetryCount + 1), new BiFunction<Throwable, Integer, Throwable>() {
            @Override
            public Throwable apply(Throwable throwable, Integer integer) throws Exception {
                // Rethrows with the original type where allowed: an Exception or Error is thrown
                // as is, and any other Throwable is wrapped in an Exception.
                if (integer == maxRetryCount) {
                    if (throwable instanceof Exception) {
                        throw (Exception) throwable;
                    }
                    if (throwable instanceof Error) {
                        throw (Error) throwable;
                    }
                    throw new Exception(throwable);
                }
                return throwable;
            }
        }).flatMap(new Function<Throwable, ObservableSource<Result<PwdLogin>>>() {
            @Override
            public ObservableSource<Result<PwdLogin>> apply(Throwable throwable) throws Exception {
                // All three conditions must hold. An expired token without a secret key, or with
                // auto login disabled, falls through to the error path.
                if (throwable instanceof AccessTokenExpiredException
                        && !TextUtils.isEmpty(MapSDK.getSecretKey())
                        && MapSDK.enableAutoLogin()) {
                   // The login request is subscribed on the io scheduler so it runs off the
                   // caller's thread.
                   return ModuleBean.getInstance(MapSDK.getContext()).getAutoLoginObservable().subscribeOn(Schedulers.io());
                }
                return Observable.error(throwable);
            }
        });
    }
}

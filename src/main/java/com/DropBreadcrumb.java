package com;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Leaves a breadcrumb in a stream: an error that passes it carries, as a suppressed exception, the
 * stack of the place where the stream was built, so a crash on a worker thread tells whose stream
 * it was. The items pass unchanged and are handed on as T.
 */
public class DropBreadcrumb<T> implements ObservableTransformer<Object, T> {

    private final Throwable breadcrumb = new Throwable("stream built here");

    @Override
    @SuppressWarnings("unchecked")
    public ObservableSource<T> apply(Observable<Object> upstream) {
        return (ObservableSource<T>) upstream.onErrorResumeNext(new Function<Throwable, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(Throwable error) {
                error.addSuppressed(breadcrumb);
                return Observable.error(error);
            }
        });
    }
}

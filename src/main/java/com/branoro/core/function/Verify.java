package com.branoro.core.function;

import com.branoro.model.OrganizationNode;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

/**
 * Tells whether what is stored is still fresh: the source (a time in ms, or a node and the time it
 * was fetched) is handed on in a Holder that says whether less than the expiry time has passed.
 */
public class Verify<T> implements ObservableTransformer<T, Verify.Holder<T>> {

    private final long expireMillis;

    public Verify(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    @Override
    public ObservableSource<Holder<T>> apply(Observable<T> upstream) {
        return upstream.map(new Function<T, Holder<T>>() {
            @Override
            public Holder<T> apply(T source) throws Exception {
                long time = source instanceof OrganizationNode ? ((OrganizationNode) source).getTimestamp()
                        : source instanceof Number ? ((Number) source).longValue() : 0;
                return new Holder<>(source, time > 0 && System.currentTimeMillis() - time < expireMillis);
            }
        });
    }

    public static class Holder<T> {
        private final T source;
        private final boolean effect;

        Holder(T source, boolean effect) {
            this.source = source;
            this.effect = effect;
        }

        public T getSource() {
            return source;
        }

        /** Still fresh. */
        public boolean isEffect() {
            return effect;
        }
    }
}

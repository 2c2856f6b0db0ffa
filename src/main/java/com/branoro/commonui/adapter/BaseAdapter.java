package com.branoro.commonui.adapter;

import android.support.v7.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The base of the app's RecyclerView adapters: the work a row starts (loading its file state, its
 * picture...) is kept here and dropped together by dispose() when the list goes.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    /** Drops the work still running; the adapter can take new work afterwards. */
    public void dispose() {
        disposables.clear();
    }
}

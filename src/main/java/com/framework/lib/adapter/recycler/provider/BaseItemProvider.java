package com.framework.lib.adapter.recycler.provider;

import android.content.Context;

import com.framework.lib.adapter.recycler.BaseViewHolder;

import java.util.List;

/**
 * One row type of a MultipleItemRvAdapter: its view type, layout, binding and clicks.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    public Context mContext;
    public List<T> mData;

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(V helper, T data, int position);

    public void onClick(V helper, T data, int position) {
    }

    public boolean onLongClick(V helper, T data, int position) {
        return false;
    }
}

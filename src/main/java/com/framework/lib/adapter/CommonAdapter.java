package com.framework.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: subclasses fill each row in convert through a ViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected int mItemLayoutId;

    public CommonAdapter(Context context) {
        this(context, null, 0);
    }

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = mDatas != null ? mDatas : new ArrayList<T>();
        this.mItemLayoutId = itemLayoutId;
    }

    public Context getContext() {
        return mContext;
    }

    protected int findColor(int colorRes) {
        return android.support.v4.content.ContextCompat.getColor(mContext, colorRes);
    }

    protected String findString(int stringRes) {
        return mContext.getString(stringRes);
    }

    protected int findDimension(int dimenRes) {
        return mContext.getResources().getDimensionPixelSize(dimenRes);
    }

    protected android.graphics.drawable.Drawable findDrawable(int drawableRes) {
        return android.support.v4.content.ContextCompat.getDrawable(mContext, drawableRes);
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the rows (null means none) and redraws the list.
     */
    public void updateData(List<T> datas) {
        this.mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    protected ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

    protected abstract void convert(ViewHolder helper, T item, int position);
}

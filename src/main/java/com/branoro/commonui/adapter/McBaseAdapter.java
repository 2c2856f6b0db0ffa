package com.branoro.commonui.adapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list adapter over a list of items; subclasses write getView. */
public abstract class McBaseAdapter<T> extends android.widget.BaseAdapter {

    private final List<T> datas = new ArrayList<>();

    /** Replaces the items (a null list empties it) and refreshes the list. */
    public void setData(Collection<T> data) {
        datas.clear();
        if (data != null) {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Appends items and refreshes the list. */
    public void addData(Collection<T> data) {
        if (data != null) {
            datas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

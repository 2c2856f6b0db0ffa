package com.branoro.luckymoney.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The lucky money lists' adapter base: its rows, and the rows the user selected. */
public abstract class MdBaseAdapter<T> extends BaseAdapter {
    protected List<T> datas = new ArrayList<>();
    protected List<T> selects = new ArrayList<>();

    public void setData(List<T> data) {
        datas = new ArrayList<>();
        if (data != null) {
            datas.addAll(data);
        }
    }

    public void addData(T data) {
        datas.add(data);
    }

    public void addData(List<T> data) {
        if (data != null) {
            datas.addAll(data);
        }
    }

    public void clearData() {
        datas.clear();
    }

    public List<T> getDatas() {
        return datas;
    }

    public List<T> getSelects() {
        return selects;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < datas.size() ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

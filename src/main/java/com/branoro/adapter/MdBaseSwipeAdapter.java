package com.branoro.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list adapter over a list of items whose rows are SwipeLayouts: a subclass makes a row
 * (generateView), fills it (fillValues) and names the row's swipe layout; the adapter closes the
 * rows it opened when asked.
 */
public abstract class MdBaseSwipeAdapter<T> extends BaseAdapter {

    private final List<T> datas = new ArrayList<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();

    /** The id of the SwipeLayout in the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    /** A new row view for this position. */
    public abstract View generateView(int position, ViewGroup parent);

    /** Fills the row view with the item at this position. */
    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
        }
        View swipe = view.getId() == getSwipeLayoutResourceId(position) ? view : view.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            ((SwipeLayout) swipe).close();
            shownLayouts.add((SwipeLayout) swipe);
        }
        fillValues(position, view);
        return view;
    }

    /** Closes every swiped-open row. */
    public void closeAllItems() {
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }

    /** Closes the rows (all of them: rows are reused, so a position has no fixed row). */
    public void closeItem(int position) {
        closeAllItems();
    }

    /** Replaces the items (null empties the list); the caller refreshes the list. */
    public void setData(Collection<T> data) {
        datas.clear();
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

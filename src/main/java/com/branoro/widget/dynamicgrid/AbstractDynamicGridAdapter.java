package com.branoro.widget.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * A grid adapter whose items keep their ids while they are dragged to new places (the id of an
 * item is fixed when it is added).
 */
public abstract class AbstractDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    public static final int INVALID_ID = -1;

    private int nextStableId = 0;
    private final HashMap<Object, Integer> idMap = new HashMap<>();

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    protected void addStableId(Object item) {
        idMap.put(item, nextStableId++);
    }

    protected void addAllStableId(List<?> items) {
        if (items != null) {
            for (Object item : items) {
                addStableId(item);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= idMap.size()) {
            return INVALID_ID;
        }
        Integer id = idMap.get(getItem(position));
        return id == null ? INVALID_ID : id;
    }

    protected void clearStableIdMap() {
        idMap.clear();
    }

    protected void removeStableID(Object item) {
        idMap.remove(item);
    }
}

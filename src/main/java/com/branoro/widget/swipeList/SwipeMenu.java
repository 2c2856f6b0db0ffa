package com.branoro.widget.swipeList;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a list row shows when swiped (their titles), filled in by a SwipeMenuCreator.
 */
public class SwipeMenu {

    private final Context context;
    private final List<String> items = new ArrayList<>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(String title) {
        items.add(title);
    }

    public List<String> getMenuItems() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}

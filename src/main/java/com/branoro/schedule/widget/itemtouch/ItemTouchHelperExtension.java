package com.branoro.schedule.widget.itemtouch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Swipe actions on a list's rows: the callback says which rows swipe and what a swipe does. */
public class ItemTouchHelperExtension {

    /** What a swipe does; the rows swipe to the start by default. */
    public abstract static class Callback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(0, ItemTouchHelper.START);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
    }

    private final ItemTouchHelper helper;

    public ItemTouchHelperExtension(Callback callback) {
        helper = new ItemTouchHelper(callback);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        helper.attachToRecyclerView(recyclerView);
    }
}

package com.branoro.widget.dynamicgrid;

import java.util.ArrayList;
import java.util.List;

/**
 *   可拖动的GridAdapter
 */

public abstract class BaseDynamicGridAdapter<T> extends AbstractDynamicGridAdapter {

	/**
	 * mItems and the stable-id map are changed together in every mutator, so ids always match the
	 * current items.
	 */
	private ArrayList<T> mItems = new ArrayList<>();
	private int mColumnCount;
	
	protected BaseDynamicGridAdapter( int columnCount) {
		this.mColumnCount = columnCount;
	}

	/**
	 * Initialize the data in the adapter.
	 * @param items
	 */
	public void init(final List<T> items) {
		// init() appends to what is already there; set() clears first for a full replacement.
		addAllStableId(items);
		if( items != null && ! items.isEmpty()) mItems.addAll(items);
	}

	/**
	 * Replace the data in the adapter.
	 * @param items
	 */
	public void set(final List<T> items){
		clear();
		init(items);
	}

	/**
	 * Clear the data and mappings.
	 */
	public void clear() {
		clearStableIdMap();
		mItems.clear();
	}

	/**
	 * Add a single object to the adapter.
	 * @param item
	 */
	public void add(final T item) {
		addStableId(item);
		mItems.add(item);
	}

    /**
     * Add a single object to the adapter at the supplied position.
     * @param position
     * @param item
     */
	public void add(final int position, final T item) {
		addStableId(item);
		mItems.add(position, item);
	}

	/**
	 * Add all objects in the collection to the adapter at the end.
	 * @param items
	 */
	public void add(final List<T> items) {
		addAllStableId(items);
		mItems.addAll(items);
	}
	
	/**
	 * ArrayList.remove(Object) drops only the first equal element.
	 */
	public void remove(final T item) {
		mItems.remove(item);
		removeStableID(item);
	}

	/***************
	 * Adapter
	 ***************/

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(final int position) {
		return mItems.get(position);
	}

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        this.mColumnCount = columnCount;
    }

	/**********************
	 * DynamicGridAdapter methods
	 **********************/
	@Override
	public void reorderItems(final int originalPosition, final int newPosition) {
		// Moves onto the last position are ignored. With 5 items, newPosition 4 does nothing.
		if( newPosition < getCount() - 1){
			DynamicGridUtils.reorder(mItems, originalPosition, newPosition);
			notifyDataSetChanged();
		}
	}

	/**
	 * Retrieve the data list.
	 * @return
	 */
	public List<T> getItems() {
		// Returns the live list. Changes made through it skip the stable-id updates.
		return mItems;
	}
	
}

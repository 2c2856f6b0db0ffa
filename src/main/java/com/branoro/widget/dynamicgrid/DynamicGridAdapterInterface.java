package com.branoro.widget.dynamicgrid;

/**
 * The minimum interface an adapter will need to include in order to work with 
 * a DynamicGridView. To update the adapter, make sure to call notifyDataSetChanged().
 */

public interface DynamicGridAdapterInterface {
	/**
	 * @return Returns the number of columns in the DynamicGridView.
	 */
	int getColumnCount();
	
	/**
	 * Swap the items in the adapter. Call notifyDataSetChanged().
	 * @param cursor1
	 * @param cursor2
	 */
	void reorderItems(int cursor1, int cursor2);
}

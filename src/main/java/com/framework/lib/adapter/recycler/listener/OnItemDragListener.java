package com.framework.lib.adapter.recycler.listener;

import android.support.v7.widget.RecyclerView;

/**
 * 项目拖拽侦听器。
 */

public interface OnItemDragListener {

  /**
   * 当用户激活项目拖动。
   *
   * @param viewHolder The ViewHolder for the selected item.
   * @param pos The position of the item whose drag was activated
   */
  void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);


  /**
   * 当项目被移动时，将调用此方法。
   * recyclerView.findViewHolderForAdapterPosition (initPosition) == viewHolder
   * recyclerView.findViewHolderForAdapterPosition (targetPosition) == target
   *
   * @param source The ViewHolder which is being dragged by the user.
   * @param from The position from which the item is being dragged.
   * @param target  The ViewHolder over which the currently active item is being dragged.
   * @param to The position to which the item is being dragged.
   */
  void onItemDragMoving(RecyclerView.ViewHolder source,
                        int from,
                        RecyclerView.ViewHolder target,
                        int to);

  /**
   * 当用户放下视图时，将调用此方法。
   *
   * @param viewHolder The ViewHolder that has been dropped.
   * @param pos The position of the viewHolder that has been dropped.
   */
  void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}

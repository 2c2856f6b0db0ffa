package com.framework.lib.adapter.recycler.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 * 项目滑动侦听器。
 */

public interface OnItemSwipeListener {


  /**
   * 当用户激活滑动项目时
   *
   * @param viewHolder 所选项目的 ViewHolder。
   * @param pos 项目的位置
   */
  void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

  /**
   * 当视图滑动时.
   *
   * @param canvas 在其中进行绘制的画布
   * @param viewHolder 被拖动的 ViewHolder。
   * @param dX 项目当前位置左边缘（附加任何装饰）和其原始位置左边缘之间的差异。
   * @param dY Vertical 与 dX 相同，但用于顶部坐标。
   * @param isCurrentlyActive 如果此视图当前由用户处于活动/选定状态，则为 True；如果为 false，则视图将动画到其最终位置。
   */
  void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);


  /**
   * 用户滑动项目后，调用此方法。
   *
   * @param viewHolder The ViewHolder of the selected item.
   * @param pos 项目的位置
   */
  void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);


  /**
   * 当视图从“清除”状态转换为“空闲”状态时调用。
   *
   * @param viewHolder 视图 从一个状态到另一个状态。
   * @param pos 项目的位置
   */
  void clearView(RecyclerView.ViewHolder viewHolder, int pos);

}

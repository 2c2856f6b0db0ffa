/*
 * Callback that receives the RecyclerView view holder whose drag should begin.
 */
package com.branoro.widget.itemtouch;

import android.support.v7.widget.RecyclerView;

/**
 * 开始拖动的回调接口
 * */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}

/*
 * Forwards list-diff results to a BaseQuickAdapter as RecyclerView change notifications. Each data
 * position is shifted by the adapter's header layout count, so the notifications hit the right
 * rows when header views sit above the data.
 */
package com.framework.lib.adapter.recycler.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.ListUpdateCallback;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;

/**
 * 用于与 DiffUtil 和 AsyncListDiffer 一起使用的 ListUpdateCallback 的实现：
 * DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(oldList, data));
 * diffResult.dispatchUpdatesTo(new BaseQuickAdapterListUpdateCallback(this));
 */
public final class BaseQuickAdapterListUpdateCallback implements ListUpdateCallback {
  @NonNull private final BaseQuickAdapter mAdapter;

  public BaseQuickAdapterListUpdateCallback(@NonNull BaseQuickAdapter adapter) {
    mAdapter = adapter;
  }

  @Override
  public void onInserted(int position, int count) {
    // Only the start is shifted and the count passes through unchanged. For example, with two
    // headers, inserting 3 items at data position 0 notifies adapter positions 2 to 4.
    mAdapter.notifyItemRangeInserted(position + mAdapter.getHeaderLayoutCount(), count);
  }

  @Override
  public void onRemoved(int position, int count) {
    mAdapter.notifyItemRangeRemoved(position + mAdapter.getHeaderLayoutCount(), count);
  }

  @Override
  public void onMoved(int fromPosition, int toPosition) {
    // Both ends get the same header offset, so the moved item keeps its place relative to the
    // data.
    mAdapter.notifyItemMoved(fromPosition + mAdapter.getHeaderLayoutCount(), toPosition + mAdapter.getHeaderLayoutCount());
  }

  @Override
  public void onChanged(int position, int count, @Nullable Object payload) {
    mAdapter.notifyItemRangeChanged(position + mAdapter.getHeaderLayoutCount(), count, payload);
  }
}

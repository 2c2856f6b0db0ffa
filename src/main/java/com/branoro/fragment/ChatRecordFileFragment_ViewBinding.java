package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills ChatRecordFileFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatRecordFileFragment_ViewBinding<T extends ChatRecordFileFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordFileFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
    target.bottomLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.bottom_layout, "field 'bottomLayout'");
    target.btnTransmit = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_transmit, "field 'btnTransmit'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_delete, "field 'btnDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.emptyLayout = null;
    target.bottomLayout = null;
    target.btnTransmit = null;
    target.btnDelete = null;

    this.target = null;
  }
}

package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills ChatRecordImageFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatRecordImageFragment_ViewBinding<T extends ChatRecordImageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordImageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.bottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.btnTransmit = Utils.findRequiredViewAsType(source, R.id.btn_transmit, "field 'btnTransmit'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", Button.class);
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.bottomLayout = null;
    target.btnTransmit = null;
    target.btnDelete = null;
    target.emptyLayout = null;

    this.target = null;
  }
}

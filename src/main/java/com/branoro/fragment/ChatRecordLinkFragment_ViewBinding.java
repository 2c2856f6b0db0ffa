package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills ChatRecordLinkFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatRecordLinkFragment_ViewBinding<T extends ChatRecordLinkFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordLinkFragment_ViewBinding(T target, View source) {
    this.target = target;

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

    target.bottomLayout = null;
    target.btnTransmit = null;
    target.btnDelete = null;
    target.emptyLayout = null;

    this.target = null;
  }
}

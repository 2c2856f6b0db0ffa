package com.solrorix.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Binds the views of DcYBSPropertyOrgActivity (ButterKnife's form).
 */
public class DcYBSPropertyOrgActivity_ViewBinding implements Unbinder {
  private DcYBSPropertyOrgActivity target;

  @UiThread
  public DcYBSPropertyOrgActivity_ViewBinding(DcYBSPropertyOrgActivity target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", RecyclerView.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DcYBSPropertyOrgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.list = null;
  }
}

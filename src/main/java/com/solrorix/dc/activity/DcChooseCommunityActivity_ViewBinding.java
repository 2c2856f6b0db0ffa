package com.solrorix.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Binds the views of DcChooseCommunityActivity (ButterKnife's form).
 */
public class DcChooseCommunityActivity_ViewBinding implements Unbinder {
  private DcChooseCommunityActivity target;

  @UiThread
  public DcChooseCommunityActivity_ViewBinding(DcChooseCommunityActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DcChooseCommunityActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}

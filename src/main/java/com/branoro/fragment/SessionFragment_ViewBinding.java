/*
 * Looks up the three views that SessionFragment uses from its layout and stores them in the
 * target's fields. unbind nulls those fields and drops the target, so it works once per binding.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.branoro.widget.BounceCircle;
import com.solrorix.dc.R;

public class SessionFragment_ViewBinding<T extends SessionFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SessionFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.session_recycler = Utils.findRequiredViewAsType(source, R.id.session_recycler, "field 'session_recycler'", PullToRefreshRecyclerView2.class);
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", BounceCircle.class);
    // This id comes from com.branoro.R, not from com.solrorix.dc.R like the two views above.
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.session_recycler = null;
    target.circle = null;
    target.emptyLayout = null;

    this.target = null;
  }
}

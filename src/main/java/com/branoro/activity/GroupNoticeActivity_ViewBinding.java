/*
 * Butter Knife binding for GroupNoticeActivity: the constructor finds the required group_recycler
 * view and stores it in the activity, and unbind nulls it. After that the field is null, a case
 * the activity's async callbacks check for, and a second unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.solrorix.dc.R;

public class GroupNoticeActivity_ViewBinding<T extends GroupNoticeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupNoticeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.group_recycler = Utils.findRequiredViewAsType(source, R.id.group_recycler, "field 'group_recycler'", PullToRefreshRecyclerView2.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.group_recycler = null;

    this.target = null;
  }
}

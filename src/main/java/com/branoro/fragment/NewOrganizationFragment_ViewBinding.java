/*
 * Binds five views of a NewOrganizationFragment from its root view into the fragment's fields, and
 * clears them again when unbound. The constructor looks up each view by id and casts it to the
 * field's type. ButterKnife throws, naming the quoted field, if a view is missing or has another
 * type. unbind nulls the same fields and then the target, so a second unbind fails.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class NewOrganizationFragment_ViewBinding<T extends NewOrganizationFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is what marks the bindings as already
   * cleared.
   */
  protected T target;

  @UiThread
  public NewOrganizationFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", FrameLayout.class);
    // The ids come from three different R classes, so each view must exist under that package's id
    // in the inflated layout, or construction throws.
    target.refreshLayout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.progressBar, "field 'progressBar'", MaterialProgressBar.class);
    target.nodeTitle = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.node_title, "field 'nodeTitle'", RecyclerView.class);
    target.listContainer = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.list_container, "field 'listContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind; fields are nulled before the target, and the target is
    // dropped last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search = null;
    target.refreshLayout = null;
    target.progressBar = null;
    target.nodeTitle = null;
    target.listContainer = null;

    this.target = null;
  }
}

package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

/**
 * Fills GroupFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class GroupFragment_ViewBinding<T extends GroupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'empty_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.empty_tv = null;

    this.target = null;
  }
}

package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import com.branoro.commonui.widget.HackyViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Fills ChatRecordActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatRecordActivity_ViewBinding<T extends ChatRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.view_pager, "field 'viewPager'", HackyViewPager.class);
    target.searchView = Utils.findRequiredView(source, com.branoro.R.id.search, "field 'searchView'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.viewPager = null;
    target.searchView = null;
    target.refreshLayout = null;

    this.target = null;
  }
}

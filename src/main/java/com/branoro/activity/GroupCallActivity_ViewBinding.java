/*
 * Binds GroupCallActivity's view fields to the views with the matching ids under source, and
 * clears them again in unbind. findRequiredViewAsType fails when a view is missing or has the
 * wrong type, and names the field in the error.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Keeps the bound activity until unbind clears it.
 */
public class GroupCallActivity_ViewBinding<T extends GroupCallActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupCallActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.group_member_list = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'group_member_list'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.selected, "field 'selected'", RecyclerView.class);
    target.btOk = Utils.findRequiredViewAsType(source, R.id.ok, "field 'btOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the views be released while the activity object lives on.
    target.group_member_list = null;
    target.sidebar = null;
    target.empty_layout = null;
    target.dialog_tv = null;
    target.selected = null;
    target.btOk = null;

    this.target = null;
  }
}

/*
 * Butter Knife binding for GroupMemberActivity that finds seven views in the source view and
 * stores them in the activity's fields, among them a sticky-header member list, a sidebar, an
 * empty-state view, a dialog text view, a RecyclerView of selections and a confirm bar. unbind
 * nulls every field and drops the target, so the activity no longer holds the views. A second
 * unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

public class GroupMemberActivity_ViewBinding<T extends GroupMemberActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupMemberActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.group_member_list = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'group_member_list'", PullToRefreshStickyListHeadersListView.class);
    // These ids come from several R classes (com.branoro.wrap.R, com.branoro.R, the app R). All of
    // them must still be present in this activity's layout, or binding throws.
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    // empty_layout and confirm_layout are bound with findRequiredView and no type argument, so any
    // view class in the layout satisfies them as long as the id exists.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.selected, "field 'selected'", RecyclerView.class);
    // ok and confirm_layout are resolved through the app's own R class, unlike the ids above.
    target.ok = Utils.findRequiredViewAsType(source, R.id.ok, "field 'ok'", TextView.class);
    target.confirm_layout = Utils.findRequiredView(source, R.id.confirm_layout, "field 'confirm_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.group_member_list = null;
    target.sidebar = null;
    target.empty_layout = null;
    target.dialog_tv = null;
    target.selected = null;
    target.ok = null;
    target.confirm_layout = null;

    this.target = null;
  }
}

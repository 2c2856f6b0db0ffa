package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills GroupMemberListChooserFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class GroupMemberListChooserFragment_ViewBinding<T extends GroupMemberListChooserFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GroupMemberListChooserFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.empty_layout = null;

    this.target = null;
  }
}

package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ListFragment (ButterKnife's form).
 */
public class ListFragment_ViewBinding implements Unbinder {
  private com.branoro.schedule.fragment.ListFragment target;

  @UiThread
  public ListFragment_ViewBinding(final com.branoro.schedule.fragment.ListFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, com.branoro.schedule.R.id.listview, "field 'listView'", android.widget.ListView.class);
    target.empty_tv = Utils.findRequiredView(source, com.branoro.schedule.R.id.empty_tv, "field 'empty_tv'");
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.schedule.fragment.ListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.empty_tv = null;
  }
}

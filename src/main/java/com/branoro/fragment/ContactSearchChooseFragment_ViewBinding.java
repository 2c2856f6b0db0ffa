package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills ContactSearchChooseFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class ContactSearchChooseFragment_ViewBinding<T extends ContactSearchChooseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactSearchChooseFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", ListView.class);
    target.search = Utils.findRequiredViewAsType(source, com.branoro.R.id.search, "field 'search'", EditText.class);
    target.btn_cancel = Utils.findRequiredView(source, com.branoro.wrap.R.id.btn_cancel, "field 'btn_cancel'");
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.search = null;
    target.btn_cancel = null;
    target.empty_layout = null;

    this.target = null;
  }
}

/*
 * Butter Knife view binding for ContactBookSearchFragment: the constructor looks up six views in
 * the inflated source view and writes them into the fragment's fields, and unbind() clears them
 * again. The held target reference also records whether the binding is still active.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;
import com.branoro.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookSearchFragment_ViewBinding<T extends ContactBookSearchFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactBookSearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The findRequired variants throw when an id is absent from the layout, so every id here must
    // resolve inside the same inflated tree, even though the ids come from three different R
    // classes.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancel'", TextView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.lv_contacts = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchView = null;
    target.cancel = null;
    target.empty_layout = null;
    target.lv_contacts = null;
    target.sidebar = null;
    target.dialog_tv = null;

    this.target = null;
  }
}

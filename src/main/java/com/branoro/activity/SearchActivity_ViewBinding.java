/*
 * Looks up six views of SearchActivity's layout, assigns them to its fields, and clears those
 * fields again in unbind. The ids come from several resource classes (com.branoro.wrap.R,
 * com.branoro.R and com.solrorix.dc.R), so each id must exist in the class it is read from.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class SearchActivity_ViewBinding<T extends SearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or is not of the given class; the string names the
    // field in that error.
    target.backButton = Utils.findRequiredViewAsType(source, R.id.actionbar_back_iv, "field 'backButton'", ImageView.class);
    target.searchTxt = Utils.findRequiredViewAsType(source, com.branoro.R.id.search, "field 'searchTxt'", EditText.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelButton'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyTxt = Utils.findRequiredViewAsType(source, com.branoro.R.id.empty_tv, "field 'emptyTxt'", TextView.class);
    // emptyLayout is taken as a plain View, so no type check applies to it.
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the activity from holding on to views after unbinding.
    target.backButton = null;
    target.searchTxt = null;
    target.cancelButton = null;
    target.mRecyclerView = null;
    target.emptyTxt = null;
    target.emptyLayout = null;

    this.target = null;
  }
}

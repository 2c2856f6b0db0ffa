/*
 * Wires the fragment's three bound fields to views found by id in the source view. A missing view,
 * or one of the wrong type, throws with a message naming the field. unbind clears those fields and
 * the target reference, and a second call throws IllegalStateException.
 */
package com.branoro.choose.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ChooseDepartFragment_ViewBinding<T extends ChooseDepartFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseDepartFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.crumbRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'crumbRecyclerView'", RecyclerView.class);
    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.crumbRecyclerView = null;
    target.listView = null;
    target.empty_layout = null;

    // Clearing the target is what lets a repeated unbind be detected by the null check above.
    this.target = null;
  }
}

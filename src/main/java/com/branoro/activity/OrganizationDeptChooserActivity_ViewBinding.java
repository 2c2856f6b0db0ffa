/*
 * Looks up the chooser activity's selected-items RecyclerView, confirm layout and OK button in a
 * root view and stores them on the activity, then clears them in unbind. The constructor must run
 * first. unbind can run only once, because it nulls target and a second call finds it null and
 * throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class OrganizationDeptChooserActivity_ViewBinding<T extends OrganizationDeptChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrganizationDeptChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing or the view has another type, so a layout
    // mismatch fails at bind time.
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    target.confirm_layout = Utils.findRequiredView(source, com.solrorix.dc.R.id.confirm_layout, "field 'confirm_layout'");
    target.btOk = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.ok, "field 'btOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.confirm_layout = null;
    target.btOk = null;

    this.target = null;
  }
}

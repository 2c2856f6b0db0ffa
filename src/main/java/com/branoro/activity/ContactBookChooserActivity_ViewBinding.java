/*
 * Binds the chooser's selection strip and OK button into ContactBookChooserActivity and clears
 * them again on unbind. A lookup throws if a view is missing or of the wrong type, and a second
 * unbind throws because target is already null.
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

public class ContactBookChooserActivity_ViewBinding<T extends ContactBookChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactBookChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    // The OK button's id comes from a different R class than the strip's id.
    target.ok = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.ok, "field 'ok'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.ok = null;

    this.target = null;
  }
}

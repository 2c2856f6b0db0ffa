/*
 * Butter Knife binding for ContactCreateFragment: the constructor finds four required views in the
 * inflated layout and assigns them to the fragment's fields, and unbind() sets them back to null.
 * The fragment calls ButterKnife.bind in onCreateView and unbind in onDestroyView.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ContactCreateFragment_ViewBinding<T extends ContactCreateFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactCreateFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.contact_common_ll = Utils.findRequiredView(source, R.id.contact_common_ll, "field 'contact_common_ll'");
    target.contact_computer_ll = Utils.findRequiredView(source, R.id.contact_computer_ll, "field 'contact_computer_ll'");
    target.contact_group_ll = Utils.findRequiredView(source, R.id.contact_group_ll, "field 'contact_group_ll'");
    target.contact_group_ll_line = Utils.findRequiredView(source, R.id.contact_group_ll_line, "field 'contact_group_ll_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws because the first one cleared target, which is why the fragment nulls
    // its Unbinder after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contact_common_ll = null;
    target.contact_computer_ll = null;
    target.contact_group_ll = null;
    target.contact_group_ll_line = null;

    this.target = null;
  }
}

package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ContactGroupAdapter.ViewHolder (ButterKnife's form).
 */
public class ContactGroupAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.adapter.ContactGroupAdapter.ViewHolder target;

  @UiThread
  public ContactGroupAdapter$ViewHolder_ViewBinding(final com.branoro.luckymoney.adapter.ContactGroupAdapter.ViewHolder target, View source) {
    this.target = target;

    target.lm_contacts_griditem_img = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.lm_contacts_griditem_img, "field 'lm_contacts_griditem_img'", android.widget.ImageView.class);
    target.lm_contacts_griditem_name = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.lm_contacts_griditem_name, "field 'lm_contacts_griditem_name'", android.widget.TextView.class);
    target.lm_contacts_griditem_select = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.lm_contacts_griditem_select, "field 'lm_contacts_griditem_select'", android.widget.ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.adapter.ContactGroupAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lm_contacts_griditem_img = null;
    target.lm_contacts_griditem_name = null;
    target.lm_contacts_griditem_select = null;
  }
}

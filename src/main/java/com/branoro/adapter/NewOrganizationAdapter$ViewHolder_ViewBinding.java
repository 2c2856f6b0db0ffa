/*
 * Binds the views of one organization list row into the holder's fields when it is constructed,
 * and clears those fields again on unbind. The name, checkbox and icon views are looked up as
 * required views. rightLayout is found with a plain findViewById, and subtitle and starIcon are
 * looked up as optional views, so these three stay null when the inflated layout lacks them.
 * unbind works once per binding: it nulls target, so a second call throws.
 */
package com.branoro.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class NewOrganizationAdapter$ViewHolder_ViewBinding<T extends NewOrganizationAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NewOrganizationAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.nameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'nameTv'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, com.branoro.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // Unlike its neighbours, this lookup has no required or optional check, so a missing view
    // leaves rightLayout null without any error.
    target.rightLayout = source.findViewById(com.solrorix.dc.R.id.view_ic_organization);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon'", ImageView.class);
    target.subtitle = Utils.findOptionalViewAsType(source, com.solrorix.dc.R.id.subtitle_tv, "field 'subtitle'", TextView.class);
    target.starIcon = Utils.findOptionalViewAsType(source, com.solrorix.dc.R.id.img_org_star, "field 'starIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameTv = null;
    target.checkbox = null;
    target.rightLayout = null;
    target.icon = null;
    target.subtitle = null;
    target.starIcon = null;

    this.target = null;
  }
}

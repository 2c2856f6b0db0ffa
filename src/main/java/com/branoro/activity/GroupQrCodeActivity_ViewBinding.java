/*
 * Binds and releases GroupQrCodeActivity's view fields. The constructor looks up each id under
 * source and assigns it to the target's field, failing when a view is missing. unbind nulls those
 * fields and drops the target, so a second call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class GroupQrCodeActivity_ViewBinding<T extends GroupQrCodeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupQrCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, com.branoro.R.id.icon, "field 'icon'", ImageView.class);
    target.group_qr_logo = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.group_qr_logo, "field 'group_qr_logo'", ImageView.class);
    // The field is a plain View, so this lookup checks only presence, with no type cast.
    target.view_qr_code = Utils.findRequiredView(source, com.solrorix.dc.R.id.view_qr_code, "field 'view_qr_code'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.qrcode = null;
    target.icon = null;
    target.group_qr_logo = null;
    target.view_qr_code = null;

    this.target = null;
  }
}

/*
 * Connects MyQrCodeActivity's annotated view fields to the views under a given root. The
 * constructor looks up each id in source and assigns the result to the target, and the required
 * lookups fail when a view is missing or of the wrong type. unbind clears those fields and drops
 * the target reference.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class MyQrCodeActivity_ViewBinding<T extends MyQrCodeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyQrCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
    target.position = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.position, "field 'position'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.qrCodeView = Utils.findRequiredView(source, com.solrorix.dc.R.id.view_qr_code, "field 'qrCodeView'");
    target.myQrlogo = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_qr_logo, "field 'myQrlogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.name = null;
    target.position = null;
    target.qrcode = null;
    target.qrCodeView = null;
    target.myQrlogo = null;

    this.target = null;
  }
}

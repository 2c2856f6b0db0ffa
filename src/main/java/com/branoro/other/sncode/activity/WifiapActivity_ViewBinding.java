/*
 * Assigns WifiapActivity's two bound views from the given root view and clears them on unbind.
 */
package com.branoro.other.sncode.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class WifiapActivity_ViewBinding<T extends WifiapActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WifiapActivity_ViewBinding(T target, View source) {
    this.target = target;

    // ButterKnife throws when the id is missing from the layout or the view is not the expected
    // type.
    target.deviceSN = Utils.findRequiredViewAsType(source, R.id.device_sn, "field 'deviceSN'", TextView.class);
    target.wifiHot = Utils.findRequiredViewAsType(source, R.id.wifi_hot, "field 'wifiHot'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is set to null below, a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deviceSN = null;
    target.wifiHot = null;

    this.target = null;
  }
}

/*
 * Copies the activity's two bound views, the serial text and the hotspot list, into its fields by
 * id, and clears them again on unbind.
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

public class StampWifiapActivity_ViewBinding<T extends StampWifiapActivity> implements Unbinder {
  protected T target;

  @UiThread
  public StampWifiapActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing or the view has
    // another type.
    target.deviceSN = Utils.findRequiredViewAsType(source, R.id.device_sn, "field 'deviceSN'", TextView.class);
    target.wifiHot = Utils.findRequiredViewAsType(source, R.id.wifi_hot, "field 'wifiHot'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target is cleared before the fields are.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceSN = null;
    target.wifiHot = null;
  }
}

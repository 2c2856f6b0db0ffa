package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import com.amap.api.maps.MapView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills LocationActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class LocationActivity_ViewBinding<T extends LocationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LocationActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    target.location_errInfo_text = Utils.findRequiredViewAsType(source, R.id.location_errInfo_text, "field 'location_errInfo_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mapView = null;
    target.location_errInfo_text = null;

    this.target = null;
  }
}

package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills TxtDisplayActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class TxtDisplayActivity_ViewBinding<T extends TxtDisplayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TxtDisplayActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.content, "field 'content'", TextView.class);
    target.tvReload = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.tv_reload, "field 'tvReload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;
    target.tvReload = null;

    this.target = null;
  }
}

package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills OpenTeamWorkActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class OpenTeamWorkActivity_ViewBinding<T extends OpenTeamWorkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OpenTeamWorkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.okButton = Utils.findRequiredViewAsType(source, R.id.ok_btn, "field 'okButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.okButton = null;

    this.target = null;
  }
}

package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills FingerprintDialogFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class FingerprintDialogFragment_ViewBinding<T extends FingerprintDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FingerprintDialogFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.authTipTV = Utils.findRequiredViewAsType(source, R.id.fingerprint_text, "field 'authTipTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.authTipTV = null;

    this.target = null;
  }
}

/*
 * Binds seven views of a PatternLockAuthFragment from its inflated layout into the fragment's
 * fields, and nulls them again on unbind. Each lookup fails with the quoted field name if the id
 * is absent or the view has another type. All ids come from com.solrorix.dc.R.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.solrorix.dc.R;

public class PatternLockAuthFragment_ViewBinding<T extends PatternLockAuthFragment> implements Unbinder {
  protected T target;

  @UiThread
  public PatternLockAuthFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The fragment must not use these fields before this constructor runs, which happens inside
    // ButterKnife.bind in onCreateView.
    target.headerIV = Utils.findRequiredViewAsType(source, R.id.pattern_login_image, "field 'headerIV'", AppCompatImageView.class);
    target.tipTV = Utils.findRequiredViewAsType(source, R.id.pattern_login_tip, "field 'tipTV'", AppCompatTextView.class);
    target.lockView = Utils.findRequiredViewAsType(source, R.id.patter_lock_view, "field 'lockView'", PatternLockView.class);
    target.fingerprintTV = Utils.findRequiredViewAsType(source, R.id.fingerprint, "field 'fingerprintTV'", AppCompatTextView.class);
    target.forgetTV = Utils.findRequiredViewAsType(source, R.id.pattern_login_forget, "field 'forgetTV'", AppCompatTextView.class);
    target.changeTV = Utils.findRequiredViewAsType(source, R.id.pattern_login_change, "field 'changeTV'", AppCompatTextView.class);
    target.fingerprintLayout = Utils.findRequiredViewAsType(source, R.id.fingerprint_layout, "field 'fingerprintLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled only after every field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerIV = null;
    target.tipTV = null;
    target.lockView = null;
    target.fingerprintTV = null;
    target.forgetTV = null;
    target.changeTV = null;
    target.fingerprintLayout = null;

    this.target = null;
  }
}

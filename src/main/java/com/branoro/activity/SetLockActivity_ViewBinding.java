/*
 * Looks up the six views SetLockActivity uses, assigns them to its fields, and clears them in
 * unbind. Each lookup throws if the id is missing from source, and all but tv_cancel are also
 * checked against their declared class.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.lock.LockPatternView;
import com.solrorix.dc.R;

public class SetLockActivity_ViewBinding<T extends SetLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SetLockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The description string names the field in the error thrown when the lookup fails.
    target.mSkipTV = Utils.findRequiredViewAsType(source, R.id.lock_set_skip, "field 'mSkipTV'", TextView.class);
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockPatternView.class);
    target.mLockPreView = Utils.findRequiredViewAsType(source, R.id.lock_preview, "field 'mLockPreView'", LockPatternView.class);
    target.mClearTV = Utils.findRequiredViewAsType(source, R.id.lock_clear_pattern, "field 'mClearTV'", TextView.class);
    target.mTipsTV = Utils.findRequiredViewAsType(source, R.id.lock_set_tips, "field 'mTipsTV'", TextView.class);
    target.tv_cancel = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tv_cancel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields releases the views held by the activity.
    target.mSkipTV = null;
    target.mLockView = null;
    target.mLockPreView = null;
    target.mClearTV = null;
    target.mTipsTV = null;
    target.tv_cancel = null;

    this.target = null;
  }
}

/*
 * Connects the seven lock-screen views to SettingUnlockActivity's fields and releases them again.
 * The constructor looks up each view by id in the source view and stores it in the target's field,
 * and unbind sets those fields back to null.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.lock.LockPatternView;
import com.solrorix.dc.R;

public class SettingUnlockActivity_ViewBinding<T extends SettingUnlockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingUnlockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the field
    // name is passed for use in that error.
    target.tvUnlockTips = Utils.findRequiredViewAsType(source, R.id.tv_unlock_tips, "field 'tvUnlockTips'", TextView.class);
    target.mLockView = Utils.findRequiredViewAsType(source, R.id.lock_view, "field 'mLockView'", LockPatternView.class);
    target.ivUnlockHead = Utils.findRequiredViewAsType(source, R.id.iv_unlock_head, "field 'ivUnlockHead'", ImageView.class);
    target.tvUnlockCancel = Utils.findRequiredViewAsType(source, R.id.tv_unlock_cancel, "field 'tvUnlockCancel'", TextView.class);
    target.tvForgetPassword = Utils.findRequiredViewAsType(source, R.id.tv_forget_password, "field 'tvForgetPassword'", TextView.class);
    target.tvOtherLogin = Utils.findRequiredViewAsType(source, R.id.tv_other_login, "field 'tvOtherLogin'", TextView.class);
    target.tvFingerUnlockTips = Utils.findRequiredViewAsType(source, R.id.tv_finger_unlock_tips, "field 'tvFingerUnlockTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end of the first unbind, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvUnlockTips = null;
    target.mLockView = null;
    target.ivUnlockHead = null;
    target.tvUnlockCancel = null;
    target.tvForgetPassword = null;
    target.tvOtherLogin = null;
    target.tvFingerUnlockTips = null;

    this.target = null;
  }
}

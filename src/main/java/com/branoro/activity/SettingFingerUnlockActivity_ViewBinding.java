/*
 * Assigns the unlock activity's three view fields from the inflated layout and nulls them again on
 * unbind; a missing or wrongly typed view fails at bind time.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class SettingFingerUnlockActivity_ViewBinding<T extends SettingFingerUnlockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingFingerUnlockActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvFingerUnlockTips = Utils.findRequiredViewAsType(source, R.id.tv_finger_unlock_tips, "field 'tvFingerUnlockTips'", TextView.class);
    target.ivUnlockHead = Utils.findRequiredViewAsType(source, R.id.iv_unlock_head, "field 'ivUnlockHead'", ImageView.class);
    target.tvOtherLogin = Utils.findRequiredViewAsType(source, R.id.tv_other_login, "field 'tvOtherLogin'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end, so a second unbind call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvFingerUnlockTips = null;
    target.ivUnlockHead = null;
    target.tvOtherLogin = null;

    this.target = null;
  }
}

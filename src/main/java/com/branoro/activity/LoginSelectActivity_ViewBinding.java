package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills LoginSelectActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class LoginSelectActivity_ViewBinding<T extends LoginSelectActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginSelectActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
    target.tvUsername = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tvUsername'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvOtherLogin = Utils.findRequiredViewAsType(source, R.id.tv_other_login, "field 'tvOtherLogin'", TextView.class);
    target.svLoginSelect = Utils.findRequiredViewAsType(source, R.id.sv_loginSelect, "field 'svLoginSelect'", ScrollView.class);
    target.tvPwdLogin = Utils.findRequiredViewAsType(source, R.id.tv_pwdLogin, "field 'tvPwdLogin'", TextView.class);
    target.tvFaceLogin = Utils.findRequiredViewAsType(source, R.id.tv_faceLogin, "field 'tvFaceLogin'", TextView.class);
    target.tvLanguage = Utils.findRequiredViewAsType(source, R.id.tv_language, "field 'tvLanguage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLogo = null;
    target.tvUsername = null;
    target.tvVersion = null;
    target.tvOtherLogin = null;
    target.svLoginSelect = null;
    target.tvPwdLogin = null;
    target.tvFaceLogin = null;
    target.tvLanguage = null;

    this.target = null;
  }
}

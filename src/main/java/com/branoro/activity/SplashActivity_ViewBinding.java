package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Fills SplashActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.ad_layout = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.ad_layout, "field 'ad_layout'", FrameLayout.class);
    target.ad_iv = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.ad_iv, "field 'ad_iv'", ImageView.class);
    target.skipTips = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.skip_tips, "field 'skipTips'", TextView.class);
    target.splash_logo = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.splash_logo, "field 'splash_logo'", AppCompatImageView.class);
    target.splash_info = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.splash_info, "field 'splash_info'", RelativeLayout.class);
    target.splash_connect = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.splash_connect, "field 'splash_connect'", TextView.class);
    target.splash_copy_right = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.splash_copy_right, "field 'splash_copy_right'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ad_layout = null;
    target.ad_iv = null;
    target.skipTips = null;
    target.splash_logo = null;
    target.splash_info = null;
    target.splash_connect = null;
    target.splash_copy_right = null;

    this.target = null;
  }
}

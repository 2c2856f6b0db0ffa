/*
 * Binding class that ButterKnife.bind uses for ShareActivity: the constructor looks up the fifteen
 * views in the source view and stores them in the activity's fields. findRequiredView throws if an
 * id is missing from the layout, so a successful bind leaves all of them non-null. unbind clears
 * those same fields and the target, after which a second unbind throws IllegalStateException.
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

/**
 * Holds the activity until unbind; a null target is what marks the bindings as already cleared.
 */
public class ShareActivity_ViewBinding<T extends ShareActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShareActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.share_connect_layout = Utils.findRequiredView(source, R.id.share_connect_layout, "field 'share_connect_layout'");
    target.share_weixin_layout = Utils.findRequiredView(source, R.id.share_weixin_layout, "field 'share_weixin_layout'");
    target.share_weixin_circle_layout = Utils.findRequiredView(source, R.id.share_weixin_circle_layout, "field 'share_weixin_circle_layout'");
    target.share_qq_layout = Utils.findRequiredView(source, R.id.share_qq_layout, "field 'share_qq_layout'");
    target.share_qzone_layout = Utils.findRequiredView(source, R.id.share_qzone_layout, "field 'share_qzone_layout'");
    target.share_sns_layout = Utils.findRequiredView(source, R.id.share_sns_layout, "field 'share_sns_layout'");
    target.share_refresh = Utils.findRequiredView(source, R.id.share_refresh, "field 'share_refresh'");
    target.line1 = Utils.findRequiredView(source, com.branoro.R.id.line1, "field 'line1'");
    target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
    target.div = Utils.findRequiredView(source, R.id.div, "field 'div'");
    target.share_star = Utils.findRequiredView(source, R.id.share_star, "field 'share_star'");
    target.share_copy_url = Utils.findRequiredView(source, R.id.share_copy_url, "field 'share_copy_url'");
    target.share_browse = Utils.findRequiredView(source, R.id.share_browse, "field 'share_browse'");
    target.mc_ic_share_meixin = Utils.findRequiredViewAsType(source, R.id.mc_ic_share_meixin, "field 'mc_ic_share_meixin'", ImageView.class);
    target.mc_share_to_mc = Utils.findRequiredViewAsType(source, R.id.mc_share_to_mc, "field 'mc_share_to_mc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.share_connect_layout = null;
    target.share_weixin_layout = null;
    target.share_weixin_circle_layout = null;
    target.share_qq_layout = null;
    target.share_qzone_layout = null;
    target.share_sns_layout = null;
    target.share_refresh = null;
    target.line1 = null;
    target.line2 = null;
    target.div = null;
    target.share_star = null;
    target.share_copy_url = null;
    target.share_browse = null;
    target.mc_ic_share_meixin = null;
    target.mc_share_to_mc = null;

    this.target = null;
  }
}

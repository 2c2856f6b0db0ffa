/*
 * Attaches twelve views of MeFragment to the views found by id in a given root: header views, an
 * email count, a scroll view and several layout sections. Each lookup is required, so a missing id
 * or a mismatched view class throws while the binding is built, before any field is used. unbind
 * sets all twelve fields back to null and then drops the target. The fields therefore stay usable
 * only between construction and unbind, and a second unbind throws.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The string in each call names the field in the error message when the lookup fails.
    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.mcEmailCount = Utils.findRequiredViewAsType(source, R.id.mc_email_count, "field 'mcEmailCount'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    // These six views are taken as plain View, so any view type is accepted.
    target.walletLayout = Utils.findRequiredView(source, R.id.wallet_layout, "field 'walletLayout'");
    target.favLayout = Utils.findRequiredView(source, R.id.fav_layout, "field 'favLayout'");
    target.navMyEmail = Utils.findRequiredView(source, R.id.nav_my_email, "field 'navMyEmail'");
    target.navFeedBack = Utils.findRequiredView(source, R.id.nav_feedback, "field 'navFeedBack'");
    target.qrCode = Utils.findRequiredView(source, R.id.nav_qr_code, "field 'qrCode'");
    target.netDiskContainer = Utils.findRequiredView(source, R.id.me_netdisk_layout, "field 'netDiskContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navHeadImg = null;
    target.navName = null;
    target.navSignature = null;
    target.mcEmailCount = null;
    target.scrollView = null;
    target.navSex = null;
    target.walletLayout = null;
    target.favLayout = null;
    target.navMyEmail = null;
    target.navFeedBack = null;
    target.qrCode = null;
    target.netDiskContainer = null;

    // Target is cleared last, which is what makes a repeated unbind throw.
    this.target = null;
  }
}

/*
 * Attaches MeFragment2's header views and option list to the views found by id in a given root,
 * and detaches them again. The constructor throws through Utils when a required view is missing
 * or, for typed lookups, has another class. unbind nulls every field.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class MeFragment2_ViewBinding<T extends MeFragment2> implements Unbinder {
  protected T target;

  @UiThread
  public MeFragment2_ViewBinding(T target, View source) {
    this.target = target;

    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    // Looked up as a plain View, so no type check is made.
    target.qrCode = Utils.findRequiredView(source, R.id.nav_qr_code, "field 'qrCode'");
    target.meFragmentList = Utils.findRequiredViewAsType(source, R.id.me_fragment_list, "field 'meFragmentList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding may be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.navHeadImg = null;
    target.navName = null;
    target.navSignature = null;
    target.navSex = null;
    target.qrCode = null;
    target.meFragmentList = null;

    this.target = null;
  }
}

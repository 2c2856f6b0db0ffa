/*
 * Binds five views from a FoundFragment layout into the fragment's fields, and later clears them.
 * The constructor looks up each view under the given source view, and Butter Knife's Utils reports
 * the quoted field name if a required view is missing; unbind nulls the same five fields and drops
 * the target, so it works only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class FoundFragment_ViewBinding<T extends FoundFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FoundFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The fields are assigned directly, so the fragment's view fields must be reachable from this
    // package.
    target.mc_common_title = Utils.findRequiredViewAsType(source, R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
    target.mc_common_title_left = Utils.findRequiredViewAsType(source, R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
    target.mc_common_title_right_ibtn = Utils.findRequiredViewAsType(source, R.id.mc_common_title_right_ibtn, "field 'mc_common_title_right_ibtn'", ImageButton.class);
    target.found_app_list = Utils.findRequiredViewAsType(source, R.id.found_app_list, "field 'found_app_list'", RecyclerView.class);
    // This id comes from com.branoro.R rather than the app's R, and the view is kept as a plain View
    // with no type check.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here, because the target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mc_common_title = null;
    target.mc_common_title_left = null;
    target.mc_common_title_right_ibtn = null;
    target.found_app_list = null;
    target.empty_layout = null;

    this.target = null;
  }
}

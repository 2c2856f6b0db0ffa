/*
 * Binds a FoundWebFragment's view fields to views looked up by id in an inflated layout, and
 * clears them again. The constructor must run on the UI thread after inflation, and unbind nulls
 * every field it set plus the held target, so a second unbind throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FoundWebFragment_ViewBinding<T extends FoundWebFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FoundWebFragment_ViewBinding(T target, View source) {
    // The held target is what unbind later clears, and a non-null target is what marks the
    // bindings as still live.
    this.target = target;

    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    // The ids come from three different R classes, yet each must be present in the one layout
    // passed as source, or the required-view lookup throws.
    target.container = Utils.findRequiredViewAsType(source, com.branoro.R.id.container, "field 'container'", RelativeLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loadingLayout = Utils.findRequiredView(source, com.branoro.wrap.R.id.loading_layout, "field 'loadingLayout'");
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", MaterialProgressBar.class);
    target.mc_common_title_rl = Utils.findRequiredView(source, R.id.mc_common_title_rl, "field 'mc_common_title_rl'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loading_tv = null;
    target.container = null;
    target.progress_bar = null;
    target.loadingLayout = null;
    target.loadingPb = null;
    target.mc_common_title_rl = null;

    this.target = null;
  }
}

/*
 * Sets the six view fields of ModuleWebActivity by required id-and-type lookups, one of them a
 * MaterialProgressBar from a library, and nulls them on unbind. The target reference is kept only
 * between construction and unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Sets and clears the view fields of ModuleWebActivity. container is looked up with an id from
 * com.branoro.R; the others use com.solrorix.dc.R.
 */
public class ModuleWebActivity_ViewBinding<T extends ModuleWebActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; its null value marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public ModuleWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, com.branoro.R.id.container, "field 'container'", RelativeLayout.class);
    target.goback_iv = Utils.findRequiredViewAsType(source, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
    target.drag_layout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", FrameLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    target.loadingPb = Utils.findRequiredViewAsType(source, R.id.loading_pb, "field 'loadingPb'", MaterialProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loading_tv = null;
    target.container = null;
    target.goback_iv = null;
    target.drag_layout = null;
    target.progress_bar = null;
    target.loadingPb = null;

    // The activity is no longer referenced once its fields are cleared.
    this.target = null;
  }
}

/*
 * Connects PicViewerActivity's pager, counter and content frame to its layout and loads its
 * photo_viewer title string through the root view. unbind clears the three views and target, and
 * throws if called twice.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.solrorix.dc.R;

public class PicViewerActivity_ViewBinding<T extends PicViewerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PicViewerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photoViewPager'", HackyViewPager.class);
    target.pagerNum = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pagerNum'", TextView.class);
    target.photoContent = Utils.findRequiredViewAsType(source, R.id.photo_content, "field 'photoContent'", FrameLayout.class);
    // The string comes from source's Resources and is left in place by unbind, which clears only
    // the views.
    target.photo_viewer = source.getResources().getString(R.string.photo_viewer);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoViewPager = null;
    target.pagerNum = null;
    target.photoContent = null;

    this.target = null;
  }
}

package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.rd.PageIndicatorView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Fills GuidePageActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class GuidePageActivity_ViewBinding<T extends GuidePageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GuidePageActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.back_tv = Utils.findRequiredViewAsType(source, R.id.back_tv, "field 'back_tv'", TextView.class);
    target.view_pager = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.view_pager, "field 'view_pager'", ViewPager.class);
    target.guide_button = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.guide_button, "field 'guide_button'", Button.class);
    target.guide_skip = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.guide_skip, "field 'guide_skip'", TextView.class);
    target.pageIndicatorView = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.pageIndicatorView, "field 'pageIndicatorView'", PageIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.back_tv = null;
    target.view_pager = null;
    target.guide_button = null;
    target.guide_skip = null;
    target.pageIndicatorView = null;

    this.target = null;
  }
}

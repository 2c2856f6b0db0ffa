/*
 * Connects PdfDisplayActivity's fields to the views of its layout and routes the next and previous
 * buttons' clicks to clickNext and clickPre. unbind nulls the fields, detaches both click
 * listeners and clears target, so it can run once only.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.R;
import com.branoro.widget.PdfViewPager;

public class PdfDisplayActivity_ViewBinding<T extends PdfDisplayActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listeners from the same views that received them.
   */
  private View btNextView;
  private View btPreView;

  @UiThread
  public PdfDisplayActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_pageno = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.tv_pageno, "field 'tv_pageno'", TextView.class);
    View view;
    // One required lookup serves both the field and the click handler; the description names both
    // for the error raised when the view is missing.
    view = Utils.findRequiredView(source, com.solrorix.dc.R.id.bt_next, "field 'bt_next' and method 'clickNext'");
    target.bt_next = Utils.castView(view, com.solrorix.dc.R.id.bt_next, "field 'bt_next'", ImageButton.class);
    btNextView = view;
    // The debouncing listener drops a click that arrives before the previous click has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, com.solrorix.dc.R.id.bt_pre, "field 'bt_pre' and method 'clickPre'");
    target.bt_pre = Utils.castView(view, com.solrorix.dc.R.id.bt_pre, "field 'bt_pre'", ImageButton.class);
    btPreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPre();
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.viewPager, "field 'viewPager'", PdfViewPager.class);
    target.bottomView = Utils.findRequiredView(source, com.solrorix.dc.R.id.bottom_action_container, "field 'bottomView'");
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.tv_amount = null;
    target.tv_pageno = null;
    target.bt_next = null;
    target.bt_pre = null;
    target.viewPager = null;
    target.bottomView = null;

    // Detaching the listeners stops the buttons from calling into the activity after unbind.
    btNextView.setOnClickListener(null);
    btNextView = null;
    btPreView.setOnClickListener(null);
    btPreView = null;

    this.target = null;
  }
}

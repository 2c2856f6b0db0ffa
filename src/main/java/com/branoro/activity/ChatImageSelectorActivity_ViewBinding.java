package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import com.branoro.commonui.widget.HackyViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills ChatImageSelectorActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatImageSelectorActivity_ViewBinding<T extends ChatImageSelectorActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChatImageSelectorActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", HackyViewPager.class);
    target.select_check = Utils.findRequiredViewAsType(source, R.id.select_check, "field 'select_check'", CheckBox.class);
    target.original_check = Utils.findRequiredViewAsType(source, R.id.original_check, "field 'original_check'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.select_check = null;
    target.original_check = null;

    this.target = null;
  }
}

/*
 * Finds each of the fragment's bound views in the inflated layout by id and assigns it to the
 * matching field, casting the image and text views to their types. unbind sets those fields back
 * to null and can succeed only once for a given binding.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ChatRecordFragment_ViewBinding<T extends ChatRecordFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup carries the field's name, so a view missing from the layout is reported against
    // that field.
    target.view_press_speak = Utils.findRequiredView(source, R.id.view_press_speak, "field 'view_press_speak'");
    target.record_start = Utils.findRequiredViewAsType(source, R.id.record_start, "field 'record_start'", ImageView.class);
    target.view_record_trial = Utils.findRequiredView(source, R.id.view_record_trial, "field 'view_record_trial'");
    target.record_trail = Utils.findRequiredViewAsType(source, R.id.record_trail, "field 'record_trail'", ImageView.class);
    target.view_record_delete = Utils.findRequiredView(source, R.id.view_record_delete, "field 'view_record_delete'");
    target.record_delete = Utils.findRequiredViewAsType(source, R.id.record_delete, "field 'record_delete'", ImageView.class);
    target.record_tip = Utils.findRequiredViewAsType(source, R.id.record_tip, "field 'record_tip'", TextView.class);
    target.img_line = Utils.findRequiredViewAsType(source, R.id.img_line, "field 'img_line'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_press_speak = null;
    target.record_start = null;
    target.view_record_trial = null;
    target.record_trail = null;
    target.view_record_delete = null;
    target.record_delete = null;
    target.record_tip = null;
    target.img_line = null;

    // Dropping the reference lets the fragment be collected and makes any later unbind call throw.
    this.target = null;
  }
}

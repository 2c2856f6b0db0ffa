/*
 * ButterKnife view binding for FeedbackActivity: the constructor looks up each of the six bound
 * views in the source view by id and assigns it to the activity's field, and unbind sets those
 * fields back to null. findRequiredViewAsType throws when a view is missing or has the wrong type,
 * so a layout without any of these ids fails at bind time.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackActivity_ViewBinding(T target, View source) {
    // Kept so unbind can clear the same activity's fields; null marks the binding as already
    // cleared.
    this.target = target;

    target.selected_list = Utils.findRequiredViewAsType(source, R.id.selected_list, "field 'selected_list'", RadioGroup.class);
    target.select_ll = Utils.findRequiredViewAsType(source, R.id.select_ll, "field 'select_ll'", LinearLayout.class);
    target.word_count = Utils.findRequiredViewAsType(source, R.id.word_count, "field 'word_count'", TextView.class);
    target.input_feedback = Utils.findRequiredViewAsType(source, R.id.input_feedback, "field 'input_feedback'", EditText.class);
    target.commit = Utils.findRequiredViewAsType(source, R.id.commit, "field 'commit'", Button.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected_list = null;
    target.select_ll = null;
    target.word_count = null;
    target.input_feedback = null;
    target.commit = null;
    target.scroll_view = null;

    // Drops the reference to the activity so the binding no longer holds it.
    this.target = null;
  }
}

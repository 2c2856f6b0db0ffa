/*
 * Connects SendMessageActivity's views to its field and click handlers. The constructor looks up
 * each required view in source and stores message_content on the target. It also attaches
 * debouncing click listeners that forward taps to clickSend and clickMessage. unbind undoes all of
 * this, and a second call throws because target is already null.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class SendMessageActivity_ViewBinding<T extends SendMessageActivity> implements Unbinder {
  protected T target;

  private View messageSendView;

  private View messageLayoutView;

  @UiThread
  public SendMessageActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted description labels this binding in the error raised when the view is missing or
    // has the wrong type.
    target.message_content = Utils.findRequiredViewAsType(source, R.id.message_content, "field 'message_content'", EditText.class);
    messageSendView = Utils.findRequiredView(source, R.id.message_send, "method 'clickSend'");
    messageSendView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickSend();
      }
    });
    messageLayoutView = Utils.findRequiredView(source, R.id.message_layout, "method 'clickMessage'");
    messageLayoutView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickMessage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks bindings that were already cleared, so unbind can run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the field and listeners stops the views and the activity from being reachable
    // through this object after unbind.
    target.message_content = null;

    messageSendView.setOnClickListener(null);
    messageSendView = null;
    messageLayoutView.setOnClickListener(null);
    messageLayoutView = null;

    this.target = null;
  }
}

/*
 * Binds ServiceChatActivity's views and click handlers from a source view. The constructor looks
 * up each required view by id, stores it in the activity's fields, attaches debounced listeners
 * that call the activity's click methods, and reads two string resources into the activity. The
 * views that carry listeners are also kept here so unbind can detach them. unbind may run only
 * once after construction; it nulls the activity fields, clears the listeners and drops the
 * target.
 */
package com.branoro.serviceno;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.PullToRefreshRecyclerView2;

public class ServiceChatActivity_ViewBinding<T extends ServiceChatActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listener set in the constructor; the same holds for the
   * other view fields below.
   */
  private View chatKeyboardView;

  private View chatSendView;

  private View menu1View;

  private View menu2View;

  private View menu3View;

  private View chatTextView;

  @UiThread
  public ServiceChatActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView and its typed variants throw if the id is absent from source, putting the
    // given description in the message, so a layout missing any of these ids fails at bind time.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshRecyclerView2.class);
    target.chat_keyboard_layout = Utils.findRequiredView(source, R.id.chat_keyboard_layout, "field 'chat_keyboard_layout'");
    view = Utils.findRequiredView(source, R.id.chat_keyboard, "field 'chat_keyboard' and method 'clickKeyboard'");
    target.chat_keyboard = view;
    chatKeyboardView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls clickKeyboard only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickKeyboard();
      }
    });
    target.chat_text_layout = Utils.findRequiredView(source, R.id.chat_text_layout, "field 'chat_text_layout'");
    target.chat_content = Utils.findRequiredViewAsType(source, R.id.chat_content, "field 'chat_content'", EditText.class);
    view = Utils.findRequiredView(source, R.id.chat_send, "field 'chat_send' and method 'clickSend'");
    // castView checks that the found view is a Button before assigning it, whereas the untyped
    // lookup above only verified that the view exists.
    target.chat_send = Utils.castView(view, R.id.chat_send, "field 'chat_send'", Button.class);
    chatSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu1, "field 'menu1' and method 'clickMenu1'");
    target.menu1 = view;
    menu1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The menu handlers receive the clicked view, unlike the keyboard, send and text handlers,
        // which take no argument.
        target.clickMenu1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu2, "field 'menu2' and method 'clickMenu2'");
    target.menu2 = view;
    menu2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenu2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu3, "field 'menu3' and method 'clickMenu3'");
    target.menu3 = view;
    menu3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenu3(p0);
      }
    });
    target.service_chat_content = Utils.findRequiredViewAsType(source, R.id.service_chat_content, "field 'service_chat_content'", FrameLayout.class);
    // chat_text only gets a click handler; no activity field is assigned for it.
    view = Utils.findRequiredView(source, R.id.chat_text, "method 'clickText'");
    chatTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickText();
      }
    });
    // Both strings are read from the source view's resources once, at bind time.
    Resources res = source.getResources();
    target.pullrefresh_history_data = res.getString(R.string.pullrefresh_history_data);
    target.serviceDefaultTitle = res.getString(R.string.service);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.chat_keyboard_layout = null;
    target.chat_keyboard = null;
    target.chat_text_layout = null;
    target.chat_content = null;
    target.chat_send = null;
    target.menu1 = null;
    target.menu2 = null;
    target.menu3 = null;
    target.service_chat_content = null;

    chatKeyboardView.setOnClickListener(null);
    chatKeyboardView = null;
    chatSendView.setOnClickListener(null);
    chatSendView = null;
    menu1View.setOnClickListener(null);
    menu1View = null;
    menu2View.setOnClickListener(null);
    menu2View = null;
    menu3View.setOnClickListener(null);
    menu3View = null;
    chatTextView.setOnClickListener(null);
    chatTextView = null;

    this.target = null;
  }
}

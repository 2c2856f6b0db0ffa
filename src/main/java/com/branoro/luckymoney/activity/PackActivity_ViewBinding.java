/*
 * Binds PackActivity to two views: the send ImageView, stored in the target's field and wired to
 * clickSend, and the close view, wired to clickClose. Both listeners are debouncing. unbind
 * detaches them, nulls the field and the target, and throws on a second call.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class PackActivity_ViewBinding<T extends PackActivity> implements Unbinder {
  protected T target;

  private View view2131493025;

  private View view2131493024;

  @UiThread
  public PackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The failure description names both the field and the click method, since one view serves
    // both.
    view = Utils.findRequiredView(source, R.id.lm_pack_ok_send, "field 'lm_pack_ok_send' and method 'clickSend'");
    target.lm_pack_ok_send = Utils.castView(view, R.id.lm_pack_ok_send, "field 'lm_pack_ok_send'", ImageView.class);
    view2131493025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_pack_ok_close, "method 'clickClose'");
    view2131493024 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lm_pack_ok_send = null;

    // Listeners are detached before references are dropped, so stale views no longer reach the
    // activity.
    view2131493025.setOnClickListener(null);
    view2131493025 = null;
    view2131493024.setOnClickListener(null);
    view2131493024 = null;

    this.target = null;
  }
}

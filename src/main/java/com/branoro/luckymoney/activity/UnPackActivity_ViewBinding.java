/*
 * Connects UnPackActivity's view fields and seven click handlers to the inflated layout, and
 * copies one string resource. The constructor looks up each id once, keeps each view that has a
 * handler in its own field, and wraps each handler in a debouncing listener. unbind reverses this
 * by nulling the activity's view fields, removing those listeners and detaching the target.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class UnPackActivity_ViewBinding<T extends UnPackActivity> implements Unbinder {
  /**
   * The bound activity; it is null after unbind, so a second unbind throws.
   */
  protected T target;

  /**
   * These seven fields exist so that unbind can remove the listeners; of these views, only
   * unpack_main_layout is also given to the activity as a field.
   */
  private View unpackMainLayoutView;

  private View unpackCloseView;

  private View packCloseView;

  private View overdueCloseView;

  private View unpackStickerView;

  private View unpackReadView;

  private View packReadView;

  @UiThread
  public UnPackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // unpack_main_layout is both a field and a click target, so the same view is stored in the
    // activity and in unpackMainLayoutView; tapping it closes the screen.
    view = Utils.findRequiredView(source, R.id.unpack_main_layout, "field 'unpack_main_layout' and method 'clickClose4'");
    target.unpack_main_layout = view;
    unpackMainLayoutView = view;
    // ButterKnife's debouncing listener ignores clicks that arrive before the previous debounced
    // click has been re-enabled on the main thread, so a quick double tap cannot run two handlers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose4();
      }
    });
    // Any id missing from the layout makes the lookup throw an IllegalStateException whose message
    // names the field or method, so binding fails inside onCreate.
    target.unpack_layout = Utils.findRequiredView(source, R.id.unpack_layout, "field 'unpack_layout'");
    target.overdue_layout = Utils.findRequiredView(source, R.id.overdue_layout, "field 'overdue_layout'");
    target.unpack_who = Utils.findRequiredViewAsType(source, R.id.unpack_who, "field 'unpack_who'", ImageView.class);
    target.unpack_name = Utils.findRequiredViewAsType(source, R.id.unpack_name, "field 'unpack_name'", TextView.class);
    target.unpack_type = Utils.findRequiredViewAsType(source, R.id.unpack_type, "field 'unpack_type'", ImageView.class);
    target.unpack_greeting = Utils.findRequiredViewAsType(source, R.id.unpack_greeting, "field 'unpack_greeting'", TextView.class);
    target.pack_layout = Utils.findRequiredView(source, R.id.pack_layout, "field 'pack_layout'");
    target.pack_who = Utils.findRequiredViewAsType(source, R.id.pack_who, "field 'pack_who'", ImageView.class);
    target.overdue_who = Utils.findRequiredViewAsType(source, R.id.overdue_who, "field 'overdue_who'", ImageView.class);
    target.pack_name = Utils.findRequiredViewAsType(source, R.id.pack_name, "field 'pack_name'", TextView.class);
    target.overdue_name = Utils.findRequiredViewAsType(source, R.id.overdue_name, "field 'overdue_name'", TextView.class);
    target.pack_message = Utils.findRequiredViewAsType(source, R.id.pack_message, "field 'pack_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.unpack_close, "method 'clickClose1'");
    unpackCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose1();
      }
    });
    view = Utils.findRequiredView(source, R.id.pack_close, "method 'clickClose2'");
    packCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose2();
      }
    });
    view = Utils.findRequiredView(source, R.id.overdue_close, "method 'clickClose3'");
    overdueCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClose3();
      }
    });
    // The sticker runs clickSticker, which sends the split request; with debouncing, a fast double
    // tap sends only one request.
    view = Utils.findRequiredView(source, R.id.unpack_sticker, "method 'clickSticker'");
    unpackStickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSticker();
      }
    });
    view = Utils.findRequiredView(source, R.id.unpack_read, "method 'clickUnPackRead'");
    unpackReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUnPackRead();
      }
    });
    view = Utils.findRequiredView(source, R.id.pack_read, "method 'clickPackRead'");
    packReadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPackRead();
      }
    });

    // lm_luckymoney is resolved once, and unbind leaves it set.
    Resources res = source.getResources();
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.unpack_main_layout = null;
    target.unpack_layout = null;
    target.overdue_layout = null;
    target.unpack_who = null;
    target.unpack_name = null;
    target.unpack_type = null;
    target.unpack_greeting = null;
    target.pack_layout = null;
    target.pack_who = null;
    target.overdue_who = null;
    target.pack_name = null;
    target.overdue_name = null;
    target.pack_message = null;

    // Removing the listeners lets the detached views drop the anonymous listeners, which hold a
    // reference to the target.
    unpackMainLayoutView.setOnClickListener(null);
    unpackMainLayoutView = null;

    unpackCloseView.setOnClickListener(null);
    unpackCloseView = null;

    packCloseView.setOnClickListener(null);
    packCloseView = null;

    overdueCloseView.setOnClickListener(null);
    overdueCloseView = null;

    unpackStickerView.setOnClickListener(null);
    unpackStickerView = null;

    unpackReadView.setOnClickListener(null);
    unpackReadView = null;

    packReadView.setOnClickListener(null);
    packReadView = null;

    this.target = null;
  }
}

/*
 * Connects a MainActivity to its inflated views. The constructor looks up each required view under
 * source, stores the one Button in the target's field, gives nine views a click listener that
 * calls the matching handler on the target, and copies two string resources into the target. Each
 * looked-up view is kept in its own field so that unbind can later detach its listener. unbind
 * clears those listeners and references and may run only once: afterwards target is null, so a
 * second call throws IllegalStateException.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  private View view2131493019;

  private View view2131493015;

  private View view2131493021;

  private View view2131493018;

  private View view2131493016;

  private View view2131493017;

  private View view2131493020;

  private View view2131493023;

  private View view2131493022;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source; the description string names the
    // field and method that needed it, for the error message.
    view = Utils.findRequiredView(source, R.id.lm_main_button_leader, "field 'lm_main_button_leader' and method 'clickLeader'");
    // castView checks that the found view really is a Button before it is stored in the target.
    target.lm_main_button_leader = Utils.castView(view, R.id.lm_main_button_leader, "field 'lm_main_button_leader'", Button.class);
    view2131493019 = view;
    // The debouncing listener drops a click that arrives before handling of the previous one is
    // re-enabled, so a fast double tap does not start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLeader();
      }
    });
    // The local view variable is reused for each lookup, which is why every found view is first
    // copied into its own field.
    view = Utils.findRequiredView(source, R.id.lm_main_back, "method 'clickBack'");
    view2131493015 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    // Tapping this view opens the action sheet whose labels come from the two strings assigned at
    // the end of this constructor.
    view = Utils.findRequiredView(source, R.id.lm_main_my_luckymoney, "method 'clickMy'");
    view2131493021 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMy();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_fightluck, "method 'clickFight'");
    view2131493018 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFight();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_common, "method 'clickCommon'");
    view2131493016 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCommon();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_button_directional, "method 'clickDir'");
    view2131493017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDir();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_directional_luckymoney_introduction, "method 'clickDirIntroduction'");
    view2131493020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDirIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_send_luckymoney, "method 'clickMySend'");
    view2131493023 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMySend();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_main_my_received_luckymoney, "method 'clickMyReceive'");
    view2131493022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMyReceive();
      }
    });

    // These strings are the titles clickMy passes to the action sheet, so they must be set before
    // any tap on that view.
    Resources res = source.getResources();
    target.lm_my_send_luckymoney = res.getString(R.string.lm_my_send_luckymoney);
    target.lm_my_received_luckymoney = res.getString(R.string.lm_my_received_luckymoney);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the last step of the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the Button field is cleared on the target; the two string fields keep their values.
    target.lm_main_button_leader = null;

    // Each listener is detached before its view reference is dropped, so the view no longer calls
    // into the target.
    view2131493019.setOnClickListener(null);
    view2131493019 = null;
    view2131493015.setOnClickListener(null);
    view2131493015 = null;
    view2131493021.setOnClickListener(null);
    view2131493021 = null;
    view2131493018.setOnClickListener(null);
    view2131493018 = null;
    view2131493016.setOnClickListener(null);
    view2131493016 = null;
    view2131493017.setOnClickListener(null);
    view2131493017 = null;
    view2131493020.setOnClickListener(null);
    view2131493020 = null;
    view2131493023.setOnClickListener(null);
    view2131493023 = null;
    view2131493022.setOnClickListener(null);
    view2131493022 = null;

    // Done last, so the null check above catches any later unbind call.
    this.target = null;
  }
}

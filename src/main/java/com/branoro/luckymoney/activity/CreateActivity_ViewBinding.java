/*
 * Binds the fields of CreateActivity to views and resources found under a source view, and routes
 * clicks on five views to its clickSummit, clickType1, clickType2, clickType3 and clickChoose
 * methods. The constructor looks up each view by id and fails when a required view is missing or
 * has the wrong type, then loads two string arrays and six strings. unbind clears every view field
 * and click listener and may run only once; after that the target no longer holds these views.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class CreateActivity_ViewBinding<T extends CreateActivity> implements Unbinder {
  protected T target;

  /**
   * Each clickable view is kept in its own field so that unbind can remove its listener.
   */
  private View view2131493162;

  private View view2131493200;

  private View view2131493201;

  private View view2131493202;

  private View view2131492970;

  @UiThread
  public CreateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Containers such as quantity_layout and change_layout are bound as plain View, without a type
    // check.
    target.quantity_layout = Utils.findRequiredView(source, R.id.quantity_layout, "field 'quantity_layout'");
    target.quantity_tv = Utils.findRequiredViewAsType(source, R.id.quantity_tv, "field 'quantity_tv'", TextView.class);
    target.quantity_et = Utils.findRequiredViewAsType(source, R.id.quantity_et, "field 'quantity_et'", EditText.class);
    target.quantity_tips_tv = Utils.findRequiredViewAsType(source, R.id.quantity_tips_tv, "field 'quantity_tips_tv'", TextView.class);
    target.total_tv = Utils.findRequiredViewAsType(source, R.id.total_tv, "field 'total_tv'", TextView.class);
    target.total_et = Utils.findRequiredViewAsType(source, R.id.total_et, "field 'total_et'", EditText.class);
    target.total_iv = Utils.findRequiredViewAsType(source, R.id.total_iv, "field 'total_iv'", ImageView.class);
    target.total_tips_tv = Utils.findRequiredViewAsType(source, R.id.total_tips_tv, "field 'total_tips_tv'", TextView.class);
    target.greeting_et = Utils.findRequiredViewAsType(source, R.id.greeting_et, "field 'greeting_et'", EditText.class);
    target.sum_tv = Utils.findRequiredViewAsType(source, R.id.sum_tv, "field 'sum_tv'", TextView.class);
    // The submit button is both a field and the source of clickSummit calls, and both share one
    // lookup.
    view = Utils.findRequiredView(source, R.id.summit_btn, "field 'summit_btn' and method 'clickSummit'");
    target.summit_btn = Utils.castView(view, R.id.summit_btn, "field 'summit_btn'", Button.class);
    view2131493162 = view;
    // Clicks pass through DebouncingOnClickListener, which drops rapid repeats before they reach
    // the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSummit();
      }
    });
    target.error_tv = Utils.findRequiredViewAsType(source, R.id.error_tv, "field 'error_tv'", TextView.class);
    target.change_layout = Utils.findRequiredView(source, R.id.change_layout, "field 'change_layout'");
    // The three type views are wired the same way, each to its own clickTypeN method.
    view = Utils.findRequiredView(source, R.id.type1_tv, "field 'type1_tv' and method 'clickType1'");
    target.type1_tv = Utils.castView(view, R.id.type1_tv, "field 'type1_tv'", TextView.class);
    view2131493200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType1();
      }
    });
    view = Utils.findRequiredView(source, R.id.type2_tv, "field 'type2_tv' and method 'clickType2'");
    target.type2_tv = Utils.castView(view, R.id.type2_tv, "field 'type2_tv'", TextView.class);
    view2131493201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType2();
      }
    });
    view = Utils.findRequiredView(source, R.id.type3_tv, "field 'type3_tv' and method 'clickType3'");
    target.type3_tv = Utils.castView(view, R.id.type3_tv, "field 'type3_tv'", TextView.class);
    view2131493202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickType3();
      }
    });
    target.lm_create_sv = Utils.findRequiredViewAsType(source, R.id.lm_create_sv, "field 'lm_create_sv'", ScrollView.class);
    target.lm_create_ge_tv = Utils.findRequiredViewAsType(source, R.id.lm_create_ge_tv, "field 'lm_create_ge_tv'", TextView.class);
    target.lm_create_yuan_tv = Utils.findRequiredViewAsType(source, R.id.lm_create_yuan_tv, "field 'lm_create_yuan_tv'", TextView.class);
    // greeting_choose_tv is bound only for its click and has no field in the target.
    view = Utils.findRequiredView(source, R.id.greeting_choose_tv, "method 'clickChoose'");
    view2131492970 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChoose();
      }
    });

    Resources res = source.getResources();
    // Arrays and strings are read from the source view's resources once, at binding time.
    target.lm_greeting_type_arr = res.getStringArray(R.array.lm_greeting_type_arr);
    target.lm_greeting_arr = res.getStringArray(R.array.lm_greeting_arr);
    target.lm_fightluck_luckymoney = res.getString(R.string.lm_fightluck_luckymoney);
    target.lm_directional_luckymoney = res.getString(R.string.lm_directional_luckymoney);
    target.lm_common_luckymoney = res.getString(R.string.lm_common_luckymoney);
    target.lm_individual_amount = res.getString(R.string.lm_individual_amount);
    target.lm_total_money = res.getString(R.string.lm_total_money);
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
  }

  /**
   * Unlike the view fields, the string and array fields loaded in the constructor stay set after
   * unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the view fields lets the target outlive its views without holding on to them.
    target.quantity_layout = null;
    target.quantity_tv = null;
    target.quantity_et = null;
    target.quantity_tips_tv = null;
    target.total_tv = null;
    target.total_et = null;
    target.total_iv = null;
    target.total_tips_tv = null;
    target.greeting_et = null;
    target.sum_tv = null;
    target.summit_btn = null;
    target.error_tv = null;
    target.change_layout = null;
    target.type1_tv = null;
    target.type2_tv = null;
    target.type3_tv = null;
    target.lm_create_sv = null;
    target.lm_create_ge_tv = null;
    target.lm_create_yuan_tv = null;

    // Detaching the listeners stops these views from calling back into a target that is being
    // released.
    view2131493162.setOnClickListener(null);
    view2131493162 = null;
    view2131493200.setOnClickListener(null);
    view2131493200 = null;
    view2131493201.setOnClickListener(null);
    view2131493201 = null;
    view2131493202.setOnClickListener(null);
    view2131493202 = null;
    view2131492970.setOnClickListener(null);
    view2131492970 = null;

    this.target = null;
  }
}

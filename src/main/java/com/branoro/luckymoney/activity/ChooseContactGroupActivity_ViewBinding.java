/*
 * Connects the annotated fields of ChooseContactGroupActivity to views and string resources found
 * under a source view, and wires the confirm button to sure(). The constructor looks up each view
 * by id and fails if a required view is missing or has the wrong type. unbind clears the view
 * fields and the click listener and may run only once.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.branoro.luckymoney.R;

public class ChooseContactGroupActivity_ViewBinding<T extends ChooseContactGroupActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener set on the confirm button.
   */
  private View view2131492922;

  @UiThread
  public ChooseContactGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ll_selecteds = Utils.findRequiredViewAsType(source, R.id.ll_selecteds, "field 'll_selecteds'", RecyclerView.class);
    target.gv_members = Utils.findRequiredViewAsType(source, R.id.gv_members, "field 'gv_members'", PullToRefreshGridView.class);
    // btn_sure is bound both as a field and as the trigger for sure(), so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_sure, "field 'btn_sure' and method 'sure'");
    target.btn_sure = Utils.castView(view, R.id.btn_sure, "field 'btn_sure'", Button.class);
    view2131492922 = view;
    // DebouncingOnClickListener filters out rapid repeated taps before calling sure().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sure();
      }
    });
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.search_tv = Utils.findRequiredViewAsType(source, R.id.search_tv, "field 'search_tv'", EditText.class);

    // Strings are resolved once from the source view's resources and copied into the target's
    // fields.
    Resources res = source.getResources();
    target.lm_contact_choose = res.getString(R.string.lm_contact_choose);
    target.lm_tips_choose_ok = res.getString(R.string.lm_tips_choose_ok);
    target.lm_tips_choose_limit = res.getString(R.string.lm_tips_choose_limit);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll_selecteds = null;
    target.gv_members = null;
    target.btn_sure = null;
    target.empty_layout = null;
    target.search_tv = null;

    view2131492922.setOnClickListener(null);
    view2131492922 = null;

    this.target = null;
  }
}

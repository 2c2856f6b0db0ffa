/*
 * Binds ShowActivity's view fields and its back_tv click handler from the inflated layout, and
 * copies six string resources into its fields. The constructor does all lookups up front, and
 * unbind later clears the view fields and the listener and detaches the target, so a second unbind
 * call fails.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class ShowActivity_ViewBinding<T extends ShowActivity> implements Unbinder {
  protected T target;

  private View backTvView;

  @UiThread
  public ShowActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequired call throws an IllegalStateException naming the field if the id is not in
    // the layout, so a layout missing any of these ids fails at bind time rather than later.
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
    target.lm_show_footerbt = Utils.findRequiredViewAsType(source, R.id.lm_show_footerbt, "field 'lm_show_footerbt'", TextView.class);
    target.show_layout = Utils.findRequiredView(source, R.id.show_layout, "field 'show_layout'");
    target.title_layout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", RelativeLayout.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    // back_tv is kept only in backTvView so that unbind can remove its listener; ShowActivity gets
    // no field for it.
    view = Utils.findRequiredView(source, R.id.back_tv, "method 'clickBack'");
    backTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });

    // The strings are resolved once here, and unbind does not clear them.
    Resources res = source.getResources();
    target.lm_luckymoney_detail = res.getString(R.string.lm_luckymoney_detail);
    target.lm_whose_luckymoney = res.getString(R.string.lm_whose_luckymoney);
    target.lm_whose_directional_luckymoney = res.getString(R.string.lm_whose_directional_luckymoney);
    target.lm_already_got = res.getString(R.string.lm_already_got);
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
    target.lm_show_direct_members = res.getString(R.string.lm_show_direct_members);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target and backTvView are already null after the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.empty_layout = null;
    target.pullToRefreshListView = null;
    target.lm_show_footerbt = null;
    target.show_layout = null;
    target.title_layout = null;
    target.title_tv = null;

    backTvView.setOnClickListener(null);
    backTvView = null;

    this.target = null;
  }
}

package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ReceivedActivity (ButterKnife's form).
 */
public class ReceivedActivity_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.activity.ReceivedActivity target;

  @UiThread
  public ReceivedActivity_ViewBinding(final com.branoro.luckymoney.activity.ReceivedActivity target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.empty_layout = Utils.findRequiredView(source, com.branoro.luckymoney.R.id.empty_layout, "field 'empty_layout'");
    target.lm_spread_year = res.getString(com.branoro.luckymoney.R.string.lm_spread_year);
    target.lm_received_luckymoney = res.getString(com.branoro.luckymoney.R.string.lm_received_luckymoney);
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.pullToRefreshListView, "field 'pullToRefreshListView'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.activity.ReceivedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty_layout = null;
    target.pullToRefreshListView = null;
  }
}

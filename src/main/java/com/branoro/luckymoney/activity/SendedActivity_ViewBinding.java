package com.branoro.luckymoney.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of SendedActivity (ButterKnife's form).
 */
public class SendedActivity_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.activity.SendedActivity target;

  @UiThread
  public SendedActivity_ViewBinding(final com.branoro.luckymoney.activity.SendedActivity target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.pullToRefreshListView, "field 'pullToRefreshListView'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.luckymoney.R.id.empty_layout, "field 'empty_layout'");
    target.lm_my_send_luckymoney = res.getString(com.branoro.luckymoney.R.string.lm_my_send_luckymoney);
    target.lm_total_sended = res.getString(com.branoro.luckymoney.R.string.lm_total_sended);
    target.lm_spread_year = res.getString(com.branoro.luckymoney.R.string.lm_spread_year);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.activity.SendedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshListView = null;
    target.empty_layout = null;
  }
}

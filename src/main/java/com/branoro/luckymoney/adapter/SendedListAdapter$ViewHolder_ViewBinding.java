package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of SendedListAdapter.ViewHolder (ButterKnife's form).
 */
public class SendedListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.adapter.SendedListAdapter.ViewHolder target;

  @UiThread
  public SendedListAdapter$ViewHolder_ViewBinding(final com.branoro.luckymoney.adapter.SendedListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tv_send_redpackage_type = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_send_redpackage_type, "field 'tv_send_redpackage_type'", android.widget.TextView.class);
    target.tv_sendredpackage_count = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_sendredpackage_count, "field 'tv_sendredpackage_count'", android.widget.TextView.class);
    target.tv_sendredpackage_time = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_sendredpackage_time, "field 'tv_sendredpackage_time'", android.widget.TextView.class);
    target.tv_sendredpackage_result = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_sendredpackage_result, "field 'tv_sendredpackage_result'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.adapter.SendedListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_send_redpackage_type = null;
    target.tv_sendredpackage_count = null;
    target.tv_sendredpackage_time = null;
    target.tv_sendredpackage_result = null;
  }
}

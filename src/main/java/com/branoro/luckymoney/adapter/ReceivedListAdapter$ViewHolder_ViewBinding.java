package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ReceivedListAdapter.ViewHolder (ButterKnife's form).
 */
public class ReceivedListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.adapter.ReceivedListAdapter.ViewHolder target;

  @UiThread
  public ReceivedListAdapter$ViewHolder_ViewBinding(final com.branoro.luckymoney.adapter.ReceivedListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tv_redpackage_time = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_redpackage_time, "field 'tv_redpackage_time'", android.widget.TextView.class);
    target.tv_redpackage_count = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_redpackage_count, "field 'tv_redpackage_count'", android.widget.TextView.class);
    target.iv_receive_isping = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.iv_receive_isping, "field 'iv_receive_isping'", android.widget.ImageView.class);
    target.tv_redpackage_name = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.tv_redpackage_name, "field 'tv_redpackage_name'", android.widget.TextView.class);
    target.lm_listitem_recdi = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.lm_listitem_recdi, "field 'lm_listitem_recdi'", android.widget.ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.adapter.ReceivedListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_redpackage_time = null;
    target.tv_redpackage_count = null;
    target.iv_receive_isping = null;
    target.tv_redpackage_name = null;
    target.lm_listitem_recdi = null;
  }
}

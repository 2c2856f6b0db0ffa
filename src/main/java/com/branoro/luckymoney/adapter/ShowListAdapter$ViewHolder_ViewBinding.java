package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ShowListAdapter.ViewHolder (ButterKnife's form).
 */
public class ShowListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.branoro.luckymoney.adapter.ShowListAdapter.ViewHolder target;

  @UiThread
  public ShowListAdapter$ViewHolder_ViewBinding(final com.branoro.luckymoney.adapter.ShowListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.head = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.head, "field 'head'", android.widget.ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.name, "field 'name'", android.widget.TextView.class);
    target.bestluck = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.bestluck, "field 'bestluck'", android.widget.ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.time, "field 'time'", android.widget.TextView.class);
    target.message = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.message, "field 'message'", android.widget.TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.amount, "field 'amount'", android.widget.TextView.class);
    target.type = Utils.findRequiredViewAsType(source, com.branoro.luckymoney.R.id.type, "field 'type'", android.widget.ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.luckymoney.adapter.ShowListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.name = null;
    target.bestluck = null;
    target.time = null;
    target.message = null;
    target.amount = null;
    target.type = null;
  }
}

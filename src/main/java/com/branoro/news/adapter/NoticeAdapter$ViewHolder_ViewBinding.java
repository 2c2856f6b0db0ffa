package com.branoro.news.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of NoticeAdapter.ViewHolder (ButterKnife's form).
 */
public class NoticeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private com.branoro.news.adapter.NoticeAdapter.ViewHolder target;

  @UiThread
  public NoticeAdapter$ViewHolder_ViewBinding(final com.branoro.news.adapter.NoticeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.item_notice_tag = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.item_notice_tag, "field 'item_notice_tag'", android.widget.TextView.class);
    target.item_notice_title = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.item_notice_title, "field 'item_notice_title'", android.widget.TextView.class);
    target.item_notice_time = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.item_notice_time, "field 'item_notice_time'", android.widget.TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.adapter.NoticeAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_notice_tag = null;
    target.item_notice_title = null;
    target.item_notice_time = null;
  }
}

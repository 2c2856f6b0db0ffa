package com.branoro.news.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of NoticeFragment (ButterKnife's form).
 */
public class NoticeFragment_ViewBinding implements Unbinder {
  private com.branoro.news.fragment.NoticeFragment target;

  @UiThread
  public NoticeFragment_ViewBinding(final com.branoro.news.fragment.NoticeFragment target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.lv_notice = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.lv_notice, "field 'lv_notice'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.news.R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.empty_tv, "field 'empty_tv'", android.widget.TextView.class);
    target.no_notice = res.getString(com.branoro.news.R.string.no_notice);
    target.notice_fdId = res.getString(com.branoro.news.R.string.notice_fdid);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.fragment.NoticeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_notice = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}

package com.branoro.news.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of OutNewsFragment (ButterKnife's form).
 */
public class OutNewsFragment_ViewBinding implements Unbinder {
  private com.branoro.news.fragment.OutNewsFragment target;

  @UiThread
  public OutNewsFragment_ViewBinding(final com.branoro.news.fragment.OutNewsFragment target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.outnews_fdId = res.getString(com.branoro.news.R.string.outnews_fdId);
    target.lv_outnews = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.lv_outnews, "field 'lv_outnews'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.news.R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.empty_tv, "field 'empty_tv'", android.widget.TextView.class);
    target.no_data = res.getString(com.branoro.news.R.string.no_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.fragment.OutNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_outnews = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}

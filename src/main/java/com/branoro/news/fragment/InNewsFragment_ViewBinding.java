package com.branoro.news.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of InNewsFragment (ButterKnife's form).
 */
public class InNewsFragment_ViewBinding implements Unbinder {
  private com.branoro.news.fragment.InNewsFragment target;

  @UiThread
  public InNewsFragment_ViewBinding(final com.branoro.news.fragment.InNewsFragment target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.lv_innews = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.lv_innews, "field 'lv_innews'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.news.R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.empty_tv, "field 'empty_tv'", android.widget.TextView.class);
    target.no_data = res.getString(com.branoro.news.R.string.no_data);
    target.innews_fdId = res.getString(com.branoro.news.R.string.innews_fdid);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.fragment.InNewsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_innews = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}

package com.branoro.news.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of RecommendFragment (ButterKnife's form).
 */
public class RecommendFragment_ViewBinding implements Unbinder {
  private com.branoro.news.fragment.RecommendFragment target;

  @UiThread
  public RecommendFragment_ViewBinding(final com.branoro.news.fragment.RecommendFragment target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.lv_recommend = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.lv_recommend, "field 'lv_recommend'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.pages_fdId = res.getString(com.branoro.news.R.string.pages_fdId);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.news.R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.empty_tv, "field 'empty_tv'", android.widget.TextView.class);
    target.base_url = res.getString(com.branoro.news.R.string.base_url);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.fragment.RecommendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv_recommend = null;
    target.empty_layout = null;
    target.empty_tv = null;
  }
}

package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of NewsMainActivity (ButterKnife's form).
 */
public class NewsMainActivity_ViewBinding implements Unbinder {
  private com.branoro.news.activity.NewsMainActivity target;

  @UiThread
  public NewsMainActivity_ViewBinding(final com.branoro.news.activity.NewsMainActivity target, View source) {
    this.target = target;

    target.rb_recommend = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.rb_recommend, "field 'rb_recommend'", android.widget.RadioButton.class);
    target.rb_innews = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.rb_innews, "field 'rb_innews'", android.widget.RadioButton.class);
    target.rb_outnews = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.rb_outnews, "field 'rb_outnews'", android.widget.RadioButton.class);
    target.rb_notice = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.rb_notice, "field 'rb_notice'", android.widget.RadioButton.class);
    target.rg = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.rg, "field 'rg'", android.widget.RadioGroup.class);
    target.vp_container = Utils.findRequiredViewAsType(source, com.branoro.news.R.id.vp_container, "field 'vp_container'", android.support.v4.view.ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.news.activity.NewsMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rb_recommend = null;
    target.rb_innews = null;
    target.rb_outnews = null;
    target.rb_notice = null;
    target.rg = null;
    target.vp_container = null;
  }
}

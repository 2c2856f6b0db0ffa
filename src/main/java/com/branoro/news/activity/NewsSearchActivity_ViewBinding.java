/*
 * Binds a NewsSearchActivity to its layout. The constructor fills four view fields by id, makes
 * the cancel button call clickCancel, and copies message1 and message2 from resources. unbind
 * nulls the views and detaches that listener, and can run only once.
 */
package com.branoro.news.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;
import com.branoro.news.widget.DrawableEditText;

public class NewsSearchActivity_ViewBinding<T extends NewsSearchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the cancel listener.
   */
  private View cancelView;

  @UiThread
  public NewsSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.search_et = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'search_et'", DrawableEditText.class);
    target.lv_search = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", PullToRefreshListView.class);
    target.delete_ib = Utils.findRequiredViewAsType(source, R.id.delete_ib, "field 'delete_ib'", ImageButton.class);
    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'clickCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    // The strings are read once, at bind time, from the resources of the layout root; unbind
    // leaves them set.
    Resources res = source.getResources();
    target.message1 = res.getString(R.string.message1);
    target.message2 = res.getString(R.string.message2);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind fails here before touching the fields already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search_et = null;
    target.lv_search = null;
    target.delete_ib = null;
    target.emptyLayout = null;

    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}

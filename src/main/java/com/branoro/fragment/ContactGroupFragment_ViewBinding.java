/*
 * Connects ContactGroupFragment's five bound fields to views of an inflated layout and clears them
 * again. The constructor looks each id up under source with Butter Knife's findRequired helpers,
 * which throw when a view is missing or, for the typed lookups, of the wrong class. unbind nulls
 * the same fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.R;

public class ContactGroupFragment_ViewBinding<T extends ContactGroupFragment> implements Unbinder {
  /**
   * Fragment whose fields this instance filled; set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  protected T target;

  @UiThread
  public ContactGroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    // Three ids come from com.solrorix.dc.R and two from com.branoro.R, matching the resource
    // classes named in the fragment's BindView annotations.
    target.mc_common_title = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
    target.mc_common_title_left = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
    target.content_framelayout = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.content_framelayout, "field 'content_framelayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.mc_common_title = null;
    target.mc_common_title_left = null;
    target.content_framelayout = null;

    this.target = null;
  }
}

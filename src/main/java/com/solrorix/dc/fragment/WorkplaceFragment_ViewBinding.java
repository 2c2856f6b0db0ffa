/*
 * Binds views from an inflated layout onto a WorkplaceFragment's fields and later clears them. The
 * constructor looks up each view by resource id inside the given source view and writes it
 * straight into the target's field, so those fields must be reachable from this package. unbind
 * then nulls every field the constructor set and drops the target reference. As a Butter Knife
 * Unbinder it is meant to be called once, when the fragment's views are torn down; a second call
 * throws.
 */
package com.solrorix.dc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.banner.BannerViewOne;
import com.solrorix.dc.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class WorkplaceFragment_ViewBinding<T extends WorkplaceFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; that null is how unbind detects a repeated call.
   */
  protected T target;

  /**
   * Must run on the UI thread. Each findRequired call throws if the id is absent from source and
   * names the quoted field in the message, so a layout missing any of these ids fails here rather
   * than later through a null field.
   */
  @UiThread
  public WorkplaceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.bv_main = Utils.findRequiredViewAsType(source, R.id.bv_main, "field 'bv_main'", BannerViewOne.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.ll_bv_guide = Utils.findRequiredViewAsType(source, R.id.ll_bv_guide, "field 'll_bv_guide'", LinearLayout.class);
    target.appLayout = Utils.findRequiredViewAsType(source, R.id.fragment_app, "field 'appLayout'", LinearLayout.class);
    // Bound as a plain View with no cast, unlike the AsType lookups, which also cast to the named
    // class and throw on a type mismatch.
    target.cateTitle = Utils.findRequiredView(source, R.id.cate_title, "field 'cateTitle'");
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.empty_view = Utils.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
    target.banner_layout = Utils.findRequiredView(source, R.id.banner_layout, "field 'banner_layout'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.cocoView = Utils.findRequiredViewAsType(source, R.id.coco_view, "field 'cocoView'", FrameLayout.class);
    target.cocoAddIv = Utils.findRequiredViewAsType(source, R.id.coco_add_iv, "field 'cocoAddIv'", ImageView.class);
    target.cocoMenu = Utils.findRequiredView(source, R.id.coco_menu, "field 'cocoMenu'");
    target.cocoCategoryTv = Utils.findRequiredViewAsType(source, R.id.coco_category_tv, "field 'cocoCategoryTv'", TextView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", ImageView.class);
    target.approvalLayout = Utils.findRequiredView(source, R.id.approval_layout, "field 'approvalLayout'");
    target.approvalTv = Utils.findRequiredViewAsType(source, R.id.approval_tv, "field 'approvalTv'", TextView.class);
    target.documentLayout = Utils.findRequiredView(source, R.id.document_layout, "field 'documentLayout'");
    target.wyTodoLayout = Utils.findRequiredView(source, R.id.wy_todo_layout, "field 'wyTodoLayout'");
    target.documentTv = Utils.findRequiredViewAsType(source, R.id.document_tv, "field 'documentTv'", TextView.class);
    target.mailLayout = Utils.findRequiredView(source, R.id.mail_layout, "field 'mailLayout'");
    target.mailTv = Utils.findRequiredViewAsType(source, R.id.mail_tv, "field 'mailTv'", TextView.class);
    // The field name and the id differ here: wyUnreadTv is bound to wy_todo_tv.
    target.wyUnreadTv = Utils.findRequiredViewAsType(source, R.id.wy_todo_tv, "field 'wyUnreadTv'", TextView.class);
    target.calendarTv = Utils.findRequiredViewAsType(source, R.id.calendar_tv, "field 'calendarTv'", TextView.class);
    target.taskTv = Utils.findRequiredViewAsType(source, R.id.task_tv, "field 'taskTv'", TextView.class);
    target.conferenceTv = Utils.findRequiredViewAsType(source, R.id.conference_tv, "field 'conferenceTv'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.coco_viewpager, "field 'viewPager'", ViewPager.class);
  }

  /**
   * CallSuper requires any override to call this method. The target is copied into a local first,
   * so the null check and the clearing use the same reference.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws rather than silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears each field set in the constructor, so the fragment keeps no references to views of
    // the released layout.
    target.bv_main = null;
    target.pullRefreshLayout = null;
    target.mRecyclerView = null;
    target.ll_bv_guide = null;
    target.appLayout = null;
    target.cateTitle = null;
    target.empty_layout = null;
    target.empty_view = null;
    target.banner_layout = null;
    target.scrollView = null;
    target.cocoView = null;
    target.cocoAddIv = null;
    target.cocoMenu = null;
    target.cocoCategoryTv = null;
    target.search = null;
    target.approvalLayout = null;
    target.approvalTv = null;
    target.documentLayout = null;
    target.wyTodoLayout = null;
    target.documentTv = null;
    target.mailLayout = null;
    target.mailTv = null;
    target.wyUnreadTv = null;
    target.calendarTv = null;
    target.taskTv = null;
    target.conferenceTv = null;
    target.tabLayout = null;
    target.viewPager = null;

    // Dropping the fragment reference here is what makes a later unbind throw.
    this.target = null;
  }
}

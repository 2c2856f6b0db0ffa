/*
 * Connects PhotoViewerActivity's pager, counter, origin toggle and content frame to its layout and
 * wires four clicks. check_origin goes to checkOrigin, the optional right control to clickSave,
 * the action-more control to clickActionMore and the optional left control to finish. Each
 * clickable view is kept in a field so unbind can detach its listener before target is cleared.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.solrorix.dc.R;

public class PhotoViewerActivity_ViewBinding<T extends PhotoViewerActivity> implements Unbinder {
  protected T target;

  private View checkOriginView;
  private View commonRightView;

  private View actionMoreView;

  private View commonLeftView;

  @UiThread
  public PhotoViewerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.photo_view_pager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photo_view_pager'", HackyViewPager.class);
    target.pager_number = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pager_number'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.check_origin, "field 'check_origin'");
    target.check_origin = Utils.castView(view, com.branoro.wrap.R.id.check_origin, "field 'check_origin'", TextView.class);
    checkOriginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.checkOrigin();
      }
    });
    target.mContent = Utils.findRequiredViewAsType(source, R.id.photo_content, "field 'mContent'", FrameLayout.class);
    // Looked up with plain findViewById, so a layout without this view is accepted; the listener
    // and the stored view exist only when it is found.
    view = source.findViewById(R.id.common_right_tv);
    if (view != null) {
      commonRightView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.clickSave();
        }
      });
    }
    // Required, but bound only for its click, so no activity field receives it.
    view = Utils.findRequiredView(source, R.id.photo_view_action_more, "method 'clickActionMore'");
    actionMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionMore();
      }
    });
    view = source.findViewById(R.id.common_left_tv);
    if (view != null) {
      commonLeftView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The left control closes the activity directly.
          target.finish();
        }
      });
    }
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo_view_pager = null;
    target.pager_number = null;
    target.check_origin = null;
    target.mContent = null;

    // Required views were found in the constructor, so these references are non-null here; only
    // the optional ones need the checks below.
    checkOriginView.setOnClickListener(null);
    checkOriginView = null;
    if (commonRightView != null) {
      commonRightView.setOnClickListener(null);
      commonRightView = null;
    }

    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    if (commonLeftView != null) {
      commonLeftView.setOnClickListener(null);
      commonLeftView = null;
    }

    this.target = null;
  }
}

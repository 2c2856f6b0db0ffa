/*
 * Wires a DetailActivity to its layout: the constructor looks up seven views by id into the
 * activity's fields and makes three tapped views call writeComment, cancleComment and sendComment.
 * unbind reverses this by nulling those fields and detaching the listeners. It must follow
 * construction and can run only once.
 */
package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class DetailActivity_ViewBinding<T extends DetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach its listener; the activity has no field for this view.
   */
  private View commentWriteView;

  private View commentCancelView;

  private View commentSendView;

  @UiThread
  public DetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when source lacks the id or, for the
    // typed lookups, when the view is of another class. A layout missing any of these ids
    // therefore cannot be bound.
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
    target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    target.tv_comment_all = Utils.findRequiredViewAsType(source, R.id.tv_comment_all, "field 'tv_comment_all'", TextView.class);
    target.view_detail_comment = Utils.findRequiredViewAsType(source, R.id.view_detail_comment, "field 'view_detail_comment'", RelativeLayout.class);
    target.et_comment_detail = Utils.findRequiredViewAsType(source, R.id.et_comment_detail, "field 'et_comment_detail'", EditText.class);
    // ll_comment is looked up untyped, so a view of any class fits here.
    target.ll_comment = Utils.findRequiredView(source, R.id.ll_comment, "field 'll_comment'");
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty_layout'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_comment_write, "method 'writeComment'");
    commentWriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.writeComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_cancel, "method 'cancleComment'");
    commentCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancleComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_send, "method 'sendComment'");
    commentSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind stops here rather than running into the view fields already set to null
    // below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll = null;
    target.wv = null;
    target.tv_comment_all = null;
    target.view_detail_comment = null;
    target.et_comment_detail = null;
    target.ll_comment = null;
    target.empty_layout = null;

    // The anonymous listeners hold target, so detaching them means these views no longer keep the
    // activity reachable.
    commentWriteView.setOnClickListener(null);
    commentWriteView = null;
    commentCancelView.setOnClickListener(null);
    commentCancelView = null;
    commentSendView.setOnClickListener(null);
    commentSendView = null;

    this.target = null;
  }
}

/*
 * Connects the views of a ChatFragment layout to its fields and clears them again, in the Unbinder
 * form that ButterKnife expects. The constructor looks up each view by id in the given root, and
 * unbind nulls the same fields.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.PullToRefreshRecyclerView2;
import com.solrorix.dc.R;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Ids come from two resource classes; whichever is used, a view missing from source makes the
    // lookup throw with the field name in its message.
    target.chat_recycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chat_recycler'", PullToRefreshRecyclerView2.class);
    target.pull_to_refresh_text_ll = Utils.findRequiredViewAsType(source, com.branoro.R.id.pull_to_refresh_text_ll, "field 'pull_to_refresh_text_ll'", LinearLayout.class);
    target.pull_to_refresh_image_fl = Utils.findRequiredViewAsType(source, com.branoro.R.id.pull_to_refresh_image_fl, "field 'pull_to_refresh_image_fl'", FrameLayout.class);
    // mConferenceView is bound as a plain View, so no type cast is checked for it.
    target.mConferenceView = Utils.findRequiredView(source, R.id.view_conference, "field 'mConferenceView'");
    target.mConferenceTip = Utils.findRequiredViewAsType(source, R.id.tv_conference_tip, "field 'mConferenceTip'", TextView.class);
    target.mConferenceEnter = Utils.findRequiredViewAsType(source, R.id.tv_conference_enter, "field 'mConferenceEnter'", TextView.class);
    target.mContentContainer = Utils.findRequiredViewAsType(source, com.branoro.R.id.content_container, "field 'mContentContainer'", FrameLayout.class);
    target.mAVChatTip = Utils.findRequiredViewAsType(source, R.id.tv_av_chat_tip, "field 'mAVChatTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so a second call fails here instead of silently
    // nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chat_recycler = null;
    target.pull_to_refresh_text_ll = null;
    target.pull_to_refresh_image_fl = null;
    target.mConferenceView = null;
    target.mConferenceTip = null;
    target.mConferenceEnter = null;
    target.mContentContainer = null;
    target.mAVChatTip = null;

    // Dropping the target lets the fragment be collected and marks this binding as used.
    this.target = null;
  }
}

package com.branoro.assistant.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of GroupMessageHistoryActivity (ButterKnife's form).
 */
public class GroupMessageHistoryActivity_ViewBinding implements Unbinder {
  private com.branoro.assistant.activity.GroupMessageHistoryActivity target;

  @UiThread
  public GroupMessageHistoryActivity_ViewBinding(final com.branoro.assistant.activity.GroupMessageHistoryActivity target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.group_assistant_no_more_data = res.getString(com.branoro.assistant.R.string.group_assistant_no_more_data);
    target.pull_to_refresh = Utils.findRequiredViewAsType(source, com.branoro.assistant.R.id.pull_to_refresh, "field 'pull_to_refresh'", com.handmark.pulltorefresh.library.PullToRefreshListView.class);
    target.createGroupSend = res.getString(com.branoro.assistant.R.string.create_group_send);
    target.groupSendAssistant = res.getString(com.branoro.assistant.R.string.group_send_assistant);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.assistant.activity.GroupMessageHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pull_to_refresh = null;
  }
}

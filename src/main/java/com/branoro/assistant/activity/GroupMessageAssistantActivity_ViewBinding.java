/*
 * Connects the activity's fields to views and string resources from the inflated layout and wires
 * the create button to clickCreateGroupMessage. unbind clears those references and the click
 * listener, and it can be run only once.
 */
package com.branoro.assistant.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.assistant.R;

public class GroupMessageAssistantActivity_ViewBinding<T extends GroupMessageAssistantActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener.
   */
  private View view2131492935;

  @UiThread
  public GroupMessageAssistantActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, naming the field and the method in its message.
    view = Utils.findRequiredView(source, R.id.create_group_message, "field 'create_group_message' and method 'clickCreateGroupMessage'");
    target.create_group_message = view;
    view2131492935 = view;
    // Debouncing drops clicks that follow in quick succession, so a double tap does not open two
    // choosers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCreateGroupMessage();
      }
    });
    target.pull_to_refresh = Utils.findRequiredViewAsType(source, R.id.pull_to_refresh, "field 'pull_to_refresh'", PullToRefreshListView.class);
    target.layout_assistant_container = Utils.findRequiredView(source, R.id.layout_assistant_container, "field 'layout_assistant_container'");
    // Strings are resolved once, at bind time.
    Resources res = source.getResources();
    target.group_send_assistant = res.getString(R.string.group_send_assistant);
    target.group_assistant_no_more_data = res.getString(R.string.group_assistant_no_more_data);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.create_group_message = null;
    target.pull_to_refresh = null;
    target.layout_assistant_container = null;

    view2131492935.setOnClickListener(null);
    view2131492935 = null;

    this.target = null;
  }
}

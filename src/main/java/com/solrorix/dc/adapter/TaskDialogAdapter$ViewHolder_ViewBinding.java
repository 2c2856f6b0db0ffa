/*
 * Binds the item and unread text views of a TaskDialogAdapter.ViewHolder from its row view, and
 * clears them again on unbind.
 */
package com.solrorix.dc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class TaskDialogAdapter$ViewHolder_ViewBinding<T extends TaskDialogAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TaskDialogAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is missing or is not a TextView; the quoted field name goes into that error
    // message.
    target.itemTv = Utils.findRequiredViewAsType(source, R.id.item_tv, "field 'itemTv'", TextView.class);
    target.unreadTv = Utils.findRequiredViewAsType(source, R.id.unread_tv, "field 'unreadTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, after the target has been cleared, throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemTv = null;
    target.unreadTv = null;

    this.target = null;
  }
}

package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills ChatAddFragment's bound view fields from the given root view and clears them again in unbind.
 */
public class ChatAddFragment_ViewBinding<T extends ChatAddFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatAddFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.chat_add_recycler = Utils.findRequiredViewAsType(source, R.id.chat_add_recycler, "field 'chat_add_recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chat_add_recycler = null;

    this.target = null;
  }
}

package com.branoro.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Fills CallRecordHolder's bound view fields from the given root view and clears them again in unbind.
 */
public class CallRecordHolder_ViewBinding<T extends CallRecordHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CallRecordHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
    target.datetime = Utils.findRequiredViewAsType(source, R.id.datetime, "field 'datetime'", TextView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", ImageView.class);
    target.call_state = Utils.findRequiredViewAsType(source, R.id.call_state, "field 'call_state'", TextView.class);
    target.call_relayout = Utils.findRequiredViewAsType(source, R.id.call_relayout, "field 'call_relayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.head = null;
    target.name = null;
    target.datetime = null;
    target.state = null;
    target.call_state = null;
    target.call_relayout = null;

    this.target = null;
  }
}

package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Fills FavouriteEditTransferActivity's bound view fields from the given root view and clears them again in unbind.
 */
public class FavouriteEditTransferActivity_ViewBinding<T extends FavouriteEditTransferActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FavouriteEditTransferActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;

    this.target = null;
  }
}

/*
 * Binds the three views of OrgSearchActivity by id and later clears them. The constructor looks up
 * each required view in the source view and stores it on the target's fields; unbind nulls those
 * fields and the target, and a second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * Provides unbinding capabilities to <code>OrgSearchActivity</code>.
 */
public class OrgSearchActivity_ViewBinding<T extends OrgSearchActivity> implements Unbinder {

  protected T target;

  @UiThread
  public OrgSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, naming
    // the field in the message.
    target.recycle_view = Utils
        .findRequiredViewAsType(source, R.id.recycle_view, "field 'recycle_view'",
            RecyclerView.class);
    target.empty_layout = Utils
            .findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.searchView = Utils
            .findRequiredViewAsType(source, com.branoro.R.id.search, "field 'searchView'",
                    EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target after unbinding makes any later call fail here instead of silently running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycle_view = null;
    target.empty_layout = null;
    target.searchView = null;

    this.target = null;
  }
}

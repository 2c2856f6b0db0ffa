/*
 * Binds the nine view fields of DcAppStoreActivity to their layout views by id and clears them
 * again on unbind.
 */
package com.solrorix.dc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class DcAppStoreActivity_ViewBinding<T extends DcAppStoreActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DcAppStoreActivity_ViewBinding(T target, View source) {
    // Each lookup is required; findRequiredView throws if the id is not found under source, and
    // the typed form also checks the view's class.
    this.target = target;

    target.editFavList = Utils.findRequiredViewAsType(source, R.id.fav_list_edit, "field 'editFavList'", RecyclerView.class);
    target.favList = Utils.findRequiredViewAsType(source, R.id.fav_list, "field 'favList'", RecyclerView.class);
    target.allList = Utils.findRequiredViewAsType(source, R.id.all_list, "field 'allList'", RecyclerView.class);
    target.cancel = Utils.findRequiredView(source, R.id.cancel, "field 'cancel'");
    target.ok = Utils.findRequiredView(source, R.id.ok, "field 'ok'");
    target.favLayout = Utils.findRequiredView(source, R.id.fav_layout, "field 'favLayout'");
    target.setting = Utils.findRequiredViewAsType(source, R.id.setting, "field 'setting'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", NestedScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editFavList = null;
    target.favList = null;
    target.allList = null;
    target.cancel = null;
    target.ok = null;
    target.favLayout = null;
    target.setting = null;
    target.title = null;
    target.scrollView = null;

    this.target = null;
  }
}

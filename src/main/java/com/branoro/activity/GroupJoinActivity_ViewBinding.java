/*
 * Butter Knife binding for GroupJoinActivity: the constructor looks up four views by id in the
 * source view and assigns them to the activity's fields, failing if one is missing or has the
 * wrong type. unbind nulls them again so the activity stops holding the views.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class GroupJoinActivity_ViewBinding<T extends GroupJoinActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupJoinActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.img_group_head = Utils.findRequiredViewAsType(source, R.id.img_group_head, "field 'img_group_head'", ImageView.class);
    target.tv_group_name = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tv_group_name'", TextView.class);
    target.start_to_groupchat = Utils.findRequiredViewAsType(source, R.id.start_to_groupchat, "field 'start_to_groupchat'", Button.class);
    target.quit_or_apply = Utils.findRequiredViewAsType(source, R.id.quit_or_apply, "field 'quit_or_apply'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_group_head = null;
    target.tv_group_name = null;
    target.start_to_groupchat = null;
    target.quit_or_apply = null;

    this.target = null;
  }
}

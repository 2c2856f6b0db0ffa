/*
 * Looks up each of nine views in an inflated item layout and stores it in the matching field of a
 * TaskFragmentAdapter.ViewHolder, then clears those fields again on unbind. The constructor fills
 * the holder, and unbind undoes it once.
 */
package com.solrorix.dc.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class TaskFragmentAdapter$ViewHolder_ViewBinding<T extends TaskFragmentAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TaskFragmentAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view with that id is missing or is not of the given class, and the
    // quoted field name goes into that error message.
    target.taskItemTitleTv = Utils.findRequiredViewAsType(source, R.id.task_item_title_tv, "field 'taskItemTitleTv'", TextView.class);
    target.taskOutTimeTv = Utils.findRequiredViewAsType(source, R.id.task_out_time_tv, "field 'taskOutTimeTv'", TextView.class);
    target.taskWaitTv = Utils.findRequiredViewAsType(source, R.id.task_wait_tv, "field 'taskWaitTv'", TextView.class);
    target.taskContentTv = Utils.findRequiredViewAsType(source, R.id.task_content_tv, "field 'taskContentTv'", TextView.class);
    target.taskPeopleTv = Utils.findRequiredViewAsType(source, R.id.task_people_tv, "field 'taskPeopleTv'", TextView.class);
    target.taskPhoneImg = Utils.findRequiredViewAsType(source, R.id.task_phone_img, "field 'taskPhoneImg'", ImageView.class);
    target.taskLocationTv = Utils.findRequiredViewAsType(source, R.id.task_location_tv, "field 'taskLocationTv'", TextView.class);
    target.taskDepTv = Utils.findRequiredViewAsType(source, R.id.task_dep_tv, "field 'taskDepTv'", TextView.class);
    target.taskAreaNameTv = Utils.findRequiredViewAsType(source, R.id.task_area_name_tv, "field 'taskAreaNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the target reference was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.taskItemTitleTv = null;
    target.taskOutTimeTv = null;
    target.taskWaitTv = null;
    target.taskContentTv = null;
    target.taskPeopleTv = null;
    target.taskPhoneImg = null;
    target.taskLocationTv = null;
    target.taskDepTv = null;
    target.taskAreaNameTv = null;

    // Dropping the target is what makes any later unbind call throw.
    this.target = null;
  }
}

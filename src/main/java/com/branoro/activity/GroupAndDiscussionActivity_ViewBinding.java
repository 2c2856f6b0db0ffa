/*
 * Binds the five view fields of GroupAndDiscussionActivity to views found by id under the given
 * source view, and releases them again. The constructor fills the tabs, the two frames and the two
 * underlines, and ButterKnife fails with an exception naming the field if a view is absent. unbind
 * nulls the same fields and the stored target, so a second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.NestRadioGroup;
import com.solrorix.dc.R;

public class GroupAndDiscussionActivity_ViewBinding<T extends GroupAndDiscussionActivity> implements Unbinder {
    protected T target;

    @UiThread
    public GroupAndDiscussionActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", NestRadioGroup.class);
        target.my_group_frame = Utils.findRequiredViewAsType(source, R.id.my_group_frame, "field 'my_group_frame'", FrameLayout.class);
        target.my_discussion_frame = Utils.findRequiredViewAsType(source, R.id.my_discussion_frame, "field 'my_discussion_frame'", FrameLayout.class);
        // The underlines are bound as plain View, so no class check applies to them.
        target.group_line = Utils.findRequiredView(source, R.id.group_line, "field 'group_line'");
        target.discussion_line = Utils.findRequiredView(source, R.id.discussion_line, "field 'discussion_line'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tabs = null;
        target.my_group_frame = null;
        target.my_discussion_frame = null;
        target.group_line = null;
        target.discussion_line = null;

        this.target = null;
    }
}

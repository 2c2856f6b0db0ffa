/*
 * Connects PrivateGroupActivity's annotated fields to views in a layout and later clears them. The
 * constructor looks up each field's view by resource id and casts it to the field's type, so a
 * missing id or a wrong view type fails at bind time. unbind sets every bound field and the stored
 * target to null, so the activity no longer holds those views. A second call to unbind throws
 * IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * The type parameter lets the same binding serve subclasses of the activity, because their fields
 * are assigned through the inherited declarations.
 */
public class PrivateGroupActivity_ViewBinding<T extends PrivateGroupActivity> implements Unbinder {
    /**
     * Holds the activity until unbind; a null value marks the bindings as already cleared.
     */
    protected T target;

    @UiThread
    public PrivateGroupActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.private_group_num1 = Utils.findRequiredViewAsType(source, R.id.private_group_num1, "field 'private_group_num1'", TextView.class);
        target.private_group_num2 = Utils.findRequiredViewAsType(source, R.id.private_group_num2, "field 'private_group_num2'", TextView.class);
        target.private_group_num3 = Utils.findRequiredViewAsType(source, R.id.private_group_num3, "field 'private_group_num3'", TextView.class);
        target.private_group_num4 = Utils.findRequiredViewAsType(source, R.id.private_group_num4, "field 'private_group_num4'", TextView.class);
        target.oval1 = Utils.findRequiredViewAsType(source, R.id.private_group_num1_oval, "field 'oval1'", ImageView.class);
        target.oval2 = Utils.findRequiredViewAsType(source, R.id.private_group_num2_oval, "field 'oval2'", ImageView.class);
        target.oval3 = Utils.findRequiredViewAsType(source, R.id.private_group_num3_oval, "field 'oval3'", ImageView.class);
        target.oval4 = Utils.findRequiredViewAsType(source, R.id.private_group_num4_oval, "field 'oval4'", ImageView.class);
        // This field is declared as a plain View, so it is found without a type check or cast,
        // unlike the other fields.
        target.private_group_input_num = Utils.findRequiredView(source, R.id.private_group_input_num, "field 'private_group_input_num'");
        target.private_group_same_num_msg = Utils.findRequiredViewAsType(source, R.id.private_group_same_num_msg, "field 'private_group_same_num_msg'", TextView.class);
        target.private_group_info = Utils.findRequiredViewAsType(source, R.id.private_group_info, "field 'private_group_info'", TextView.class);
        target.view_num_keyboard = Utils.findRequiredViewAsType(source, R.id.view_num_keyboard, "field 'view_num_keyboard'", RelativeLayout.class);
        target.enterBtn = Utils.findRequiredViewAsType(source, R.id.private_group_enter, "field 'enterBtn'", Button.class);
        target.private_group_top = Utils.findRequiredViewAsType(source, R.id.private_group_top, "field 'private_group_top'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);

        // The ten digit keys are bound here, and the activity's initNumViews adds or removes their
        // click listeners.
        target.num0 = Utils.findRequiredViewAsType(source, R.id.num0, "field 'num0'", TextView.class);
        target.num1 = Utils.findRequiredViewAsType(source, R.id.num1, "field 'num1'", TextView.class);
        target.num2 = Utils.findRequiredViewAsType(source, R.id.num2, "field 'num2'", TextView.class);
        target.num3 = Utils.findRequiredViewAsType(source, R.id.num3, "field 'num3'", TextView.class);
        target.num4 = Utils.findRequiredViewAsType(source, R.id.num4, "field 'num4'", TextView.class);
        target.num5 = Utils.findRequiredViewAsType(source, R.id.num5, "field 'num5'", TextView.class);
        target.num6 = Utils.findRequiredViewAsType(source, R.id.num6, "field 'num6'", TextView.class);
        target.num7 = Utils.findRequiredViewAsType(source, R.id.num7, "field 'num7'", TextView.class);
        target.num8 = Utils.findRequiredViewAsType(source, R.id.num8, "field 'num8'", TextView.class);
        target.num9 = Utils.findRequiredViewAsType(source, R.id.num9, "field 'num9'", TextView.class);

        // This id comes from com.branoro.wrap.R rather than the app's R, so the view must exist in
        // the layout under that resource.
        target.deleteBtn = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.delete_layout, "field 'deleteBtn'", RelativeLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field into a local first so the null check and all the clearing below act on
        // one reference.
        T target = this.target;
        // Guards against a second unbind, which would otherwise pass silently without clearing
        // anything.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.private_group_num1 = null;
        target.private_group_num2 = null;
        target.private_group_num3 = null;
        target.private_group_num4 = null;
        target.oval1 = null;
        target.oval2 = null;
        target.oval3 = null;
        target.oval4 = null;
        target.private_group_input_num = null;
        target.private_group_same_num_msg = null;
        target.private_group_info = null;
        target.view_num_keyboard = null;
        target.enterBtn = null;
        target.private_group_top = null;
        target.progressBar = null;
        target.recyclerView = null;
        target.num0 = null;
        target.num1 = null;
        target.num2 = null;
        target.num3 = null;
        target.num4 = null;
        target.num5 = null;
        target.num6 = null;
        target.num7 = null;
        target.num8 = null;
        target.num9 = null;
        target.deleteBtn = null;

        // Clearing the target last is what makes any later unbind call hit the guard above.
        this.target = null;
    }
}

/*
 * Connects the four view fields of MessageReadStateActivity to views found by ID in a source view,
 * and clears them again on unbind; ButterKnife.bind creates it for the activity. The fields are
 * package-private so this class can assign them directly.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.MideaGridView;
import com.solrorix.dc.R;

public class MessageReadStateActivity_ViewBinding<T extends MessageReadStateActivity> implements Unbinder {

    protected T target;

    @UiThread
    public MessageReadStateActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws, naming the field, if source has no view with that ID or the view has
        // a different type.
        target.unReadGrid = Utils.findRequiredViewAsType(source, R.id.unread_grid, "field 'unReadGrid'", MideaGridView.class);
        target.readGrid = Utils.findRequiredViewAsType(source, R.id.read_grid, "field 'readGrid'", MideaGridView.class);
        target.unReadHeader = Utils.findRequiredViewAsType(source, R.id.unread_header, "field 'unReadHeader'", TextView.class);
        target.readedHeader = Utils.findRequiredViewAsType(source, R.id.readed_header, "field 'readedHeader'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is set to null at the end of the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.unReadGrid = null;
        target.readGrid = null;
        target.unReadHeader = null;
        target.readedHeader = null;

        this.target = null;
    }
}

/*
 * Binds and unbinds the two annotated CocoFragment views. The constructor looks them up by id in
 * the inflated layout and assigns them to the fragment's fields, and unbind nulls those fields
 * once.
 */
package com.solrorix.dc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class CocoFragment_ViewBinding<T extends CocoFragment> implements Unbinder {
    protected T target;

    @UiThread
    public CocoFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each findRequired call throws when the id is absent and names the field in its message.
        target.mCocoRecyclerView = Utils.findRequiredViewAsType(source, R.id.coco_recycle, "field 'mCocoRecyclerView'", RecyclerView.class);
        target.cocoEmptyView = Utils.findRequiredView(source, R.id.coco_empty_view, "field 'cocoEmptyView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCocoRecyclerView = null;
        target.cocoEmptyView = null;

        this.target = null;
    }
}

/*
 * Assigns PatternLockTipFragment's create button and cancel label from the inflated layout, and
 * clears them again. Each lookup throws if the view is missing or of the wrong type. unbind nulls
 * both fields and the target, and calling it twice throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class PatternLockTipFragment_ViewBinding<T extends PatternLockTipFragment> implements Unbinder {
    /**
     * The target we are binding to.
     */
    protected T target;

    @UiThread
    public PatternLockTipFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.createBtn = Utils.findRequiredViewAsType(source, R.id.lock_tip_create, "field 'createBtn'", Button.class);
        target.cancelTV = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancelTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.createBtn = null;
        target.cancelTV = null;

        this.target = null;
    }
}

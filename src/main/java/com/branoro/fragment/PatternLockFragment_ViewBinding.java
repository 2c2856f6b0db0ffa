/*
 * Connects PatternLockFragment's four view fields to views in the inflated layout, and clears them
 * again. The constructor looks up each id in source and casts the view, throwing if it is missing
 * or of the wrong type. unbind sets the fields and the target to null, and a second call throws
 * IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.andrognito.patternlockview.PatternLockView;
import com.solrorix.dc.R;

public class PatternLockFragment_ViewBinding<T extends PatternLockFragment> implements Unbinder {
    /**
     * The target we are binding to.
     */
    protected T target;

    @UiThread
    public PatternLockFragment_ViewBinding(T target, View source) {
        this.target = target;
        // The field-name string only appears in the error raised when the lookup fails.
        target.mPatternPreView = Utils.findRequiredViewAsType(source, R.id.pattern_pre, "field 'mPatternPreView'", PatternLockView.class);
        target.mPatternLockView = Utils.findRequiredViewAsType(source, R.id.patter_lock_view, "field 'mPatternLockView'", PatternLockView.class);
        target.mCancelTV = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancelTV'", TextView.class);
        target.mMsgTV = Utils.findRequiredViewAsType(source, R.id.patter_lock_view_msg, "field 'mMsgTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPatternPreView = null;
        target.mPatternLockView = null;
        target.mCancelTV = null;
        target.mMsgTV = null;

        this.target = null;
    }
}

/*
 * Binds FingerprintFragment's four view fields by id from the source view when constructed, and
 * fails if any view is absent or of another type. unbind nulls those fields again and also drops
 * the target reference, so a second call throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class FingerprintFragment_ViewBinding<T extends FingerprintFragment> implements Unbinder {
    protected T target;

    @UiThread
    public FingerprintFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.headIV = Utils.findRequiredViewAsType(source, R.id.iv_unlock_head, "field 'headIV'", ImageView.class);
        target.fingerLogoIV = Utils.findRequiredViewAsType(source, R.id.iv_finger_logo, "field 'fingerLogoIV'", AppCompatImageView.class);
        target.tipsTV = Utils.findRequiredViewAsType(source, R.id.tv_finger_unlock_tips, "field 'tipsTV'", TextView.class);
        target.otherIV = Utils.findRequiredViewAsType(source, R.id.tv_other_login, "field 'otherIV'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.headIV = null;
        target.fingerLogoIV = null;
        target.tipsTV = null;
        target.otherIV = null;

        // Clearing the target is what makes a repeated unbind fail at the check above.
        this.target = null;
    }
}

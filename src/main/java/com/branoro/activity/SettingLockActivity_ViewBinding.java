/*
 * Binds the activity's view fields: the constructor looks up each id in the source view and
 * assigns the result straight into the target's fields. The description strings name each field
 * for the error raised when a view is missing or has the wrong type. unbind nulls every field and
 * drops the target, so it works once and a second call throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class SettingLockActivity_ViewBinding<T extends SettingLockActivity>
        implements Unbinder {
    protected T target;

    @UiThread
    public SettingLockActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Views held as plain View need no cast and use findRequiredView. The others are checked
        // against the given class.
        target.mLineView = Utils.findRequiredView(source, R.id.setting_lock_bottom_line, "field \'mLineView\'");
        target.llSettingLockReset = Utils.findRequiredView(source, R.id.ll_setting_lock_reset, "field \'llSettingLockReset\'");
        target.llSettingLock = Utils.findRequiredViewAsType(source, R.id.ll_setting_lock, "field \'llSettingLock\'", LinearLayout.class);
        target.llSettingGesture = Utils.findRequiredViewAsType(source, R.id.ll_setting_gesture, "field \'llSettingGesture\'", LinearLayout.class);
        target.llSettingFingerprint = Utils.findRequiredViewAsType(source, R.id.ll_setting_fingerprint, "field \'llSettingFingerprint\'", LinearLayout.class);
        target.cbSettingLockSwitch = Utils.findRequiredViewAsType(source, R.id.cb_setting_lock_switch, "field \'cbSettingLockSwitch\'", CheckBox.class);
        target.cbFingerprintSet = Utils.findRequiredViewAsType(source, R.id.cb_fingerprint_set, "field \'cbFingerprintSet\'", CheckBox.class);
        target.cbFaceSet = Utils.findRequiredViewAsType(source, R.id.cb_face_set, "field \'cbFaceSet\'", CheckBox.class);
        target.tvProtocol = Utils.findRequiredViewAsType(source, R.id.tv_protocol, "field \'tvProtocol\'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mLineView = null;
            target.llSettingLockReset = null;
            target.llSettingLock = null;
            target.llSettingGesture = null;
            target.llSettingFingerprint = null;
            target.cbSettingLockSwitch = null;
            target.cbFingerprintSet = null;
            target.cbFaceSet = null;
            target.tvProtocol = null;
            this.target = null;
        }
    }
}

/*
 * Connects SettingMessageActivity's view fields to the views in its layout for ButterKnife. The
 * constructor looks up each id in the source view and assigns the field, and unbind clears the
 * fields again. The two calls must come in that order, and each instance can be unbound only once.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class SettingMessageActivity_ViewBinding<T extends SettingMessageActivity> implements Unbinder {
    protected T target;
    @UiThread
    public SettingMessageActivity_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws an exception naming the field if the id is not in source, and the
        // CheckBox lookups also cast the view to that type.
        target.mNewSB = Utils.findRequiredViewAsType(source, R.id.setting_message_new_sb, "field 'mNewSB'", CheckBox.class);
        target.mShowMsgSB = Utils.findRequiredViewAsType(source, R.id.setting_message_show_sb, "field 'mShowMsgSB'", CheckBox.class);
        target.mHarassSB = Utils.findRequiredViewAsType(source, R.id.setting_message_harass_sb, "field 'mHarassSB'", CheckBox.class);
        target.mVoiceSB = Utils.findRequiredViewAsType(source, R.id.setting_message_voice_sb, "field 'mVoiceSB'", CheckBox.class);
        target.mVibrationSB = Utils.findRequiredViewAsType(source, R.id.setting_message_vibration_sb, "field 'mVibrationSB'", CheckBox.class);
        target.mDynamicView = Utils.findRequiredView(source, R.id.setting_message_notice_content_ll, "field 'mDynamicView'");
    }
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mNewSB = null;
        target.mShowMsgSB = null;
        target.mHarassSB = null;
        target.mVoiceSB = null;
        target.mVibrationSB = null;
        target.mDynamicView = null;
        this.target = null;
    }
}

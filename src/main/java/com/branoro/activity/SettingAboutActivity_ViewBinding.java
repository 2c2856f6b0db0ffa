/*
 * Connects the about activity's fields to views in its inflated layout and later releases them.
 * The constructor looks up each id in source and assigns the view to the matching field, casting
 * where the field has a concrete widget type. A missing id fails at once with a message naming the
 * field. unbind clears every field it set and then its own target, so it must run at most once per
 * binding.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * The type parameter lets the binding accept the about activity or a subclass of it.
 */
public class SettingAboutActivity_ViewBinding<T extends SettingAboutActivity> implements Unbinder {
    protected T target;

    @UiThread
    public SettingAboutActivity_ViewBinding(T target, View source) {
        this.target = target;

        // AsType lookups also check the class; this one fails if the view at the id is not a
        // TextView.
        target.setting_about_current_version = Utils.findRequiredViewAsType(source, R.id.setting_about_current_version, "field 'setting_about_current_version'", TextView.class);
        target.chain_qrcode_right_arrow = Utils.findRequiredView(source, R.id.chain_qrcode_right_arrow, "field 'chain_qrcode_right_arrow'");
        target.setting_about_qrcode_layout = Utils.findRequiredView(source, R.id.setting_about_qrcode_layout, "field 'setting_about_qrcode_layout'");
        target.layout_chain_qrcode = Utils.findRequiredView(source, R.id.layout_chain_qrcode, "field 'layout_chain_qrcode'");
        target.img_chain_qrcode = Utils.findRequiredViewAsType(source, R.id.img_chain_qrcode, "field 'img_chain_qrcode'", ImageView.class);
        target.setting_about_version = Utils.findRequiredViewAsType(source, R.id.setting_about_version, "field 'setting_about_version'", TextView.class);
        target.setting_about_new_version_introduction_layout = Utils.findRequiredViewAsType(source, R.id.setting_about_new_version_introduction_layout, "field 'setting_about_new_version_introduction_layout'", LinearLayout.class);
        target.setting_about_feedback_layout = Utils.findRequiredViewAsType(source, R.id.setting_about_feedback_layout, "field 'setting_about_feedback_layout'", LinearLayout.class);
        target.about_logo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'about_logo'", ImageView.class);
        target.setting_about_version_ll = Utils.findRequiredView(source, R.id.setting_about_version_ll, "field 'setting_about_version_ll'");
        target.setting_about_new_version_introduction = Utils.findRequiredView(source, R.id.setting_about_new_version_introduction, "field 'setting_about_new_version_introduction'");
        // The back button id comes from the com.branoro R class rather than the R class imported
        // here.
        target.actionbar_back = Utils.findRequiredView(source, com.branoro.R.id.actionbar_back, "field 'actionbar_back'");
        target.nav_policies = Utils.findRequiredView(source, R.id.nav_policies, "field 'nav_policies'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws, because target is cleared at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the fields stops the activity from holding views after unbinding.
        target.setting_about_current_version = null;
        target.chain_qrcode_right_arrow = null;
        target.setting_about_qrcode_layout = null;
        target.layout_chain_qrcode = null;
        target.img_chain_qrcode = null;
        target.setting_about_version = null;
        target.setting_about_new_version_introduction_layout = null;
        target.setting_about_feedback_layout = null;
        target.about_logo = null;
        target.setting_about_version_ll = null;
        target.setting_about_new_version_introduction = null;
        target.actionbar_back = null;
        target.nav_policies = null;

        this.target = null;
    }
}

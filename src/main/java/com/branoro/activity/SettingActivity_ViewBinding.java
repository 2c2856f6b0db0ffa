/*
 * Binds the settings activity's view fields to views in its inflated layout, following the same
 * pattern as the about screen's binding. Each required lookup fails at once with the field's name
 * if its id is missing. The four AsType lookups also fix the widget class: three TextViews and one
 * CheckBox. unbind sets every bound field back to null, then clears target so a repeated call
 * throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

/**
 * The type parameter lets the binding accept SettingActivity or a subclass of it.
 */
public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Label and checkbox fields are fetched with a class check; row layouts need only the base
    // View type.
    target.settingLanguageValue = Utils.findRequiredViewAsType(source, R.id.setting_language_value, "field 'settingLanguageValue'", TextView.class);
    target.settingDebugWebLayout = Utils.findRequiredView(source, R.id.setting_debug_web_ll, "field 'settingDebugWebLayout'");
    target.settingDebugNativeLayout = Utils.findRequiredView(source, R.id.setting_debug_native_ll, "field 'settingDebugNativeLayout'");
    target.settingCacheValue = Utils.findRequiredViewAsType(source, R.id.setting_cache_value, "field 'settingCacheValue'", TextView.class);
    target.settingFontSizeValue = Utils.findRequiredViewAsType(source, R.id.setting_font_size_value, "field 'settingFontSizeValue'", TextView.class);
    target.settingRedPackLayout = Utils.findRequiredView(source, R.id.setting_redpack_ll, "field 'settingRedPackLayout'");
    // Must be a CheckBox; any other widget at this id makes binding fail.
    target.settingRedPackCheckbox = Utils.findRequiredViewAsType(source, R.id.setting_redpack_cb, "field 'settingRedPackCheckbox'", CheckBox.class);
    target.settingCacheLayout = Utils.findRequiredView(source, R.id.setting_cache_ll, "field 'settingCacheLayout'");
    target.settingAccountLayout = Utils.findRequiredView(source, R.id.setting_account_ll, "field 'settingAccountLayout'");
    target.settingNesMsgLayout = Utils.findRequiredView(source, R.id.setting_nes_msg_ll, "field 'settingNesMsgLayout'");
    target.settingAboutUsLayout = Utils.findRequiredView(source, R.id.setting_about_us_ll, "field 'settingAboutUsLayout'");
    target.settingClearLayout = Utils.findRequiredView(source, R.id.setting_clear_ll, "field 'settingClearLayout'");
    target.mailConfigLayout = Utils.findRequiredView(source, R.id.mail_config_ll, "field 'mailConfigLayout'");
    target.settingFontSizeLayout = Utils.findRequiredView(source, R.id.setting_font_size_ll, "field 'settingFontSizeLayout'");
    target.settingLanguageLayout = Utils.findRequiredView(source, R.id.setting_language_ll, "field 'settingLanguageLayout'");
    target.settingLogout = Utils.findRequiredView(source, R.id.setting_logout, "field 'settingLogout'");

    // The password, phone and share rows are bound the same way and are all required; removing one
    // from the layout makes this constructor throw.
    target.settingModifyPassword = Utils.findRequiredView(source, R.id.setting_modify_password, "field 'settingModifyPassword'");
    target.settingModifyPasswordLl = Utils.findRequiredView(source, R.id.setting_modify_password_ll, "field 'settingModifyPasswordLl'");
    target.settingModifyPhoneNumLl = Utils.findRequiredView(source, R.id.setting_modify_phone_num_ll, "field 'settingModifyPhoneNumLl'");
    target.settingPhoneBindLl = Utils.findRequiredView(source, R.id.setting_phone_bind_ll, "field 'settingPhoneBindLl'");
    target.settingShareLl = Utils.findRequiredView(source, R.id.setting_share_ll, "field 'settingShareLl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is nulled here, so a new binding field has to be added to
    // both lists.
    target.settingLanguageValue = null;
    target.settingDebugWebLayout = null;
    target.settingDebugNativeLayout = null;
    target.settingCacheValue = null;
    target.settingFontSizeValue = null;
    target.settingRedPackLayout = null;
    target.settingRedPackCheckbox = null;
    target.settingCacheLayout = null;
    target.settingAccountLayout = null;
    target.settingNesMsgLayout = null;
    target.settingAboutUsLayout = null;
    target.settingClearLayout = null;
    target.mailConfigLayout = null;
    target.settingFontSizeLayout = null;
    target.settingLanguageLayout = null;
    target.settingLogout = null;
    target.settingModifyPassword = null;
    target.settingModifyPasswordLl = null;
      target.settingModifyPhoneNumLl = null;
      target.settingPhoneBindLl = null;
      target.settingShareLl =null;
    // Clearing target last arms the guard above for any later call.
    this.target = null;
  }
}

/*
 * Binds the login screen's views to the fields of a LoginActivity, ButterKnife style. The
 * constructor looks up each view by id in the source view and assigns it to its field. unbind sets
 * those fields back to null and drops the target, so a second unbind fails.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a repeat call.
   */
  protected T target;

  /**
   * Each lookup throws with the quoted field name if the id is absent from source or, for the
   * typed lookups, if the view is not of the stated class. So the layout must contain all these
   * views.
   */
  @UiThread
  public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.login_username_et = Utils.findRequiredViewAsType(source, R.id.login_username_et, "field 'login_username_et'", EditText.class);
    target.login_password_et = Utils.findRequiredViewAsType(source, R.id.login_password_et, "field 'login_password_et'", EditText.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
    target.login_can_not = Utils.findRequiredViewAsType(source, R.id.login_can_not, "field 'login_can_not'", TextView.class);
    target.login_forget_password = Utils.findRequiredViewAsType(source, R.id.login_forget_password, "field 'login_forget_password'", TextView.class);
    target.tv_gesture_tips = Utils.findRequiredViewAsType(source, R.id.tv_gesture_tips, "field 'tv_gesture_tips'", TextView.class);
    target.login_user_clear = Utils.findRequiredViewAsType(source, R.id.login_user_clear, "field 'login_user_clear'", ImageButton.class);
    target.login_pwd_clear = Utils.findRequiredViewAsType(source, R.id.login_pwd_clear, "field 'login_pwd_clear'", ImageButton.class);
    target.login_pwd_show = Utils.findRequiredViewAsType(source, R.id.login_pwd_show, "field 'login_pwd_show'", ImageButton.class);
    target.login_scrollview = Utils.findRequiredViewAsType(source, R.id.login_scrollview, "field 'login_scrollview'", ScrollView.class);
    target.code_layout = Utils.findRequiredViewAsType(source, R.id.code_layout, "field 'code_layout'", LinearLayout.class);
    target.login_img_code = Utils.findRequiredViewAsType(source, R.id.login_img_code, "field 'login_img_code'", ImageView.class);
    target.login_code_et = Utils.findRequiredViewAsType(source, R.id.login_code_et, "field 'login_code_et'", EditText.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    target.login_logo = Utils.findRequiredViewAsType(source, R.id.login_logo, "field 'login_logo'", ImageView.class);
    // Checks only that this view exists; no class is enforced for this field.
    target.layout_safe_first_recognize = Utils.findRequiredView(source, R.id.layout_safe_first_recognize, "field 'layout_safe_first_recognize'");
    target.login_href_left = Utils.findRequiredViewAsType(source, R.id.login_href_left, "field 'login_href_left'", LinearLayout.class);
    target.login_href_center = Utils.findRequiredViewAsType(source, R.id.login_href_center, "field 'login_href_center'", LinearLayout.class);
    target.login_href_right = Utils.findRequiredViewAsType(source, R.id.login_href_right, "field 'login_href_right'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.login_username_et = null;
    target.login_password_et = null;
    target.login = null;
    target.login_can_not = null;
    target.login_forget_password = null;
    target.tv_gesture_tips = null;
    target.login_user_clear = null;
    target.login_pwd_clear = null;
    target.login_pwd_show = null;
    target.login_scrollview = null;
    target.code_layout = null;
    target.login_img_code = null;
    target.login_code_et = null;
    target.version = null;
    target.login_logo = null;
    target.layout_safe_first_recognize = null;
    target.login_href_left = null;
    target.login_href_center = null;
    target.login_href_right = null;

    // Cleared last, so the check above catches any later call.
    this.target = null;
  }
}

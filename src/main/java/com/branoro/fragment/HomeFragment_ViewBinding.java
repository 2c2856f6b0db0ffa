/*
 * Connects the home screen's radio group, tab containers, count badges, radio buttons and bounce
 * circle to the fields of a HomeFragment. The constructor looks up each view by id in the source
 * view and stores it on the target. unbind later nulls every one of those fields and drops the
 * target, so each binding can be unbound only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.BounceCircle;
import com.branoro.widget.NestRadioGroup;
import com.branoro.widget.RoundNumber;
import com.solrorix.dc.R;

public class HomeFragment_ViewBinding<T extends HomeFragment> implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind call is detected.
   */
  protected T target;

  @UiThread
  public HomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id fails the binding at once, with the quoted field
    // description in the error. The AsType variants also check the view's class, for example
    // home_rg must be a NestRadioGroup.
    target.home_rg = Utils.findRequiredViewAsType(source, R.id.home_rg, "field 'home_rg'", NestRadioGroup.class);
    // Plain findRequiredView is used for fields typed only as View, so any view class is accepted.
    target.container_message = Utils.findRequiredView(source, R.id.container_message, "field 'container_message'");
    target.container_contact = Utils.findRequiredView(source, R.id.container_contact, "field 'container_contact'");
    target.container_app = Utils.findRequiredView(source, R.id.container_app, "field 'container_app'");
    target.container_found = Utils.findRequiredView(source, R.id.container_found, "field 'container_found'");
    target.container_found_web = Utils.findRequiredView(source, R.id.container_found_web, "field 'container_found_web'");
    target.container_me = Utils.findRequiredView(source, R.id.container_me, "field 'container_me'");
    target.message_count_tv = Utils.findRequiredViewAsType(source, R.id.message_count_tv, "field 'message_count_tv'", RoundNumber.class);
    target.app_count_tv = Utils.findRequiredViewAsType(source, R.id.app_count_tv, "field 'app_count_tv'", TextView.class);
    target.me_count_tv = Utils.findRequiredViewAsType(source, R.id.me_count_tv, "field 'me_count_tv'", TextView.class);
    target.message_rbtn = Utils.findRequiredViewAsType(source, R.id.message_rbtn, "field 'message_rbtn'", RadioButton.class);
    target.contact_rbtn = Utils.findRequiredViewAsType(source, R.id.contact_rbtn, "field 'contact_rbtn'", RadioButton.class);
    target.app_rbtn = Utils.findRequiredViewAsType(source, R.id.app_rbtn, "field 'app_rbtn'", RadioButton.class);
    target.found_rbtn = Utils.findRequiredViewAsType(source, R.id.found_rbtn, "field 'found_rbtn'", RadioButton.class);
    target.me_rbtn = Utils.findRequiredViewAsType(source, R.id.me_rbtn, "field 'me_rbtn'", RadioButton.class);
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", BounceCircle.class);
    target.found_count_tv = Utils.findRequiredViewAsType(source, R.id.found_count_tv, "field 'found_count_tv'", TextView.class);
    target.found_layout = Utils.findRequiredView(source, R.id.found_layout, "field 'found_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the target reference is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields keeps the fragment from holding on to the views after unbind.
    target.home_rg = null;
    target.container_message = null;
    target.container_contact = null;
    target.container_app = null;
    target.container_found = null;
    target.container_found_web = null;
    target.container_me = null;
    target.message_count_tv = null;
    target.app_count_tv = null;
    target.me_count_tv = null;
    target.message_rbtn = null;
    target.contact_rbtn = null;
    target.app_rbtn = null;
    target.found_rbtn = null;
    target.me_rbtn = null;
    target.circle = null;
    target.found_count_tv = null;
    target.found_layout = null;

    // Dropping the target last is what makes the guard above fire on any later call.
    this.target = null;
  }
}

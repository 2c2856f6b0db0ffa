/*
 * Connects a ContactBookActivity to the views of its inflated layout and later releases them. The
 * constructor looks up every bound view in the source view and writes it straight into the
 * activity's fields, so it must run after the content view exists and before those fields are
 * read. unbind() reverses this by clearing each field and then its own target reference, which
 * makes one binding usable for exactly one unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookActivity_ViewBinding<T extends ContactBookActivity> implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind() sets it to null and uses that null to detect a
   * second call.
   */
  protected T target;

  @UiThread
  public ContactBookActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is not found under source or the view is not of the given
    // class, and the quoted text names the field in that error. The ids come from three different
    // R classes, so every one of them must exist in the layout that was actually inflated.
    target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    // empty_layout and dialer_keyboard are taken as plain View, so only their existence is
    // checked, not their type.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.phone_num = Utils.findRequiredViewAsType(source, R.id.phone_num, "field 'phone_num'", EditText.class);
    target.dialer_keyboard = Utils.findRequiredView(source, R.id.dialer_keyboard, "field 'dialer_keyboard'");
    target.floating_button = Utils.findRequiredViewAsType(source, R.id.floating_button, "field 'floating_button'", ImageView.class);
    target.access_layout = Utils.findRequiredViewAsType(source, R.id.access_layout, "field 'access_layout'", LinearLayout.class);
    target.call_frame = Utils.findRequiredViewAsType(source, R.id.call_frame, "field 'call_frame'", FrameLayout.class);
    // The twelve dial keys, digits 0 to 9 plus dialx and dialj, are all bound as LinearLayout
    // containers.
    target.dialNum0 = Utils.findRequiredViewAsType(source, R.id.dialNum0, "field 'dialNum0'", LinearLayout.class);
    target.dialNum1 = Utils.findRequiredViewAsType(source, R.id.dialNum1, "field 'dialNum1'", LinearLayout.class);
    target.dialNum2 = Utils.findRequiredViewAsType(source, R.id.dialNum2, "field 'dialNum2'", LinearLayout.class);
    target.dialNum3 = Utils.findRequiredViewAsType(source, R.id.dialNum3, "field 'dialNum3'", LinearLayout.class);
    target.dialNum4 = Utils.findRequiredViewAsType(source, R.id.dialNum4, "field 'dialNum4'", LinearLayout.class);
    target.dialNum5 = Utils.findRequiredViewAsType(source, R.id.dialNum5, "field 'dialNum5'", LinearLayout.class);
    target.dialNum6 = Utils.findRequiredViewAsType(source, R.id.dialNum6, "field 'dialNum6'", LinearLayout.class);
    target.dialNum7 = Utils.findRequiredViewAsType(source, R.id.dialNum7, "field 'dialNum7'", LinearLayout.class);
    target.dialNum8 = Utils.findRequiredViewAsType(source, R.id.dialNum8, "field 'dialNum8'", LinearLayout.class);
    target.dialNum9 = Utils.findRequiredViewAsType(source, R.id.dialNum9, "field 'dialNum9'", LinearLayout.class);
    target.dialx = Utils.findRequiredViewAsType(source, R.id.dialx, "field 'dialx'", LinearLayout.class);
    target.dialj = Utils.findRequiredViewAsType(source, R.id.dialj, "field 'dialj'", LinearLayout.class);
    target.search = Utils.findRequiredViewAsType(source, com.branoro.R.id.search, "field 'search'", FrameLayout.class);
    target.ivHideDialer = Utils.findRequiredViewAsType(source, R.id.iv_hide_dialer, "field 'ivHideDialer'", ImageView.class);
    target.ivCallBegin = Utils.findRequiredViewAsType(source, R.id.iv_call_begin, "field 'ivCallBegin'", ImageView.class);
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: after the first one target is null, so a repeat call throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field drops the activity's references to the view tree so the views are not
    // held through the activity after unbinding; none of these fields may be used once this has
    // run.
    target.lv_contacts = null;
    target.sidebar = null;
    target.dialog_tv = null;
    target.empty_layout = null;
    target.phone_num = null;
    target.dialer_keyboard = null;
    target.floating_button = null;
    target.access_layout = null;
    target.call_frame = null;
    target.dialNum0 = null;
    target.dialNum1 = null;
    target.dialNum2 = null;
    target.dialNum3 = null;
    target.dialNum4 = null;
    target.dialNum5 = null;
    target.dialNum6 = null;
    target.dialNum7 = null;
    target.dialNum8 = null;
    target.dialNum9 = null;
    target.dialx = null;
    target.dialj = null;
    target.search = null;
    target.ivHideDialer = null;
    target.ivCallBegin = null;
    target.ivDelete = null;

    // Cleared last so that the null check above treats the binding as finished.
    this.target = null;
  }
}

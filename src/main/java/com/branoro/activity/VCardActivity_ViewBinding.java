/*
 * Fills VCardActivity's view fields from a source view and wires its click handlers, then releases
 * everything in unbind. The constructor looks up each id with ButterKnife's Utils, which throws
 * IllegalStateException carrying the quoted field description when a view is absent or of the
 * wrong type, so the layout must contain every id listed. Ten views that take clicks get a
 * DebouncingOnClickListener forwarding to a target method and are also kept in private fields.
 * unbind may run once after construction: it nulls every target field, detaches those ten
 * listeners and clears target, so a second call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class VCardActivity_ViewBinding<T extends VCardActivity> implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null to mark the binding as cleared.
   */
  protected T target;

  /**
   * Each private View field below holds a view that was given a click listener, kept only so
   * unbind can remove that listener; views bound without a handler are not stored.
   */
  private View actionMoreView;

  private View imgRightArrowView;

  private View viewBackView;

  private View tvStartChatView;

  private View addOrDelView;

  private View mobileCallView;

  private View emailIvView;

  private View phoneCallView;

  private View phoneNoCallView;

  private View workNoCallView;

  @UiThread
  public VCardActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // If the layout lacks nav_head_img, construction stops here with an exception whose message
    // names field 'navHeadImg'.
    target.navHeadImg = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'navHeadImg'", ImageView.class);
    target.navName = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'navName'", TextView.class);
    target.employee = Utils.findRequiredViewAsType(source, R.id.employee, "field 'employee'", TextView.class);
    target.account = Utils.findRequiredViewAsType(source, R.id.account, "field 'account'", TextView.class);
    target.navSex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'navSex'", ImageView.class);
    target.navSignature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'navSignature'", TextView.class);
    target.navQrCode = Utils.findRequiredViewAsType(source, R.id.nav_qr_code, "field 'navQrCode'", ImageView.class);
    // Views with a click handler are found as a plain View first and cast afterwards, so the
    // uncast View can be kept for unbind. This id comes from com.branoro.wrap.R, so the bound layout
    // must contain that id.
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.action_more, "field 'actionMore' and method 'clickActionMore'");
    target.actionMore = Utils.castView(view, com.branoro.wrap.R.id.action_more, "field 'actionMore'", ImageView.class);
    actionMoreView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a runnable it
    // posts to the main thread re-enables them, so one tap runs clickActionMore once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickActionMore();
      }
    });
    view = Utils.findRequiredView(source, com.branoro.wrap.R.id.img_right_arrow, "field 'imgRightArrow' and method 'clickQrCode'");
    target.imgRightArrow = Utils.castView(view, com.branoro.wrap.R.id.img_right_arrow, "field 'imgRightArrow'", ImageView.class);
    imgRightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickQrCode();
      }
    });
    // viewBack takes the View as found, with no cast, unlike the ImageView and TextView fields
    // around it.
    view = Utils.findRequiredView(source, R.id.view_back, "field 'viewBack' and method 'clickBack'");
    target.viewBack = view;
    viewBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    target.department = Utils.findRequiredViewAsType(source, R.id.department, "field 'department'", TextView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", TextView.class);
    // Containers are bound as plain Views without a type check, so any view class under these ids
    // is accepted.
    target.containerEmployee = Utils.findRequiredView(source, R.id.container_employee, "field 'containerEmployee'");
    target.tvAddOrDel = Utils.findRequiredViewAsType(source, R.id.tv_add_or_del, "field 'tvAddOrDel'", TextView.class);
    target.containerJobPosition = Utils.findRequiredView(source, R.id.container_job_position, "field 'containerJobPosition'");
    // The description names both the field and the handler, so a layout without tv_start_chat
    // reports which click method lost its view.
    view = Utils.findRequiredView(source, R.id.tv_start_chat, "field 'tvStartChat' and method 'clickSendMessage'");
    target.tvStartChat = Utils.castView(view, R.id.tv_start_chat, "field 'tvStartChat'", TextView.class);
    tvStartChatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendMessage();
      }
    });
    target.startChat = Utils.findRequiredView(source, R.id.start_chat, "field 'startChat'");
    // addOrDel is kept as a plain View and carries the click, while tv_add_or_del is bound
    // separately above as a TextView.
    view = Utils.findRequiredView(source, R.id.add_or_del, "field 'addOrDel' and method 'clickAddFriend'");
    target.addOrDel = view;
    addOrDelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_call, "field 'mobileCall' and method 'clickMobileCall'");
    target.mobileCall = Utils.castView(view, R.id.mobile_call, "field 'mobileCall'", ImageView.class);
    mobileCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMobileCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_iv, "field 'emailIv' and method 'sendEmail'");
    target.emailIv = Utils.castView(view, R.id.email_iv, "field 'emailIv'", ImageView.class);
    emailIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_call, "field 'phoneCall' and method 'clickPhoneCall'");
    target.phoneCall = Utils.castView(view, R.id.phone_call, "field 'phoneCall'", ImageView.class);
    phoneCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPhoneCall();
      }
    });
    // Bound without a click handler, so it gets no private field and unbind only nulls it.
    target.mideaCornetCall = Utils.findRequiredViewAsType(source, R.id.midea_cornet_call, "field 'mideaCornetCall'", ImageView.class);
    // phone_no_call and work_no_call both forward to clickCall, passing the tapped view p0 so the
    // one method receives which of the two was pressed.
    view = Utils.findRequiredView(source, R.id.phone_no_call, "field 'phoneNoCall' and method 'clickCall'");
    target.phoneNoCall = Utils.castView(view, R.id.phone_no_call, "field 'phoneNoCall'", ImageView.class);
    phoneNoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCall(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.work_no_call, "field 'workNoCall' and method 'clickCall'");
    target.workNoCall = Utils.castView(view, R.id.work_no_call, "field 'workNoCall'", ImageView.class);
    workNoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCall(p0);
      }
    });
    target.phoneNo = Utils.findRequiredViewAsType(source, R.id.phone_no, "field 'phoneNo'", TextView.class);
    target.workNo = Utils.findRequiredViewAsType(source, R.id.work_no, "field 'workNo'", TextView.class);
    target.workAddress = Utils.findRequiredViewAsType(source, R.id.work_address, "field 'workAddress'", TextView.class);
    target.jobPosition = Utils.findRequiredViewAsType(source, R.id.job_position, "field 'jobPosition'", TextView.class);
    target.imgModifyMyHead = Utils.findRequiredView(source, R.id.img_modify_my_head, "field 'imgModifyMyHead'");
    target.viewMobile = Utils.findRequiredView(source, R.id.view_mobile, "field 'viewMobile'");
    target.viewEmail = Utils.findRequiredView(source, R.id.view_email, "field 'viewEmail'");
    target.viewTelephone = Utils.findRequiredView(source, R.id.view_telephone, "field 'viewTelephone'");
    target.viewPhoneNo = Utils.findRequiredView(source, R.id.view_phone_no, "field 'viewPhoneNo'");
    target.viewWorkNo = Utils.findRequiredView(source, R.id.view_work_no, "field 'viewWorkNo'");
    target.viewWorkAddress = Utils.findRequiredView(source, R.id.view_work_address, "field 'viewWorkAddress'");
    target.vitaeLayout = Utils.findRequiredView(source, R.id.vitae_ll, "field 'vitaeLayout'");
    target.accountLayout = Utils.findRequiredView(source, R.id.account_ll, "field 'accountLayout'");
    target.vcardExtLayout = Utils.findRequiredView(source, R.id.ll_vcard_ext, "field 'vcardExtLayout'");
    target.majorLayout = Utils.findRequiredView(source, R.id.major_layout, "field 'majorLayout'");
    // Resolved from com.branoro.wrap.R like action_more and cast to NestedScrollView; a different
    // container class under this id fails the type check.
    target.mainLayout = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.main_layout, "field 'mainLayout'", NestedScrollView.class);
    target.remarksContainer = Utils.findRequiredView(source, R.id.vcard_remarks_container, "field 'remarksContainer'");
    target.remarksText = Utils.findRequiredViewAsType(source, R.id.text_vcard_remarks, "field 'remarksText'", TextView.class);
    target.remarksEditIcon = Utils.findRequiredViewAsType(source, R.id.img_vcard_remarks, "field 'remarksEditIcon'", ImageView.class);
    target.vcardWaterMark = Utils.findRequiredViewAsType(source, R.id.vcard_water_mark, "field 'vcardWaterMark'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Local copy so the guard and the nulling below work on one reference before the field itself
    // is cleared at the end.
    T target = this.target;
    // Once target is null the bindings are gone and the listener fields below are already null, so
    // a repeated unbind fails here instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to the layout's views so they are not
    // reachable through it after unbind.
    target.navHeadImg = null;
    target.navName = null;
    target.employee = null;
    target.account = null;
    target.navSex = null;
    target.navSignature = null;
    target.navQrCode = null;
    target.actionMore = null;
    target.imgRightArrow = null;
    target.viewBack = null;
    target.department = null;
    target.phone = null;
    target.mobile = null;
    target.email = null;
    target.containerEmployee = null;
    target.tvAddOrDel = null;
    target.containerJobPosition = null;
    target.tvStartChat = null;
    target.startChat = null;
    target.addOrDel = null;
    target.mobileCall = null;
    target.emailIv = null;
    target.phoneCall = null;
    target.mideaCornetCall = null;
    target.phoneNoCall = null;
    target.workNoCall = null;
    target.phoneNo = null;
    target.workNo = null;
    target.workAddress = null;
    target.jobPosition = null;
    target.imgModifyMyHead = null;
    target.viewMobile = null;
    target.viewEmail = null;
    target.viewTelephone = null;
    target.viewPhoneNo = null;
    target.viewWorkNo = null;
    target.viewWorkAddress = null;
    target.vitaeLayout = null;
    target.accountLayout = null;
    target.vcardExtLayout = null;
    target.majorLayout = null;
    target.mainLayout = null;
    target.remarksContainer = null;
    target.remarksText = null;
    target.remarksEditIcon = null;
    target.vcardWaterMark = null;

    // These ten fields are non-null here because the constructor either assigned every one or
    // threw; each listener is cleared before its reference is dropped.
    actionMoreView.setOnClickListener(null);
    actionMoreView = null;
    imgRightArrowView.setOnClickListener(null);
    imgRightArrowView = null;
    viewBackView.setOnClickListener(null);
    viewBackView = null;
    tvStartChatView.setOnClickListener(null);
    tvStartChatView = null;
    addOrDelView.setOnClickListener(null);
    addOrDelView = null;
    mobileCallView.setOnClickListener(null);
    mobileCallView = null;
    emailIvView.setOnClickListener(null);
    emailIvView = null;
    phoneCallView.setOnClickListener(null);
    phoneCallView = null;
    phoneNoCallView.setOnClickListener(null);
    phoneNoCallView = null;
    workNoCallView.setOnClickListener(null);
    workNoCallView = null;

    // Clearing target last makes the null check at the start of unbind fail on any later call.
    this.target = null;
  }
}

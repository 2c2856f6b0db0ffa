/*
 * Connects ChatSettingActivity's view fields to its layout in ButterKnife's binding style. The
 * constructor looks up each view by id under the given source view and stores it in the matching
 * field of the target. It also attaches a debounced click handler that calls selectRecMode on the
 * target. unbind reverses all of this: it clears every field, removes that one click listener, and
 * refuses a second call. Ids come from three different R classes, so a view that is moved between
 * resource packages must have its reference changed here too.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.widget.HorizontalListView;
import com.branoro.widget.MideaScrollView;
import com.solrorix.dc.R;

public class ChatSettingActivity_ViewBinding<T extends ChatSettingActivity> implements Unbinder {
  /**
   * Set to null by unbind; that null is what marks the binding as cleared.
   */
  protected T target;

  /**
   * Kept so unbind can remove the listener set in the constructor.
   */
  private View noRecModeView;

  @UiThread
  public ChatSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted description only labels the exception message when the lookup fails.
    target.text_chat_setting_type = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_type, "field 'text_chat_setting_type'", TextView.class);
    target.text_chat_setting_member = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_member, "field 'text_chat_setting_member'", TextView.class);
    target.group_destroy = Utils.findRequiredViewAsType(source, R.id.group_destroy, "field 'group_destroy'", Button.class);
    target.group_quit = Utils.findRequiredViewAsType(source, R.id.group_quit, "field 'group_quit'", Button.class);
    // The id comes from com.branoro.R, not from the com.solrorix.dc.R imported above.
    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", HorizontalListView.class);
    // Plain findRequiredView is used where the field is a generic View and no cast is needed.
    target.view_chat_setting_name = Utils.findRequiredView(source, R.id.view_chat_setting_name, "field 'view_chat_setting_name'");
    target.chat_setting_name = Utils.findRequiredViewAsType(source, R.id.chat_setting_name, "field 'chat_setting_name'", TextView.class);
    target.text_chat_setting_name = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_name, "field 'text_chat_setting_name'", TextView.class);
    // This id and tv_rec_mode below come from com.branoro.wrap.R.
    target.chat_add = Utils.findRequiredView(source, com.branoro.wrap.R.id.chat_add, "field 'chat_add'");
    target.switch_chat_setting_no_disturb = Utils.findRequiredViewAsType(source, R.id.switch_chat_setting_no_disturb, "field 'switch_chat_setting_no_disturb'", CheckBox.class);
    target.to_change_icon = Utils.findRequiredView(source, R.id.to_change_icon, "field 'to_change_icon'");
    target.view_chat_setting_qr = Utils.findRequiredView(source, R.id.view_chat_setting_qr, "field 'view_chat_setting_qr'");
    target.chat_setting_member = Utils.findRequiredView(source, R.id.chat_setting_member, "field 'chat_setting_member'");
    target.view_chat_setting_no_disturb = Utils.findRequiredView(source, R.id.view_chat_setting_no_disturb, "field 'view_chat_setting_no_disturb'");
    target.view_invite_new_members = Utils.findRequiredView(source, R.id.view_invite_new_members, "field 'view_invite_new_members'");
    target.view_transfer_management = Utils.findRequiredView(source, R.id.view_transfer_management, "field 'view_transfer_management'");
    target.chat_setting_permissions = Utils.findRequiredView(source, R.id.chat_setting_permissions, "field 'chat_setting_permissions'");
    target.view_stick_top = Utils.findRequiredView(source, R.id.view_stick_top, "field 'view_stick_top'");
    target.view_chat_setting_top = Utils.findRequiredView(source, R.id.view_chat_setting_top, "field 'view_chat_setting_top'");
    target.view_cooperation_circle = Utils.findRequiredView(source, R.id.view_cooperation_circle, "field 'view_cooperation_circle'");
    target.text_chat_setting_permissions = Utils.findRequiredViewAsType(source, R.id.text_chat_setting_permissions, "field 'text_chat_setting_permissions'", TextView.class);
    target.invite_rule_note = Utils.findRequiredViewAsType(source, R.id.invite_rule_note, "field 'invite_rule_note'", TextView.class);
    target.check_stick_top = Utils.findRequiredViewAsType(source, R.id.check_stick_top, "field 'check_stick_top'", CheckBox.class);
    target.group_name = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'group_name'", TextView.class);
    // The field must be declared as a MideaScrollView, or something it can be assigned to, for
    // this cast to work.
    target.scroll_layout = Utils.findRequiredViewAsType(source, R.id.scroll_layout, "field 'scroll_layout'", MideaScrollView.class);
    target.view_history_image = Utils.findRequiredView(source, R.id.view_history_image, "field 'view_history_image'");
    target.view_history_file = Utils.findRequiredView(source, R.id.view_history_file, "field 'view_history_file'");
    target.view_check_chat_record = Utils.findRequiredView(source, R.id.view_check_chat_record, "field 'view_check_chat_record'");
    target.img_back = Utils.findRequiredView(source, R.id.img_back, "field 'img_back'");
    target.view_chat_setting_clear = Utils.findRequiredView(source, R.id.view_chat_setting_clear, "field 'view_chat_setting_clear'");
    target.view_group_announcement = Utils.findRequiredView(source, R.id.view_group_announcement, "field 'view_group_announcement'");
    // The description names both the field and the method, since this view feeds both.
    View view = Utils.findRequiredView(source, R.id.view_chat_setting_no_rec_mode, "field 'view_chat_setting_no_rec_mode' and method 'selectRecMode'");
    target.view_chat_setting_no_rec_mode = view;
    noRecModeView = view;
    // The listener captures target, so the view holds a reference to the activity until unbind
    // removes it. The debouncing base class drops a second click that arrives before the first has
    // been handled, so one double tap runs selectRecMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRecMode();
      }
    });
    target.view_team_header = Utils.findRequiredView(source, R.id.view_team_header, "field 'view_team_header'");
    target.img_group_head = Utils.findRequiredViewAsType(source, R.id.img_group_head, "field 'img_group_head'", ImageView.class);
    target.img_modify_group_head = Utils.findRequiredView(source, R.id.img_modify_group_head, "field 'img_modify_group_head'");
    target.rl_left_back = Utils.findRequiredView(source, R.id.rl_left_back, "field 'rl_left_back'");
    target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", TextView.class);
    target.tv_rec_mode = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.tv_rec_mode, "field 'tv_rec_mode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared first, and the local copy is used below for the work.
    this.target = null;

    // Every field set in the constructor is set back to null here, so any field added there must
    // be cleared here as well.
    target.text_chat_setting_type = null;
    target.text_chat_setting_member = null;
    target.group_destroy = null;
    target.group_quit = null;
    target.listView = null;
    target.view_chat_setting_name = null;
    target.chat_setting_name = null;
    target.text_chat_setting_name = null;
    target.chat_add = null;
    target.switch_chat_setting_no_disturb = null;
    target.to_change_icon = null;
    target.view_chat_setting_qr = null;
    target.chat_setting_member = null;
    target.view_chat_setting_no_disturb = null;
    target.view_invite_new_members = null;
    target.view_transfer_management = null;
    target.chat_setting_permissions = null;
    target.view_stick_top = null;
    target.view_chat_setting_top = null;
    target.view_cooperation_circle = null;
    target.text_chat_setting_permissions = null;
    target.invite_rule_note = null;
    target.check_stick_top = null;
    target.group_name = null;
    target.scroll_layout = null;
    target.view_history_image = null;
    target.view_history_file = null;
    target.view_check_chat_record = null;
    target.img_back = null;
    target.view_chat_setting_clear = null;
    target.view_group_announcement = null;
    target.view_chat_setting_no_rec_mode = null;
    target.view_team_header = null;
    target.img_group_head = null;
    target.img_modify_group_head = null;
    target.rl_left_back = null;
    target.rl_title = null;
    target.tv_rec_mode = null;

    // Removing the listener breaks the link from the view back to the activity through the
    // captured target.
    noRecModeView.setOnClickListener(null);
    noRecModeView = null;
  }
}

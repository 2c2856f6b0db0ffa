/*
 * Connects the chat screen's input, tip, unread, new-message and attachment views to fields of a
 * ChatActivity, and clears them on unbind. The constructor resolves each id under the source view.
 * Fields held as plain View use findRequiredView; the rest use findRequiredViewAsType with the
 * class named. unbind nulls every bound field and then the target, so a second unbind throws
 * IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Generated binding for the chat screen. Every view is required, so the layout must contain all of
 * these ids or binding throws. The ids come from three R classes: com.branoro.wrap.R,
 * com.solrorix.dc.R and com.branoro.R.
 */
public class ChatActivity_ViewBinding<T extends ChatActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public ChatActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The input field's id comes from the imported com.branoro.wrap.R, the same R class
    // AppCommentActivity uses for its dialog's edit_input_text.
    target.editInputText = Utils.findRequiredViewAsType(source, R.id.edit_input_text, "field 'editInputText'", EditText.class);
    // buttonSend and the layout containers below are bound as plain View, so no cast is checked
    // for them.
    target.buttonSend = Utils.findRequiredView(source, com.solrorix.dc.R.id.button_send, "field 'buttonSend'");
    target.chatTipsLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_tips_layout, "field 'chatTipsLayout'");
    target.chatTipsHeadIv = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.chat_tips_head_iv, "field 'chatTipsHeadIv'", ImageView.class);
    target.chatUnreadLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_unread_layout, "field 'chatUnreadLayout'");
    target.chatUnreadTv = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.chat_unread_tv, "field 'chatUnreadTv'", TextView.class);
    target.chatNewMsgLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_new_msg_layout, "field 'chatNewMsgLayout'");
    target.chatNewMsgTv = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.chat_new_msg_tv, "field 'chatNewMsgTv'", TextView.class);
    // The six buttons from btnRecord to btnFile are bound as CheckBox, so a view of any other
    // class under these ids fails the cast check.
    target.btnRecord = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_record, "field 'btnRecord'", CheckBox.class);
    target.btnImage = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_image, "field 'btnImage'", CheckBox.class);
    target.btnCamera = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_camera, "field 'btnCamera'", CheckBox.class);
    target.btnExpression = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_expression, "field 'btnExpression'", CheckBox.class);
    target.btnAdd = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_add, "field 'btnAdd'", CheckBox.class);
    target.btnFile = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.btn_file, "field 'btnFile'", CheckBox.class);
    // Panel views: image and add come from com.branoro.R, camera from the imported R, and the rest
    // from com.solrorix.dc.R.
    target.record = Utils.findRequiredView(source, com.solrorix.dc.R.id.record, "field 'record'");
    target.image = Utils.findRequiredView(source, com.branoro.R.id.image, "field 'image'");
    target.camera = Utils.findRequiredView(source, R.id.camera, "field 'camera'");
    target.add = Utils.findRequiredView(source, com.branoro.R.id.add, "field 'add'");
    target.emojicons = Utils.findRequiredView(source, com.solrorix.dc.R.id.emojicons, "field 'emojicons'");
    target.chatLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_layout, "field 'chatLayout'");
    target.chatRecordLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_record_layout, "field 'chatRecordLayout'");
    target.chatAddLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_add_layout, "field 'chatAddLayout'");
    target.chatFileLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_file_layout, "field 'chatFileLayout'");
    target.chatFavLayout = Utils.findRequiredView(source, com.solrorix.dc.R.id.chat_fav_layout, "field 'chatFavLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a repeat call: the first unbind nulls the target, so a second call lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls each field the constructor set, so the activity keeps no reference to these views
    // after unbind; a field added to the constructor needs a matching line here.
    target.editInputText = null;
    target.buttonSend = null;
    target.chatTipsLayout = null;
    target.chatTipsHeadIv = null;
    target.chatUnreadLayout = null;
    target.chatUnreadTv = null;
    target.chatNewMsgLayout = null;
    target.chatNewMsgTv = null;
    target.btnRecord = null;
    target.btnImage = null;
    target.btnCamera = null;
    target.btnExpression = null;
    target.btnAdd = null;
    target.btnFile = null;
    target.record = null;
    target.image = null;
    target.camera = null;
    target.add = null;
    target.emojicons = null;
    target.chatLayout = null;
    target.chatRecordLayout = null;
    target.chatAddLayout = null;
    target.chatFileLayout = null;
    target.chatFavLayout = null;

    // Clearing the target is what makes the guard above reject any later unbind.
    this.target = null;
  }
}

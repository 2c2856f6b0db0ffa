package com.branoro.assistant.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of GroupMessageSendActivity (ButterKnife's form).
 */
public class GroupMessageSendActivity_ViewBinding implements Unbinder {
  private com.branoro.assistant.activity.GroupMessageSendActivity target;

  @UiThread
  public GroupMessageSendActivity_ViewBinding(final com.branoro.assistant.activity.GroupMessageSendActivity target, View source) {
    this.target = target;

    Context context = source.getContext();
    Resources res = context.getResources();
    target.tv_num = Utils.findRequiredViewAsType(source, com.branoro.assistant.R.id.tv_num, "field 'tv_num'", android.widget.TextView.class);
    target.namesText = Utils.findRequiredViewAsType(source, com.branoro.assistant.R.id.tv_names, "field 'namesText'", android.widget.TextView.class);
    target.tipChatWordToolong = res.getString(com.branoro.assistant.R.string.tip_chat_word_toolong);
    target.tipEmojiToolong = res.getString(com.branoro.assistant.R.string.tip_emoji_toolong);
    target.editInputText = Utils.findRequiredViewAsType(source, com.branoro.assistant.R.id.edit_input_text, "field 'editInputText'", android.widget.EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.assistant.activity.GroupMessageSendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_num = null;
    target.namesText = null;
    target.editInputText = null;
  }
}

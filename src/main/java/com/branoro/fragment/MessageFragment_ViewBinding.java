/*
 * Fills a MessageFragment's bound view fields from a source view and nulls them again on unbind.
 * The generic parameter lets subclasses of MessageFragment reuse this binding. A lookup that finds
 * no view, or a view of another type, throws with a message naming the field.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  /**
   * Kept until unbind, which nulls it so that a second unbind is detected.
   */
  protected T target;

  /**
   * Must run on the UI thread. source is the root inflated in onCreateView.
   */
  @UiThread
  public MessageFragment_ViewBinding(T target, View source) {
    this.target = target;

    // All eleven views are required. session_message comes from com.branoro.wrap.R, the rest from
    // com.solrorix.dc.R.
    target.session_radioGroup = Utils.findRequiredViewAsType(source, R.id.session_radioGroup, "field 'session_radioGroup'", RadioGroup.class);
    target.session_message = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.session_message, "field 'session_message'", RadioButton.class);
    target.session_telephone = Utils.findRequiredViewAsType(source, R.id.session_telephone, "field 'session_telephone'", RadioButton.class);
    target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", ImageButton.class);
    target.session_loading = Utils.findRequiredViewAsType(source, R.id.session_loading, "field 'session_loading'", ProgressBar.class);
    target.container_session = Utils.findRequiredView(source, R.id.container_session, "field 'container_session'");
    target.container_telephone = Utils.findRequiredView(source, R.id.container_telephone, "field 'container_telephone'");
    target.tv_msg_only = Utils.findRequiredView(source, R.id.tv_msg_only, "field 'tv_msg_only'");
    target.btn_triangle = Utils.findRequiredView(source, R.id.btn_triangle, "field 'btn_triangle'");
    // session_title_layout and radioGroup must be RelativeLayouts, while btn_triangle and the two
    // containers are taken as plain Views.
    target.session_title_layout = Utils.findRequiredViewAsType(source, R.id.session_title_layout, "field 'session_title_layout'", RelativeLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RelativeLayout.class);
  }

  /**
   * A subclass binding must call super. A second call throws IllegalStateException because target
   * is already null.
   */
  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every field set in the constructor, so null checks in the fragment, such as the one in
    // showSession, see the views as gone.
    target.session_radioGroup = null;
    target.session_message = null;
    target.session_telephone = null;
    target.btn_add = null;
    target.session_loading = null;
    target.container_session = null;
    target.container_telephone = null;
    target.tv_msg_only = null;
    target.btn_triangle = null;
    target.session_title_layout = null;
    target.radioGroup = null;

    this.target = null;
  }
}

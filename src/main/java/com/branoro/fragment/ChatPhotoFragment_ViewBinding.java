/*
 * Links the fragment's five view fields to views in an inflated layout and clears them again. The
 * constructor looks up each id in source, and unbind sets the fields back to null; each binding
 * can be unbound only once.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ChatPhotoFragment_ViewBinding<T extends ChatPhotoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatPhotoFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another class throws, and the message
    // names the field.
    target.photo_recycler_view = Utils.findRequiredViewAsType(source, R.id.photo_recycler_view, "field 'photo_recycler_view'", RecyclerView.class);
    target.no_pictures = Utils.findRequiredViewAsType(source, R.id.no_pictures, "field 'no_pictures'", TextView.class);
    // The checkbox id comes from com.branoro.R, while the other views use com.solrorix.dc.R.
    target.checkbox = Utils.findRequiredViewAsType(source, com.branoro.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.send_photo = Utils.findRequiredViewAsType(source, R.id.send_photo, "field 'send_photo'", Button.class);
    target.open_gallery = Utils.findRequiredViewAsType(source, R.id.open_gallery, "field 'open_gallery'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo_recycler_view = null;
    target.no_pictures = null;
    target.checkbox = null;
    target.send_photo = null;
    target.open_gallery = null;

    // Clearing target marks this binding as spent and drops its reference to the fragment.
    this.target = null;
  }
}

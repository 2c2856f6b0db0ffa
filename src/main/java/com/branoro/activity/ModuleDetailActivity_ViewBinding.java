/*
 * Sets the ten view fields of ModuleDetailActivity from a source view and clears them again. The
 * constructor looks up each field by id and type, and the description string names that field.
 * unbind sets every field and the stored target to null, so a second call to unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.ProgressButton;
import com.solrorix.dc.R;

public class ModuleDetailActivity_ViewBinding<T extends ModuleDetailActivity> implements Unbinder {
  /**
   * The bound activity; it is null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public ModuleDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.app_icon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'app_icon'", ImageView.class);
    target.app_name = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'app_name'", TextView.class);
    target.app_size = Utils.findRequiredViewAsType(source, R.id.app_size, "field 'app_size'", TextView.class);
    target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
    target.app_info = Utils.findRequiredViewAsType(source, R.id.app_info, "field 'app_info'", TextView.class);
    target.progressButton = Utils.findRequiredViewAsType(source, R.id.progress_button, "field 'progressButton'", ProgressButton.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.appScoreBar = Utils.findRequiredViewAsType(source, R.id.app_score_bar, "field 'appScoreBar'", RatingBar.class);
    target.appScore = Utils.findRequiredViewAsType(source, R.id.app_score, "field 'appScore'", TextView.class);
    target.appCommentCount = Utils.findRequiredViewAsType(source, R.id.app_comment_count, "field 'appCommentCount'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against clearing the same bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.app_icon = null;
    target.app_name = null;
    target.app_size = null;
    target.app_version = null;
    target.app_info = null;
    target.progressButton = null;
    target.recyclerView = null;
    target.appScoreBar = null;
    target.appScore = null;
    target.appCommentCount = null;

    // Dropping the reference releases the activity from this binding.
    this.target = null;
  }
}

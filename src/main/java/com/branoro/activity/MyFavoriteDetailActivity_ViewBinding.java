/*
 * Connects MyFavoriteDetailActivity's annotated view fields to views in its layout and clears them
 * again later. The constructor looks up each field's view by id in the source view and casts it to
 * the field's type, failing if the view is missing or of another type. unbind sets every field
 * back to null and may run only once per binding.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.MideaAudioView;
import com.branoro.wrap.R;

public class MyFavoriteDetailActivity_ViewBinding<T extends MyFavoriteDetailActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyFavoriteDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The head image and name ids come from com.branoro.wrap.R and the other six from
    // com.solrorix.dc.R, matching the ids in the activity's annotations.
    target.headImage = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'headImage'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.myFavDate = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_fav_date, "field 'myFavDate'", TextView.class);
    target.myFavContent = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_fav_content, "field 'myFavContent'", TextView.class);
    target.myFavImage = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_fav_image, "field 'myFavImage'", ImageView.class);
    target.audioView = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.audio_view, "field 'audioView'", MideaAudioView.class);
    target.myFavSource = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_fav_source, "field 'myFavSource'", TextView.class);
    target.myFavRichText = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.my_fav_rich_text, "field 'myFavRichText'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headImage = null;
    target.name = null;
    target.myFavDate = null;
    target.myFavContent = null;
    target.myFavImage = null;
    target.audioView = null;
    target.myFavSource = null;
    target.myFavRichText = null;

    // Clearing the target is what marks this binding as already unbound.
    this.target = null;
  }
}

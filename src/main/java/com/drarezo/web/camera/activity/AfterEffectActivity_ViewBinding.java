/*
 * ButterKnife binder that fills the activity's three view fields from a source view and sets them
 * back to null on unbind.
 */
package com.drarezo.web.camera.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class AfterEffectActivity_ViewBinding<T extends AfterEffectActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AfterEffectActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.rg_palette = Utils.findRequiredViewAsType(source, R.id.rg_palette, "field 'rg_palette'", RadioGroup.class);
    target.iv_palette_paint = Utils.findRequiredViewAsType(source, R.id.iv_palette_paint, "field 'iv_palette_paint'", ImageView.class);
    target.iv_origin_pic = Utils.findRequiredViewAsType(source, R.id.iv_origin_pic, "field 'iv_origin_pic'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rg_palette = null;
    target.iv_palette_paint = null;
    target.iv_origin_pic = null;

    this.target = null;
  }
}

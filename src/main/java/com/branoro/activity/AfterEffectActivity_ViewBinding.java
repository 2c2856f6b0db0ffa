/*
 * Binds three required views of an AfterEffectActivity layout, a RadioGroup and two ImageViews, to
 * its fields when constructed, and nulls them on unbind. Each id is looked up under the given
 * source view and cast to the named class, so a missing id or a wrong view type fails at binding
 * time.
 */
package com.branoro.activity;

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

    target.rg_palette = Utils.findRequiredViewAsType(source, R.id.rg_palette, "field 'rg_palette'", RadioGroup.class);
    target.iv_palette_paint = Utils.findRequiredViewAsType(source, R.id.iv_palette_paint, "field 'iv_palette_paint'", ImageView.class);
    target.iv_origin_pic = Utils.findRequiredViewAsType(source, R.id.iv_origin_pic, "field 'iv_origin_pic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rg_palette = null;
    target.iv_palette_paint = null;
    target.iv_origin_pic = null;

    this.target = null;
  }
}

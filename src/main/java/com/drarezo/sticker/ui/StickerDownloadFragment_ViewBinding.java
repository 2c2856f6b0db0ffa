package com.drarezo.sticker.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.sticker.R;

/**
 * Binds the package row's views (ButterKnife.bind in StickerDownloadFragment.onCreateView).
 */
public class StickerDownloadFragment_ViewBinding<T extends StickerDownloadFragment> implements Unbinder {
  protected T target;

  @UiThread
  public StickerDownloadFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.packageName = Utils.findRequiredViewAsType(source, R.id.package_name, "field 'packageName'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", StickerProgressButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.packageName = null;
    target.progressBar = null;

    this.target = null;
  }
}

/*
 * Wires the two buttons of ScanLoginActivity's layout to its clickLogin and clickLoginCancel
 * methods through debouncing click listeners. The constructor looks up both views in source and
 * fails if either is missing. It keeps the views in fields so unbind can remove the listeners
 * again.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ScanLoginActivity_ViewBinding<T extends ScanLoginActivity> implements Unbinder {
  protected T target;

  private View view2131755643;

  private View view2131755644;

  @UiThread
  public ScanLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the error thrown when the view is not found.
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login, "method 'clickLogin'");
    view2131755643 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mas_scan_login_cancel, "method 'clickLoginCancel'");
    view2131755644 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listeners drops their reference to target, and nulling the fields releases the
    // views.
    view2131755643.setOnClickListener(null);
    view2131755643 = null;
    view2131755644.setOnClickListener(null);
    view2131755644 = null;

    this.target = null;
  }
}

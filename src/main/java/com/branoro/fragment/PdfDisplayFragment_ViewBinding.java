/*
 * Connects PdfDisplayFragment's ButterKnife fields and click handlers to views in a given source
 * view, and undoes that in unbind. The constructor finds each required view by id and casts it
 * where the field type needs it. It keeps the three clickable views in its own fields and gives
 * each a debouncing click listener that calls clickNext, clickPre or clickReload. unbind clears
 * the fragment's fields and those listeners, then drops its target, so a second call fails.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;
import com.solrorix.dc.R;

public class PdfDisplayFragment_ViewBinding<T extends PdfDisplayFragment> implements Unbinder {
  /**
   * Cleared at the end of unbind; a null value marks the bindings as already released.
   */
  protected T target;

  /**
   * view2131755734, view2131755733 and view2131756668 keep the next, previous and reload views so
   * that unbind can remove their listeners.
   */
  private View view2131755734;

  private View view2131755733;

  private View view2131756668;

  @UiThread
  public PdfDisplayFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // A required lookup fails at bind time if the layout lacks the id or the view has another
    // type.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_pageno = Utils.findRequiredViewAsType(source, R.id.tv_pageno, "field 'tv_pageno'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'bt_next' and method 'clickNext'");
    target.bt_next = Utils.castView(view, R.id.bt_next, "field 'bt_next'", ImageButton.class);
    view2131755734 = view;
    // The debouncing listener drops rapid repeat taps, so one fast double tap does not skip two
    // pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_pre, "field 'bt_pre' and method 'clickPre'");
    target.bt_pre = Utils.castView(view, R.id.bt_pre, "field 'bt_pre'", ImageButton.class);
    view2131755733 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPre();
      }
    });
    target.bottomView = Utils.findRequiredView(source, R.id.bottom_action_container, "field 'bottomView'");
    view = Utils.findRequiredView(source, R.id.reload_container, "field 'reloadContainer' and method 'clickReload'");
    target.reloadContainer = view;
    view2131756668 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReload();
      }
    });
    target.loadingView = Utils.findRequiredView(source, R.id.loading_pb, "field 'loadingView'");
    target.reloadText = Utils.findRequiredView(source, R.id.tv_reload, "field 'reloadText'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here rather than clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pdfView = null;
    target.tv_amount = null;
    target.tv_pageno = null;
    target.bt_next = null;
    target.bt_pre = null;
    target.bottomView = null;
    target.reloadContainer = null;
    target.loadingView = null;
    target.reloadText = null;

    // The anonymous listeners hold the fragment, so they are removed to keep the views from
    // referring to it after unbind.
    view2131755734.setOnClickListener(null);
    view2131755734 = null;
    view2131755733.setOnClickListener(null);
    view2131755733 = null;
    view2131756668.setOnClickListener(null);
    view2131756668 = null;

    this.target = null;
  }
}

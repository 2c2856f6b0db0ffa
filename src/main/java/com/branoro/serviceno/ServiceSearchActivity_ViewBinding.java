package com.branoro.serviceno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the views, texts and click handlers of ServiceSearchActivity (ButterKnife's form).
 */
public class ServiceSearchActivity_ViewBinding implements Unbinder {
  private com.branoro.serviceno.ServiceSearchActivity target;
  private View viewsearch_service_no_edit;
  private TextWatcher viewsearch_service_no_editTextWatcher;
  private View viewlist;
  private View viewbt_back;
  private View viewbtn_cancel;

  @UiThread
  public ServiceSearchActivity_ViewBinding(final com.branoro.serviceno.ServiceSearchActivity target, View source) {
    this.target = target;

    View view;
    target.search = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.search_service_no_edit, "field 'search'", android.widget.EditText.class);
    target.listView = Utils.findRequiredViewAsType(source, com.branoro.serviceno.R.id.list, "field 'listView'", android.widget.ListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.serviceno.R.id.empty_layout, "field 'empty_layout'");
    view = Utils.findRequiredView(source, com.branoro.serviceno.R.id.search_service_no_edit, "method 'afterTextChanged'");
    viewsearch_service_no_edit = view;
    viewsearch_service_no_editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(viewsearch_service_no_editTextWatcher);
    view = Utils.findRequiredView(source, com.branoro.serviceno.R.id.list, "method 'onItemClick'");
    viewlist = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }
    });
    view = Utils.findRequiredView(source, com.branoro.serviceno.R.id.bt_back, "method 'goBack'");
    viewbt_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack(p0);
      }
    });
    view = Utils.findRequiredView(source, com.branoro.serviceno.R.id.btn_cancel, "method 'cancel'");
    viewbtn_cancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    com.branoro.serviceno.ServiceSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.search = null;
    target.listView = null;
    target.empty_layout = null;
    ((TextView) viewsearch_service_no_edit).removeTextChangedListener(viewsearch_service_no_editTextWatcher);
    viewsearch_service_no_editTextWatcher = null;
    viewsearch_service_no_edit = null;
    ((AdapterView<?>) viewlist).setOnItemClickListener(null);
    viewlist = null;
    viewbt_back.setOnClickListener(null);
    viewbt_back = null;
    viewbtn_cancel.setOnClickListener(null);
    viewbtn_cancel = null;
  }
}

/*
 * Connects ServiceDetailActivity to its layout: the constructor finds each required view by id,
 * casts it, stores it in the activity's fields, and attaches debounced click listeners that call
 * clickSubscribe, clickHistoryMsg and selectRecMode. It also copies two string resources into the
 * activity. unbind undoes all of this and may be called only once; a second call throws.
 */
package com.branoro.serviceno;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ServiceDetailActivity_ViewBinding<T extends ServiceDetailActivity> implements Unbinder {
  protected T target;

  /**
   * The three clicked views are kept so unbind can detach their listeners.
   */
  private View view2131493142;

  private View view2131492992;

  private View view2131493087;

  @UiThread
  public ServiceDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing view or one of the wrong type makes ButterKnife's Utils throw, naming the field in
    // the given description.
    target.icon_iv = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon_iv'", ImageView.class);
    target.name_tv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'name_tv'", TextView.class);
    target.summary_tv = Utils.findRequiredViewAsType(source, R.id.summary_tv, "field 'summary_tv'", TextView.class);
    // The subscribe button is both a bound field and a click target, so it is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.subscribe_btn, "field 'subscribe_btn' and method 'clickSubscribe'");
    target.subscribe_btn = Utils.castView(view, R.id.subscribe_btn, "field 'subscribe_btn'", Button.class);
    view2131493142 = view;
    // DebouncingOnClickListener ignores rapid repeat taps before reaching the activity's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSubscribe();
      }
    });
    target.tv_rec_mode = Utils.findRequiredViewAsType(source, R.id.tv_rec_mode, "field 'tv_rec_mode'", TextView.class);
    target.ll_option = Utils.findRequiredView(source, R.id.ll_option, "field 'll_option'");
    target.contentView = Utils.findRequiredViewAsType(source, R.id.service_detail_content, "field 'contentView'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.history_lyout, "method 'clickHistoryMsg'");
    view2131492992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickHistoryMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.rec_mode, "method 'selectRecMode'");
    view2131493087 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectRecMode();
      }
    });

    // Strings come from the source view's resources, so they follow its current configuration.
    Resources res = source.getResources();
    target.service_clear = res.getString(R.string.service_clear);
    target.message_unsubscribe = res.getString(R.string.message_unsubscribe);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A cleared target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon_iv = null;
    target.name_tv = null;
    target.summary_tv = null;
    target.subscribe_btn = null;
    target.tv_rec_mode = null;
    target.ll_option = null;
    target.contentView = null;

    // Listeners are removed before the references are dropped so the views no longer call into the
    // activity.
    view2131493142.setOnClickListener(null);
    view2131493142 = null;
    view2131492992.setOnClickListener(null);
    view2131492992 = null;
    view2131493087.setOnClickListener(null);
    view2131493087 = null;

    this.target = null;
  }
}

/*
 * Connects an AppFragment's view fields to views found by id in an inflated layout, and clears
 * them again. The constructor stores the target and looks up each view with
 * findRequiredViewAsType, which throws if the id is absent or the view has another class. unbind
 * nulls the same eight fields and then drops the target. Because the target is dropped, a binding
 * can be unbound only once, and the fragment's fields are null afterwards.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.banner.BannerViewOne;
import com.solrorix.dc.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class AppFragment_ViewBinding<T extends AppFragment> implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; a null value here is what marks the bindings
     * as already cleared.
     */
    protected T target;

    @UiThread
    public AppFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field description is only used in the exception message when this view is
        // missing or has the wrong class.
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
        target.bv_main = Utils.findRequiredViewAsType(source, R.id.bv_main, "field 'bv_main'", BannerViewOne.class);
        target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", SmartRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
        target.ll_bv_guide = Utils.findRequiredViewAsType(source, R.id.ll_bv_guide, "field 'll_bv_guide'", LinearLayout.class);
        target.manageButton = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'manageButton'", TextView.class);
        // This id comes from com.branoro.wrap resources, not com.solrorix.dc, so the layout must
        // still contain that view.
        target.cancelBtn = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancelBtn'", TextView.class);
        target.appLayout = Utils.findRequiredViewAsType(source, R.id.fragment_app, "field 'appLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of doing nothing, because the first call left target
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.appBarLayout = null;
        target.bv_main = null;
        target.pullRefreshLayout = null;
        target.mRecyclerView = null;
        target.ll_bv_guide = null;
        target.manageButton = null;
        target.cancelBtn = null;
        target.appLayout = null;

        // Dropping the reference releases the fragment from this binding object once its fields
        // are cleared.
        this.target = null;
    }
}

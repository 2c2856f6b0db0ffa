/*
 * Binds the six view fields of ContactBookFragment to views found in the inflated layout, and
 * nulls them again on unbind.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.widget.Sidebar;
import com.solrorix.dc.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookFragment_ViewBinding<T extends ContactBookFragment> implements Unbinder {
    /**
     * This is the fragment whose fields are set. It becomes null once unbind has run, which is how
     * a second unbind is detected.
     */
    protected T target;

    /**
     * Every lookup is required, so a view that is absent from the layout, or of another type,
     * makes the constructor throw with the field name in the message.
     */
    @UiThread
    public ContactBookFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
        target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
        target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
        target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
        target.access_layout = Utils.findRequiredViewAsType(source, R.id.access_layout, "field 'access_layout'", LinearLayout.class);
        target.call_frame = Utils.findRequiredViewAsType(source, R.id.call_frame, "field 'call_frame'", FrameLayout.class);
    }

    /**
     * The fields are nulled so the fragment no longer holds the views. target is cleared last, so
     * a second call throws IllegalStateException.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.lv_contacts = null;
        target.sidebar = null;
        target.dialog_tv = null;
        target.empty_layout = null;
        target.access_layout = null;
        target.call_frame = null;

        this.target = null;
    }
}

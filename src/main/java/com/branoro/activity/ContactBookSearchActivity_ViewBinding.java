/*
 * Binds the views of the contact-book search screen onto fields of a ContactBookSearchActivity,
 * then clears them again. The constructor finds seven views by resource id under the given root
 * view and assigns them to the activity. unbind sets those same fields back to null and drops the
 * target, so it can succeed only once per binding.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;
import com.branoro.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** 搜索界面 **/
public class ContactBookSearchActivity_ViewBinding<T extends ContactBookSearchActivity> implements Unbinder
{
    /**
     * The activity whose fields get filled. It becomes null after unbind, which is how a repeated
     * unbind is detected.
     */
    protected T target;

    @UiThread
    public ContactBookSearchActivity_ViewBinding(T target, View source)
    {
        this.target = target;

        // Each required lookup fails at once if the id is absent under source or the view has
        // another type. The quoted field name appears in that error.
        target.listViewLayout = Utils.findRequiredViewAsType(source, R.id.listview_layout, "field 'listViewLayout'", FrameLayout.class);
        target.lv_contacts = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", EditText.class);
        target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
        target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
        target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
        target.cancel = Utils.findRequiredView(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancel'");
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A second call to unbind ends here with an exception instead of quietly succeeding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.listViewLayout = null;
        target.lv_contacts = null;
        target.searchView = null;
        target.sidebar = null;
        target.dialog_tv = null;
        target.empty_layout = null;
        target.cancel = null;

        this.target = null;
    }
}

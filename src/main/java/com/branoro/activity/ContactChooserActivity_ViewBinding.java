/*
 * Binds the contact chooser's list of selected contacts, its OK button and its confirm area onto a
 * ContactChooserActivity. It also fills five title strings from resources at the same time. unbind
 * clears only the three view fields and the target, so the strings stay on the activity.
 */
package com.branoro.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class ContactChooserActivity_ViewBinding<T extends ContactChooserActivity> implements Unbinder
{
    protected T target;

    @UiThread
    public ContactChooserActivity_ViewBinding(T target, View source)
    {
        this.target = target;

        target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
        target.ok = Utils.findRequiredViewAsType(source, com.solrorix.dc.R.id.ok, "field 'ok'", Button.class);
        target.confirm_layout = Utils.findRequiredView(source, com.solrorix.dc.R.id.confirm_layout, "field 'confirm_layout'");

        // Strings are resolved once, from the source view's resources at bind time, so they follow
        // the configuration in effect at that moment.
        Resources res = source.getResources();
        target.shareTitle = res.getString(com.solrorix.dc.R.string.mc_share);
        target.addTitle = res.getString(R.string.add);
        target.chooseTitle = res.getString(com.solrorix.dc.R.string.contact_chooser);
        target.share_qr_code = res.getString(com.solrorix.dc.R.string.share_qr_code);
        target.contact_forwarding = res.getString(com.solrorix.dc.R.string.contact_forwarding);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A second unbind throws, because target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.selected = null;
        target.ok = null;
        target.confirm_layout = null;

        this.target = null;
    }
}

/*
 * Binds the fragment's recycler view, four paging buttons, page label and empty layout to its
 * fields by view id, and clears them again in unbind. Each lookup fails with an error naming the
 * field if the view is absent, and the typed lookups also fail on a wrong view type.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrorix.dc.R;

public class ChatRecordAllFragment_ViewBinding<T extends ChatRecordAllFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ChatRecordAllFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
        target.firstPage = Utils.findRequiredViewAsType(source, R.id.first_page, "field 'firstPage'", ImageButton.class);
        target.previousPage = Utils.findRequiredViewAsType(source, R.id.previous_page, "field 'previousPage'", ImageButton.class);
        target.nextPage = Utils.findRequiredViewAsType(source, R.id.next_page, "field 'nextPage'", ImageButton.class);
        target.lastPage = Utils.findRequiredViewAsType(source, R.id.last_page, "field 'lastPage'", ImageButton.class);
        target.pageNumber = Utils.findRequiredViewAsType(source, R.id.page_number, "field 'pageNumber'", TextView.class);
        target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one nulls target. The fields are nulled so the
        // fragment holds no views once its view is gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRecyclerView = null;
        target.firstPage = null;
        target.previousPage = null;
        target.nextPage = null;
        target.lastPage = null;
        target.pageNumber = null;
        target.emptyLayout = null;

        this.target = null;
    }
}

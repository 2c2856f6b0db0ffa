package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A category's header in the app store list: its name.
 */
public class AppListStickyHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public AppListStickyHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(com.solrorix.dc.R.id.title);
    }
}

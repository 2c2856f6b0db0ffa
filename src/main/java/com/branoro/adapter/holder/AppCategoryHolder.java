package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * A category's header in the module grid: its name.
 */
public class AppCategoryHolder extends RecyclerView.ViewHolder {
    public TextView title;

    public AppCategoryHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(com.solrorix.dc.R.id.title);
    }
}

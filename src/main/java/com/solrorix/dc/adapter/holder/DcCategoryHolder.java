package com.solrorix.dc.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * A category header row of the workplace grids: its name, optional tips, and a top padding shown
 * in the all-apps grid.
 */
public class DcCategoryHolder extends RecyclerView.ViewHolder {
    public View padding;
    public TextView title;
    public TextView tips;

    public DcCategoryHolder(View itemView) {
        super(itemView);
        padding = itemView.findViewById(R.id.padding);
        title = (TextView) itemView.findViewById(R.id.title);
        tips = (TextView) itemView.findViewById(R.id.tips);
    }
}

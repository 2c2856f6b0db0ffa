package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The blank gap between two categories of the module grid.
 */
public class AppCategoryMarginHolder extends RecyclerView.ViewHolder {

    public AppCategoryMarginHolder(View itemView) {
        super(itemView);
    }
}

package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * The header row of a search result section: its label is the row itself.
 */
public class SearchResultHolder extends RecyclerView.ViewHolder {
    public TextView label;

    public SearchResultHolder(View itemView) {
        super(itemView);
        label = (TextView) itemView;
    }
}

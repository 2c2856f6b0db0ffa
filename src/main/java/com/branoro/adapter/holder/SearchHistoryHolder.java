package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the search history: the row is the keyword's text.
 */
public class SearchHistoryHolder extends RecyclerView.ViewHolder {

    public SearchHistoryHolder(View itemView) {
        super(itemView);
    }
}

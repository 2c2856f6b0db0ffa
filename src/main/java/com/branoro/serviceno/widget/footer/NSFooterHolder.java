/*
 * RecyclerView holder wrapping a footer view; it adds nothing beyond the base ViewHolder.
 */
package com.branoro.serviceno.widget.footer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NSFooterHolder extends RecyclerView.ViewHolder {
    public NSFooterHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Bare holder for a footer row; it caches no child views.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterHolder extends RecyclerView.ViewHolder {

    public FooterHolder(View view) {
        super(view);
    }
}

package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

/**
 * An item of a web page's toolbar: its icon or its name.
 */
public class H5ToolBarViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivMenu;
    public TextView tvMenu;

    public H5ToolBarViewHolder(View itemView) {
        super(itemView);
        ivMenu = (ImageView) itemView.findViewById(R.id.iv_menu);
        tvMenu = (TextView) itemView.findViewById(R.id.tv_menu);
    }
}

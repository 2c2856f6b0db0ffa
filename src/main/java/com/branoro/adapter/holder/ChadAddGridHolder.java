package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrorix.dc.R;

public class ChadAddGridHolder extends RecyclerView.ViewHolder {


    public TextView addItem;

    public ImageView icon;

    /**
     * The label id comes from com.solrorix.dc.R, while the icon id comes from com.branoro.R.
     */
    public ChadAddGridHolder(View itemView) {
        super(itemView);
        addItem= (TextView) itemView.findViewById(R.id.tv_chat_add_item);
        icon=(ImageView)itemView.findViewById(com.branoro.R.id.icon);
    }

}

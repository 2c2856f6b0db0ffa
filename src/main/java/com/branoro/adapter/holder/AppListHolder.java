/*
 * Holds the views of an app list row (size, name, icon, number and a ProgressButton) and tells
 * GroupDividerItemDecoration where this row sits in its group and how far its divider is inset.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

public class AppListHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    /**
     * Starts as BEGIN and is public, so it can be reassigned per position; getType returns
     * whatever value it holds when dividers are drawn.
     */
    public GroupDividerItemDecoration.Type mType = GroupDividerItemDecoration.Type.BEGIN;

    public ProgressButton button;
    public TextView appsize ;
    public TextView appname;
    public ImageView icon;
    public TextView number;
    public AppListHolder(View itemView) {
        super(itemView);
        button = (ProgressButton) itemView.findViewById(R.id.button);
        appsize = (TextView) itemView.findViewById(R.id.app_size);
        appname = (TextView) itemView.findViewById(R.id.app_name);
        icon = (ImageView) itemView.findViewById(com.branoro.R.id.icon);
        number = (TextView) itemView.findViewById(com.branoro.wrap.R.id.number);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return mType;
    }

    @Override
    public int getPadding() {
        // Converts 60 dp to pixels on every call using the item's context, so the inset follows
        // that context's screen density.
        return ScreenUtil.dip2px(itemView.getContext(), 60);
    }
}

package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;

/**
 * A service account found by the search: icon, name and summary, with its divider.
 */
public class ServiceSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    public GroupDividerItemDecoration.Type dividerType = GroupDividerItemDecoration.Type.BEGIN;
    public ImageView icon_iv;
    public TextView name_tv;
    public TextView summary_tv;

    public ServiceSearchHolder(View itemView) {
        super(itemView);
        icon_iv = (ImageView) itemView.findViewById(com.branoro.wrap.R.id.icon_iv);
        name_tv = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name_tv);
        summary_tv = (TextView) itemView.findViewById(com.branoro.wrap.R.id.summary_tv);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        return ScreenUtil.dip2px(itemView.getContext(), 60);
    }
}

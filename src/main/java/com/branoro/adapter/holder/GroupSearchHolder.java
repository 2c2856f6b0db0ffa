package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

/**
 * A group found by the search: head and name, with its divider.
 */
public class GroupSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    public GroupDividerItemDecoration.Type mType = GroupDividerItemDecoration.Type.BEGIN;
    public ImageView image;
    public TextView name;
    public TextView content;
    public ImageView starIcon;

    public GroupSearchHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        name = (TextView) itemView.findViewById(R.id.name);
        content = (TextView) itemView.findViewById(R.id.content);
        starIcon = (ImageView) itemView.findViewById(R.id.img_org_star);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return mType;
    }

    @Override
    public int getPadding() {
        return ScreenUtil.dip2px(itemView.getContext(), 60);
    }
}

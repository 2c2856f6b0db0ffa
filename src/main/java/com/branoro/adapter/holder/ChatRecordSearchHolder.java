/*
 * Holds a chat record search result row, with image, name, content, remark, department and star
 * icon, and serves as a GroupDivider inset by 70 dp.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.R;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;

public class ChatRecordSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {

    /**
     * Public and starting as BEGIN; getType returns its current value, so reassigning it per
     * position changes how the decoration treats this row.
     */
    public GroupDividerItemDecoration.Type dividerType = GroupDividerItemDecoration.Type.BEGIN;

    public ImageView image;

    public TextView name;

    public TextView content;

    public TextView remark;

    public TextView departmentName;

    public ImageView starIcon;


    public ChatRecordSearchHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.image);
        name = (TextView) itemView.findViewById(com.branoro.wrap.R.id.name);
        content = (TextView) itemView.findViewById(com.branoro.wrap.R.id.content);
        remark = (TextView) itemView.findViewById(com.branoro.wrap.R.id.remark_tv);
        departmentName = (TextView) itemView.findViewById(com.solrorix.dc.R.id.department_tv);
        starIcon = (ImageView) itemView.findViewById(com.solrorix.dc.R.id.img_org_star);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        // Recomputed on each call from the item's context rather than cached, so it follows that
        // context's current density.
        return ScreenUtil.dip2px(itemView.getContext(), 70);
    }
}

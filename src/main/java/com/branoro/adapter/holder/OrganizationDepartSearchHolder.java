/*
 * Holder for a department search result. It shows the department name and its parent department
 * name, and tells the group divider decoration where the row falls in its group.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.widget.GroupDividerItemDecoration;
import com.branoro.wrap.R;

public class OrganizationDepartSearchHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {
    public TextView departName;  // 部门名
    public TextView parentDepartName;  // 父级部门名
    /**
     * Starts as BEGIN and is public, so binding code can set it per row; getType returns it
     * unchanged.
     */
    public GroupDividerItemDecoration.Type dividerType = GroupDividerItemDecoration.Type.BEGIN;

    public OrganizationDepartSearchHolder(View itemView) {
        super(itemView);
        // The department name reads the generic name id from com.branoro.wrap.R, while the parent
        // name comes from com.solrorix.dc.R.
        this.departName = (TextView) itemView.findViewById(R.id.name);
        this.parentDepartName = (TextView) itemView.findViewById(com.solrorix.dc.R.id.parent_depart_name);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return dividerType;
    }

    @Override
    public int getPadding() {
        // Returns no divider padding, unlike the 67 dp that the favorites rows report.
        return 0;
    }
}

/*
 * Feeds an ExpandableListView with contacts grouped by name: the ordered list of group names gives
 * group positions, and the map from group name to contacts gives each group's children. Group rows
 * are expanded as they are drawn, and child rows show a selection marker whose look depends on the
 * mode given at construction. Row views are recycled through holders kept in each view's tag.
 */
package com.jallatro.base.module.owner.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatro.base.R;
import com.jallatro.base.module.owner.model.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description：组织架构列表Adapter
 */
public class ContactAdapter extends BaseExpandableListAdapter {

    /**
     * UI和 数据模型
     */
    private Context mContext;              // 上下文
    /**
     * The order of this list defines group positions, and each name is also the key into mGroups.
     */
    private ArrayList<String> mGroupsName;          // 组名
    private HashMap<String, ArrayList<ContactInfo>> mGroups; // 组名+组内人员
    /**
     * 1 shows a radio mark only on selected contacts, 2 shows a check or an empty radio on every
     * contact, and any other value hides the marker.
     */
    private int mCurrentModel;      // 当前的使用状态, 则是是否显示选择按钮

    /**
     * Kept so that getGroupView can expand groups itself.
     */
    private ExpandableListView mExpandableListView;  // 整个展开列表

    public ContactAdapter(Context context, ExpandableListView expandableListView,
                          ArrayList<String> groupsName, HashMap<String, ArrayList<ContactInfo>> groups,
                          int currentModel) {
        this.mContext = context;
        this.mExpandableListView = expandableListView;

        mGroupsName = groupsName;
        mGroups = groups;

        this.mCurrentModel = currentModel;
    }

    public int getGroupCount() {
        // A null name list counts as no groups.
        return mGroupsName == null ? 0 : mGroupsName.size();
    }

    public int getChildrenCount(int groupIndex) {
        // A group name with no entry in the map has zero children.
        return mGroups.get(mGroupsName.get(groupIndex)) == null ? 0 : mGroups.get(mGroupsName.get(groupIndex)).size();
    }

    public Object getGroup(int groupIndex) {
        return mGroupsName.get(groupIndex);
    }

    public Object getChild(int groupIndex, int childIndex) {
        return mGroups.get(mGroupsName.get(groupIndex)) == null ? null : mGroups.get(mGroupsName.get(groupIndex)).get(childIndex);
    }

    public long getGroupId(int groupIndex) {
        return groupIndex;
    }

    public long getChildId(int groupIndex, int childIndex) {
        // Child ids come from parsing the contact's contactID, so contactID must be numeric text
        // or Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(mGroups.get(mGroupsName.get(groupIndex)).get(childIndex).contactID);
    }

    /**
     * Reported as stable because group ids are indexes and child ids are contact ids.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupIndex, int childIndex) {
        return true;
    }

    /**
     * 获取组View的显示
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // 展开ExpandableListView
        if (!isExpanded) {
            // A group drawn while collapsed is expanded at once, so in effect every group stays
            // open.
            mExpandableListView.expandGroup(groupPosition);
        }
        // A recycled view is reused unless its tag holds a different holder type, in which case a
        // fresh group layout is inflated.
        if ((convertView == null) || ((convertView.getTag() != null) && !(convertView.getTag() instanceof GroupViewHolder))) {
            convertView = View.inflate(mContext, R.layout.owner_contact_group_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvGroupName.setText(mGroupsName.get(groupPosition));
        return convertView;
    }

    /**
     * 获取子View的显示
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if ((convertView == null) || ((convertView.getTag() != null) && !(convertView.getTag() instanceof ChildViewHolder))) {
            // Inflating through the Activity's layout inflater requires mContext to be an
            // Activity; any other Context fails the cast.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.owner_contact_child_item, parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ContactInfo contact = mGroups.get(mGroupsName.get(groupPosition)).get(childPosition);
        // A contact named A in organization B shows as A(B).
        holder.tvName.setText(contact.name + "(" + contact.organName + ")");
        // Mode 1 keeps a fixed radio image and toggles its visibility, while mode 2 keeps the
        // marker visible and swaps the image.
        if (mCurrentModel == 1) {
            holder.status.setImageResource(R.drawable.btn_list_radio_s);
            holder.status.setVisibility(contact.hasSelected ? View.VISIBLE : View.INVISIBLE);
        } else if (mCurrentModel == 2) {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setImageResource(contact.hasSelected ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }

        // The divider is hidden under the last child of each group.
        if (isLastChild) {
            holder.tvLine.setVisibility(View.GONE);
        } else {
            holder.tvLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 一级菜单的ViewHolder
     */
    class GroupViewHolder {
        TextView tvGroupName;

        /**
         * find childView by id
         */
        public GroupViewHolder(View parent) {
            tvGroupName = (TextView) parent.findViewById(R.id.name);
        }
    }

    /**
     * 二级菜单的ViewHolder
     */
    class ChildViewHolder {
        TextView tvName;
        ImageView status;
        View tvLine;

        /**
         * find child view by id
         */
        public ChildViewHolder(View parent) {
            tvName = (TextView) parent.findViewById(R.id.name);
            tvLine = parent.findViewById(R.id.line);
            status = (ImageView) parent.findViewById(R.id.status);
        }
    }
}

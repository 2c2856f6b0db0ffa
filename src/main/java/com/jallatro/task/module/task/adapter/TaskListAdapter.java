/*
 * Expandable list adapter showing tasks grouped by TaskGroup: each group header displays the
 * group's key, and each child row shows one TaskInfo with the same name, in-plan, business-type
 * and status rendering as the flat task list. It keeps the list reference passed in rather than a
 * copy. Counts treat a null group list or a null taskList as empty, and getGroup and getChild
 * return null for out-of-range positions. Child rows reuse views through the inner ViewHolder,
 * while group headers are inflated fresh on each call.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.jallatro.task.R;
import com.jallatro.task.module.task.model.TaskGroup;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.ArrayList;

public class TaskListAdapter extends BaseExpandableListAdapter {
    /**
     * The caller's list reference; null counts as zero groups.
     */
    ArrayList<TaskGroup> mTaskGroups;
    Context mContext;

    public TaskListAdapter(Context context, ArrayList<TaskGroup> taskGroups) {
        this.mContext = context;
        this.mTaskGroups = taskGroups;
    }

    @Override
    public int getGroupCount() {
        return mTaskGroups == null ? 0 : mTaskGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // E.g. a group whose taskList is null reports 0 children, so it expands with nothing under
        // it.
        return mTaskGroups == null ? 0 : (mTaskGroups.get(groupPosition).taskList == null ? 0 : mTaskGroups.get(groupPosition).taskList.size());
    }

    @Override
    public TaskGroup getGroup(int groupPosition) {
        // Positions past the end return null instead of throwing.
        if (mTaskGroups == null || mTaskGroups.size() <= groupPosition) {
            return null;
        }
        TaskGroup group = mTaskGroups.get(groupPosition);
        return group;
    }

    @Override
    public TaskInfo getChild(int groupPosition, int childPosition) {
        if (mTaskGroups == null || mTaskGroups.size() <= groupPosition) {
            return null;
        }
        ArrayList<TaskInfo> taskList = mTaskGroups.get(groupPosition).taskList;
        if (taskList == null || taskList.size() <= childPosition) {
            return null;
        }
        TaskInfo child = taskList.get(childPosition);
        return child;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift whenever data changes, which matches hasStableIds
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first child is 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call; convertView is not reused for groups.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.view_task_list_group, parent, false);
        TextView tag = convertView.findViewById(R.id.tag);
        tag.setText(getGroup(groupPosition).key);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder h;
        // First inflation caches the four child views in the tag; later calls read them back
        // instead of calling findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_task_list_item, parent, false);
            h = new ViewHolder(convertView);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        TaskInfo item = getChild(groupPosition, childPosition);

        h.name.setText(item.taskName);

        // Deleted "0" and closed "5" dim the name to gray3; every other code, including unknown
        // ones, uses gray1.
        switch (item.statusCd) {
            case "0":
            case "5":
                h.name.setTextColor(mContext.getResources().getColor(R.color.gray3));
                break;
            default:
                h.name.setTextColor(mContext.getResources().getColor(R.color.gray1));
                break;
        }


        if (!TextUtils.isEmpty(item.planId)) {
            h.inPlan.setVisibility(View.VISIBLE);
        } else {
            h.inPlan.setVisibility(View.GONE);
        }

        // The tag shows only with a type name and type "4" or "6"; otherwise INVISIBLE keeps its
        // space.
        if(!TextUtils.isEmpty(item.bussTypeName)
                && ("4".equals(item.bussType)
                ||"6".equals(item.bussType))){
            h.bussType.setText("#"+item.bussTypeName);
            h.bussType.setVisibility(View.VISIBLE);
        }else {
            h.bussType.setVisibility(View.INVISIBLE);
        }

        // Reset needed because a reused row may still be INVISIBLE from the default branch below.
        h.status.setVisibility(View.VISIBLE);
        switch (item.statusCd) {
            case "0":
                h.status.setText(R.string.task_plan_status_deleted);
                h.status.setBackgroundDrawable(null);
                break;
            case "1":
                h.status.setText(R.string.task_plan_status_start);
                h.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "2":
                h.status.setText(R.string.task_plan_status_approve);
                h.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "3":
                h.status.setText(R.string.task_plan_status_going);
                h.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.b1_fill_c4_oval));
                break;
            case "4":
                h.status.setText(R.string.task_plan_status_check);
                h.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.b3_fill_c4_oval));
                break;
            case "5":
                h.status.setText(R.string.task_plan_status_closed);
                h.status.setBackgroundDrawable(null);
                break;
            default:
                h.status.setVisibility(View.INVISIBLE);
                break;
        }

        // White status text sits on the coloured ovals of codes 1 to 4; "0" and "5" have no
        // background and use gray3.
        if (!item.statusCd.equals("5") && !item.statusCd.equals("0")) {
            h.status.setTextColor(mContext.getResources().getColor(R.color.white));
            h.name.setTextColor(mContext.getResources().getColor(R.color.gray1));
        } else {
            h.status.setTextColor(mContext.getResources().getColor(R.color.gray3));
            h.name.setTextColor(mContext.getResources().getColor(R.color.gray3));
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every task row is selectable, so child clicks are delivered for all of them.
        return true;
    }


    /**
     * Caches the four views of a child row so each inflated row looks them up only once.
     */
    class ViewHolder {
       TextView name;
       TextView inPlan;
       TextView bussType;
       TextView status;

       ViewHolder(View v){
           name = v.findViewById(R.id.name);
           inPlan = v.findViewById(R.id.inplan);
           bussType = v.findViewById(R.id.buss_type);
           status = v.findViewById(R.id.status);
       }
    }

}

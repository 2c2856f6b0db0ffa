/*
 * Binds tasks to flat list rows with the same status rules as the plan list: statusCd chooses the
 * label and its oval background, codes "0" and "5" dim the name and status text, and unknown codes
 * hide the status while keeping its space. Rows also flag tasks that belong to a plan and show a
 * '#' business-type tag only for types "4" and "6". Colours and drawables come from the inherited
 * findColor and findDrawable helpers.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.List;

public class TaskAdapter extends CommonAdapter<TaskInfo> {

    public TaskAdapter(Context context, List<TaskInfo> mDatas) {
        super(context, mDatas, R.layout.view_task_list_item);
    }

    @Override
    public void convert(ViewHolder helper, TaskInfo item, int position) {
        TextView name = helper.getView(R.id.name);
        name.setText(item.taskName);
        TextView status = helper.getView(R.id.status);
        // Reset first because the default case below hides the status, and a reused row would
        // otherwise stay hidden.
        status.setVisibility(View.VISIBLE);

        // Any non-empty planId marks the task as part of a plan.
        if (!TextUtils.isEmpty(item.planId)) {
            helper.getView(R.id.inplan).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.inplan).setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(item.bussTypeName)
                && ("4".equals(item.bussType)
                ||"6".equals(item.bussType))){
            // Needs both a type name and type "4" or "6"; otherwise the tag goes INVISIBLE so the
            // row keeps its layout.
            helper.setText(R.id.buss_type,"#"+item.bussTypeName);
            helper.getView(R.id.buss_type).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.buss_type).setVisibility(View.INVISIBLE);
        }

        switch (item.statusCd) {
            case "0":
                status.setText(R.string.task_plan_status_deleted);
                status.setBackgroundDrawable(null);
                break;
            case "1":
                status.setText(R.string.task_plan_status_start);
                status.setBackgroundDrawable(findDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "2":
                status.setText(R.string.task_plan_status_approve);
                status.setBackgroundDrawable(findDrawable(R.drawable.b2_fill_c4_oval));
                break;
            case "3":
                status.setText(R.string.task_plan_status_going);
                status.setBackgroundDrawable(findDrawable(R.drawable.b1_fill_c4_oval));
                break;
            case "4":
                status.setText(R.string.task_plan_status_check);
                status.setBackgroundDrawable(findDrawable(R.drawable.b3_fill_c4_oval));
                break;
            case "5":
                status.setText(R.string.task_plan_status_closed);
                status.setBackgroundDrawable(null);
                break;
            default:
                status.setVisibility(View.INVISIBLE);
                break;
        }

        // White text fits the coloured ovals of codes 1 to 4; deleted and closed have no
        // background, so both texts use gray3.
        if (!item.statusCd.equals("5") && !item.statusCd.equals("0")) {
            status.setTextColor(findColor(R.color.white));
            name.setTextColor(findColor(R.color.gray1));
        } else {
            status.setTextColor(findColor(R.color.gray3));
            name.setTextColor(findColor(R.color.gray3));
        }
    }
}

/*
 * Binds tasks to a plan's task list showing only the task name: deleted ("0") and closed ("5")
 * tasks are dimmed to gray3, and every other status, including unknown codes, uses gray1.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.TaskInfo;

import java.util.List;

public class TaskManifestAdapter extends CommonAdapter<TaskInfo> {
    public TaskManifestAdapter(Context context, List<TaskInfo> mDatas) {
        super(context, mDatas, R.layout.view_plan_task_list_item);
    }

    @Override
    public void convert(ViewHolder helper, TaskInfo item, int position) {
        TextView name = helper.getView(R.id.name);
        name.setText(item.taskName);

        // Both branches set a colour, so a reused row never keeps the previous task's colour.
        switch (item.statusCd) {
            case "0":
            case "5":
                name.setTextColor(getContext().getResources().getColor(R.color.gray3));
                break;
            default:
                name.setTextColor(getContext().getResources().getColor(R.color.gray1));
                break;
        }
    }
}

/*
 * Binds inspection-task rows showing the task name, community, creation date and inspector name,
 * plus a cached indicator and, in select mode, a check image.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.InspectTaskInfo;

import java.util.List;

public class InspectTaskAdapter extends CommonAdapter<InspectTaskInfo> {

    /**
     * Select mode stays off until notifyDataSetChanged(true) is called; the plain
     * notifyDataSetChanged keeps the current mode.
     */
    private boolean isSelect = false;

    public InspectTaskAdapter(Context context, List<InspectTaskInfo> mDatas) {
        super(context, mDatas, R.layout.view_inspect_task_item);
    }

    public void notifyDataSetChanged(boolean isSelect) {
        this.isSelect = isSelect;
        super.notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, InspectTaskInfo item, int position) {
        helper.setText(R.id.name, item.taskName);
        helper.setText(R.id.project, item.communityName);
        helper.setText(R.id.time, item.createDate);
        helper.setText(R.id.inspect_name, item.bussIdName);

        ImageView check = helper.getView(R.id.checked);
        if (isSelect) {
            check.setVisibility(View.VISIBLE);
            // In select mode the image reflects each item's own isSelected flag.
            check.setImageResource(item.isSelected ? R.drawable.btn_list_check : R.drawable.btn_list_radio_nor);
        } else {
            check.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the row's layout space the same whether or not the task
        // is cached.
        helper.getView(R.id.cached).setVisibility(item.hasCached ? View.VISIBLE : View.INVISIBLE);
    }

}

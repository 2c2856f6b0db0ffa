/*
 * Lists issue categories, drawing only the selected one enabled and all others disabled.
 * setUpdateData sets the selected id and the node type together and then redraws. The check mark
 * appears only on the selected row, and only when the node type is 1.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataG;

import java.util.List;

/**
 * 问题分类适配器
 * 
 */
public class ProblemClassAdapter extends CommonAdapter<InitDataG>
{

    public ProblemClassAdapter(Context context, List<InitDataG> mDatas)
    {

        super(context, mDatas, R.layout.template_view_problem_item);
    }

    /**
     * mNodeType starts at 0 and mSelectedId at null, so before the first setUpdateData call every
     * row is disabled and unmarked.
     */
    private int mNodeType = 0;
    private String mSelectedId;

    /**
     * 更新选中项
     * 
     * @param nodeType
     *            节点类型
     * @param selectedId
     */
    public void setUpdateData(int nodeType, String selectedId)
    {
        mNodeType = nodeType;
        mSelectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, InitDataG item, int position)
    {
        LinearLayout contentLayout = helper.getView(R.id.contentLayout);
        TextView name = helper.getView(R.id.name);
        ImageView choosed = helper.getView(R.id.choosed);

        name.setText(item.issueCategoryValue);
        // For example, setUpdateData(0, id) enables that row but hides its check, while
        // setUpdateData(1, id) also shows the check.
        if (item.issueCategoryId.equals(mSelectedId))
        {
            contentLayout.setEnabled(true);
            name.setEnabled(true);
            choosed.setVisibility(mNodeType == 1 ? View.VISIBLE : View.GONE);
        }
        else
        {
            choosed.setVisibility(View.GONE);
            contentLayout.setEnabled(false);
            name.setEnabled(false);
        }
    }

}

/*
 * Lists location nodes for a step-by-step picker. nodeType decides whether a row shows an arrow to
 * go deeper, a check mark, or neither. The adapter holds the chosen id, and setSelectedId replaces
 * it and redraws all rows.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataF;

import java.util.List;

/**
 * 地址适配器
 * 
 */
public class LocationAdapter extends CommonAdapter<InitDataF>
{

    private String mSelectedId;// 已选择的地址ID

    public LocationAdapter(Context context, List<InitDataF> mDatas, String selectedId)
    {

        super(context, mDatas, R.layout.template_view_location_item);
        mSelectedId = selectedId;
    }

    /**
     * 设置已经选中的ID值
     * 
     * @param selectedId
     */
    public void setSelectedId(String selectedId)
    {
        mSelectedId = selectedId;
        // Redraws every row so the old mark disappears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, InitDataF item, int position)
    {
        ImageView check = helper.getView(R.id.choose);
        TextView content = helper.getView(R.id.content);
        ImageView arrow = helper.getView(R.id.arrow);

        content.setText(item.positionName);

        // With nodeType -1 the row is plain text, with no arrow and no mark.
        if (-1 == item.nodeType)// 默认未知 -1
        {
            check.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        }
        else if (item.nodeType == 0)// 显示箭头，可进入下一级
        {
            check.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        }
        else
            if (1 == item.nodeType)// 可选择项
        {
            check.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            // Overrides the VISIBLE just set. Only the node whose positionId equals mSelectedId
            // shows the check, so a null selection shows none.
            check.setVisibility(item.positionId.equals(mSelectedId) ? View.VISIBLE : View.GONE);
        }
    }

}

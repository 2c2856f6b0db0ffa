/*
 * Shows a list of areas by name and marks the selected one with a check icon. The constructor
 * decides the mark once, by writing isDefault onto each item, and convert only reads that flag
 * when it draws a row.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataE;

import java.util.List;

/**
 * 区域适配器
 * 
 */
public class AreaAdapter extends CommonAdapter<InitDataE>
{

    public AreaAdapter(Context context, List<InitDataE> mDatas, String selectedId)
    {

        super(context, mDatas, R.layout.template_view_area_item);
        if (mDatas != null && mDatas.size() > 0)
        {
            for (InitDataE item : mDatas)
            {
                // This overwrites isDefault on the caller's own item objects, so a null selectedId
                // leaves every area unmarked.
                item.isDefault = item.areaId.equals(selectedId);
            }
        }
    }

    @Override
    public void convert(ViewHolder helper, InitDataE item, int position)
    {
        helper.setText(R.id.name, item.areaName);

        ImageView check = helper.getView(R.id.hasSelected);
        check.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);

    }

}

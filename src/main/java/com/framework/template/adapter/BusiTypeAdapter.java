/*
 * Lists business types by name with a selection icon. The selection comes from mSeletedId when it
 * is set, and otherwise from each item's own isDefault flag, and it is checked again each time a
 * row is drawn.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataP;

import java.util.List;

/**
 * 业务类型适配器
 * 
 */
public class BusiTypeAdapter extends CommonAdapter<InitDataP>
{

    /**
     * This field is public and is read on every convert call, so a new value takes effect for rows
     * drawn afterwards.
     */
    public String mSeletedId;// 已经选中的业务类型ID

    public BusiTypeAdapter(Context context, List<InitDataP> mDatas, String seletedId)
    {

        super(context, mDatas, R.layout.template_view_radio_item);
        mSeletedId = seletedId;
    }

    @Override
    public void convert(ViewHolder helper, InitDataP item, int position)
    {

        helper.setText(R.id.name, item.busiTypeName);

        ImageView hasSelectedImg = helper.getView(R.id.hasSelected);

        // TextUtils.isEmpty treats both null and "" as no explicit selection, and the item's own
        // isDefault then decides.
        if (TextUtils.isEmpty(mSeletedId))
        {
            hasSelectedImg.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
        }
        else
        {
            hasSelectedImg.setVisibility(mSeletedId.equals(item.busiTypeId) ? View.VISIBLE : View.GONE);
        }

    }

}

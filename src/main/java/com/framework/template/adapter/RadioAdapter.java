/*
 * Single-choice list of InitDataA values by name, with a mark on the chosen row. When mSeletedId
 * is non-empty it is matched against item.id; otherwise each item's isDefault decides.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataA;

import java.util.List;

/**
 * 标注出已经选择的，只能单选 业务类型适配器 用户服务评价适配器
 * 
 */
public class RadioAdapter extends CommonAdapter<InitDataA>
{

    /**
     * This constructor leaves mSeletedId null, so marks come from isDefault unless the field is
     * set later.
     */
    public RadioAdapter(Context context, List<InitDataA> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    public String mSeletedId;// 已经选中的业务类型ID

    public RadioAdapter(Context context, List<InitDataA> mDatas, String seletedId)
    {

        this(context, mDatas, R.layout.template_view_radio_item);
        mSeletedId = seletedId;
    }

    @Override
    public void convert(ViewHolder helper, InitDataA item, int position)
    {

        helper.setText(R.id.name, item.value);

        ImageView hasSelectedImg = helper.getView(R.id.hasSelected);

        if (TextUtils.isEmpty(mSeletedId))
        {
            hasSelectedImg.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
        }
        else
        {
            // For example, mSeletedId "7" marks every item whose id is "7" and no other.
            hasSelectedImg.setVisibility(mSeletedId.equals(item.id) ? View.VISIBLE : View.GONE);
        }

    }

}

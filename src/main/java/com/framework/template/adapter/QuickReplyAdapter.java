/*
 * Lists quick-reply strings and marks the one at position selectItem. Selection goes by position,
 * not by content: convert sets the text view's selected state and then shows the mark icon from
 * that state.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;

import java.util.List;

/**
 * 快速回复适配器
 * 
 */
public class QuickReplyAdapter extends CommonAdapter<String>
{

    public String mSeletedId;

    public QuickReplyAdapter(Context context, List<String> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    public QuickReplyAdapter(Context context, List<String> mDatas)
    {
        this(context, mDatas, R.layout.template_view_quick_reply_item);
    }

    @Override
    public void convert(ViewHolder helper, String item, int position)
    {

        TextView itemTextView = helper.getView(R.id.desc);
        ImageView selectedIv = helper.getView(R.id.selected_iv);

        helper.setText(R.id.desc, item);

        // selectItem starts at -1, which no position matches, so nothing is marked until
        // setSelectItem is called.
        if (selectItem == position)
        {
            itemTextView.setSelected(true);
        }
        else
        {
            itemTextView.setSelected(false);
        }

        // Reads back the state just set, so the icon always agrees with the text's selected state.
        if (itemTextView.isSelected())
        {
            selectedIv.setVisibility(View.VISIBLE);
        }
        else
        {
            selectedIv.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only stores the index; rows change when the list is next redrawn.
     */
    public void setSelectItem(int selectItem)
    {
        this.selectItem = selectItem;
    }

    private int selectItem = -1;

}

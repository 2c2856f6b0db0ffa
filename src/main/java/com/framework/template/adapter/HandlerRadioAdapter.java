/*
 * Single-select list of handlers with the same employee status and department link as the
 * multi-select adapters, plus a mark on the chosen row. The mark follows mSeletedId when it is
 * set, and each item's isDefault otherwise. This class also holds getSpannableTextColor, which the
 * other handler adapters call to color the task count in the busy remark.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataB;
import com.framework.template.popup.HandlerRadioWindow;

import java.util.List;

/**
 * 处理人员（单选模式）
 * 
 */
public class HandlerRadioAdapter extends CommonAdapter<InitDataB>
{
    private HandlerRadioWindow mHandlerRadioWindow;

    /**
     * This constructor sets no window and no selection, so department links get a null click
     * listener.
     */
    public HandlerRadioAdapter(Context context, List<InitDataB> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    public String mSeletedId;// 已经选中的处理人员ID

    public HandlerRadioAdapter(Context context, List<InitDataB> mDatas, String seletedId, HandlerRadioWindow window)
    {

        // Delegates with the radio item layout, then stores the selection and the window.
        this(context, mDatas, R.layout.template_view_handler_radio_item);
        mSeletedId = seletedId;
        mHandlerRadioWindow = window;
    }

    @Override
    public void convert(ViewHolder helper, InitDataB item, int position)
    {

        helper.setText(R.id.name_tv, item.value);

        TextView statusTv = helper.getView(R.id.status_tv);
        TextView remarkTv = helper.getView(R.id.remark_tv);
        TextView lookUserTv = helper.getView(R.id.look_user_tv);

        // 员工
        if ("1".equals(item.type))
        {
            statusTv.setVisibility(View.VISIBLE);
            remarkTv.setVisibility(View.VISIBLE);
            lookUserTv.setVisibility(View.GONE);

            if (2 == item.workState)// 休息状态
            {
                statusTv.setText(R.string.template_rest);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.gray3));
                remarkTv.setText("");
            }
            else if (item.count > 0)// 忙
            {
                statusTv.setText(R.string.template_busy);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                String remark = getContext().getString(R.string.template_busy_remark, Integer.toString(item.count));
                remarkTv.setText(getSpannableTextColor(getContext(), remark, Integer.toString(item.count)));
            }
            else
            {
                statusTv.setText(R.string.template_idle);
                statusTv.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                remarkTv.setText(R.string.template_idle_remark);
            }
        }
        else
        {
            statusTv.setVisibility(View.GONE);
            remarkTv.setVisibility(View.GONE);
            lookUserTv.setVisibility(View.VISIBLE);
            lookUserTv.setTag(item.id);
            // The window receives the tap and reads the department id from the tag.
            lookUserTv.setOnClickListener(mHandlerRadioWindow);
        }

        ImageView hasSelectedIv = helper.getView(R.id.hasSelected_iv);

        // A null or empty mSeletedId falls back to the item's isDefault flag.
        if (TextUtils.isEmpty(mSeletedId))
        {
            // INVISIBLE, unlike GONE, keeps the mark's space reserved on unchosen rows.
            hasSelectedIv.setVisibility(item.isDefault ? View.VISIBLE : View.INVISIBLE);
        }
        else
        {
            hasSelectedIv.setVisibility(mSeletedId.equals(item.id) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns the text with only the first occurrence of keyworld colored red. If keyworld does
     * not occur, the text comes back uncolored. For text "ab12c" and keyworld "12", indexOf gives
     * 2 and the span covers [2, 4).
     */
    public static SpannableStringBuilder getSpannableTextColor(Context context, String text, String keyworld)
    {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        if (text.contains(keyworld))
        {
            int spanStartIndex = text.indexOf(keyworld);
            int spacEndIndex = spanStartIndex + keyworld.length();
            // SPAN_EXCLUSIVE_INCLUSIVE means characters inserted later right after the keyword
            // also turn red, while characters inserted just before it do not.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), spanStartIndex, spacEndIndex,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringBuilder;
    }
}

/*
 * Lists service items as a tree. nodeType decides whether a row is plain, opens a deeper level, or
 * is a checkable leaf with an editable price. Click and focus handling goes to listeners set
 * through setListener. Each clickable view carries its ServiceItem as a tag so one shared listener
 * can tell the rows apart.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.R;
import com.framework.template.model.other.ServiceItem;

import java.util.List;

public class ServicesAdapter extends CommonAdapter<ServiceItem>
{

    private  View.OnClickListener mOnClickListener;
    private  View.OnFocusChangeListener mOnFocusChangeListener;

    public ServicesAdapter(Context context, List<ServiceItem> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    public ServicesAdapter(Context context, List<ServiceItem> mDatas)
    {

        super(context, mDatas, R.layout.template_view_pay_price_item);
    }
    
    
    /**
     * Rows drawn while these listeners are still null get no click or focus handling.
     */
    public void setListener(View.OnFocusChangeListener fListener, View.OnClickListener cListener) {
        this.mOnFocusChangeListener = fListener;
        this.mOnClickListener = cListener;
    }
    
    @Override
    public void convert(ViewHolder h, ServiceItem item, int position)
    {
        TextView name = h.getView(R.id.content);
        EditText price = h.getView(R.id.price);
        CheckBox checkBox = h.getView(R.id.choose);
        TextView unit = h.getView(R.id.unit);
        ImageView arrow = h.getView(R.id.arrow);

        name.setText(item.serviceName);
        name.setOnClickListener(mOnClickListener);
        checkBox.setOnClickListener(mOnClickListener);

        name.setTag(item);
        checkBox.setTag(item);

        // INVISIBLE keeps the space of the checkbox and arrow reserved, while price and unit
        // collapse entirely.
        if (-1 == item.nodeType)
        {
            checkBox.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.INVISIBLE);
            price.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
        }
        else
            if (item.nodeType == 0)// 显示箭头，可进入下一级
        {
            checkBox.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
            
        }
        else
       
        {
            // Any nodeType other than -1 and 0 is treated as a priced, checkable leaf.
            price.setVisibility(View.VISIBLE);
            unit.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isDefault);
            arrow.setVisibility(View.GONE);
            price.setEnabled(true);
            price.setBackgroundResource(R.drawable.btn_line_gray_nor);
            // The stored price is divided by 100 before formatting; for example, 1250 becomes
            // 12.5.
            price.setText(NumberOperUtils.formatDoubleNumber(item.price / 100.0));
            price.setTag(item);
            // The tag lets the focus listener read which item's price field gained or lost focus.
            price.setOnFocusChangeListener(mOnFocusChangeListener);
        }
    }


}

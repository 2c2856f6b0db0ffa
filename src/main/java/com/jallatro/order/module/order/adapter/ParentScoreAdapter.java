/*
 * Lists score categories by catalogName and highlights one row by leaving only its text view
 * enabled. The highlighted index is a plain field compared with the position during each bind.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.ScoreTypeInfo;

import java.util.List;

public class ParentScoreAdapter extends CommonAdapter<ScoreTypeInfo> {

    /**
     * Defaults to 0, so the first category appears selected before any call to
     * setSelectedPosition.
     */
    private int mSelectedPosition;

    public ParentScoreAdapter(Context context, List<ScoreTypeInfo> mDatas) {
        super(context, mDatas, R.layout.order_select_pay_service_item1);
    }

    /**
     * Does not redraw by itself. Rows pick up the new index on the next bind after a data-changed
     * notification.
     */
    public void setSelectedPosition(int mSelectedPosition) {
        this.mSelectedPosition = mSelectedPosition;
    }

    @Override
    public void convert(ViewHolder h, ScoreTypeInfo item, int position) {
        TextView nameTv = (TextView) h.getView(R.id.name_tv);
        nameTv.setEnabled(mSelectedPosition == position);
        nameTv.setText(item.catalogName);
    }

}

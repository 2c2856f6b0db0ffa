/*
 * Holds a call log row's avatar, name, date, state icon, call state text and container, all bound
 * by ButterKnife, and acts as a GroupDivider whose inset is 75 dp.
 */
package com.branoro.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.solrorix.dc.R;

public class CallRecordHolder extends RecyclerView.ViewHolder implements GroupDividerItemDecoration.GroupDivider {

    /**
     * The pixel inset is computed once in the constructor, so getPadding does no conversion while
     * dividers are drawn.
     */
    private int mPadding;
    public GroupDividerItemDecoration.Type mType = GroupDividerItemDecoration.Type.BEGIN;

    @BindView(R.id.head)
    public ImageView head;
    @BindView(com.branoro.wrap.R.id.name)
    public TextView name;
    @BindView(R.id.datetime)
    public TextView datetime;
    @BindView(R.id.state)
    public ImageView state;
    @BindView(R.id.call_state)
    public TextView call_state;
    @BindView(R.id.call_relayout)
    public RelativeLayout call_relayout;


    public CallRecordHolder(View itemView) {
        super(itemView);
        // Must run before any bound field is read, because it fills every @BindView field from
        // itemView.
        ButterKnife.bind(this, itemView);
        mPadding = ScreenUtil.dip2px(itemView.getContext(), 75);
    }

    @Override
    public GroupDividerItemDecoration.Type getType() {
        return mType;
    }

    @Override
    public int getPadding() {
        return mPadding;
    }
}

/*
 * Adapter that binds each SearchFeeInfo in the list to the order_search_fee_item layout.
 */
package com.jallatro.order.module.order.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.order.R;
import com.jallatro.order.module.order.model.SearchFeeInfo;

import java.util.List;

public class SearchScoreAdapter extends CommonAdapter<SearchFeeInfo> {
    public SearchScoreAdapter(Context context, List<SearchFeeInfo> mDatas) {
        super(context, mDatas, R.layout.order_search_fee_item);
    }

    @Override
    public void convert(ViewHolder h, SearchFeeInfo item, int position) {
        // Only the name is shown, so the row needs nothing else from the item.
        h.setText(R.id.name_tv, item.name);
    }
}

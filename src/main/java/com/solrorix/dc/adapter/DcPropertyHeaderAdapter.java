/*
 * Binds each department to a row showing its display name in the dept item layout.
 * BaseQuickAdapter handles inflation and holds the data list.
 */
package com.solrorix.dc.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.branoro.rest.bean.DcOrgDept;
import com.solrorix.dc.R;

import java.util.List;

public class DcPropertyHeaderAdapter extends BaseQuickAdapter<DcOrgDept, BaseViewHolder> {

    public DcPropertyHeaderAdapter(@Nullable List<DcOrgDept> data) {
        super(R.layout.dc_view_item_dept, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DcOrgDept item) {
        helper.setText(R.id.title_tv, item.getDisplayName());
    }
}

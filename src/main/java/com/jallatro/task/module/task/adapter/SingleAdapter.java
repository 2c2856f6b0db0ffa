/*
 * Binds IdValueInfo options to single-choice rows, showing the name and a check icon only on
 * checked items; the three-argument constructor lets callers swap the row layout.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.ArrayList;
import java.util.List;

public class SingleAdapter extends CommonAdapter<IdValueInfo> {

    public SingleAdapter(Context context, List<IdValueInfo> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }
    public SingleAdapter(Context context, List<IdValueInfo> mDatas) {
        this(context, mDatas, R.layout.view_single_item);
    }

    /**
     * Narrows the inherited updateData to an ArrayList parameter.
     */
    public void setData(ArrayList<IdValueInfo> data){
        updateData(data);
    }

    @Override
    public void convert(ViewHolder helper, IdValueInfo item, int position) {
        helper.setText(R.id.name,item.name);
        ImageView checked = helper.getView(R.id.checked);
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether checked
        // or not.
        checked.setVisibility(item.isChecked ? View.VISIBLE : View.INVISIBLE);
    }
}

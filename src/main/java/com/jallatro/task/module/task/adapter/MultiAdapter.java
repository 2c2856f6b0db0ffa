/*
 * Binds IdValueInfo options to multi-select rows, each showing the option name and a CheckBox.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.widget.CheckBox;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.IdValueInfo;

import java.util.List;

public class MultiAdapter extends CommonAdapter<IdValueInfo> {

    public MultiAdapter(Context context, List<IdValueInfo> objItems) {
        super(context, objItems, R.layout.view_multi_item);
    }

    @Override
    public void convert(ViewHolder helper, IdValueInfo item, int position) {

        helper.setText(R.id.name,item.name);
        // The checkbox is set from item.isChecked on every bind, so the model flag decides what a
        // row shows.
        CheckBox checked = helper.getView(R.id.checked);
        checked.setChecked(item.isChecked);

    }
}

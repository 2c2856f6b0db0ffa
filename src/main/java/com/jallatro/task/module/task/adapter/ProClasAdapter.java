/*
 * Binds ProClasInfo options to a screening list: options of type 2 show their sumInst count in
 * parentheses and a check icon when selected, while other types show the bare name and never the
 * icon. Selection also switches the name to the theme colour on the common background, while
 * unselected rows use gray1 on white.
 */
package com.jallatro.task.module.task.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.task.model.ProClasInfo;

import java.util.List;

public class ProClasAdapter extends CommonAdapter<ProClasInfo> {

    public ProClasAdapter(Context context, List<ProClasInfo> mDatas) {
        super(context, mDatas, R.layout.view_index_screen_item);
    }

    @Override
    public void convert(ViewHolder helper, ProClasInfo item, int position) {
        TextView name = helper.getView(R.id.name);
        ImageView checked = helper.getView(R.id.checked);
        View view = helper.getView(R.id.bg);

        // E.g. optionName "A" with sumInst 3 is shown as "A(3)".
        if (item.type == 2) {
            name.setText(item.optionName + "(" + item.sumInst + ")");
            checked.setVisibility(item.isChecked ? View.VISIBLE : View.GONE);
        } else {
            name.setText(item.optionName);
            checked.setVisibility(View.GONE);
        }

        if (item.isChecked) {
            name.setTextColor(getContext().getResources().getColor(R.color.theme));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.common_bg));
        } else {
            name.setTextColor(getContext().getResources().getColor(R.color.gray1));
            view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
    }
}

/*
 * Multi-select list of InitDataA values, with a checkbox on each row. Selection lives in the
 * items' isDefault flags: the second constructor seeds them from a list of ids, convert draws them
 * and the click listener flips them. The caller reads the choice back from the same item objects.
 */
package com.framework.template.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.template.R;
import com.framework.template.model.init.InitDataA;

import java.util.ArrayList;
import java.util.List;

/**
 * 受理方式适配器 故障类型适配器
 * 
 */
public class CheckboxAdapter extends CommonAdapter<InitDataA>
{

    public CheckboxAdapter(Context context, List<InitDataA> mDatas, int itemLayoutId)
    {
        super(context, mDatas, itemLayoutId);
    }

    public CheckboxAdapter(Context context, List<InitDataA> mDatas, ArrayList<String> hasSelectedIds)
    {

        super(context, mDatas, R.layout.template_view_checkbox_item);
        if (mDatas != null && mDatas.size() > 0)
        {
            boolean hasSelectedData = false;
            // A null or empty id list clears every flag, and the guard keeps contains from being
            // called on a null list.
            if (hasSelectedIds != null && hasSelectedIds.size() > 0)
            {
                hasSelectedData = true;
            }
            for (InitDataA item : mDatas)
            {
                item.isDefault = hasSelectedData && hasSelectedIds.contains(item.id);
            }
        }
    }

    @Override
    public void convert(ViewHolder helper, InitDataA item, int position)
    {

        helper.setText(R.id.name, item.value);
        CheckBox checkBox = helper.getView(R.id.checked);
        // The tag carries the row's current item to the shared listener, which has no position to
        // work from.
        checkBox.setTag(item);
        checkBox.setChecked(item.isDefault);
        checkBox.setOnClickListener(mCheckboxListener);

    }

    View.OnClickListener mCheckboxListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A CheckBox toggles its own checked state on click, so flipping only the flag here
            // keeps the model and the view in step.
            InitDataA item = (InitDataA) v.getTag();
            item.isDefault = !item.isDefault;
        }
    };

}

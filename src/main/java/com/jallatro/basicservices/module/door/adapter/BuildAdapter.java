/*
 * Binds each BuildInfo to a list row showing its building name, and shows the selection mark only
 * when the item's isSelect flag is set.
 */
package com.jallatro.basicservices.module.door.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.door.model.BuildInfo;

import java.util.List;

/**
 * 
 * @描述： 楼栋列表适配器
 *
 */
public class BuildAdapter extends CommonAdapter<BuildInfo> {

    private List<BuildInfo> mDatas = null;

    public BuildAdapter(Context context, List<BuildInfo> datas, int itemLayoutId) {
        super(context, datas, itemLayoutId);
        this.mDatas = datas;
    }

    @Override
    public void convert(ViewHolder helper, BuildInfo item, int position) {
        TextView tv = (TextView) helper.getView(R.id.toast_tv);
        tv.setText(item.buildName);
        // The item rides on the text view as its tag, so a click handler can get the BuildInfo
        // back.
        tv.setTag(item);

        // Both branches set visibility, so the mark always matches the current item.
        if (item.isSelect) {
            helper.getView(R.id.select_iv).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.select_iv).setVisibility(View.GONE);
        }
    }

}

/*
 * Fills each view_warn_event_item row from a WarnEventInfo: the community name as title, the
 * warning text as content and the creation date as time. There is no conditional logic or click
 * handling.
 */
package com.jallatro.task.module.quality.adapter;

import android.content.Context;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.model.WarnEventInfo;

import java.util.List;

public class WarnEventAdapter extends CommonAdapter<WarnEventInfo> {

    public WarnEventAdapter(Context context, List<WarnEventInfo> mDatas) {
        super(context, mDatas, R.layout.view_warn_event_item);
    }
    
    @Override
	public void convert(ViewHolder helper, WarnEventInfo item, int position) {

        //标题
        helper.setText(R.id.title, item.communityName);

        //内容
        helper.setText(R.id.content, item.warningThing);

        //时间
        helper.setText(R.id.time, item.createDate);

    }

}

/*
 * Fills a room picker list through CommonAdapter; each row shows the house name, and the item's
 * isCheck flag sets the highlighted look. A checked room gets selected text, a visible check icon
 * and the common_bg2 background. An unchecked room gets plain text, a hidden icon and a white
 * background.
 */
package com.jallatro.basicservices.module.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;

import java.util.List;

public class RoomSelectAdapter extends CommonAdapter<UnitHouseInfo.UnitBean.HouseBean> {
    public RoomSelectAdapter(Context context, List<UnitHouseInfo.UnitBean.HouseBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, UnitHouseInfo.UnitBean.HouseBean item, int position) {
        ImageView checkIv = helper.getView(R.id.check_iv);
        TextView roomNameTv = helper.getView(R.id.room_name_tv);
        LinearLayout selectRoomLl = helper.getView(R.id.select_room_ll);

        roomNameTv.setText(item.houseName);
        // Every attribute is set in both branches, so a row view reused for another room is fully
        // reset; findColor is inherited, since this class does not declare it.
        if (item.isCheck) {
            roomNameTv.setSelected(true);
            checkIv.setVisibility(View.VISIBLE);
            selectRoomLl.setBackgroundColor(findColor(R.color.common_bg2));
        } else {
            roomNameTv.setSelected(false);
            checkIv.setVisibility(View.INVISIBLE);
            selectRoomLl.setBackgroundColor(findColor(R.color.white));
        }
    }
}

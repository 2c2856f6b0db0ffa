/*
 * Supplies one button row per DoorInfo in the list given to the constructor, labeled with the
 * door's name. Each button carries its DoorInfo as a tag and shares the single click listener
 * passed in, letting that listener tell which door was tapped from the tag. The list is kept by
 * reference, so the caller's later changes show after a data-set change.
 */
package com.jallatro.basicservices.module.door.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.door.model.DoorInfo;

import java.util.List;

/**
 * 
 * @描述： 选择楼道
 *
 */
public class SelectBuildDoorAdapter extends BaseAdapter {

    private Context mContext;

    private List<DoorInfo> doorVoList;

    private View.OnClickListener mOnClickListener;

    public SelectBuildDoorAdapter(Context context, List<DoorInfo> doorVoList, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.doorVoList = doorVoList;
        this.mOnClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return doorVoList.size();
    }

    @Override
    public DoorInfo getItem(int position) {
        return doorVoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; a recycled row is
            // rebound below.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_door_item, null);
        }
        DoorInfo mDoorInfo = getItem(pos);
        Button mButton = (Button) convertView.findViewById(R.id.door_check);
        mButton.setText(mDoorInfo.name);
        mButton.setTag(mDoorInfo);
        if (mOnClickListener != null) mButton.setOnClickListener(mOnClickListener);

        return convertView;
    }
}

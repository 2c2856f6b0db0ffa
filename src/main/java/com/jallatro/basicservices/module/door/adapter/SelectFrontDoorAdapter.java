/*
 * Builds a button row for each DoorInfo in the supplied list from the select_door_item layout,
 * with the door name as label and the DoorInfo as tag. All buttons share the click listener given
 * to the constructor, which can read the tag to find the chosen door; without a listener, none is
 * attached here.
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
 * @描述： 门口的门列表适配器
 *
 */
public class SelectFrontDoorAdapter extends BaseAdapter{

    private Context mContext;
    
    private List<DoorInfo> doorVoList;
    
    private View.OnClickListener mOnClickListener;
    
    public SelectFrontDoorAdapter(Context context,List<DoorInfo> doorVoList,View.OnClickListener onClickListener){
        this.mContext=context;
        this.doorVoList=doorVoList;
        this.mOnClickListener=onClickListener;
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
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation and are only relabeled and retagged.
        if (convertView == null) {  
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_door_item, null);  
        }
        DoorInfo mDoorInfo=getItem(pos);
        Button mButton=(Button) convertView.findViewById(R.id.door_check);
        mButton.setText(mDoorInfo.name);
        mButton.setTag(mDoorInfo);
        // The listener is attached only when one was supplied.
        if(mOnClickListener!=null)  mButton.setOnClickListener(mOnClickListener);
        
         return convertView;  
    }
}

/*
 * Grid adapter for door access items, whose look and behaviour depend on the subscript string
 * passed in. In "common_door", "big_door" and "build_door" modes, tapping an item's image passes
 * that AccessInfo to the registered IconListenerInterface. The three "_setting" modes show a
 * corner icon (add, or less for common doors) and set no click handler here. In both common modes,
 * a flag of 0 selects one background and any other value selects the other.
 */
package com.raltero.doorui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.doorui.R;
import com.raltero.open.door.beans.AccessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门禁list列表适配器
 */
public class DoorGridAdapter extends CommonAdapter<AccessInfo> {
    /**
     * This is the same list object given to the superclass, not a copy.
     */
    private List<AccessInfo> mCommonDatas;
    /**
     * Door ids are collected only once, in the constructor. Changes to the list afterwards,
     * including through notifyDataSetChanged, do not update this list.
     */
    private ArrayList<String> mCommonDoorIds;
    /**
     * This stays null until setIconListenerInterface is called; taps before then are ignored by
     * openDoorListener.
     */
    private IconListenerInterface doorIconClickListener = null;

    public interface IconListenerInterface {
        public void onIconClick(AccessInfo accessInfo);
    }

    /**
     * The value must be non-null, since equals is called on it for every bind. Any value outside
     * the six handled strings leaves the background and corner icon unset.
     */
    private String mSubscript;

    public DoorGridAdapter(Context context,
                           List<AccessInfo> CommonDatas,
                           String subscript) {
        super(context, CommonDatas, R.layout.doorlib_device_grid_view_item);
        mCommonDatas = CommonDatas;
        mCommonDoorIds = new ArrayList<>();
        mSubscript = subscript;
        for (int i = 0; i < mCommonDatas.size(); i++) {
            mCommonDoorIds.add(mCommonDatas.get(i).doorId);
        }
    }

    @Override
    public void convert(ViewHolder helper, final AccessInfo item) {
        ImageView device_bg_iv = helper.getView(R.id.device_bg_iv);
        ImageView angel_icon_iv = helper.getView(R.id.item_right_icon);
        TextView device_name_tv = helper.getView(R.id.device_name_tv);
        // A null item leaves the recycled cell showing whatever it showed before.
        if (item != null) {
            device_name_tv.setText(item.name);
            setBgIcon(item, device_bg_iv, angel_icon_iv, device_name_tv);

            if (mSubscript.equals("common_door") || mSubscript.equals("big_door") || mSubscript.equals("build_door")) {
                // The listener is set again on every bind, so a recycled cell always opens the
                // item it currently shows.
                device_bg_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openDoorListener(item);
                    }
                });
            }
        }
    }

    private void setBgIcon(final AccessInfo item, ImageView device_bg_iv, ImageView angel_icon_iv, TextView device_name_tv) {
        // For example, "common_door" with flag 0 gets a bold name and the cy_dm background, while
        // flag 1 gets cy_ld.
        if (mSubscript.equals("common_door")) {
            device_name_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (item.flag == 0) {
                device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_cy_dm);
            } else {
                device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_cy_ld);
            }

        } else if (mSubscript.equals("big_door")) {
            device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_dm);
        } else if (mSubscript.equals("build_door")) {
            device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_ld);
        } else if (mSubscript.equals("big_door_setting")) {
            // The corner icon is only ever made visible here; no branch hides it again.
            angel_icon_iv.setVisibility(View.VISIBLE);
            angel_icon_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_add);
            device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_dm);
        } else if (mSubscript.equals("build_door_setting")) {
            angel_icon_iv.setVisibility(View.VISIBLE);
            angel_icon_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_add);
            device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_ld);
        } else if (mSubscript.equals("common_door_setting")) {
            device_name_tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            angel_icon_iv.setVisibility(View.VISIBLE);
            angel_icon_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_less);
            if (item.flag == 0) {
                device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_cy_dm);
            } else {
                device_bg_iv.setBackgroundResource(R.drawable.ic_midea_yjkm_cy_ld);
            }
        }
    }

    /**
     * 打开门禁
     */
    private void openDoorListener(AccessInfo item) {
        if (doorIconClickListener != null) {
            doorIconClickListener.onIconClick(item);
        }
    }

    public void setIconListenerInterface(IconListenerInterface iconListenerInterface) {
        this.doorIconClickListener = iconListenerInterface;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}

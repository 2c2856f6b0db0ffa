/*
 * Binds each MenuInfo to a grid cell with an icon, a name and one of two markers, a 'new' badge or
 * a red dot. The icon comes from a bundled resource when iconResId is non-zero; otherwise it is
 * loaded from FusionConfig.IMAGE_URL joined with the icon path, with service_icon_default as the
 * fallback drawable.
 */
package com.jallatro.base.module.home.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.List;

public class GridModuleAdapter extends BaseQuickAdapter<MenuInfo, BaseViewHolder> {


    public GridModuleAdapter(@Nullable List<MenuInfo> data) {
        super(R.layout.home_grid_module_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuInfo item) {
        ImageView img = helper.getView(R.id.icon_iv);
        TextView nameTv = helper.getView(R.id.name_tv);
        // A null or empty url hides the icon with INVISIBLE, which keeps the cell's space, and the
        // transparent image clears any icon left over from a recycled view.
        if (TextUtils.isEmpty(item.url)) {
            img.setVisibility(View.INVISIBLE);
            img.setImageResource(R.color.transparent);
        } else if (item.iconResId != 0) {
            img.setVisibility(View.VISIBLE);
            img.setImageResource(item.iconResId);
        } else {
            img.setVisibility(View.VISIBLE);
            ImageLoaderUtil.load(img.getContext(), img, FusionConfig.IMAGE_URL + item.icon, R.drawable.service_icon_default);
        }
        nameTv.setText(item.name);
        // isAddNew wins: when it is set, the red dot is hidden whatever redDotCount holds.
        if (item.isAddNew) {
            helper.getView(R.id.new_iv).setVisibility(View.VISIBLE);
            helper.getView(R.id.red_point_iv).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.new_iv).setVisibility(View.GONE);
            helper.getView(R.id.red_point_iv).setVisibility(item.redDotCount > 0 ? View.VISIBLE : View.GONE);
        }
    }
}

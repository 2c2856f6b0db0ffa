/*
 * Binds cells the same way as the three-column grid adapter, but with its own item layout and a
 * single marker: the red dot stands for both a positive redDotCount and isAddNew. The icon is
 * hidden for an empty url, taken from iconResId when non-zero, or loaded from
 * FusionConfig.IMAGE_URL plus the icon path.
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

public class GridModuleAdapterV2 extends BaseQuickAdapter<MenuInfo, BaseViewHolder> {

    public GridModuleAdapterV2(@Nullable List<MenuInfo> data) {
        super(R.layout.home_grid_module_item_v2, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuInfo item) {
        ImageView img = helper.getView(R.id.icon_iv);
        TextView nameTv = helper.getView(R.id.name_tv);
        if (TextUtils.isEmpty(item.url)) {
            // INVISIBLE rather than GONE keeps the empty cell's space in the grid.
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
        // Setting the dot in both states matters because cells are reused.
        helper.getView(R.id.red_point_iv).setVisibility(item.redDotCount > 0 || item.isAddNew  ? View.VISIBLE : View.GONE);
    }
}

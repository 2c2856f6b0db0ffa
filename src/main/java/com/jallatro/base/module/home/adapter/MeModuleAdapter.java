/*
 * Binds each MenuInfo to a list row, drawing the name, a remotely loaded icon with a default
 * fallback, a red dot, and divider lines at the top and bottom of the whole list.
 */
package com.jallatro.base.module.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.jallatro.base.R;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.model.MenuInfo;

import java.util.List;

public class MeModuleAdapter extends CommonAdapter<MenuInfo> {


    public MeModuleAdapter(Context context, List<MenuInfo> datas) {
        super(context, datas, R.layout.home_me_module_item);
    }

    @Override
    protected void convert(ViewHolder h, final MenuInfo item, final int position) {
        // The top line shows only at position 0 and the bottom line only at the last position, so
        // a one-item list shows both.
        h.setVisibility(R.id.top_line_view, position == 0 ? View.VISIBLE : View.GONE);
        h.setVisibility(R.id.bottom_line_view, position == getCount() - 1 ? View.VISIBLE : View.GONE);
        ImageView iconIv = h.getView(R.id.icon_iv);
        ImageView redPointIv = h.getView(R.id.red_point_iv);
        h.setText(R.id.name_tv,item.name);
        ImageLoaderUtil.load(getContext(), iconIv, FusionConfig.IMAGE_URL + item.icon, R.drawable.service_icon_default);
        // Either a positive count or the new flag lights the same dot.
        if (item.redDotCount > 0 || item.isAddNew) {
            redPointIv.setVisibility(View.VISIBLE);
        } else {
            redPointIv.setVisibility(View.GONE);
        }
    }
}

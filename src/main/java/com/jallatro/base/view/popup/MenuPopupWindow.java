/*
 * Dropdown menu that lists MenuInfo entries by name and navigates to the one chosen. The list
 * passed in is kept as is and used both by the adapter and for the click lookup, so list positions
 * map straight to entries. The settings give a transparent background, a width of one third of the
 * screen plus 50 pixels, and a vertical offset unless the platform matches one value.
 * showViewBottom passes the anchor view on to showWindow.
 */
package com.jallatro.base.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends BasePopupWindowV2 implements AdapterView.OnItemClickListener {

    private ArrayList<MenuInfo> mMenuData;

    public MenuPopupWindow(Context context, ArrayList<MenuInfo> menus) {
        super(context);
        mMenuData = menus;
        init();
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.view_menu_popup;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // The x_35 offset is skipped only when APP_PLATFORM equals this value.
        if (!FusionConfig.APP_PLATFORM.equals("HUARUNBK")) {
            offsetY(findDimension(R.dimen.x_35));
        }
        // For example, a 1080-pixel-wide screen gives 360 by integer division, so the width is
        // 410.
        setWidth(getScreenWidth() / 3 + 50);
        backgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.menu_list);
        listView.setAdapter(new MenuItemAdapter(getContext(), mMenuData));
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    /**
     * 点击触发的控件
     *
     * @param parent
     */
    public void showViewBottom(View parent) {
        showWindow(parent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The window is dismissed before navigating, and navigation uses the content view's
        // context.
        dismiss();
        NavigateUtil.navigationByMenu(getContentView().getContext(), mMenuData.get(position));
    }

    class MenuItemAdapter extends CommonAdapter<MenuInfo> {

        public MenuItemAdapter(Context context, List<MenuInfo> datas) {
            super(context, datas, R.layout.view_menu_popup_item);
        }

        @Override
        public void convert(ViewHolder helper, MenuInfo item, int position) {
            // Only the name is bound, so each row shows MenuInfo.name and nothing else.
            helper.setText(R.id.tab_name, item.name);
        }
    }
}

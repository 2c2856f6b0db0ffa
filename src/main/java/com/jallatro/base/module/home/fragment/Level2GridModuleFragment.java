/*
 * Shows a four-column grid of second-level menu entries for the menu id passed in the fragment
 * arguments. initDatas starts a local database action, and its result arrives in
 * onProcessSuccessResult, which builds the adapter and binds it to the grid. The fragment is
 * registered as a red-dot observer from initViews until onDestroy, and each notification redraws
 * the grid on the UI thread. Tapping a child entry clears its new marker and red-dot count and
 * then navigates by that entry's menu. The scan icon opens the capture screen.
 */
package com.jallatro.base.module.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.common.ui.CustomCaptureActivity;
import com.jallatro.base.module.home.adapter.Level2ModuleAdapter;
import com.jallatro.base.module.home.model.Level2MenuInfo;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.base.utils.NavigateUtil;

import java.util.List;

/**
 * 功能：二级模块页面
 */
@Route(name = "新应用页面-二级九宫格", path = "/base/home/fragment/level2_grid_module")
public class Level2GridModuleFragment extends BaseFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, RedDotObserver {
    /**
     * Gets its four-column layout in initViews, before any menu data arrives.
     */
    private RecyclerView mModuleRv;
    /**
     * Stays null until the level-2 menu query succeeds, and onUpdate checks for that before
     * refreshing.
     */
    private Level2ModuleAdapter mLevel2ModuleAdapter;

    @Override
    protected int bindLayoutId() {
        return R.layout.home_level2_grid_module_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Registering here and removing in onDestroy means red-dot updates can arrive as soon as
        // the views exist, even before the adapter is built.
        RedDotManager.addObserver(this);
        mModuleRv = findViewById(R.id.module_rv);
        // 4 is the number of columns in each row.
        mModuleRv.setLayoutManager(new GridLayoutManager(getContext(), 4));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.scan_iv).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The title is taken from "extra_menu_name", with the string resource used when there are
        // no arguments or the name is empty.
        String title = null;
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            title = arguments.getString("extra_menu_name");
            // getInt returns 0 when the key is missing, so the query then runs with menu id 0.
            int menuId = arguments.getInt("extra_menu_id");
            // The result comes back through onProcessSuccessResult, which matches it by the same
            // action id.
            processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_LEVEL2_MENU_BY_ID_DB, menuId);
        }
        if (TextUtils.isEmpty(title)) {
            title = findString(R.string.module_title);
        }
        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(title);
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.scan_iv == vId) {
            CustomCaptureActivity.navigation(getActivity(), null, null, true, false);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only child rows that carry a menu react to a tap; parent rows (isParent) do nothing.
        Level2MenuInfo item = (Level2MenuInfo) adapter.getItem(position);
        if (!item.isParent) {
            if (item.menuInfo != null) {
                // The new marker and count are cleared before navigating, so the entry is redrawn
                // as seen; notifyDataSetChanged rebinds every row.
                item.menuInfo.isAddNew = false;
                item.menuInfo.redDotCount = 0;
                mLevel2ModuleAdapter.notifyDataSetChanged();
                NavigateUtil.navigationByMenu(getContext(), item.menuInfo);
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // This callback is shared by all actions, so only the level-2 menu result is handled here.
        if (UserRequestSetting.GET_LEVEL2_MENU_BY_ID_DB == request.getActionId()) {
            // Raw cast: the result data is taken to be a list of Level2MenuInfo.
            List<Level2MenuInfo> data = (List) response.getResultData();
            updateMenuRedPonit(data);
            // Each successful result creates a new adapter and binds it to the grid, replacing any
            // earlier one.
            mLevel2ModuleAdapter = new Level2ModuleAdapter(data);
            mLevel2ModuleAdapter.bindToRecyclerView(mModuleRv);
            mLevel2ModuleAdapter.setOnItemClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops red-dot notifications once the fragment is destroyed, pairing with addObserver in
        // initViews.
        RedDotManager.removeObserver(this);
    }

    private void updateMenuRedPonit(List<Level2MenuInfo> data) {
    }

    @Override
    public void onUpdate(NotiyUiInfo info) {
        // Notifications that come before the first query result are ignored.
        if (mLevel2ModuleAdapter != null) {
            // The refresh is posted to the UI thread because RecyclerView adapter changes must run
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMenuRedPonit(mLevel2ModuleAdapter.getData());
                    mLevel2ModuleAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}

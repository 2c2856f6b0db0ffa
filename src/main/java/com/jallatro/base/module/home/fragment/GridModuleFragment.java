/*
 * Shows the child menus of one parent menu in a three-column grid. Arguments set the title,
 * whether the page sits in the home tab, and whether red-dot updates are wanted; initDatas then
 * asks UserProcessor for the parent menu by id, or by url when the id is 0. onProcessSuccessResult
 * copies the returned children into mMenusData, the list the adapter was built on, pads the last
 * row, and notifies the adapter. When the red-dot flag is set, the fragment observes RedDotManager
 * until onDestroy and clears an item's markers when it is tapped.
 */
package com.jallatro.base.module.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.framework.immersionbar.ImmersionBar;
import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.module.home.adapter.GridModuleAdapter;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.base.utils.NavigateUtil;

import java.util.ArrayList;

@Route(name = "九宫格页面", path = "/base/home/fragment/grid_module")
public class GridModuleFragment extends BaseFragment implements View.OnClickListener, RedDotObserver, BaseQuickAdapter.OnItemClickListener {

    protected String mMenuAction;
    /**
     * 0 stands for no id and switches the lookup to mMenuAction; it is replaced by the loaded
     * menu's id once the result arrives.
     */
    protected int mMenuId;
    protected BaseQuickAdapter mModuleAdapter;
    public RecyclerView mModuleGv;

    public ArrayList<MenuInfo> mMenusData;

    public static final String IS_NEED_PUSH_NOTIFY = "is_need_push_notify";
    /**
     * When true, the back button is hidden and the title from the arguments is kept instead of the
     * loaded menu name.
     */
    protected boolean mIsFromHomeTab;
    /**
     * Read once in initEvents. Observer registration and removal both depend on it, so it must
     * stay unchanged between them.
     */
    private boolean mIsNeedPushNofity = false;
    protected boolean isNeedPushNotify() {
        return mIsNeedPushNofity;
    }

    @Override
    public int bindLayoutId() {
        return R.layout.home_grid_module_fragment;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mModuleGv = findViewById(R.id.module_rv);
        mModuleGv.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The adapter holds this same list, so later in-place changes to mMenusData show up after
        // a notify.
        mModuleAdapter = new GridModuleAdapter(mMenusData = new ArrayList<>(10));
        mModuleAdapter.bindToRecyclerView(mModuleGv);

        // Sizes the status_bar placeholder to the system status bar height so the title sits below
        // it.
        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
        ImmersionBar.with(this).statusBarDarkFont(true).autoDarkModeEnable(true).init();
    }

    @Override
    protected void initEvents() {
        if (getArguments() != null) {
            // A missing key reads as false.
            mIsNeedPushNofity = getArguments().getBoolean(IS_NEED_PUSH_NOTIFY);
        }
        if (isNeedPushNotify()) {
            // 刷新 redpoint
            RedDotManager.addObserver(this);
        }

        mModuleAdapter.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String titleName = bundle.getString("extra_menu_name");
            mIsFromHomeTab = bundle.getBoolean("extra_from_home_tab");
            mMenuAction = bundle.getString("extra_menu_url");
            mMenuId = bundle.getInt("extra_menu_id");
            if (mIsFromHomeTab) {
                findViewById(R.id.LButton).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.LButton).setOnClickListener(this);
            }
            ((TextView) findViewById(R.id.title)).setText(titleName);

            // getInt returns 0 when extra_menu_id is absent, so a missing id also falls back to
            // the url lookup.
            if (mMenuId == 0) {
                processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_MENU_BY_URL_DB, mMenuAction);
            } else {
                processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_MENU_BY_ID_DB, mMenuId);
            }
        }
    }

    @Override
    protected void visibleToRefreshData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isNeedPushNotify()) {
            RedDotManager.removeObserver(this);
        }
    }

    protected void handleMenuInfo() {
        // pad the last row of the 3-column grid with empty items
        if (mMenusData != null && !mMenusData.isEmpty()) {
            // E.g. with 7 items, 3 - 7 % 3 = 2 blanks are added, giving 9. With 9 items the result
            // is 3, which the range check rejects, so full rows get no padding.
            int addNums = 3 - mMenusData.size() % 3;
            if (addNums > 0 && addNums < 3) {
                for (int i = 0; i < addNums; i++) {
                    MenuInfo item = new MenuInfo();
                    mMenusData.add(item);
                }
            }
        }

        refreshRedPointAndNewData();
    }

    protected void refreshRedPointAndNewData() {
        // Each branch ends in updateAdapter; the dots themselves come from the MenuInfo fields the
        // adapter reads.
        if (!isNeedPushNotify()) {
            updateAdapter();
        } else {
            if (mMenusData == null || mMenusData.size() == 0) {
                updateAdapter();

                return;
            }
            updateAdapter();
        }
    }

    protected void updateAdapter() {
        // Skips the notify if initViews has not yet created the list or the adapter.
        if (mModuleGv != null && mModuleAdapter != null) {
            mModuleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            if (request.getActionId() == UserRequestSetting.GET_MENU_BY_URL_DB || request.getActionId() == UserRequestSetting.GET_MENU_BY_ID_DB) {
                if (response.getResultData() != null && response.getResultData() instanceof MenuInfo) {
                    MenuInfo data = (MenuInfo) response.getResultData();
                    mMenuId = data.menuId;
                    if (!mIsFromHomeTab) {
                        ((TextView) findViewById(R.id.title)).setText(data.name);
                    }

                    // Cleared and refilled in place rather than replaced, so the adapter keeps
                    // seeing it; a null childrens list leaves the grid empty.
                    mMenusData.clear();
                    if (data.childrens != null) {
                        mMenusData.addAll(data.childrens);
                    }
                    handleMenuInfo();
                }
            }
        } else {
            show(response.getResultDesc());
        }

        // The empty layout is installed on the first result of any kind, success or not, and kept
        // afterwards.
        if (mModuleAdapter.getEmptyView() == null) {
            mModuleAdapter.setEmptyView(R.layout.common_empty);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (mMenusData != null && mMenusData.size() > position) {
            MenuInfo menuInfo = mMenusData.get(position);
            NavigateUtil.navigationByMenu(getContext(), menuInfo);
            if (isNeedPushNotify() && mModuleGv != null) {
                // Clears the badge on the tapped item after navigating and redraws the grid; this
                // is done only when the red-dot flag is set.
                if (menuInfo.redDotCount > 0 || menuInfo.isAddNew) {
                    menuInfo.isAddNew = false;
                    menuInfo.redDotCount = 0;
                    mModuleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onUpdate(NotiyUiInfo info) {
        if (isNeedPushNotify()) {
            // Observer callbacks are posted to the UI thread because the adapter must be notified
            // on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRedPointAndNewData();
                }
            });
        }
    }

}

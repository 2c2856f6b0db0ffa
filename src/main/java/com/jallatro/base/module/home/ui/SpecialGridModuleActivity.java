/*
 * Menu screen with a three-column grid and a top bar of two buttons. initDatas reads the menu URL
 * or id from the extras and asks UserProcessor to load that menu from the local database.
 * onProcessSuccessResult copies the returned children into mMenusData, and handleMenuInfo moves
 * the first two of them onto the top buttons, pads the grid to a multiple of three with blank
 * entries and refreshes the adapter. When isNeedPushNotify returns true, the screen also observes
 * RedDotManager, shows red dots on the top buttons and clears an item's badge when it is opened.
 */
package com.jallatro.base.module.home.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.immersionbar.ImmersionBar;
import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.R;
import com.jallatro.base.base.BaseFragmentActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.module.home.adapter.GridModuleAdapter;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.module.owner.action.UserRequestSetting;
import com.jallatro.base.module.owner.logic.UserProcessor;
import com.jallatro.base.thridparty.notice.reddot.NotiyUiInfo;
import com.jallatro.base.thridparty.notice.reddot.RedDotManager;
import com.jallatro.base.thridparty.notice.reddot.RedDotObserver;
import com.jallatro.base.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 类名称：SpecialGridModuleActivity  </br>
 * 类描述： 顶部菜单有两个按钮的界面
 */
@Route(name = "特殊九宫格页面，顶部有两个按钮", path = "/base/home/activity/special_grid_module")
public class SpecialGridModuleActivity extends BaseFragmentActivity
        implements View.OnClickListener, RedDotObserver,
        BaseQuickAdapter.OnItemClickListener {
    public RecyclerView mModuleGv;
    /**
     * Grid entries. After handleMenuInfo it no longer holds the first two menus, and it may end
     * with blank padding items.
     */
    public ArrayList<MenuInfo> mMenusData;
    protected BaseQuickAdapter mModuleAdapter;
    /**
     * Menu URL used for the lookup when mMenuId is 0; an empty value falls back to
     * getDefaultRoute.
     */
    protected String mMenuAction;
    /**
     * Stays 0 when no id extra is given, which selects the lookup by URL; a successful load
     * replaces it with the loaded menu's id.
     */
    protected int mMenuId;
    /**
     * When true, the back button is hidden and the loaded menu name does not overwrite the title.
     */
    protected boolean mIsFromHomeTab;
    /**
     * Up to two menus taken from the front of mMenusData for menu_left and menu_right; null until
     * handleMenuInfo runs with data.
     */
    private ArrayList<MenuInfo> mTopMenus;
    /**
     * 是否需要推送
     */
    protected boolean isNeedPushNotify() {
        // Returning false skips red-dot observing and badge clearing; subclasses override this to
        // enable them.
        return false;
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.home_special_grid_module_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mModuleGv = (RecyclerView) findViewById(R.id.module_rv);
        mModuleGv.setLayoutManager(new GridLayoutManager(this, 3));
        mMenusData = new ArrayList<>(10);
        mModuleAdapter = new GridModuleAdapter(mMenusData);
        mModuleAdapter.bindToRecyclerView(mModuleGv);

        View statusBar = findViewById(R.id.status_bar);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        // The status_bar placeholder is sized to the real status bar height, so content starts
        // below the immersive bar.
        layoutParams.height = BarUtils.getStatusBarHeight();
        statusBar.setLayoutParams(layoutParams);
        ImmersionBar.with(this).init();
    }

    @Override
    protected void initEvents() {
        // Registration uses the same check as the removal in onDestroy, so the two calls stay
        // paired.
        if (isNeedPushNotify()) {
            RedDotManager.addObserver(this);
        }

        mModuleAdapter.setOnItemClickListener(this);

        findViewById(R.id.menu_left).setOnClickListener(this);
        findViewById(R.id.menu_right).setOnClickListener(this);
        findViewById(R.id.LButton).setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            mMenuAction = getDefaultRoute();
        } else {
            String titleName = bundle.getString("extra_menu_name");
            mIsFromHomeTab = bundle.getBoolean("extra_from_home_tab");
            mMenuAction = bundle.getString("extra_menu_url");
            if (TextUtils.isEmpty(mMenuAction)) {
                mMenuAction = getDefaultRoute();
            }
            // Bundle.getInt returns 0 for a missing key, and 0 selects the lookup by URL below.
            mMenuId = bundle.getInt("extra_menu_id");
            if (mIsFromHomeTab) {
                // INVISIBLE rather than GONE, so the button still takes up its space in the title
                // bar.
                findViewById(R.id.LButton).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.LButton).setOnClickListener(this);
            }
            ((TextView) findViewById(R.id.title)).setText(titleName);
        }

        // The loaded menu comes back asynchronously through onProcessSuccessResult.
        if (mMenuId == 0) {
            processLocalAction(UserProcessor.getInstance(),
                    UserRequestSetting.GET_MENU_BY_URL_DB, mMenuAction);
        } else {
            processLocalAction(UserProcessor.getInstance(), UserRequestSetting.GET_MENU_BY_ID_DB, mMenuId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same condition as the registration in initEvents.
        if (isNeedPushNotify()) {
            RedDotManager.removeObserver(this);
        }
    }

    protected void handleMenuInfo() {
        if (null != mMenusData && mMenusData.size() > 0) {
            int menuType = 0;
            mTopMenus = new ArrayList<>();
            Iterator<MenuInfo> it = this.mMenusData.iterator();

            // 前两个菜单移到顶部按钮
            while (it.hasNext()) {
                MenuInfo item = it.next();
                // menuType counts the items moved, so the loop takes at most two; with a single
                // item only that one moves. Trace: 0 adds, 1 adds, 2 breaks.
                if (menuType != 0 && 1 != menuType) {
                    break;
                }
                mTopMenus.add(item);
                it.remove();
                menuType++;
            }
            /**
             * 填充空的的九宫格数据
             */
            int addNums = 3 - mMenusData.size() % 3;
            if (addNums > 0 && addNums < 3) {
                for (int i = 0; i < addNums; i++) {
                    MenuInfo item = new MenuInfo();
                    mMenusData.add(item);
                }
            }
        }
        // With one top menu only the left button is filled; the right one has no tag, so onClick
        // ignores it.
        if (mTopMenus != null && mTopMenus.size() > 0) {
            ImageView btnReceiveImg = (ImageView) findViewById(R.id.btn_receive_img);
            TextView btnReceiveTv = (TextView) findViewById(R.id.btn_receive_tv);
            ImageLoaderUtil.load(this, btnReceiveImg, FusionConfig.IMAGE_URL + mTopMenus.get(0).icon, R.drawable.btn_receive);
            btnReceiveTv.setText(mTopMenus.get(0).name);
            // onClick reads this tag to know which menu to open.
            findViewById(R.id.menu_left).setTag(mTopMenus.get(0));
            if (mTopMenus.size() > 1) {
                ImageView btnSendImg = (ImageView) findViewById(R.id.btn_send_img);
                TextView btnSendTv = (TextView) findViewById(R.id.btn_send_tv);
                ImageLoaderUtil.load(this, btnSendImg, FusionConfig.IMAGE_URL + mTopMenus.get(1).icon, R.drawable.btn_send);
                btnSendTv.setText(mTopMenus.get(1).name);
                findViewById(R.id.menu_right).setTag(mTopMenus.get(1));
            }
        } else {//顶部无数据，一些控件就需要隐藏了
            findViewById(R.id.top_box).setVisibility(View.GONE);
            findViewById(R.id.top_line).setVisibility(View.GONE);
            findViewById(R.id.top_line2).setVisibility(View.GONE);
        }

        refreshRedPointAndNewData();
    }

    /**
     * 刷新红点和数据
     */
    protected void refreshRedPointAndNewData() {
        // Every branch refreshes the adapter; the two red dots are updated only when push notify
        // is on and there is menu data.
        if (!isNeedPushNotify()) {
            updateAdapter();
        } else if (mMenusData == null || mMenusData.size() == 0) {
            updateAdapter();
        } else {
            updateAdapter();
            // The entries of res line up with the indices of mTopMenus, so the loop stops at two.
            int[] res = new int[]{R.id.redDot1, R.id.redDot2};
            if (mTopMenus == null || mTopMenus.size() == 0) {
                return;
            }
            for (int i = 0; i < mTopMenus.size() && i < 2; ++i)
                findViewById(res[i]).setVisibility(mTopMenus.get(i).redDotCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected void updateAdapter() {
        // Skips the refresh until initViews has created the grid and its adapter.
        if (mModuleGv != null && mModuleAdapter != null) {
            mModuleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // A result code of 0 counts as success; any other code shows the result description.
        if (response.getResultCode() == 0) {
            if ((request.getActionId() == UserRequestSetting.GET_MENU_BY_URL_DB
                    || request.getActionId() == UserRequestSetting.GET_MENU_BY_ID_DB)
                    && response.getResultData() != null
                    && response.getResultData() instanceof MenuInfo) {
                MenuInfo data = (MenuInfo) response.getResultData();
                mMenuId = data.menuId;

                if (!mIsFromHomeTab) {
                    ((TextView) findViewById(R.id.title)).setText(data.name);
                }

                // The list is refilled in place rather than replaced, so it stays the same
                // instance that was passed to the adapter in initViews.
                this.mMenusData.clear();
                if (null != data.childrens) {
                    this.mMenusData.addAll(data.childrens);
                }

                handleMenuInfo();
            }
        } else {
            this.show(response.getResultDesc());
        }

        // Installed after the first result of either kind; the check stops it from being inflated
        // again.
        if (mModuleAdapter.getEmptyView() == null) {
            mModuleAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty, null));
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (v.getId() == R.id.menu_left || v.getId() == R.id.menu_right) {
            // The tag is null until handleMenuInfo assigns a menu, so a button without a tag does
            // nothing.
            MenuInfo item = (MenuInfo) v.getTag();
            if (item != null) {
                // 去掉new 图标
                if (v.getTag() != null && isNeedPushNotify() && mTopMenus != null) {
                    // With two top menus only a right click clears a badge; with one menu only a
                    // left click does. The red dot itself changes only on the next
                    // refreshRedPointAndNewData.
                    if (mTopMenus.size() > 1) {
                        if (v.getId() == R.id.menu_right) {
                            mTopMenus.get(1).redDotCount = 0;
                        }
                    } else if (mTopMenus.size() > 0) {
                        if (v.getId() == R.id.menu_left) {
                            mTopMenus.get(0).redDotCount = 0;
                        }
                    }
                }
                NavigateUtil.navigationByMenu(this, item);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A position outside the list is ignored.
        if (mMenusData == null || mMenusData.size() <= position)
            return;

        MenuInfo menuInfo = mMenusData.get(position);
        // Padding entries from handleMenuInfo are plain new MenuInfo objects, and a tap on them is
        // passed to navigation as well.
        NavigateUtil.navigationByMenu(this, menuInfo);
        // 跳转关闭new图标
        if (isNeedPushNotify() && mModuleGv != null) {
            // The flags are cleared after navigation is started, and the whole grid is redrawn to
            // drop the badge.
            if (menuInfo.redDotCount > 0 || menuInfo.isAddNew) {
                menuInfo.isAddNew = false;
                menuInfo.redDotCount = 0;
                mModuleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Null unless overridden, so with no usable URL extra the lookup by URL runs with null.
     */
    public String getDefaultRoute() {
        return null;
    }

    @Override
    public void onUpdate(NotiyUiInfo info) {
        if (isNeedPushNotify()) {
            // The refresh touches views, so it is posted to the UI thread whichever thread
            // delivers the update.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshRedPointAndNewData();
                }
            });
        }
    }

}

/*
 * Builds a bottom popup that lists business menus, letting the user either pick one or drag them
 * into a new order and save it. The caller's list is kept by reference in mOldMenuInfos, and a
 * copy in mMenuInfos backs the adapter. Sort mode turns on dragging; cancel refills the copy from
 * the caller's list, and save writes a changed order back into that same list. Save then stores a
 * route list derived from the new order in UserInfoPreferences. Item clicks and saved order
 * changes are reported through ActionCallBack, and the first display may chain two guide popups.
 */
package com.jallatro.base.module.home.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.callback.ItemDragAndSwipeCallback;
import com.framework.lib.adapter.recycler.listener.OnItemDragListener;
import com.framework.lib.popup.listener.OnDismissListener;
import com.jallatro.base.R;
import com.jallatro.base.base.BasePopupWindowV2;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.home.adapter.SwitchBusinessAdapter;
import com.jallatro.base.module.home.model.MenuInfo;
import com.jallatro.base.view.guide.PendingSwitchContentGuideWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换业务窗口
 */

public class SwitchBusinessWindow extends BasePopupWindowV2 implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, OnItemDragListener {
    private TextView mTipsTv;
    private Button mSortBtn;
    private LinearLayout mSaveLl;
    private RecyclerView mTypeRv;
    private SwitchBusinessAdapter mSwitchBusinessAdapter;
    /**
     * The caller's own list object, not a copy. Cancel reads from it, and a save that finds a
     * changed order overwrites its contents, so the caller's list ends up in the new order.
     */
    private List<MenuInfo> mOldMenuInfos;
    /**
     * Working copy handed to the adapter, so drags reorder this list and leave the caller's list
     * alone until save.
     */
    private List<MenuInfo> mMenuInfos;
    /**
     * Kept as a field because the sort button passes it to enableDragItem; dragging is only
     * switched on in sort mode.
     */
    private ItemTouchHelper itemTouchHelper;
    private ActionCallBack mCallBack;

    /**
     * switchBusinessCallBack gets the adapter position of the tapped item; sortChangeCallBack
     * fires only when save finds at least one index whose url differs from the caller's list.
     */
    public interface ActionCallBack{
        void switchBusinessCallBack(int position);
        void sortChangeCallBack();
    }
    public SwitchBusinessWindow(Context context,List<MenuInfo> menuInfos) {
        super(context);
        mOldMenuInfos=menuInfos;
        // A null or empty input leaves this an empty list rather than null, so the adapter and the
        // clear/addAll calls always have a list.
        mMenuInfos = new ArrayList<>(10);
        if (menuInfos != null && !menuInfos.isEmpty()) {
            for (MenuInfo item : menuInfos) {
                mMenuInfos.add(item);
            }
        }
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        //设置窗口在界面下方
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.home_switch_business_ppw;
    }

    @Override
    protected void initViews() {
        mTipsTv = (TextView) findViewById(R.id.tips_tv);
        mTypeRv = (RecyclerView) findViewById(R.id.type_rv);
        mSortBtn = (Button) findViewById(R.id.sort_btn);
        mSaveLl = (LinearLayout) findViewById(R.id.save_ll);

        mSwitchBusinessAdapter = new SwitchBusinessAdapter(mMenuInfos);
        mSwitchBusinessAdapter.bindToRecyclerView(mTypeRv);

        // The helper is attached to the RecyclerView here, but whether items can be dragged is
        // governed later by enableDragItem and disableDragItem.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mSwitchBusinessAdapter);
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(mTypeRv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.close_tv).setOnClickListener(this);
        mSortBtn.setOnClickListener(this);
        findViewById(R.id.cancel_sort_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);

        mSwitchBusinessAdapter.setOnItemClickListener(this);
        mSwitchBusinessAdapter.setOnItemDragListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.close_tv == v.getId()) {
            dismiss();
        } else if(R.id.sort_btn == v.getId()) {
            // Enter sort mode: swap the tip text, hide the sort button, show the save/cancel row
            // and allow dragging.
            mTipsTv.setText(R.string.pending_ppw_tip2);
            mSortBtn.setVisibility(View.GONE);
            mSaveLl.setVisibility(View.VISIBLE);
            mSwitchBusinessAdapter.enableDragItem(itemTouchHelper);
        } else if(R.id.cancel_sort_btn == v.getId()) {
            // The view state is reset and mMenuInfos is restored to the caller's order.
            mTipsTv.setText(R.string.pending_ppw_tip);
            mSortBtn.setVisibility(View.VISIBLE);
            mSaveLl.setVisibility(View.GONE);
            mSwitchBusinessAdapter.disableDragItem();
            // Clearing and refilling keeps the same list object the adapter was built on, so
            // notifyDataSetChanged redraws from the restored order.
            mMenuInfos.clear();
            if (mOldMenuInfos != null) {
                mMenuInfos.addAll(mOldMenuInfos);
            }
            mSwitchBusinessAdapter.notifyDataSetChanged();
        } else if(R.id.save_btn == v.getId()) {
            // Leave sort mode, resetting the view the same way as cancel but keeping the
            // dragged order.
            mTipsTv.setText(R.string.pending_ppw_tip);
            mSortBtn.setVisibility(View.VISIBLE);
            mSaveLl.setVisibility(View.GONE);
            mSwitchBusinessAdapter.disableDragItem();
            // The order check, the stored sort and dismiss() run only when a callback is set;
            // without one the window just returns to normal mode.
            if (mCallBack != null && mMenuInfos != null) {
                int i=0;
                // Compares urls index by index over the caller's list. Example: old [A,B,C], new
                // [B,A,C] differ at index 0, so the caller's list becomes [B,A,C] and
                // sortChangeCallBack fires.
                for (i=0;mOldMenuInfos != null && i<mOldMenuInfos.size();i++){
                    MenuInfo oldMenu=mOldMenuInfos.get(i);
                    MenuInfo newMenu=mMenuInfos.get(i);
                    if(!oldMenu.url.equals(newMenu.url)){
                        mOldMenuInfos.clear();
                        for (MenuInfo item : mMenuInfos) {
                            mOldMenuInfos.add(item);
                        }
                        mCallBack.sortChangeCallBack();
                        // Stop after the first difference so the list is copied and the callback
                        // fires only once.
                        break;
                    }
                }
                // Each known fragment route maps to its activity route, keeping the new order;
                // urls not listed are left out. Example: [my_task fragment, pending order
                // fragment] stores ["/task/task/activity/my_task",
                // "/order/order/activity/pending_order_v2"].
                List<String> urlsAfterSort = new ArrayList<>();
                for (MenuInfo item : mMenuInfos) {
                    if("/order/order/fragment/pending_order_fragment_v2".equals(item.url)) {
                        urlsAfterSort.add("/order/order/activity/pending_order_v2");
                    } else if("/order/patrol/fragment/patrol_order_fragment".equals(item.url)) {
                        urlsAfterSort.add("/order/patrol/activity/patrol_order");
                    } else if("/order/device/fragment/device_order_fragment".equals(item.url)) {
                        urlsAfterSort.add("/order/device/activity/device_order");
                    } else if("/order/apply/fragment/apply_history".equals(item.url)) {
                        urlsAfterSort.add("/order/apply/activity/apply_history");
                    } else if("/task/task/fragment/my_task".equals(item.url)) {
                        urlsAfterSort.add("/task/task/activity/my_task");
                    } else if("/lease/task/fragment/my_pending_task".equals(item.url)) {
                        urlsAfterSort.add("/lease/base/activity/lease_main");
                    } else if("/logistics/hospital/fragment/all_tasks_fragment".equals(item.url)) {
                        urlsAfterSort.add("/logistics/hospital/activity/hospital_main");
                    }
                }
             // The route list is written on every save, including when the order did not change.
             UserInfoPreferences.getInstance().setPendingTypeSort(urlsAfterSort);
             dismiss();
            }
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void showWindow() {
        super.showWindow();
        if (PendingSwitchContentGuideWindow.isShouldShow()){
            // The guide needs the root's measured size, so it is shown from a layout-change
            // listener instead of right away.
            final View rootLL = findViewById(R.id.root_ll);
            rootLL.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    PendingSwitchContentGuideWindow guideWindow1 = new PendingSwitchContentGuideWindow(getContext(),false);
                    guideWindow1.onDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The second guide opens only after the first is dismissed, raised by
                            // the x108 dimension.
                            PendingSwitchContentGuideWindow guideWindow2 = new PendingSwitchContentGuideWindow(getContext(), true);
                            guideWindow2.offsetY(-findDimension(R.dimen.x108)).showWindow();
                        }
                    });
                    // The first guide is raised by the root view's height, |top - bottom|.
                    // Removing the listener afterwards keeps later layout passes from opening more
                    // guides.
                    guideWindow1.offsetY(-Math.abs(top-bottom)).showWindow();
                    rootLL.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position is passed on as the adapter reports it; the window closes whether or not a
        // callback is set.
        if (mCallBack != null) {
            mCallBack.switchBusinessCallBack(position);
        }
        dismiss();
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {

    }

    /**
     * Returns this so the callback can be chained onto the constructor.
     */
    public SwitchBusinessWindow setActionCallBack(ActionCallBack callBack){
       this.mCallBack=callBack;
       return this;
    }

}

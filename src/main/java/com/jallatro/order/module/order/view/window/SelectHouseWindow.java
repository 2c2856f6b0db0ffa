/*
 * Presents a three-level picker (buildings, then units, then houses) in a bottom popup capped at
 * 70% of the screen height, and reports the chosen house id through SelectedHouseCallBack once the
 * user confirms. The building list is fetched when the window initialises. Picking a building
 * clears the unit and house lists and fetches that building's units; the response fills the units
 * and preselects the first unit's houses. Picking a unit swaps in that unit's houses. A house is
 * chosen by tapping it or through a search window that shares the unit list. Each list keeps a
 * single checked item through the isCheck flag on its beans.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.divider.HorizontalDividerItemDecoration;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.base.module.owner.action.OrganInfoRequestSetting;
import com.jallatro.base.module.owner.logic.OrganInfoProcessor;
import com.jallatro.base.module.owner.model.BuildingInfo;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.order.adapter.SelectBuildingAdapter;
import com.jallatro.order.module.order.adapter.SelectHouseAdapter;
import com.jallatro.order.module.order.adapter.SelectUnitAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择房屋弹窗
 */

public class SelectHouseWindow extends BaseNetPopupWindowV2 implements View.OnClickListener {
    /**
     * May be null; it receives only a choice the user has confirmed.
     */
    private final SelectedHouseCallBack mCallBack;
    private RecyclerView mBuildingRv,mUnitRv,mHouseRv;
    /**
     * These lists are created once in initViews and handed to the adapters. They are only ever
     * changed in place (clear, addAll, isCheck flags), with notifyDataSetChanged called after each
     * change.
     */
    private List<BuildingInfo.BuildBean> mBuildingDatas;
    private List<UnitHouseInfo.UnitBean> mUnitDatas;
    private List<UnitHouseInfo.UnitBean.HouseBean> mHouseDatas;
    private SelectBuildingAdapter mBuildingAdapter;
    private SelectUnitAdapter mSelectUnitAdapter;
    private SelectHouseAdapter mSelectHouseAdapter;
    private TextView mBuildingTv,mUnitHouseTv;
    private LinearLayout mSearchLayout,mRightLayout;

    public SelectHouseWindow(Context context, SelectedHouseCallBack callBack) {
        super(context);
        mCallBack = callBack;
        init();
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // The cast truncates, so a 1920 px screen gives a maximum height of 1344 px.
        setMaxHeight((int) (getScreenHeight() * 0.70));
        gravity(Gravity.BOTTOM);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_select_house_window;
    }

    @Override
    protected void initViews() {
        mBuildingTv = (TextView)findViewById(R.id.building_tv);
        mUnitHouseTv = (TextView)findViewById(R.id.unitHouse_tv);
        mRightLayout = (LinearLayout)findViewById(R.id.right_layout);
        mSearchLayout = (LinearLayout)findViewById(R.id.search_layout);
        mBuildingRv = (RecyclerView) findViewById(R.id.building_rv);
        mUnitRv = (RecyclerView) findViewById(R.id.unit_rv);
        mHouseRv = (RecyclerView) findViewById(R.id.house_rv);
        mBuildingDatas = new ArrayList<>();
        mUnitDatas = new ArrayList<>();
        mHouseDatas = new ArrayList<>();
        mBuildingAdapter = new SelectBuildingAdapter(mBuildingDatas);
        mSelectUnitAdapter = new SelectUnitAdapter(mUnitDatas);
        mSelectHouseAdapter = new SelectHouseAdapter(mHouseDatas);
        mBuildingAdapter.bindToRecyclerView(mBuildingRv,
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .colorResId(R.color.common_line2)
                        .sizeResId(R.dimen.x1)
                        .build());
        mSelectUnitAdapter.bindToRecyclerView(mUnitRv);
        mSelectHouseAdapter.bindToRecyclerView(mHouseRv);
        // One loading dialog serves both requests; it is shown before each request and dismissed
        // in onProcessSuccessResult.
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initEvents() {
        mBuildingTv.setOnClickListener(this);
        mSearchLayout.setOnClickListener(this);
        mBuildingAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Becomes true only when the tapped building was not already checked. Tapping the
                // current building again switches to the right panel without fetching again.
                boolean isGetUnitHouse = false;
                String buildId = null;
                if (mBuildingDatas!=null && !mBuildingDatas.isEmpty()){
                    for (int i=0;i<mBuildingDatas.size();i++){
                        BuildingInfo.BuildBean buildBean = mBuildingDatas.get(i);
                        if (i == position){
                            isGetUnitHouse = !buildBean.isCheck;
                            buildBean.isCheck = true;
                            buildId = buildBean.buildId;
                        }else {
                            buildBean.isCheck = false;
                        }
                    }
                }

                // The unit and house lists are cleared before the request because the response
                // appends to them rather than replacing them.
                if (isGetUnitHouse){
                    mBuildingAdapter.notifyDataSetChanged();
                    //修改右侧数据显示
                    mUnitDatas.clear();
                    mSelectUnitAdapter.notifyDataSetChanged();
                    mHouseDatas.clear();
                    mSelectHouseAdapter.notifyDataSetChanged();
                    //请求数据
                    requestUnitHouseData(buildId);
                }

                // Runs on every building tap and switches the header to the unit and house side.
                mUnitHouseTv.setTextColor(findColor(R.color.blue));
                mBuildingTv.setTextColor(findColor(R.color.gray3));
                mRightLayout.setVisibility(View.VISIBLE);
            }
        });

        mSelectUnitAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                boolean isRefreshHouse = false;
                UnitHouseInfo.UnitBean unitBean = null;
                if (mUnitDatas!=null && !mUnitDatas.isEmpty()){
                    for (int i=0;i<mUnitDatas.size();i++){
                        UnitHouseInfo.UnitBean item = mUnitDatas.get(i);
                        if (i == position){
                            // Follows the same single-select rule as buildings, so the house list
                            // is rebuilt only when a different unit is tapped. unitBean is always
                            // non-null when this flag is true.
                            isRefreshHouse = !item.isCheck;
                            item.isCheck = true;
                            unitBean = item;
                        }else {
                            item.isCheck = false;
                        }
                    }
                }

                if (isRefreshHouse){
                    adapter.notifyDataSetChanged();
                    //修改右侧数据显示
                    mHouseDatas.clear();
                    List<UnitHouseInfo.UnitBean.HouseBean> houseList = unitBean.houseList;
                    if (houseList!=null){
                        mHouseDatas.addAll(houseList);
                    }
                    mSelectHouseAdapter.notifyDataSetChanged();
                }
            }
        });

        mSelectHouseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Checks only the tapped house and then asks for confirmation; the window stays
                // open until the user confirms.
                if (mHouseDatas!=null && !mHouseDatas.isEmpty()){
                    String houseId = null;
                    for (int i=0;i<mHouseDatas.size();i++){
                        UnitHouseInfo.UnitBean.HouseBean houseBean = mHouseDatas.get(i);
                        if (i == position){
                            houseBean.isCheck = true;
                            houseId = houseBean.houseId;
                        }else {
                            houseBean.isCheck = false;
                        }
                    }
                    mSelectHouseAdapter.notifyDataSetChanged();
                    showDialogTip(houseId);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.building_tv){
            mBuildingTv.setTextColor(findColor(R.color.blue));
            mUnitHouseTv.setTextColor(findColor(R.color.gray3));
            // Returns to the building list while keeping the current unit and house selections.
            mRightLayout.setVisibility(View.GONE);
        }else if (viewId == R.id.search_layout){
            // The search window receives this window's own unit list, and the id it returns is
            // then located within these same units.
            SearchUnitHouseWindow searchUnitHouseWindow = new SearchUnitHouseWindow(getContext(), mUnitDatas, new SelectedHouseCallBack() {
                @Override
                public void houseCallBack(String houseId) {
                    findHousePosition(houseId);
                }
            });
            searchUnitHouseWindow.showWindow();
        }
    }

    @Override
    protected void initDatas() {
        requestBuildingData();
    }

    private void requestBuildingData() {
        showLoadingDialog();
        processNetAction(OrganInfoProcessor.getInstance(), OrganInfoRequestSetting.BUILDING_LIST, null);
    }

    private void requestUnitHouseData(String buildId) {
        showLoadingDialog();
        processNetAction(OrganInfoProcessor.getInstance(), OrganInfoRequestSetting.UNIT_ROOM_LIST,buildId);
    }

    /**
     * Clears every unit and house check, marks the unit and house whose id matches, and shows that
     * unit's houses. x_position and y_position count 1-based up to the match and then stop
     * growing. For unit A with two houses and unit B with three, finding B's second house gives x
     * 2 and y 2, so both lists scroll to index 1. houseId must not be null. With no match, every
     * check ends cleared and the house list is left as it was.
     */
    private void findHousePosition(String houseId) {
        boolean hasMatchHouse = false;
        int x_position = 0;
        int y_position = 0;
        if (mUnitDatas!=null && !mUnitDatas.isEmpty()){
            for (UnitHouseInfo.UnitBean unitBean : mUnitDatas){
                if (!hasMatchHouse){
                    x_position++;
                }
                unitBean.isCheck = false;
                if (unitBean.houseList!=null && !unitBean.houseList.isEmpty()){
                    if (!hasMatchHouse){
                        // y restarts for each unit that has houses, until the match is found, so
                        // it ends as the match's place within its own unit.
                        y_position = 0;
                    }
                    for (UnitHouseInfo.UnitBean.HouseBean houseBean : unitBean.houseList){
                        if (!hasMatchHouse){
                            y_position++;
                        }
                        houseBean.isCheck = false;
                        if (houseId.equals(houseBean.houseId)){
                            unitBean.isCheck = true;
                            houseBean.isCheck = true;
                            hasMatchHouse = true;
                        }
                    }
                }
            }
            if (hasMatchHouse){
                mHouseDatas.clear();
                // x_position - 1 is the index of the matching unit.
                mHouseDatas.addAll(mUnitDatas.get(x_position - 1).houseList);
            }
            mUnitRv.scrollToPosition(x_position - 1);
            mHouseRv.scrollToPosition(y_position - 1);
            mSelectUnitAdapter.notifyDataSetChanged();
            mSelectHouseAdapter.notifyDataSetChanged();
            showDialogTip(houseId);
        }
    }

    /**
     * Confirming dismisses this window first and then reports the id; cancelling leaves both the
     * selection and the window as they are.
     */
    private void showDialogTip(final String houseId){
        new JallatroAlertDialog
                .Builder(this.getContext())
                .content(R.string.order_house_collection_tip)
                .lbtn(R.string.cancel)
                .rbtn(R.string.ok)
                .listener(new OnDailogListener() {
                    @Override
                    public void onPositiveButton() {
                        dismiss();
                        if (mCallBack!=null){
                            mCallBack.houseCallBack(houseId);
                        }
                    }

                    @Override
                    public void onNegativeButton() {
                    }
                }).build().show();
    }

    /**
     * A non-zero result code shows the server's description, and a null payload is ignored.
     * Otherwise the payload is dispatched by the request's action id and appended to the matching
     * list.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() != 0){
            show(response.getResultDesc());
            return;
        }
        if (response.getResultData() == null){
            return;
        }

        if (OrganInfoRequestSetting.BUILDING_LIST == request.getActionId()){
            BuildingInfo buildingBean = (BuildingInfo) response.getResultData();
            if (buildingBean.data!=null && !buildingBean.data.isEmpty()){
                // Buildings are appended, not replaced, and this list is requested only from
                // initDatas.
                mBuildingDatas.addAll(buildingBean.data);
                mBuildingAdapter.notifyDataSetChanged();
            }
        }else if (OrganInfoRequestSetting.UNIT_ROOM_LIST == request.getActionId()){
            UnitHouseInfo unitRoomBean = (UnitHouseInfo) response.getResultData();
            if (unitRoomBean.data!=null && unitRoomBean.data.size()!=0){
                mUnitDatas.addAll(unitRoomBean.data);
                mSelectUnitAdapter.notifyDataSetChanged();
                //默认选中第一个单元并显示单元室主数据
                UnitHouseInfo.UnitBean unitBean = unitRoomBean.data.get(0);
                // The house list was cleared by the building tap, so afterwards it holds only the
                // first unit's houses. A first unit without houses stays unchecked, and the house
                // list stays empty.
                if (unitBean!=null && unitBean.houseList!=null && !unitBean.houseList.isEmpty()){
                    unitBean.isCheck = true;
                    mHouseDatas.addAll(unitBean.houseList);
                    mSelectHouseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * This interface carries both this window's final result and the search window's pick.
     */
    public interface SelectedHouseCallBack{
        void houseCallBack(String houseId);
    }
}

/*
 * Shows a two-pane bottom dialog, with units in a RecyclerView on the left and the rooms of the
 * checked unit in a ListView. mListHome is a single list owned by the dialog; a unit tap clears
 * it, refills it from that unit's houseList and hands it to the room adapter. The chosen unit and
 * room indexes are stored on OwnerQueryActivity, and the unit's isCheck flag marks the checked
 * row. A room tap reports the HouseBean to the listener, and the search row opens
 * SearchUnitHomeActivity with the full unit list.
 */
package com.jallatro.basicservices.module.user.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.util.WindowDispaly;
import com.jallatro.base.base.BaseDialogFragment;
import com.jallatro.base.module.owner.model.UnitHouseInfo;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.user.adapter.RoomSelectAdapter;
import com.jallatro.basicservices.module.user.adapter.UnitSelectAdapter;
import com.jallatro.basicservices.module.user.ui.OwnerQueryActivity;
import com.jallatro.basicservices.module.user.ui.SearchUnitHomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint check for a fragment whose constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class UnitRoomSelectDialog extends BaseDialogFragment {
    private RecyclerView mRvLeft;
    private ListView mLvRoom;
    private UnitSelectAdapter mUnitAdapter;
    private RoomSelectAdapter mRoomAdapter;
    private List<UnitHouseInfo.UnitBean> mListUnit;
    /**
     * Created empty here and only cleared and refilled afterwards, so the room adapter always
     * works on this same list instance.
     */
    private List<UnitHouseInfo.UnitBean.HouseBean> mListHome = new ArrayList<>();
    private OnHouseItemClickListener mListener;
    private LinearLayout mSearchLl;
    private OwnerQueryActivity mActivity;
    public UnitRoomSelectDialog(OwnerQueryActivity context, List<UnitHouseInfo.UnitBean> listUnit) {
        this.mListUnit = listUnit;
        mActivity = context;
    }

    public void setOnHouseItemClickListener(OnHouseItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void initStyles() {
        // 1: no title
        setStyle(1, R.style.BottomDialog);
    }

    @Override
    protected int bindLayoutId() {
        return R.layout.unit_room_select_dialog_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mSearchLl = (LinearLayout) findViewById(R.id.search_ll);
        mRvLeft = (RecyclerView) findViewById(R.id.rv_left);
        mLvRoom = (ListView) findViewById(R.id.list_view);
        mUnitAdapter = new UnitSelectAdapter(mActivity, R.layout.select_unit_view_item, mListUnit);
        LinearLayoutManager unitManager = new LinearLayoutManager(mActivity);
        mRvLeft.setLayoutManager(unitManager);
        mRvLeft.setAdapter(mUnitAdapter);
        int selectUnitPos = mActivity.getSelectUnitPos();
        // With no stored unit the first unit becomes the default, so mListUnit must not be empty
        // or get(0) throws.
        if (selectUnitPos != -1){
            moveToPosition(unitManager, mRvLeft, selectUnitPos);
            mListHome.addAll(mListUnit.get(selectUnitPos).houseList);
        } else {
            UnitHouseInfo.UnitBean unitBean = mListUnit.get(0);
            // Stores index 0 and sets isCheck so that the default unit appears checked, just as if
            // it had been tapped.
            mActivity.setSelectUnitPos(0);
            unitBean.isCheck = true;
            mListHome.addAll(unitBean.houseList);
        }
        mRoomAdapter = new RoomSelectAdapter(mActivity, mListHome, R.layout.select_room_view_item);
        mLvRoom.setAdapter(mRoomAdapter);
        int selectRoomPos = mActivity.getSelectHousePos();
        // setSelection scrolls the room list so that the stored room is at the top.
        if (selectRoomPos != -1){
            mLvRoom.setSelection(selectRoomPos);
        }
    }

    @Override
    protected void initEvents() {
        mUnitAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing first keeps the previous unit's rooms from staying in the list.
                mListHome.clear();
                UnitHouseInfo.UnitBean unitBean = mListUnit.get(position);
                unitBean.isCheck = true;
                // Compares by reference, so only the tapped bean stays checked even if two beans
                // are equal in value.
                for (UnitHouseInfo.UnitBean bean : mListUnit) {
                    if (unitBean != bean) {
                        bean.isCheck = false;
                    }
                }
                mActivity.setSelectUnitPos(position);
                mListHome.addAll(unitBean.houseList);
                mUnitAdapter.notifyDataSetChanged();
                // The unit list refreshes as a whole so that the old checkmark disappears, and the
                // room adapter gets the refilled list.
                mRoomAdapter.updateData(mListHome);
            }
        });

        mLvRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mListHome, which holds only the rooms of the unit currently
                // checked.
                UnitHouseInfo.UnitBean.HouseBean houseBean = mListHome.get(position);
                mActivity.setSelectHousePos(position);
                // The listener has no null check, so setOnHouseItemClickListener must be called
                // before the user can tap a room.
                mListener.onClick(houseBean);
                dismiss();
            }
        });

        mSearchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is passed as the receiver of the result, and the dialog is closed
                // so that the search screen replaces it.
                SearchUnitHomeActivity.startForResult(mActivity,mListUnit);
                dismiss();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initSettings() {
        super.initSettings();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount=0.5f;
        params.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // The dialog uses 70% of the display height, for example 1344 pixels on a 1920-pixel
        // display.
        params.height=(int)(WindowDispaly.getHeight() * (0.7));
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * Uses the same scroll logic as the building dialog: a visible target moves to the top by its
     * child's top offset, and any other target uses scrollToPosition.
     */
    private void moveToPosition(LinearLayoutManager manager, RecyclerView mRecyclerView, int n) {
        int firstItem = manager.findFirstVisibleItemPosition();
        int lastItem = manager.findLastVisibleItemPosition();
        if (n <= firstItem){
            mRecyclerView.scrollToPosition(n);
        }else if ( n <= lastItem ){
            int top = mRecyclerView.getChildAt(n - firstItem).getTop();
            mRecyclerView.scrollBy(0, top);
        }else{
            mRecyclerView.scrollToPosition(n);
        }
    }

    public interface OnHouseItemClickListener {
        void onClick(UnitHouseInfo.UnitBean.HouseBean bean);
    }

}

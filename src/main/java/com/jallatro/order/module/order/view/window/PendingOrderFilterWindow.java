/*
 * Shows a popup filter for pending orders with two chip lists: order statuses, where only one can
 * be selected, and order types, where several can be selected. The statuses come from the caller.
 * The types are loaded lazily through a local OrderProcessorV2 query, and the result arrives in
 * onProcessSuccessResult. Both adapters render flags stored on the list items, so each click flips
 * those flags and then refreshes the adapter. Choosing the NOTIFY_ORDER status hides the type
 * section. The OK button passes the selected status index and the checked type ids to
 * OnFilterCallBack and closes the window.
 */
package com.jallatro.order.module.order.view.window;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.adapter.recycler.BaseViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.popup.model.GravityMode;
import com.jallatro.base.base.BaseNetPopupWindowV2;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderSreeningEntity;
import com.jallatro.order.module.order.model.OrderStatusTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class PendingOrderFilterWindow extends BaseNetPopupWindowV2 implements View.OnClickListener {

    private RecyclerView mStatusTypeRv, mOrderTypeRv;
    private StatusAdapter mStatusAdapter;
    private TypeAdapter mTypeAdapter;
    /**
     * The caller's list is used directly, so its hasSelected flags are changed in place and the
     * caller sees the final selection.
     */
    private List<OrderStatusTypeInfo> mStatusList;
    /**
     * Stays null until the type query returns. Index 0 is treated as the entry that excludes all
     * other types.
     */
    private List<OrderSreeningEntity> mTypeList;
    /**
     * Type ids chosen earlier. They only pre-check entries when the type list loads.
     */
    private List<String> mSelectedTypes;
    private OnFilterCallBack mCallBack;
    /**
     * Passed as the argument of every type query.
     */
    private int mFromType;
    private View mTypeTitle;

    public PendingOrderFilterWindow(Context context, List<OrderStatusTypeInfo> statusList,List<String> selectedTypes, int fromType) {
        super(context);
        mStatusList = statusList;
        mSelectedTypes = selectedTypes;
        mFromType = fromType;
        init();
    }

    @Override
    protected int bindAnimationOrRes() {
        return 0;
    }

    @Override
    protected void initSettings() {
        super.initSettings();
        // Caps the height at two thirds of the screen, so a 1920-pixel-tall screen allows at most
        // 1280 pixels.
        setMaxHeight(getScreenHeight() * 2 / 3);
        gravity(GravityMode.ALIGN_TO_ANCHOR_SIDE, Gravity.TOP);
        backgroundAlignEnable(true);
        backgroundAlignGravity(Gravity.TOP);
   }

    @Override
    protected int bindLayoutId() {
        return R.layout.order_pending_filter_ppw;
    }

    @Override
    protected void initViews() {
        mStatusTypeRv = (RecyclerView) findViewById(R.id.status_type_rv);
        mOrderTypeRv = (RecyclerView) findViewById(R.id.order_type_rv);
        mTypeTitle = findViewById(R.id.type_title);
        mStatusAdapter = new StatusAdapter(mStatusList);
        mStatusAdapter.bindToRecyclerView(mStatusTypeRv);
        // mTypeList is normally still null here, so this adapter starts without items and receives
        // them later through replaceData.
        mTypeAdapter = new TypeAdapter(mTypeList);
        mTypeAdapter.bindToRecyclerView(mOrderTypeRv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        mStatusAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter _adapter, View _view, int _position) {
                // Marks only the entries whose resultCode equals the clicked one, which keeps the
                // status list single-select.
                OrderStatusTypeInfo _itemData = mStatusList.get(_position);
                for (OrderStatusTypeInfo _item : mStatusList) {
                    _item.hasSelected = _item.resultCode.equals(_itemData.resultCode);
                }
                // NOTIFY_ORDER hides the type title and list. Any other status shows them and may
                // start the first type load.
                controlTypeList(!"NOTIFY_ORDER".equals(_itemData.resultCode));
                mStatusAdapter.notifyDataSetChanged();
            }
        });

        mTypeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter _adapter, View _view, int _position) {
                OrderSreeningEntity _itemData = mTypeList.get(_position);
                // The first item means "all"; it excludes every other selection
                if ("全部".equals(_itemData.id)) {
                    for (OrderSreeningEntity _tmpItem : mTypeList) {
                        _tmpItem.isChecked = false;
                    }
                    _itemData.isChecked = true;
                } else {
                    // Toggles the clicked entry. If that leaves nothing checked, index 0 is
                    // checked again. If it checks the entry, index 0 is cleared. Example: with
                    // only B checked, clicking B unchecks it, the loop finds nothing checked, and
                    // index 0 becomes checked.
                    _itemData.isChecked = !_itemData.isChecked;
                    if (!_itemData.isChecked) {
                        boolean _hasSelectedOne = false;
                        for (OrderSreeningEntity _tmpItem : mTypeList) {
                            if (_tmpItem.isChecked) {
                                _hasSelectedOne = true;
                                break;
                            }
                        }
                        mTypeList.get(0).isChecked = !_hasSelectedOne;
                    } else {
                        mTypeList.get(0).isChecked = false;
                    }
                }
                mTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initDatas() {
        // A status preselected as NOTIFY_ORDER keeps the type section hidden and skips the query.
        // controlTypeList loads the types later, when another status is picked.
        if (mStatusList != null && !mStatusList.isEmpty()) {
            for (OrderStatusTypeInfo _item : mStatusList) {
                if ("NOTIFY_ORDER".equals(_item.resultCode) && _item.hasSelected) {
                    controlTypeList(false);
                    return;
                }
            }
        }
        processLocalAction(OrderProcessorV2.getInstance(),
                OrderRequestSetting.QUERY_PENDING_ORDER_TYPE_DB,
                mFromType);
    }

    private void controlTypeList(boolean show) {
        mTypeTitle.setVisibility(show ? View.VISIBLE : View.GONE);
        mOrderTypeRv.setVisibility(show ? View.VISIBLE : View.GONE);
        // Queries only while no list has arrived, so showing the section again does not reload the
        // types.
        if (show && mTypeList == null) {
            processLocalAction(OrderProcessorV2.getInstance(),
                    OrderRequestSetting.QUERY_PENDING_ORDER_TYPE_DB,
                    mFromType);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.reset_btn == v.getId()) {
            // Reset checks position 0 and unchecks all others, whatever the ids are. The status
            // selection is left unchanged.
            if (mTypeList != null && !mTypeList.isEmpty()) {
                int _index = 0;
                for (OrderSreeningEntity _item : mTypeList) {
                    _item.isChecked = (_index == 0);
                    ++_index;
                }
                mTypeAdapter.notifyDataSetChanged();
            }

        } else if (R.id.ok_btn == v.getId()) {
            if (mCallBack != null) {
                // The position of the first selected status. If none is selected, it equals the
                // list size: with three statuses and the second selected, the result is 1; with
                // none selected, it is 3.
                int _tabPos = 0;
                if (mStatusList != null && !mStatusList.isEmpty()) {
                    for (OrderStatusTypeInfo _item : mStatusList) {
                        if (_item.hasSelected) {
                            break;
                        }
                        ++_tabPos;
                    }
                }

                // Stays null when the types are not loaded or index 0 is checked, meaning no type
                // restriction. Otherwise it holds the id of each checked entry, and stays null if
                // none is checked.
                List<String> _selectedType = null;
                if (mTypeList != null && !mTypeList.isEmpty() && !mTypeList.get(0).isChecked) {
                    for (OrderSreeningEntity _item : mTypeList) {
                        if (_item.isChecked) {
                            if (_selectedType == null) {
                                _selectedType = new ArrayList<>(5);
                            }
                            _selectedType.add(_item.id);
                        }
                    }
                }
                mCallBack.filterCallBack(_tabPos, _selectedType);
            }
            // Closes the window even when no callback is set.
            dismiss();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (OrderRequestSetting.QUERY_PENDING_ORDER_TYPE_DB == request.getActionId()) {
            // The result data is cast unchecked to the type entity list.
            mTypeList = (List<OrderSreeningEntity>) response.getResultData();
            if (mTypeList != null && !mTypeList.isEmpty()) {
                OrderSreeningEntity _firstItem = mTypeList.get(0);
                // Overwrites the label of the first entry with a fixed text, whatever name the
                // query returned.
                _firstItem.name = "全部类型";
                // Checks each entry whose id is in mSelectedTypes. Any match clears the first
                // entry, so an earlier selection replaces the all-types default.
                if (mSelectedTypes != null && !mSelectedTypes.isEmpty()) {
                    for (OrderSreeningEntity _item : mTypeList) {
                        for (String _id : mSelectedTypes) {
                            if (TextUtils.equals(_item.id, _id)) {
                                _item.isChecked = true;
                                _firstItem.isChecked = false;
                                break;
                            }
                        }
                    }
                }
            }
            mTypeAdapter.replaceData(mTypeList);
        }
    }

    /**
     * Returns this, so the setter can be chained after the constructor.
     */
    public PendingOrderFilterWindow setOnFilterCallBack(OnFilterCallBack callBack) {
        mCallBack = callBack;
        return this;
    }

    /**
     * Both adapters inflate the same item layout. A selected item gets the filled background with
     * white text, an unselected one the outlined background with gray text.
     */
    class StatusAdapter extends BaseQuickAdapter<OrderStatusTypeInfo, BaseViewHolder> {

        public StatusAdapter(@Nullable List<OrderStatusTypeInfo> data) {
            super(R.layout.order_pending_filter_item, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, OrderStatusTypeInfo item) {
            helper.setText(R.id.name_tv, item.resultCodeName).setBackgroundRes(R.id.name_tv,
                    item.hasSelected ? R.drawable.b1_fill_c6_oval : R.drawable.b5_pre_fill_stroke_c6_oval2)
                    .setTextColor(R.id.name_tv, findColor(item.hasSelected ? R.color.white : R.color.gray2))
                    .setVisible(R.id.red_point_iv, item.hasRedPoint);
        }
    }

    class TypeAdapter extends BaseQuickAdapter<OrderSreeningEntity, BaseViewHolder> {

        public TypeAdapter(@Nullable List<OrderSreeningEntity> data) {
            super(R.layout.order_pending_filter_item, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, OrderSreeningEntity item) {
            helper.setText(R.id.name_tv, item.name).setBackgroundRes(R.id.name_tv,
                    item.isChecked ? R.drawable.b1_fill_c6_oval : R.drawable.b5_pre_fill_stroke_c6_oval2)
                    .setTextColor(R.id.name_tv, findColor(item.isChecked ? R.color.white : R.color.gray2))
                    .setVisible(R.id.red_point_iv, item.isAddRedPoint);
        }
    }

    /**
     * Receives the status index and the type ids computed in onClick. A null list means no type
     * filter.
     */
    public interface OnFilterCallBack {
        void filterCallBack(int tabPos, List<String> selectedType);
    }
}

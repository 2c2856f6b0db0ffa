/*
 * Lets the user pick paid services for a work order from a three-level tree of category, subtype
 * and service item loaded from the server, with per-item counts and free-form custom fees.
 * initDatas requests the tree, and onProcessSuccessResult merges the items the caller passed in
 * into it. List clicks drill down through the tree, while updateThreeLvParams reweights the three
 * columns. The plus, minus, edit and clear handlers change the same ServiceItemV2 objects held in
 * the tree and in mSelectedItems, keep mTotalPrice in step, and refresh the total bar and any open
 * adjust window. Submitting returns the selected items to the caller with the paid-service type
 * marker.
 */
package com.jallatro.order.module.order.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.KeyboardUtils;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.other.ServiceItemV2;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.ChildServiceAdapter;
import com.jallatro.order.module.order.adapter.ParentServiceAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.PaidServicesTypeInfo;
import com.jallatro.order.module.order.view.dialog.AddCustomFeeDialog;
import com.jallatro.order.module.order.view.window.AdjustPayServiceWindow;
import com.jallatro.order.module.order.view.window.EditNumberWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 类说明:付费服务
 */
public class SelectPayServiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdjustPayServiceWindow.OnClearClickListener {

    /**
     * Marker sent as extra_data1 to the search screen, the custom fee dialog and the caller,
     * identifying the paid-service flow.
     */
    public static final int TYPE_PAY_SERVICE = 1;   //付费服务

    private ImageView mBackIv;

    private ListView mFirstLevelLv;//一级lv
    private ListView mSecondLevelLv;//二级lv
    private ListView mThirdLevelLv;//三级lv

    private TextView mNumTv;
    private View mFirstLine;
    private View mSecondLine;
    private View mThirdLine;
    private View mBottomCL;
    private TextView mTotalPriceTv;

    private ParentServiceAdapter mFirstAdapter;//一级适配器
    private ParentServiceAdapter mSecondAdapter;//二级适配器
    private ChildServiceAdapter mThirdAdapter;//三级适配器

    private AdjustPayServiceWindow mAdjustPayServiceWindow;//调价

    /**
     * Tree from the server: first-level entries hold childItems, whose entries hold
     * serviceItemV2s; the last first-level entry is handled as the add-custom-fee row, not a
     * category.
     */
    private List<PaidServicesTypeInfo> mServiceTypeList;//费用类型列表
    /**
     * Holds tree items with a use count plus custom fees (dataType 1); the adjust window is given
     * this same list, and it is returned on submit.
     */
    private List<ServiceItemV2> mSelectedItems;

    /**
     * Running total in hundredths of the displayed amount, since updateTotalPriceTv divides by 100
     * before formatting; e.g. 1250 is shown as 12.5 formatted.
     */
    private long mTotalPrice;
    private EditNumberWindow mEditNumberWindow;

    /**
     * Highlighted row in the first list; starts on the first category.
     */
    private int mFirstPosition = 0;
    /**
     * Highlighted row in the second list; -1 means no subtype is chosen.
     */
    private int mSecondPosition = -1;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_select_pay_service_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Button rBtn = (Button) findViewById(R.id.RButton);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setText(R.string.search2);
        ((TextView) findViewById(R.id.title)).setText(R.string.order_select_service_title);

        mFirstLevelLv = (ListView) findViewById(R.id.first_level_lv);
        mSecondLevelLv = (ListView) findViewById(R.id.second_level_lv);
        mThirdLevelLv = (ListView) findViewById(R.id.third_level_lv);
        mFirstLine = findViewById(R.id.first_line);
        mSecondLine = findViewById(R.id.second_line);
        mThirdLine = findViewById(R.id.third_line);

        mNumTv = (TextView) findViewById(R.id.num_tv);
        mBottomCL = findViewById(R.id.bottom_cl);
        mTotalPriceTv = (TextView) findViewById(R.id.total_tv);
        mBackIv = (ImageView) findViewById(R.id.back_iv);

        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.RButton).setOnClickListener(this);
        findViewById(R.id.shopping_iv).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
        mNumTv.setOnClickListener(this);

        mFirstLevelLv.setOnItemClickListener(this);
        mSecondLevelLv.setOnItemClickListener(this);
        mBackIv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        // Created before the request so the success callback and the click handlers can add to it.
        mSelectedItems = new ArrayList<ServiceItemV2>();
        showLoadingDialog();

        HashMap<String, String> requestData = new HashMap<String, String>();
        // The query is scoped by the stored community id and order id.
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PAID_SERVICE_LIST, requestData);
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.RButton == v.getId()) {
            if (mServiceTypeList != null) {
                Intent in = new Intent(this, SearchFeeActivity.class);
                // The type marks a paid-service search. The full tree is passed so the search can
                // report positions within it.
                in.putExtra("extra_data1", TYPE_PAY_SERVICE);//付费服务
                in.putParcelableArrayListExtra("extra_data2", (ArrayList<PaidServicesTypeInfo>) mServiceTypeList);
                // Request code 1000 is matched in onActivityResult, which reads back the chosen
                // item's id and position.
                startActivityForResult(in, 1000);
            }
        } else if (R.id.shopping_iv == v.getId() || R.id.num_tv == v.getId()) {
            // The adjust window only opens when something is selected.
            if (mSelectedItems != null && mSelectedItems.size() > 0) {
                mAdjustPayServiceWindow = new AdjustPayServiceWindow(this, mSelectedItems);
                // Offset by the negated combined height of the bottom bar and the third divider;
                // measured heights are only non-zero after layout.
                mAdjustPayServiceWindow.offsetY(-(mBottomCL.getMeasuredHeight() + mThirdLine.getMeasuredHeight()));
                mAdjustPayServiceWindow.showWindow();
            }
        } else if (R.id.back_iv == v.getId()) {
            // The back arrow returns from the subtype and item view to the category and subtype
            // view.
            updateThreeLvParams(1);
        } else if (R.id.minus_iv == v.getId()) {
            KeyboardUtils.hideSoftInput(this);
            ServiceItemV2 item = (ServiceItemV2) v.getTag();
            // Counts can be fractional. A count below 1 is removed whole: count 0.5 at price 300
            // takes 150 off and becomes 0. Otherwise one unit goes: count 2 becomes 1 and 300
            // comes off, while count 1.5 becomes 0.5 and stays selected.
            if (item.useCount > 0) {
                if (item.useCount < 1) {
                    mTotalPrice -= NumberOperUtils.mul(item.useCount, item.price);
                    item.useCount = 0;
                } else {
                    item.useCount = NumberOperUtils.sub(item.useCount, 1.0F);
                    mTotalPrice -= item.price;
                }

                // Only an item that reaches exactly zero leaves the selected list.
                if (0 == item.useCount) {
                    mSelectedItems.remove(item);
                }
                updateTotalPriceTv();

                if (mThirdAdapter != null) {
                    mThirdAdapter.notifyDataSetChanged();
                }

                // An open adjust window shows mSelectedItems and is redrawn to match.
                if (mAdjustPayServiceWindow != null && mAdjustPayServiceWindow.isShowing()) {
                    mAdjustPayServiceWindow.updateAdapter();
                }
            }
        } else if (R.id.plus_iv == v.getId()) {
            KeyboardUtils.hideSoftInput(this);
            ServiceItemV2 item = (ServiceItemV2) v.getTag();
            // Counts are capped at 9999; a count already at the cap only shows a tip.
            if (item.useCount >= 9999) {
                show(R.string.order_cannot_exceed_max_tip);
            } else {
                item.useCount += 1;
                // The contains check keeps an already selected object from being added twice.
                if (!mSelectedItems.contains(item)) {
                    mSelectedItems.add(item);
                }
                mTotalPrice += item.price;
                updateTotalPriceTv();

                if (mThirdAdapter != null) {
                    mThirdAdapter.notifyDataSetChanged();
                }

                if (mAdjustPayServiceWindow != null && mAdjustPayServiceWindow.isShowing()) {
                    mAdjustPayServiceWindow.updateAdapter();
                }
            }
        } else if (R.id.clear_other_tv == v.getId()) {
            // Removes the tagged entry, then rebuilds the total through editPriceChange without
            // redrawing the third list.
            ServiceItemV2 item = (ServiceItemV2) v.getTag();
            mSelectedItems.remove(item);
            editPriceChange(false);
        } else if (R.id.num_et == v.getId()) {
            // One edit window is built lazily and reused; when editing ends, the selection and
            // total are recomputed from the tree and the third list is redrawn.
            if (mEditNumberWindow == null) {
                mEditNumberWindow = new EditNumberWindow(this, new EditNumberWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editPriceChange(true);
                    }
                });
            }
            mEditNumberWindow.payServiceSetting((ServiceItemV2) v.getTag());
            mEditNumberWindow.showWindow();
        } else if (R.id.submit_tv == v.getId()) {
            // Skipped when isDoubleRequest reports a repeat.
            if (!isDoubleRequest()) {
                Intent in = new Intent();
                in.putExtra("extra_data1", TYPE_PAY_SERVICE);
                // extra_data2 is left out when nothing is selected, so the caller then gets only
                // the type; the cast holds because the list was created as an ArrayList.
                if (mSelectedItems != null && mSelectedItems.size() > 0) {
                    in.putParcelableArrayListExtra("extra_data2", (ArrayList<ServiceItemV2>) mSelectedItems);
                }
                setResult(RESULT_OK, in);
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (R.id.first_level_lv == parent.getId()) {//一级
            if (mServiceTypeList != null) {
                // The last row of the first list opens the custom fee dialog; the returned item is
                // appended and the total is rebuilt through editPriceChange.
                if (position == mServiceTypeList.size() - 1) { //添加自定义费用
                    if (mServiceTypeList.size() > 0) {
                        AddCustomFeeDialog dialog = new AddCustomFeeDialog(this, TYPE_PAY_SERVICE, new AddCustomFeeDialog.AddCustomFeeListener() {
                            @Override
                            public void onCallBackCustomFee(Object data) {
                                mSelectedItems.add((ServiceItemV2) data);
                                editPriceChange(false);
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // Choosing a new category falls back to the category and subtype layout,
                    // clears the subtype choice and loads that category's subtypes; tapping the
                    // current category does nothing.
                    if (mFirstPosition != position) {
                        updateThreeLvParams(1);
                        mFirstPosition = position;
                        mSecondPosition = -1;
                        updateFirstAdapter();
                        updateSecondAdapter(position);
                    }
                }
            }
        } else if (R.id.second_level_lv == parent.getId()) {//二级
            // Any second-level tap switches to the subtype and item layout, even on the row
            // already chosen; only a new row reloads the third list.
            updateThreeLvParams(2);
            if (mSecondPosition != position) {
                mSecondPosition = position;
                updateSecondAdapter(mFirstPosition);
                updateThirdAdapter(position);
            }
        }
    }

    //一级适配器
    private void updateFirstAdapter() {
        // The adapter is created on first load and afterwards only rehighlighted.
        if (mFirstAdapter == null) {
            mFirstAdapter = new ParentServiceAdapter(this, mServiceTypeList);
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstLevelLv.setAdapter(mFirstAdapter);
        } else {
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstAdapter.notifyDataSetChanged();
        }

    }

    //二级适配器
    private void updateSecondAdapter(int position) {
        if (mServiceTypeList != null) {
            // position must be a valid index into the tree; that category's subtypes replace the
            // second list's data.
            List<PaidServicesTypeInfo> childTypeList = (mServiceTypeList.get(position)).childItems;
            if (mSecondAdapter == null) {
                mSecondAdapter = new ParentServiceAdapter(this, childTypeList);
                mSecondAdapter.setSelectedPosition(mSecondPosition);
                mSecondLevelLv.setAdapter(mSecondAdapter);
            } else {
                mSecondAdapter.setSelectedPosition(mSecondPosition);
                mSecondAdapter.updateData(childTypeList);
            }
        } else {
            mSecondAdapter.updateData(null);
        }
    }

    //三级适配器
    private void updateThirdAdapter(int position) {
        // Items come from the subtype at position in the second adapter's current data, so the
        // second list must already show the right category.
        if (mSecondAdapter != null && mSecondAdapter.getItem(position) != null) {
            List<ServiceItemV2> serviceItemV2List = ((PaidServicesTypeInfo) mSecondAdapter.getItem(position)).serviceItemV2s;
            if (mThirdAdapter == null) {
                mThirdAdapter = new ChildServiceAdapter(this, serviceItemV2List, 0);
                mThirdLevelLv.setAdapter(mThirdAdapter);
            } else {
                mThirdAdapter.updateData(serviceItemV2List);
            }
        } else {
            mThirdAdapter.updateData(null);
        }
    }

    private void updateTotalPriceTv() {
        mTotalPriceTv.setText(String.format(getString(R.string.order_price_format), NumberOperUtils.formatDoubleNumber(mTotalPrice / 100.0)));
        if (mSelectedItems != null && mSelectedItems.size() > 0) {
            // The badge shows how many entries are selected, not the sum of their counts.
            mNumTv.setText(String.valueOf(mSelectedItems.size()));
            mNumTv.setVisibility(View.VISIBLE);
        } else {
            mNumTv.setVisibility(View.GONE);
        }
    }

    //第n个有权重
    private void updateThreeLvParams(int selectedLevel) {
        // selectedLevel 1 sets weights 3:5:0, showing categories and subtypes; any other value
        // sets 0:3:5, hiding categories and showing subtypes and items. The second divider and the
        // back arrow show only for level 2.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mFirstLevelLv.getLayoutParams();
        params.horizontalWeight = 1 == selectedLevel ? 3 : 0;
        mFirstLevelLv.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) mSecondLevelLv.getLayoutParams();
        params.horizontalWeight = 1 == selectedLevel ? 5 : 3;
        mSecondLevelLv.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) mThirdLevelLv.getLayoutParams();
        params.horizontalWeight = 1 != selectedLevel ? 5 : 0;
        mThirdLevelLv.setLayoutParams(params);

        mSecondLine.setVisibility(2 == selectedLevel ? View.VISIBLE : View.GONE);
        mBackIv.setVisibility(2 == selectedLevel ? View.VISIBLE : View.GONE);
        // Going back to level 1 drops the subtype choice so the second list shows no highlight.
        if (1 == selectedLevel) {
            mSecondPosition = -1;
            updateSecondAdapter(mFirstPosition);
        }
    }

    /**
     * Recomputes mTotalPrice and mSelectedItems from scratch, and does nothing until the tree has
     * loaded. Custom fees (dataType 1) stay in the list and add their price once; every other
     * entry is dropped, then tree items whose useCount is above 0 are added again.
     */
    public void editPriceChange(boolean needNotifyDataSetChanged) {
        if (mServiceTypeList != null) {
            mTotalPrice = 0;
            if(mSelectedItems != null && mSelectedItems.size() > 0){
                Iterator<ServiceItemV2> it = mSelectedItems.iterator();
                while (it.hasNext()){
                    ServiceItemV2 itemV2 = it.next();
                    if(1 != itemV2.dataType){
                        it.remove();
                    }else {
                        // A custom fee counts as one unit of its price, whatever its count.
                        mTotalPrice += itemV2.price;
                    }
                }
            }

            //重新设置选选中服务项，以及服务项的使用数量
            for (int i = 0; i < mServiceTypeList.size(); i++) {
                PaidServicesTypeInfo fItem = mServiceTypeList.get(i);
                if (fItem.childItems != null && fItem.childItems.size() > 0) {
                    for (int j = 0; j < fItem.childItems.size(); j++) {
                        PaidServicesTypeInfo sItem = fItem.childItems.get(j);
                        if (sItem.serviceItemV2s != null && sItem.serviceItemV2s.size() > 0) {
                            for (ServiceItemV2 itemV2 : sItem.serviceItemV2s) {
                                if (itemV2.useCount > 0) {
                                    mSelectedItems.add(itemV2);
                                    // Price times count is truncated to a whole number; e.g. price
                                    // 333 with count 1.5 adds 499.
                                    mTotalPrice += (long) NumberOperUtils.mul(itemV2.price, itemV2.useCount);
                                }
                            }
                        }
                    }
                }
            }
            updateTotalPriceTv();

            if (needNotifyDataSetChanged && mThirdAdapter != null) {
                mThirdAdapter.notifyDataSetChanged();
            }

            if(mAdjustPayServiceWindow != null && mAdjustPayServiceWindow.isShowing()){
                mAdjustPayServiceWindow.updateAdapter();
            }
        }
    }

    @Override
    public void clear() {
        if (mThirdAdapter != null) {
            mThirdAdapter.notifyDataSetChanged();
        }
        mTotalPrice = 0;
        updateTotalPriceTv();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search returns the chosen item's id and its position as first, second and third
        // indexes joined by commas; e.g. "2,0,4" opens category 2 and subtype 0 and scrolls the
        // item list to row 4. Any other shape is ignored.
        if (RESULT_OK == resultCode && 1000 == requestCode) {
            String selectedId = data.getStringExtra("extra_data1");
            String position = data.getStringExtra("extra_data2");
            if(!TextUtils.isEmpty(selectedId) && !TextUtils.isEmpty(position)){
                String[] positionArr = position.split(",");
                if(positionArr.length == 3) {
                    // Switching to level 2 first is harmless because level 2 does not reset
                    // mSecondPosition, so the values set next survive.
                    updateThreeLvParams(2);
                    mFirstPosition = Integer.valueOf(positionArr[0]);
                    mSecondPosition = Integer.valueOf(positionArr[1]);
                    // Adapters are refreshed in this order because updateThirdAdapter reads from
                    // the second adapter's data.
                    updateFirstAdapter();
                    updateSecondAdapter(mFirstPosition);
                    updateThirdAdapter(mSecondPosition);
                    mThirdLevelLv.setSelection(Integer.valueOf(positionArr[2]));
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (OrderRequestSetting.QUERY_PAID_SERVICE_LIST == request.getActionId()) {
            mServiceTypeList = (ArrayList<PaidServicesTypeInfo>) response.getResultData();
            // A null or empty tree shows the empty view instead of the lists.
            if (mServiceTypeList != null && mServiceTypeList.size() > 0) {

                //合并工单选中付费服务与付费服务分类中的服务项
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    //dataType为1的是自定义费用项，其余按servicePaidId从服务项中找到
                    ArrayList<ServiceItemV2> serviceItemV2s = bundle.getParcelableArrayList("extra_data1");
                    if (serviceItemV2s != null) {

                        // Each tree item takes the count of the first non-custom passed item with
                        // the same servicePaidId, so the selection holds the tree's own objects,
                        // which the lists then edit directly.
                        for (int i = 0; i < mServiceTypeList.size(); i++) {
                            PaidServicesTypeInfo fItem = mServiceTypeList.get(i);
                            if (fItem.childItems != null && fItem.childItems.size() > 0) {
                                for (int j = 0; j < fItem.childItems.size(); j++) {
                                    PaidServicesTypeInfo sItem = fItem.childItems.get(j);
                                    if (sItem.serviceItemV2s != null && sItem.serviceItemV2s.size() > 0) {
                                        for (ServiceItemV2 itemV2 : sItem.serviceItemV2s) {
                                            for (ServiceItemV2 oldItem : serviceItemV2s) {
                                                // Tree items are expected to carry a servicePaidId,
                                                // since equals is called on it.
                                                if (1 != oldItem.dataType && itemV2.servicePaidId.equals(oldItem.servicePaidId)) {
                                                    itemV2.useCount = oldItem.useCount;
                                                    mSelectedItems.add(itemV2);
                                                    mTotalPrice += (long) NumberOperUtils.mul(itemV2.price, itemV2.useCount);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //获取自定义费用
                        Iterator<ServiceItemV2> it = serviceItemV2s.iterator();
                        while (it.hasNext()) {
                            ServiceItemV2 itemV2 = it.next();
                            if (1 == itemV2.dataType) {
                                mSelectedItems.add(itemV2);
                                mTotalPrice += itemV2.price;
                            }
                        }
                    }
                    // The total bar is only refreshed here when extras were passed.
                    updateTotalPriceTv();
                }
                // The lists always open on the first category with no subtype chosen.
                updateFirstAdapter();
                updateSecondAdapter(0);
                mFirstLevelLv.setSelection(0);
            } else {
                findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);

        // A failed tree load shows the same empty view as an empty result.
        if(OrderRequestSetting.QUERY_PAID_SERVICE_LIST == request.getActionId()){
            findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
        }
    }
}

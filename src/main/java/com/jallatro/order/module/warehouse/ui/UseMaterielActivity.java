/*
 * Manages the materials tied to the current order, in one of two modes picked by the boolean
 * launch extra "extra_data1". In editable mode it shows a chosen list and an available list; in
 * read-only mode it shows only past-used materials. The flow is fixed: initDatas calls
 * handleBindData, which starts a local history lookup keyed by the optional "extra_data2" order
 * id. In editable mode that result then triggers requestMineData. handleHasChoosedData merges the
 * network list into the chosen items and takes them out of the available list. Add buttons move
 * items into the chosen list, and the AddSubView stepper can move them back. Submit returns the
 * chosen list as the result.
 */
package com.jallatro.order.module.warehouse.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.AddSubView;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterielInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领用/使用物料
 *
 */
@Route(name = "使用物料页面", path = "/order/warehouse/activity/use_materiel")
public class UseMaterielActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Materials the user may still choose, filled from the network. It exists only in editable
     * mode and stays null in read-only mode.
     */
    private ArrayList<MaterielInfo> mAllMaterielData;
    /**
     * Restored history plus items added in this session. Submit sends this list back to the
     * caller.
     */
    private ArrayList<MaterielInfo> mHasChoosedData;
    private NoScrollListView mNotChoosedLv;
    private NoScrollListView mHasChoosedLv;
    private NoChooseAdapter mNoChooseAdapter;
    private HasChoosedAdapter mHasChoosedAdapter;
    private boolean mCanOper;// 是否有操作权限
    private TextView mHasChoosedTitle;
    private TextView mNotChoosedTitle;
    private Button mSubmitBtn;
    private String mOrderId;
    /**
     * Counts empty results in editable mode, where two data sources must both come back empty
     * before the empty view shows.
     */
    private boolean isDataEmpty = false;
    @Override
    protected int bindLayoutId() {
        return R.layout.use_materiel_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mNotChoosedLv=(NoScrollListView)findViewById(R.id.notChooseLv);
        mHasChoosedLv=(NoScrollListView)findViewById(R.id.hasChoosedLv);
        mHasChoosedTitle=(TextView)findViewById(R.id.title1);
        mNotChoosedTitle=(TextView)findViewById(R.id.title2);
        mSubmitBtn=(Button)findViewById(R.id.submit_btn);
        createLoadingDialog(true,R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        mHasChoosedData=new ArrayList<>();
        Bundle bundle=getIntent().getExtras();
        // With no extras nothing is loaded and no adapter is created.
        if(bundle!=null){
            mCanOper=bundle.getBoolean("extra_data1");
            mOrderId= CommonPreferences.getInstance().getOrderId();
            findViewById(R.id.normal_empty).setVisibility(View.GONE);
            if(mCanOper){
                ((TextView)findViewById(R.id.title)).setText(R.string.materiel_use_title);
                Button rbtn=(Button)findViewById(R.id.RButton);
                rbtn.setVisibility(View.VISIBLE);
                rbtn.setText(R.string.materiel_apply_title);
                rbtn.setOnClickListener(this);
                mAllMaterielData=new ArrayList<>();
                // In editable mode the chosen list's adapter is built here but attached later by
                // handleHasChoosedData, so rows first appear after stock has been refreshed.
                mNotChoosedLv.setAdapter(mNoChooseAdapter=new NoChooseAdapter(this, mAllMaterielData, R.layout.apply_materiel_use_item));
                mHasChoosedAdapter=new HasChoosedAdapter(this, mHasChoosedData, R.layout.use_materiel_choosed_item);
            }else{
                mHasChoosedTitle.setVisibility(View.GONE);
                mNotChoosedTitle.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.title)).setText(R.string.materiel_has_used_title);
                // Read-only mode attaches its adapter at once; the history callback only has to
                // call notify.
                mHasChoosedLv.setAdapter(mHasChoosedAdapter=new HasChoosedAdapter(this, mHasChoosedData, R.layout.use_materiel_choosed_item_for_read));
            }
            handleBindData();
        }
    }
    /**
     * Fetches all of the user's materials as a single page of up to 10000 rows. The organization
     * id comes from the order's community in CommonPreferences.
     */
    private void requestMineData() {
        showLoadingDialog();
        JSONObject RequestJson = new JSONObject();
        try {
            RequestJson.put("code", "getGoodsListByUserNEW");
            RequestJson.put("service", 0);
            RequestJson.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            RequestJson.put("userId",  UserInfoPreferences.getInstance().getUserId());
            RequestJson.put("pageNo", "1");
            RequestJson.put("pageLength", "10000");
            HashMap<String, String> mRequestData = new HashMap<String, String>();
            mRequestData.put("requestJson", RequestJson.toString());
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MINE_MATERIEL, mRequestData);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * orderId stays null when "extra_data2" is absent, and the local lookup is started with it
     * either way.
     */
    private void handleBindData() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            String orderId = null;
            if (bundle.containsKey("extra_data2")) orderId=bundle.getString("extra_data2");
            processLocalAction(WarehouseProcessor.getInstance(), WarehouseSetting.USE_MATERIEL_HISTORY_DB, orderId);
        }
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.RButton) {
            ARouter.getInstance().build("/order/warehouse/activity/warehouse_choose")
                    .withString("extra_menu_name",findString(R.string.materiel_apply_title))
                    .withString("extra_menu_url","/order/warehouse/activity/material_apply")
                    .withString("extra_menu_callurl", "APPLY_MATERIEL")
                    .navigation(UseMaterielActivity.this);
        } else if (id == R.id.submit_btn) {
            // Runs only when isDoubleRequest returns false.
            if(!isDoubleRequest()){
                Intent intent=getIntent();
                // Reuses the launching intent, so the "extra_data1" key that held the permission
                // flag is overwritten with the chosen list.
                intent.putExtra("extra_data1",mHasChoosedData);
                setResult(RESULT_OK,intent);
                finish();
            }
        } else if (id == R.id.add) {
            // The tag is the row's MaterielInfo, set in NoChooseAdapter.convert.
            if(v.getTag()==null) return;
            MaterielInfo info=(MaterielInfo)v.getTag();
            // Stock must cover at least one unit. Items that are not bulk (isFloat false) need a
            // whole unit, so a useCount of 0.5 is refused for them. A bulk item with 0.5 passes.
            if(info.useCount <= 0){
                show(R.string.materiel_inventory_shortage);
                return;
            }else if(!info.isFloat && info.useCount < 1){
                show(R.string.materiel_inventory_shortage);
                return;
            }
            boolean hasContains=false;
            //mAllMaterielData去除
            for (MaterielInfo item : mHasChoosedData) {
                // Duplicates are found by ugRelId, while handleHasChoosedData matches items by
                // sgRelId.
                if(item.ugRelId==info.ugRelId){
                    hasContains=true;
                    break;
                }
            }
            if(!hasContains){
                mAllMaterielData.remove(info);
                // chooseNums goes up from whatever value it already held, for example from 0 to 1.
                info.chooseNums+=1;
                mHasChoosedData.add(info);
                mHasChoosedAdapter.notifyDataSetChanged();
                mNoChooseAdapter.notifyDataSetChanged();
            }else{
                show(R.string.materiel_has_choosed_tip);
            }
            // Shown even when the add was refused as a duplicate, since the chosen list is then
            // non-empty anyway.
            mHasChoosedTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest pRequest, IResponse pResponse) {
        if(pRequest.getActionId()==WarehouseSetting.MINE_MATERIEL){
            dismissLoadingDialog();
            ArrayList<MaterielInfo> materiels = (ArrayList<MaterielInfo>) pResponse.getResultData();
            // Even with nothing available the merge still runs, so restored items get their stock
            // capped and the chosen list is attached.
            if (materiels==null||materiels.size() <= 0) {
                ifNeedShowEmptyView();
                handleHasChoosedData();
            } else {
                mSubmitBtn.setVisibility(View.VISIBLE);
                // The merge runs after appending, so already-chosen entries are removed from
                // mAllMaterielData before the available list redraws.
                mAllMaterielData.addAll(materiels);
                handleHasChoosedData();
                mNoChooseAdapter.notifyDataSetChanged();
                findViewById(R.id.material_sv).setVisibility(View.VISIBLE);
            }
        }
        else if(pRequest.getActionId()==WarehouseSetting.USE_MATERIEL_HISTORY_DB){
            ArrayList<MaterielInfo> materiels = (ArrayList<MaterielInfo>) pResponse.getResultData();
            if (null==materiels || materiels.size() <= 0) {
                ifNeedShowEmptyView();
            } else {
                mHasChoosedData.addAll(materiels);
            }
            // The history result always arrives first, because the network request starts only
            // from inside this branch.
            findViewById(R.id.material_sv).setVisibility(View.VISIBLE);
            // 获取是否有操作权限
            if (mCanOper) {
                //从仓库中获取的未领用物料
                if(!mHasChoosedData.isEmpty())mSubmitBtn.setVisibility(View.VISIBLE);
                // 请求使用人的物料
                requestMineData();
            } else {
                //从过往的单子中获取已经领用或已经使用的物料
                mHasChoosedAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Works in two passes. First it refreshes each chosen item from the available list, matched by
     * sgRelId, copying stock and product details and removing every match from the available list.
     * Then it shows the title and attaches or notifies the adapter. Example: a chosen item with
     * sgRelId 7 and chooseNums 2, with an available row of sgRelId 7 and useCount 10, ends up with
     * stock 10, and that row leaves the available list.
     */
    private void handleHasChoosedData() {
        if(mHasChoosedData != null && !mHasChoosedData.isEmpty()){
            if(mAllMaterielData != null && !mAllMaterielData.isEmpty()){
                for (MaterielInfo hasChoosedItem : mHasChoosedData) {
                    boolean hasContain = false;
                    // The loop does not stop at the first match, so every available row with the
                    // same sgRelId is removed and the last match's fields win.
                    for(Iterator<MaterielInfo> it = mAllMaterielData.iterator();it.hasNext();){
                        MaterielInfo allItem = it.next();
                        if(allItem.sgRelId == hasChoosedItem.sgRelId){
                            hasContain = true;
                            hasChoosedItem.useCount = allItem.useCount;// 更新最新库存
                            hasChoosedItem.isFloat = allItem.isFloat;// 是否是散料
                            hasChoosedItem.goodsName = allItem.goodsName;
                            hasChoosedItem.goodsBrand = allItem.goodsBrand;
                            hasChoosedItem.goodsModel = allItem.goodsModel;
                            hasChoosedItem.price = allItem.price;
                            hasChoosedItem.unit = allItem.unit;
                            hasChoosedItem.goodsCode = allItem.goodsCode;
                            // 去掉all data中已经选中的item
                            it.remove();
                        }
                    }
                    // 说明复原的已领用物料并不在工号的领用范围内
                    if(!hasContain) hasChoosedItem.useCount = hasChoosedItem.chooseNums;
                }
            }else{
                // With no available data, because the list is empty or the fetch failed, each
                // restored item's stock becomes its chosen count. The stepper then cannot raise it
                // further.
                for (MaterielInfo hasChoosedItem : mHasChoosedData) {
                    hasChoosedItem.useCount = hasChoosedItem.chooseNums;
                }
            }
        }

        if(mHasChoosedData !=null&&!mHasChoosedData.isEmpty()) mHasChoosedTitle.setVisibility(View.VISIBLE);

        // Attaches the adapter on the first call, which happens in editable mode; later calls only
        // refresh it.
        if(mHasChoosedLv.getAdapter() == null) mHasChoosedLv.setAdapter(mHasChoosedAdapter);
        else mHasChoosedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProcessFailResult(IRequest pRequest, IResponse pResponse) {
        super.onProcessFailResult(pRequest, pResponse);
        // A failed network fetch still merges, so restored items are shown with capped stock.
        if(pRequest.getActionId()==WarehouseSetting.MINE_MATERIEL){
            handleHasChoosedData();
        }
    }
    /**
     * Read-only mode shows the empty view after one empty result. Editable mode needs two: empty
     * history sets the flag, and an empty network list then shows the view. Empty history followed
     * by a non-empty network list never shows it.
     */
    private void ifNeedShowEmptyView() {
        if (!mCanOper) {
            findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
        } else {
            if(isDataEmpty){
                findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
            }else{
                isDataEmpty = true;
            }
        }
    }
    /**
     * Rows of the available list. Each row's add button carries its item as a tag and routes the
     * click to the activity's onClick.
     */
    class NoChooseAdapter extends CommonAdapter<MaterielInfo>{

        public NoChooseAdapter(Context context, List<MaterielInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }
        @Override
        public void convert(ViewHolder holder, MaterielInfo item, int position) {
            TextView tv_brand=(TextView)holder.getView(R.id.brand_tv);
            TextView tv_model=(TextView)holder.getView(R.id.model_tv);
            TextView addBtn=(TextView)holder.getView(R.id.add);
            holder.getView(R.id.store).setVisibility(View.GONE);
            if(TextUtils.isEmpty(item.goodsBrand))
                holder.getView(R.id.brandLayout).setVisibility(View.GONE);
            else{
                holder.getView(R.id.brandLayout).setVisibility(View.VISIBLE);
                tv_brand.setText(item.goodsBrand);
            }
            if(TextUtils.isEmpty(item.goodsModel))
                tv_model.setVisibility(View.GONE);
            else{
                tv_model.setVisibility(View.VISIBLE);
                tv_model.setText("型号：" + item.goodsModel);
            }
            holder.setText(R.id.name, item.goodsName);
            holder.setText(R.id.price, "单价：" + item.getPriceStr() +"元");
            // The unit falls back to "件" when the item has none.
            holder.setText(R.id.nums, "库存：" + item.getUseCountStr()+ (TextUtils.isEmpty(item.unit)?"件":item.unit));
            addBtn.setTag(item);
            addBtn.setOnClickListener(UseMaterielActivity.this);
        }
    }
    /**
     * Binds the chosen list with one of two layouts, picked by mCanOper: an editable row with a
     * quantity stepper, or a read-only row with count, time and fee type.
     */
    class HasChoosedAdapter extends CommonAdapter<MaterielInfo>{

        public HasChoosedAdapter(Context context, List<MaterielInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }
        @Override
        public void convert(ViewHolder holder, final MaterielInfo item, final int position) {
            TextView brand=(TextView)holder.getView(R.id.brand_tv);
            TextView model=(TextView)holder.getView(R.id.model_tv);
            if(TextUtils.isEmpty(item.goodsBrand))
                holder.getView(R.id.brandLayout).setVisibility(View.GONE);
            else{
                holder.getView(R.id.brandLayout).setVisibility(View.VISIBLE);
                brand.setText(item.goodsBrand);
            }
            if(TextUtils.isEmpty(item.goodsModel))
                model.setVisibility(View.GONE);
            else{
                model.setVisibility(View.VISIBLE);
                model.setText("型号：" + item.goodsModel);
            }
            holder.setText(R.id.name, item.goodsName);
            holder.setText(R.id.price, "单价：" + item.getPriceStr()+ "元");
            if(mCanOper){
                holder.setText(R.id.nums, "库存：" +item.getUseCountStr() + (TextUtils.isEmpty(item.unit)?"件":item.unit));
                // The stepper never starts below 1: a chooseNums of 0 or less is shown as 1.
                double currentNo = item.chooseNums <= 0 ? 1 : item.chooseNums;
                AddSubView asv =(AddSubView)holder.getView(R.id.add_sub);
                // The stepper's upper bound is useCount, which after the merge is either the fresh
                // stock or the capped chosen count.
                asv.setInventory(item.useCount)
                        .setPosition(position)
                        .setIsFloat(item.isFloat)
                        .setCurrentNumber(currentNo)
                        .setOnWarnListener(new AddSubView.OnWarnListener() {
                            @Override
                            public void onWarningForInventory(double last) {
                                show("不能超过当前库存");
                            }
                            @Override
                            public void onWarningForBuyMax(double max) {
                            }
                            // Called when the count would drop below the minimum. It subtracts
                            // one, and once chooseNums reaches 0 or less it moves the item back to
                            // the available list. Example: chooseNums 1 becomes 0, so the item
                            // leaves the chosen list.
                            @Override
                            public void onWarningForBuyMin(double min) {
                                // position is the one captured when this row was bound.
                                final MaterielInfo info = (MaterielInfo) getItem(position);
                                info.chooseNums -= 1;
                                if(info.chooseNums<=0){
                                    boolean hasContains = false;
                                    for (MaterielInfo item: mAllMaterielData) {
                                        // If an available entry with the same ugRelId already
                                        // exists, it receives this item's itemId and useCount and
                                        // is kept. Otherwise the item itself is put at the top of
                                        // the available list.
                                        if(item.ugRelId==info.ugRelId){
                                            //更新itemID和useCount
                                            item.itemId=info.itemId;
                                            item.useCount = info.useCount;
                                            hasContains=true;
                                            break;
                                        }
                                    }
                                    if(!hasContains)mAllMaterielData.add(0,info);
                                    mHasChoosedData.remove(info);
                                }
                                mNoChooseAdapter.notifyDataSetChanged();
                                mHasChoosedAdapter.notifyDataSetChanged();
                                if(mHasChoosedData.size() <= 0) mHasChoosedTitle.setVisibility(View.GONE);
                            }

                        })
                .setOnChangeValueListener(new AddSubView.OnChangeValueListener() {
                    @Override
                    public void onChangeValue(double current, int index) {
                        // The index must still be in range and still hold this row's item, so a
                        // callback from a recycled view can't write another row's count.
                        if(getDatas().size() > index){
                            if(item.equals(getItem(index))){
                                MaterielInfo info = (MaterielInfo) getItem(index);
                                info.chooseNums = current;
                            }
                        }
                    }
                });
            }else{
                holder.setText(R.id.choosedNums, item.getChoosedCountStr()+(TextUtils.isEmpty(item.unit)?"件":item.unit)  );
                TextView type=(TextView)holder.getView(R.id.type1);
                if(TextUtils.isEmpty(item.useTime))
                    holder.getView(R.id.time).setVisibility(View.GONE);
                else
                    holder.setText(R.id.time, "领用时间：" + item.useTime);
                // Types 0 and 1 share the same label. Any other value leaves the view's text
                // unchanged.
                if(item.verificationType==1||item.verificationType==0)type.setText("费用类型：" + findString(R.string.materiel_verification_type1));
                else if(item.verificationType==2)type.setText("费用类型：" + findString(R.string.materiel_verification_type2));
                else if(item.verificationType==3)type.setText("费用类型：" + findString(R.string.materiel_verification_type3));
            }
        }
    }
}

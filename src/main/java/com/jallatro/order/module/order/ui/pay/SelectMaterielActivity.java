/*
 * Lets the user pick paid materials from a category tree fetched from the server, set how many of
 * each are used, and return the chosen list to the caller. initDatas sends the query, and
 * onProcessSuccessResult stores the tree in mMaterielTypeList and restores any earlier selection
 * passed in through the intent. It then shows either a browsable first/second/third list layout
 * (tree type 1) or only the third list. Clicks on list rows, item controls, the search screen and
 * the adjust window all feed the shared mSelectedItems list and the running mTotalPrice. Submit
 * hands mSelectedItems back through setResult.
 */
package com.jallatro.order.module.order.ui.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.framework.router.launcher.ARouter;
import com.framework.template.model.other.MaterielItemV2;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.ChildMaterielAdapter;
import com.jallatro.order.module.order.adapter.ParentMaterielAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.PaidMaterielTypeInfo;
import com.jallatro.order.module.order.view.dialog.AddCustomFeeDialog;
import com.jallatro.order.module.order.view.window.AdjustPayMaterielWindow;
import com.jallatro.order.module.order.view.window.EditNumberWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Besides its own buttons, this activity handles clicks whose views carry a MaterielItemV2 as
 * their tag (minus, plus, count field, verification toggle, clear), and it receives clear() from
 * the adjust window.
 */
public class SelectMaterielActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdjustPayMaterielWindow.OnClearClickListener{
    private ListView mFirstLevelLv;
    private ListView mSecondLevelLv;
    private ListView mThirdLevelLv;
    private View mFirstLine;
    private View mSecondLine;
    private View mThirdLine;
    private List<PaidMaterielTypeInfo> mMaterielTypeList;
    private ParentMaterielAdapter mFirstAdapter;
    private ParentMaterielAdapter mSecondAdapter;
    private ChildMaterielAdapter mThirdAdapter;
    /**
     * Index into mMaterielTypeList of the highlighted first-level row; it starts at the first
     * entry.
     */
    private int mFirstPosition = 0;
    /**
     * -1 means no second-level row is highlighted; the second adapter is given this value as its
     * selected position.
     */
    private int mSecondPosition = -1;
    /**
     * Sent as extra_data1 to the search screen, to the custom fee dialog and in the returned
     * result.
     */
    public static final int TYPE_PAY_MATERIEL = 2;
    /**
     * Running total in hundredths, divided by 100 only when shown; only items with
     * verificationType 2 or type 1 add their price, while custom entries (dataType 1) always add
     * theirs.
     */
    private long mTotalPrice;
    private TextView mTotalPriceTv;
    private TextView mNumTv;
    private View mBottomCL;
    private EditNumberWindow mEditNumberWindow;
    /**
     * Items with a useCount above zero, plus custom entries whose dataType is 1; the badge shows
     * its size.
     */
    private List<MaterielItemV2> mSelectedItems;
    private AdjustPayMaterielWindow mAdjustPayMaterielWindow;
    private ImageView mBackIv;
    /**
     * Copied from the type of the first top-level entry: 1 selects the three-list browse layout,
     * other values select the third-list-only layout.
     */
    private int mWarehouseType;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_select_materiel_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Button rBtn = (Button)findViewById(R.id.RButton);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setText(R.string.search2);

        ((TextView)findViewById(R.id.title)).setText(R.string.order_select_materiel_title);

        mFirstLevelLv = (ListView)findViewById(R.id.first_level_lv);
        mSecondLevelLv = (ListView)findViewById(R.id.second_level_lv);
        mThirdLevelLv = (ListView)findViewById(R.id.third_level_lv);

        mFirstLine = (View)findViewById(R.id.first_line);
        mSecondLine = (View)findViewById(R.id.second_line);
        mThirdLine = (View)findViewById(R.id.third_line);

        mNumTv = (TextView)findViewById(R.id.num_tv);
        mBottomCL = (View)findViewById(R.id.bottom_cl);
        mTotalPriceTv = (TextView)findViewById(R.id.total_tv);
        mBackIv = (ImageView)findViewById(R.id.back_iv);
        // Created here so initDatas can show it before the request; onProcessSuccessResult
        // dismisses it.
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
        mSelectedItems = new ArrayList<MaterielItemV2>();
        showLoadingDialog();
        // Community and order ids come from stored preferences; the reply arrives in
        // onProcessSuccessResult or onProcessFailResult.
        HashMap<String, String> requestData = new HashMap<String, String>();
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_MATERIEL_LIST, requestData);
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()){
            finish();
        }else if(R.id.RButton == v.getId()){
            // Search opens only after the tree has loaded, since the whole tree is passed to it;
            // its answer comes back under request code 1000.
            if(null != mMaterielTypeList) {
                Intent in = new Intent(this, SearchFeeActivity.class);
                in.putExtra("extra_data1", TYPE_PAY_MATERIEL);
                in.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mMaterielTypeList);
                startActivityForResult(in, 1000);
            }
        }else if(R.id.shopping_iv == v.getId() || R.id.num_tv == v.getId()){
            if(null != mSelectedItems && mSelectedItems.size() > 0) {
                mAdjustPayMaterielWindow = new AdjustPayMaterielWindow(this, mSelectedItems);
                // Moves the window up by the bottom bar plus the divider height so it sits above
                // the bar.
                mAdjustPayMaterielWindow.offsetY(-(mBottomCL.getMeasuredHeight() + mThirdLine.getMeasuredHeight()));
                mAdjustPayMaterielWindow.showWindow();
            }
        }else if(R.id.back_iv == v.getId()){
            // Collapses the layout back to the first/second level view.
            updateThreeLvParams(1, false);
        }else if(R.id.minus_iv == v.getId()){
            KeyboardUtils.hideSoftInput(this);
            MaterielItemV2 item = (MaterielItemV2)v.getTag();
            // Counts can be fractional: a count below 1 is dropped to zero and its remaining share
            // is subtracted, e.g. useCount 0.5 at price 200 takes 100 off; otherwise one unit
            // comes off, e.g. 3 becomes 2 and 200 is subtracted.
            if(item.useCount > 0){
                if(item.useCount < 1){
                    if(2 == item.verificationType || 1 == item.type){
                        mTotalPrice -= NumberOperUtils.mul(item.useCount, item.price);
                    }
                    item.useCount = 0;
                }else{
                    item.useCount = NumberOperUtils.sub(item.useCount, 1);
                    if(2 == item.verificationType || 1 == item.type){
                        mTotalPrice -= item.price;
                    }
                }
                // Once the count reaches zero the item leaves the selection; a type 2 item also
                // has verificationType set back to 1, so its price will not count the next time it
                // is added.
                if(0F == item.useCount){
                    if(2 == item.type){
                        item.verificationType = 1;
                    }
                    mSelectedItems.remove(item);
                }
                updateTotalPriceTv();
                if(null != mThirdAdapter){
                    mThirdAdapter.notifyDataSetChanged();
                }
                if(null != mAdjustPayMaterielWindow && mAdjustPayMaterielWindow.isShowing()){
                    mAdjustPayMaterielWindow.updateAdapter();
                }
            }
        }else if(R.id.plus_iv == v.getId()){
            KeyboardUtils.hideSoftInput(this);
            MaterielItemV2 item = (MaterielItemV2)v.getTag();
            // A positive count acts as a stock limit (count 3 with useCount 3 shows the tip); a
            // count of 0 skips that check, but every item stays capped at 9999.
            if(item.count > 0 && (item.useCount + 1 > item.count)){
                show(R.string.order_cannot_exceed_reserve_tip);
            } else if(item.useCount >= 9999){
                show(R.string.order_cannot_exceed_max_tip);
            }else{
                item.useCount++;
                // The item object is shared with the third list, so the contains check keeps it
                // from appearing twice in the selection.
                if(!mSelectedItems.contains(item)){
                    mSelectedItems.add(item);
                }
                if(2 == item.verificationType || 1 == item.type){
                    mTotalPrice += item.price;
                }
                updateTotalPriceTv();
                if(null != mThirdAdapter){
                    mThirdAdapter.notifyDataSetChanged();
                }
                if(null != mAdjustPayMaterielWindow && mAdjustPayMaterielWindow.isShowing()){
                    mAdjustPayMaterielWindow.updateAdapter();
                }
            }
        }else if(R.id.clear_other_tv == v.getId()){
            // Drops the tagged entry and rebuilds the selection and total from the tree.
            MaterielItemV2 item = (MaterielItemV2)v.getTag();
            mSelectedItems.remove(item);
            editPriceChange(false);
        }else if(R.id.verification_type_iv == v.getId()){
            MaterielItemV2 item = (MaterielItemV2)v.getTag();
            if(item.useCount > 0){
                // Flips between 1 and 2, which decides whether this item's price counts; only
                // items already in use can toggle, and the rebuild recomputes the total.
                item.verificationType = 1 == item.verificationType ? 2 : 1;
                editPriceChange(true);
            }
        }else if(R.id.num_et == v.getId()){
            // One edit window is created and reused; after each edit the total and selection are
            // rebuilt from the tree.
            if(null == mEditNumberWindow){
                mEditNumberWindow = new EditNumberWindow(this, new EditNumberWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editPriceChange(true);
                    }
                });
            }
            mEditNumberWindow.payMaterielSetting((MaterielItemV2)v.getTag());
            mEditNumberWindow.showWindow();
        }else if(R.id.submit_tv == v.getId()){
            if (!isDoubleRequest()) {
                // The result always carries the type; extra_data2 is added only when something is
                // selected, so an empty selection returns no list.
                Intent in = new Intent();
                in.putExtra("extra_data1", TYPE_PAY_MATERIEL);
                if (null != mSelectedItems && mSelectedItems.size() > 0) {
                    in.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mSelectedItems);
                }
                setResult(RESULT_OK, in);
                finish();
            }
        }else if(R.id.EButton == v.getId()){
            // The E button is only made visible for non-type-1 trees; it routes to the warehouse
            // chooser with the material apply screen as the target.
            ARouter.getInstance().build("/order/warehouse/activity/warehouse_choose")
                    .withString("extra_menu_name", getString(R.string.materiel_apply_title))
                    .withString("extra_menu_url", "/order/warehouse/activity/material_apply")
                    .withString("extra_menu_callurl", "APPLY_MATERIEL")
                    .navigation(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if(R.id.first_level_lv == parent.getId()){
            if(null != mMaterielTypeList){
                // The last first-level entry opens the custom fee dialog
                if(position == (mMaterielTypeList.size()-1)){
                    if(mMaterielTypeList.size() > 0) {
                        AddCustomFeeDialog dialog = new AddCustomFeeDialog(this, TYPE_PAY_MATERIEL, new AddCustomFeeDialog.AddCustomFeeListener() {
                            @Override
                            public void onCallBackCustomFee(Object data) {
                                // The dialog's item joins the selection before the rebuild; the
                                // rebuild keeps only dataType 1 entries from the old list, so a
                                // result with any other dataType would be dropped.
                                mSelectedItems.add((MaterielItemV2) data);
                                editPriceChange(false);
                            }
                        });
                        dialog.show();
                    }
                }else if(mFirstPosition != position){
                    updateThreeLvParams(1, false);
                    mFirstPosition = position;
                    mSecondPosition = -1;
                    updateFirstAdapter();
                    updateSecondAdapter(position);
                }
            }
        }else if(R.id.second_level_lv == parent.getId()){
            // Any second-level tap expands to the level 2 layout, but the third list only reloads
            // when a different row is chosen.
            updateThreeLvParams(2, false);
            if(mSecondPosition != position) {
                mSecondPosition = position;
                updateSecondAdapter(mFirstPosition);
                updateThirdAdapter(position);
            }
        }
    }

    /**
     * The adapter is created on the first call and reused afterwards, with only the highlight
     * refreshed.
     */
    private void updateFirstAdapter(){
        if(null == mFirstAdapter){
            mFirstAdapter = new ParentMaterielAdapter(this, mMaterielTypeList);
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstLevelLv.setAdapter(mFirstAdapter);
        }else{
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the childItems of the first-level entry at position, so position must be a valid index
     * into mMaterielTypeList.
     */
    private void updateSecondAdapter(int position){
        List<PaidMaterielTypeInfo> childTypeList;

        if(null != mMaterielTypeList){
            childTypeList = mMaterielTypeList.get(position).childItems;
            if(null == mSecondAdapter){
                mSecondAdapter = new ParentMaterielAdapter(this, childTypeList);
                mSecondAdapter.setSelectedPosition(mSecondPosition);
                mSecondLevelLv.setAdapter(mSecondAdapter);
            }else{
                mSecondAdapter.setSelectedPosition(mSecondPosition);
                mSecondAdapter.updateData(childTypeList);
            }
        }else{
            mSecondAdapter.updateData(null);
        }
    }

    /**
     * Uses the parts of the row at position in the second adapter when that adapter exists; in the
     * third-list-only layout there is no second adapter, so it reads the tree at mFirstPosition
     * and mSecondPosition and ignores position.
     */
    private void updateThirdAdapter(int position){
        List<MaterielItemV2> materielItemV2List = null;
        if(null != mSecondAdapter){
            materielItemV2List = ((PaidMaterielTypeInfo)mSecondAdapter.getItem(position)).partsItemV2s;
        }else if(null != mMaterielTypeList && mMaterielTypeList.size() > 0) {
            PaidMaterielTypeInfo info = mMaterielTypeList.get(mFirstPosition);
            // Guards the lookup so a second position past the end of childItems leaves the list
            // null.
            if(null != info && null != info.childItems && info.childItems.size() > mSecondPosition)
                materielItemV2List = mMaterielTypeList.get(mFirstPosition).childItems.get(mSecondPosition).partsItemV2s;
        }
        if(null == mThirdAdapter){
            mThirdAdapter = new ChildMaterielAdapter(this, materielItemV2List, 0);
            mThirdLevelLv.setAdapter(mThirdAdapter);
        }else{
            mThirdAdapter.updateData(materielItemV2List);
        }
    }

    private void updateTotalPriceTv(){
        // The stored total is in hundredths, e.g. 12345 is shown as 123.45 through the price
        // format string.
        mTotalPriceTv.setText(String.format(getString(R.string.order_price_format), NumberOperUtils.formatDoubleNumber(mTotalPrice/100D)));
        if(null != mSelectedItems && mSelectedItems.size() > 0){
            // The badge counts distinct selected entries, not the sum of their counts.
            mNumTv.setText(String.valueOf(mSelectedItems.size()));
            mNumTv.setVisibility(View.VISIBLE);
        }else{
            mNumTv.setVisibility(View.GONE);
        }
    }

    /**
     * Sets ConstraintLayout horizontal weights: level 1 gives first 3, second 5, third 0 (first
     * two lists visible); level 2 gives first 0, second 3, third 5 (first list collapsed, back
     * icon shown); the third-only mode hides the first two lists and gives the third weight 1.
     */
    private void updateThreeLvParams(int selectedLevel, boolean justHasThirdLevelLv){
        float threeWeight = 3F;
        float zeroWeight = 0F;
        ConstraintLayout.LayoutParams firstParams;
        ConstraintLayout.LayoutParams secondParams;
        ConstraintLayout.LayoutParams thirdParams;
        if(justHasThirdLevelLv){
            mFirstLevelLv.setVisibility(View.GONE);
            mSecondLevelLv.setVisibility(View.GONE);
            mFirstLine.setVisibility(View.GONE);
            mSecondLine.setVisibility(View.INVISIBLE);
            thirdParams = (ConstraintLayout.LayoutParams)mThirdLevelLv.getLayoutParams();
            thirdParams.horizontalWeight = 1F;
            mThirdLevelLv.setLayoutParams(thirdParams);
        }else{
            firstParams = (ConstraintLayout.LayoutParams)mFirstLevelLv.getLayoutParams();
            firstParams.horizontalWeight = 1 == selectedLevel ? threeWeight : zeroWeight;
            mFirstLevelLv.setLayoutParams(firstParams);
            secondParams = (ConstraintLayout.LayoutParams)mSecondLevelLv.getLayoutParams();
            secondParams.horizontalWeight = 1 == selectedLevel ? (threeWeight + 2) : threeWeight;
            mSecondLevelLv.setLayoutParams(secondParams);
            thirdParams = (ConstraintLayout.LayoutParams)mThirdLevelLv.getLayoutParams();
            thirdParams.horizontalWeight = 1 == selectedLevel ? zeroWeight : (threeWeight + 2);
            mThirdLevelLv.setLayoutParams(thirdParams);

            mSecondLine.setVisibility(2 == selectedLevel ? View.VISIBLE : View.INVISIBLE);

            mBackIv.setVisibility(2 == selectedLevel ? View.VISIBLE : View.GONE);

            // Returning to level 1 drops the second-level highlight and redraws the second list
            // for the current first row.
            if(1 == selectedLevel) {
                mSecondPosition = -1;
                updateSecondAdapter(mFirstPosition);
            }
        }
    }

    /**
     * Rebuilds the selection and total from scratch; it does nothing until the tree has loaded.
     */
    public void editPriceChange(boolean needNotifyDataSetChanged){
        if(null != mMaterielTypeList){
            // Custom entries (dataType 1) are kept and add their flat price once, whatever their
            // count; all other entries are removed here and then re-added from the tree.
            mTotalPrice = 0;
            if(null != mSelectedItems && mSelectedItems.size() > 0){
                for(Iterator<MaterielItemV2> it = mSelectedItems.iterator();it.hasNext();){
                    MaterielItemV2 itemV2 = it.next();
                    if(1 != itemV2.dataType){
                        it.remove();
                    }else {
                        mTotalPrice += itemV2.price;
                    }
                }
            }
            // Every tree item with a count above zero is selected, and its price times count is
            // added when verificationType is 2 or type is 1, e.g. a custom 500 plus price 200 at
            // count 2 gives 900.
            for(int i=0;i<mMaterielTypeList.size();i++){
                PaidMaterielTypeInfo fItem = mMaterielTypeList.get(i);
                if(null != fItem.childItems && fItem.childItems.size() > 0){
                    for(int j=0;j<fItem.childItems.size();j++){
                        PaidMaterielTypeInfo sItem = fItem.childItems.get(j);
                        if(null != sItem.partsItemV2s && sItem.partsItemV2s.size() > 0){
                            for(MaterielItemV2 itemV2 : sItem.partsItemV2s){
                                if(itemV2.useCount > 0){
                                    mSelectedItems.add(itemV2);
                                    if(2 == itemV2.verificationType || 1 == itemV2.type) {
                                        mTotalPrice += (long) NumberOperUtils.mul(itemV2.price, itemV2.useCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            updateTotalPriceTv();
            // Callers that already redrew the third list, such as the custom fee dialog and the
            // clear button, pass false.
            if(needNotifyDataSetChanged && null != mThirdAdapter) {
                mThirdAdapter.notifyDataSetChanged();
            }
            if(null != mAdjustPayMaterielWindow && mAdjustPayMaterielWindow.isShowing()){
                mAdjustPayMaterielWindow.updateAdapter();
            }
        }
    }

    @Override
    public void clear() {
        if(null != mThirdAdapter)
            mThirdAdapter.notifyDataSetChanged();
        mTotalPrice = 0;
        updateTotalPriceTv();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns an id and comma-separated indices; both must be non-empty or
        // nothing moves.
        if(RESULT_OK == resultCode && 1000 == requestCode){
            String selectedId = data.getStringExtra("extra_data1");
            String position = data.getStringExtra("extra_data2");
            if(!TextUtils.isEmpty(selectedId) && !TextUtils.isEmpty(position)){
                String[] positionArr = position.split(",");
                if(positionArr.length > 0){
                    // Type 1 expects at least three numeric parts, first row, second row and
                    // third-list row, e.g. "2,0,5" selects first row 2, second row 0 and scrolls
                    // the third list to row 5.
                    if(1 == mWarehouseType){
                        updateThreeLvParams(2, false);
                        mFirstPosition = Integer.valueOf(positionArr[0]);
                        mSecondPosition = Integer.valueOf(positionArr[1]);
                        updateFirstAdapter();
                        updateSecondAdapter(mFirstPosition);
                        updateThirdAdapter(mSecondPosition);
                        mThirdLevelLv.setSelection(Integer.valueOf(positionArr[2]));
                    }else if(2 == mWarehouseType){
                        mThirdLevelLv.setSelection(Integer.valueOf(positionArr[0]));
                    }
                }
            }
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if(OrderRequestSetting.QUERY_MATERIEL_LIST == request.getActionId()){
            mMaterielTypeList = (List<PaidMaterielTypeInfo>)response.getResultData();
            if(null != mMaterielTypeList && mMaterielTypeList.size() > 0){
                Bundle bundle = getIntent().getExtras();
                // The first entry's type decides the layout and the pricing rule for the whole
                // tree.
                int type = mMaterielTypeList.get(0).type;
                if(null != bundle){
                    // An earlier selection passed in under extra_data1 is restored: each
                    // non-custom old entry is matched by sgRelId, copies its count (and for type 2
                    // its verificationType) onto the tree item, and the break stops at the first
                    // match, so each tree item takes at most one old entry.
                    ArrayList<MaterielItemV2> materielItemV2s = bundle.getParcelableArrayList("extra_data1");
                    if(null != materielItemV2s){
                        for(int i=0;i<mMaterielTypeList.size();i++){
                            PaidMaterielTypeInfo fItem = mMaterielTypeList.get(i);
                            if(null != fItem.childItems && fItem.childItems.size() > 0){
                                for(int j=0;j<fItem.childItems.size();j++){
                                    PaidMaterielTypeInfo sItem = fItem.childItems.get(j);
                                    if(null != sItem.partsItemV2s && sItem.partsItemV2s.size() > 0){
                                        for(MaterielItemV2 itemV2 : sItem.partsItemV2s){
                                            for(MaterielItemV2 oldItem : materielItemV2s) {
                                                if(1 != oldItem.dataType && itemV2.sgRelId.equals(oldItem.sgRelId)) {
                                                    itemV2.useCount = oldItem.useCount;
                                                    // During restore, price counts when the tree type is
                                                    // 1 or the old entry's verificationType is 2.
                                                    if(1 == type || 2 == oldItem.verificationType) {
                                                        mTotalPrice += (long) NumberOperUtils.mul(itemV2.price, itemV2.useCount);
                                                    }

                                                    if(2 == type)
                                                        itemV2.verificationType = oldItem.verificationType;
                                                    mSelectedItems.add(itemV2);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Custom entries from the earlier selection have no tree node, so they are
                        // added as they are with their flat price.
                        for(Iterator<MaterielItemV2> it = materielItemV2s.iterator();it.hasNext();){
                            MaterielItemV2 itemV2 = it.next();
                            if(1 == itemV2.dataType){
                                mSelectedItems.add(itemV2);
                                mTotalPrice += itemV2.price;
                            }
                        }
                    }
                    // The display is refreshed only when extras were passed; otherwise the total
                    // stays at zero and is not drawn.
                    updateTotalPriceTv();
                }
                mWarehouseType = type;
                if(1 == type) {
                    updateFirstAdapter();
                    updateSecondAdapter(0);
                    mFirstLevelLv.setSelection(0);
                }else{
                    // The third-only layout also shows the E button for material apply requests.
                    Button eBtn = (Button)findViewById(R.id.EButton);
                    eBtn.setVisibility(View.VISIBLE);
                    eBtn.setText(R.string.materiel_apply_title);
                    eBtn.setOnClickListener(this);
                    // Both positions are set to 0 so updateThirdAdapter, which has no second
                    // adapter here, reads the first child of the first entry.
                    mFirstPosition = 0;
                    mSecondPosition = 0;
                    updateThirdAdapter(0);
                    updateThreeLvParams(0, true);
                }
            }else {
                // A null or empty tree shows the empty view and leaves every list unset.
                findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // A failed tree query also shows the empty view; the base class handles the failure before
        // this.
        if(OrderRequestSetting.QUERY_MATERIEL_LIST == request.getActionId()){
            findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
        }
    }
}

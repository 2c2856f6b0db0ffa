/*
 * Lets the user pick score items from a three-level tree of categories, subcategories and items,
 * and returns the chosen items with their counts as the activity result. initDatas requests the
 * tree, and onProcessSuccessResult stores it in mServiceTypeList and restores earlier choices from
 * the launching intent into the cart list mAllScoreList and the running total mTotalScore. Taps on
 * plus, minus, the edit windows and the custom-score dialog change item counts and the cart, and
 * then refresh the totals bar and any open cart window. editPriceChange rebuilds the cart and
 * total from the tree. The search screen returns list positions, which onActivityResult uses to
 * jump to an item, and submit hands back the cart.
 */
package com.jallatro.order.module.order.ui.score;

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
import com.framework.template.model.score.ScoreItem;
import com.framework.template.model.score.UserScoreItem;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.ChildScoreAdapter;
import com.jallatro.order.module.order.adapter.ParentScoreAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.ScoreTypeInfo;
import com.jallatro.order.module.order.view.dialog.AddCustomScoreDialog;
import com.jallatro.order.module.order.view.window.AdjustScoreWindow;
import com.jallatro.order.module.order.view.window.EditNumberWindow;
import com.jallatro.order.module.order.view.window.EditScoreWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择积分
 *
 */
public class SelectScoreActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdjustScoreWindow.OnClearClickListener {
    /**
     * Sent as extra_data1 to the search screen, and as the result's extra_data1 when no single
     * UserScoreItem was passed in.
     */
    public static final int TYPE_SCORE = 1;

    private ListView mFirstLevelLv;
    private ListView mSecondLevelLv;
    private ListView mThirdLevelLv;
    private ParentScoreAdapter mFirstAdapter;
    private ParentScoreAdapter mSecondAdapter;
    private ChildScoreAdapter mThirdAdapter;
    private List<ScoreTypeInfo> mServiceTypeList;
    private EditNumberWindow mEditNumberWindow;
    private AddCustomScoreDialog mDialog;
    private EditScoreWindow mEditScoreWindow;
    private AdjustScoreWindow mAdjustScoreWindow;
    private ImageView mBackIv;
    private View mFirstLine;
    private View mSecondLine;
    private View mThirdLine;
    private TextView mNumTv;
    private View mBottomCL;
    private TextView mTotalPriceTv;
    /**
     * Running sum of the cart: regular items add score times useCount and custom items add score
     * once; plus and minus adjust it step by step, while editPriceChange recomputes it.
     */
    private double mTotalScore;
    /**
     * Starts at 0 because the first load shows the children of category 0.
     */
    private int mFirstPosition = 0;
    /**
     * -1 means no second-level row is selected; it is reset whenever the view goes back to level
     * one.
     */
    private int mSecondPosition = -1;
    /**
     * Read from extra_data2 of the launching intent; when present, submit returns it unchanged
     * together with the cart.
     */
    private UserScoreItem mUserScoreItem;
    /**
     * The cart; regular items are counted by useCount, and custom entries have dataType 1.
     */
    private ArrayList<ScoreItem> mAllScoreList;
    /**
     * Read from extra_data1 of the launching intent; on submit each entry is stamped with the
     * cart's total, size and list.
     */
    private List<UserScoreItem> mUserScoreItems;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_select_pay_service_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Button rBtn = (Button) findViewById(R.id.RButton);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setText(R.string.search2);
        ((TextView) findViewById(R.id.title)).setText(R.string.order_select_score);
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
        // Created before the request so that onProcessSuccessResult and the click handlers can add
        // to it.
        mAllScoreList = new ArrayList<>();
        showLoadingDialog();
        HashMap<String, String> req = new HashMap<>();
        req.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        req.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        // The reply arrives in onProcessSuccessResult under the QUERY_SCORE_LIST action id.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_SCORE_LIST, req);
    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            //返回
            finish();
        } else if (R.id.RButton == v.getId()) {
            //搜索列表
            if (mServiceTypeList != null) {
                // Needs the loaded tree, so nothing opens before the request succeeds; request
                // code 1000 is matched in onActivityResult.
                Intent in = new Intent(this, SearchScoreServiceActivity.class);
                in.putExtra("extra_data1", TYPE_SCORE);
                in.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mServiceTypeList);
                startActivityForResult(in, 1000);
            }
        } else if (R.id.shopping_iv == v.getId() || R.id.num_tv == v.getId()) {
            //购物车
            if (mAllScoreList != null && mAllScoreList.size() > 0) {
                // The cart window is built once, on the first tap that finds a non-empty cart.
                if (mAdjustScoreWindow == null) {
                    mAdjustScoreWindow = new AdjustScoreWindow(this, mAllScoreList);
                }
                // Sorting uses ScoreItem's own ordering so the cart is listed in a stable order.
                Collections.sort(mAllScoreList);
                if (mAdjustScoreWindow.isShowing()) {
                    mAdjustScoreWindow.dismiss();
                } else {
                    // Shifts the window up by the bottom bar plus the third divider, both measured
                    // after layout, so it opens above the bar.
                    mAdjustScoreWindow.offsetY(-(mBottomCL.getMeasuredHeight() + mThirdLine.getMeasuredHeight()));
                    mAdjustScoreWindow.showWindow();
                }
            }
        } else if (R.id.back_iv == v.getId()) {
            //回到第一级
            updateThreeLvParams(1);
        } else if (R.id.minus_iv == v.getId()) {
            //减
            KeyboardUtils.hideSoftInput(this);
            // Minus only acts on counts from above 0 up to 9999, matching the plus cap.
            ScoreItem item = (ScoreItem) v.getTag();
            if (item.useCount <= 0 || item.useCount > 9999) {
                return;
            }
            // A count between 0 and 1 is removed whole; otherwise one unit is taken off. For
            // example, a count of 3 with score 2.5 becomes 2 and the total drops by 2.5.
            if (item.useCount < 1) {
                mTotalScore -= NumberOperUtils.mul(item.useCount, item.score);
                item.useCount = 0;
            } else {
                item.useCount = NumberOperUtils.sub(item.useCount, 1);
                mTotalScore -= item.score;
            }
            // An item that reaches zero leaves the cart, so the badge count falls.
            if (0 == item.useCount) {
                mAllScoreList.remove(item);
            }
            updateTotalPriceTv();
            // The third list redraws the new count; the cart window refreshes only while it is
            // showing.
            if (mThirdAdapter != null) mThirdAdapter.notifyDataSetChanged();
            if (mAdjustScoreWindow != null && mAdjustScoreWindow.isShowing()) {
                mAdjustScoreWindow.updateAdapter();
            }
        } else if (R.id.plus_iv == v.getId()) {
            //加
            KeyboardUtils.hideSoftInput(this);
            ScoreItem item = (ScoreItem) v.getTag();
            // 9999 is the upper limit, so a tap at that count only shows a tip.
            if (item.useCount >= 9999) {
                show(R.string.order_cannot_exceed_max_tip);
                return;
            }

            item.useCount = item.useCount + 1;
            // The contains check keeps an item from entering the cart twice when it is incremented
            // again.
            if (!mAllScoreList.contains(item)) {
                mAllScoreList.add(item);
            }
            mTotalScore += item.score;
            updateTotalPriceTv();
            if (mThirdAdapter != null) mThirdAdapter.notifyDataSetChanged();
            if (mAdjustScoreWindow != null && mAdjustScoreWindow.isShowing()) {
                mAdjustScoreWindow.updateAdapter();
            }
        } else if (R.id.clear_other_tv == v.getId()) {
            //清空写上其他

            ScoreItem item = (ScoreItem) v.getTag();
            // After the custom entry is removed, editPriceChange rebuilds the total from the
            // remaining custom entries and the tree's counts.
            mAllScoreList.remove(item);
            editPriceChange(false);
        } else if (R.id.num_et == v.getId()) {
            //编辑数量
            if (mEditNumberWindow == null) {
                // Built once; after each edit, the callback rebuilds the cart and redraws the
                // third list so that the typed count shows.
                mEditNumberWindow = new EditNumberWindow(this, new EditNumberWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editPriceChange(true);
                    }
                });
            }
            // The tapped item comes from the view tag, and the window is pointed at it on each
            // open.
            mEditNumberWindow.payScoreSetting((ScoreItem) v.getTag());
            mEditNumberWindow.showWindow();
        } else if (R.id.pop_score_tv == v.getId()) {
            // Same lazy pattern as the number window, but for editing an item's score.
            if (mEditScoreWindow == null) {
                mEditScoreWindow = new EditScoreWindow(this, new EditScoreWindow.FinishedEditListener() {
                    @Override
                    public void callbackFinishEdit() {
                        editPriceChange(true);
                    }
                });
            }
            mEditScoreWindow.payScoreSetting((ScoreItem) v.getTag());
            mEditScoreWindow.showWindow();
        } else if (R.id.submit_tv == v.getId()) {
            // Ignores a quick second tap so the result is not set twice.
            if (isDoubleRequest()) return;

            Intent in = new Intent();
            // With a single UserScoreItem from the caller, that object goes back as extra_data1
            // and the cart as extra_data2.
            if (mUserScoreItem != null) {
                in.putExtra("extra_data1", mUserScoreItem);
                if (mAllScoreList != null) {
                    in.putParcelableArrayListExtra("extra_data2", mAllScoreList);
                }
            } else {
                // Otherwise extra_data1 is TYPE_SCORE and each caller-supplied UserScoreItem
                // receives the same cart list, its size and its total as extra_data2; if that list
                // was empty or absent, no extra_data2 is sent.
                in.putExtra("extra_data1", TYPE_SCORE);
                if (mAllScoreList != null && mUserScoreItems != null && mUserScoreItems.size() > 0) {
                    for (int i = 0; i < mUserScoreItems.size(); i++) {
                        UserScoreItem userScoreItem = mUserScoreItems.get(i);
                        userScoreItem.totalScore = caclTotalScore(mAllScoreList);
                        userScoreItem.totalItem = mAllScoreList.size();
                        userScoreItem.scoreItems = mAllScoreList;
                    }
                    in.putParcelableArrayListExtra("extra_data2", (ArrayList<? extends Parcelable>) mUserScoreItems);
                }
            }
            setResult(RESULT_OK, in);
            finish();
        }
    }

    /**
     * Regular items count score times useCount and custom items count score once. For example,
     * regular 2.5×3 plus a custom 10 gives 17.5.
     */
    private double caclTotalScore(List<ScoreItem> scoreItems) {
        double totalScore = 0;
        for (ScoreItem scoreItem : scoreItems) {
            if (scoreItem.dataType == 0) {//积分服务项
                totalScore += NumberOperUtils.mul(scoreItem.score, scoreItem.useCount);
            } else {//自定义积分
                totalScore += scoreItem.score;
            }
        }
        return totalScore;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps on the third list are not handled here.
        if (R.id.first_level_lv == parent.getId()) {
            if (mServiceTypeList != null) {
                // The last first-level row is the custom-score entry, not a category.
                if (position == mServiceTypeList.size() - 1) {
                    if (mAllScoreList.size() > 0) {
                        // If the cart already holds a custom entry, the dialog is reopened if it
                        // exists and is hidden; otherwise a new one is built and prefilled with
                        // that entry's name and score. Only the first custom entry is used.
                        for (ScoreItem scoreItem : mAllScoreList) {
                            if (scoreItem.dataType == 1) {
                                if (mDialog != null && !mDialog.isShowing()) {
                                    mDialog.show();
                                } else {
                                    createCustomScoreDialog();
                                    mDialog.initData(scoreItem.scoreName, Double.toString(scoreItem.score));
                                }
                                return;
                            }
                        }
                    }
                    if (mServiceTypeList.size() > 0) {
                        //除去普通积分服务项的所剩下的最后一个
                        createCustomScoreDialog();
                    }
                } else if (mFirstPosition != position) {//点击不同
                    updateThreeLvParams(1);
                    mFirstPosition = position;
                    mSecondPosition = -1;
                    updateFirstAdapter();
                    updateSecondAdapter(position);
                }
            }
        } else if (R.id.second_level_lv == parent.getId()) {
            // Any second-level tap widens the view to level two, even on the row already selected.
            updateThreeLvParams(2);
            if (mSecondPosition != position) {
                //限制同以点击的情况下，不刷新
                mSecondPosition = position;
                // Reloading the second list with the current category repaints its highlight for
                // the new row.
                updateSecondAdapter(mFirstPosition);
                updateThirdAdapter(position);
            }
        }
    }

    /**
     * Builds a fresh dialog each time and replaces mDialog.
     */
    private void createCustomScoreDialog() {
        mDialog = new AddCustomScoreDialog(this, new AddCustomScoreDialog.AddCustomFeeListener() {
            @Override
            public void onCallBackCustomFee(Object data) {
                // The returned entry replaces every custom entry already in the cart, and the
                // total is then rebuilt.
                if (mAllScoreList.size() > 0) {
                    Iterator<ScoreItem> it = mAllScoreList.iterator();
                    while (it.hasNext()) {
                        if (it.next().dataType == 1) {
                            it.remove();
                        }
                    }
                }
                mAllScoreList.add((ScoreItem) data);
                editPriceChange(false);
            }
        });
        mDialog.show();
    }

    /**
     * The first call binds the adapter to the whole tree; later calls only move the highlight and
     * redraw.
     */
    private void updateFirstAdapter() {
        if (mFirstAdapter == null) {
            mFirstAdapter = new ParentScoreAdapter(this, mServiceTypeList);
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstLevelLv.setAdapter(mFirstAdapter);
        } else {
            mFirstAdapter.setSelectedPosition(mFirstPosition);
            mFirstAdapter.notifyDataSetChanged();
        }
    }

    //mFirstPosition 是第一级View 的position
    private void updateSecondAdapter(int position) {
        if (mServiceTypeList != null) {
            List<ScoreTypeInfo> childTypeList = mServiceTypeList.get(position).childItems;
            if (mSecondAdapter == null) {
                mSecondAdapter = new ParentScoreAdapter(this, childTypeList);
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

    /**
     * Shows the score items of the second-level row at position, taken from the second adapter's
     * current data.
     */
    private void updateThirdAdapter(int position) {
        if (mSecondAdapter != null && mSecondAdapter.getItem(position) != null) {
            List<ScoreItem> serviceItemV2List = ((ScoreTypeInfo) mSecondAdapter.getItem(position)).scoreItems;
            if (mThirdAdapter == null) {
                //此处是进入购物车的入口
                mThirdAdapter = new ChildScoreAdapter(this, serviceItemV2List, 0);
                mThirdLevelLv.setAdapter(mThirdAdapter);
            } else {
                mThirdAdapter.updateData(serviceItemV2List);
            }
        } else {
            mThirdAdapter.updateData(null);
        }
    }

    /**
     * Fills the format with the number of cart entries and the total to one decimal. For example,
     * 3 entries and 17.5 give "17.5", and 12 gives "12.0". The badge is hidden when the cart is
     * empty.
     */
    private void updateTotalPriceTv() {
        mTotalPriceTv.setText(String.format(getString(R.string.order_score_format),
                mAllScoreList.size(), String.format("%.1f", mTotalScore)));
        if (mAllScoreList != null && mAllScoreList.size() > 0) {
            mNumTv.setText(String.valueOf(mAllScoreList.size()));
            mNumTv.setVisibility(View.VISIBLE);
        } else {
            mNumTv.setVisibility(View.GONE);
        }
    }

    //更换widget
    private void updateThreeLvParams(int selectedLevel) {
        //改变Widget宽高
        ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) mFirstLevelLv.getLayoutParams();
        // Level one weights the lists 3:5:0, and level two weights them 0:3:5, so the first column
        // gives its share to the third.
        params1.horizontalWeight = (1 == selectedLevel) ? 3 : 0;
        mFirstLevelLv.setLayoutParams(params1);
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) mSecondLevelLv.getLayoutParams();
        params2.horizontalWeight = (1 == selectedLevel) ? 5 : 3;
        mSecondLevelLv.setLayoutParams(params2);
        ConstraintLayout.LayoutParams params3 = (ConstraintLayout.LayoutParams) mThirdLevelLv.getLayoutParams();
        params3.horizontalWeight = (1 != selectedLevel) ? 5 : 0;
        mThirdLevelLv.setLayoutParams(params3);
        // The second divider and the back icon appear only at level two, and back_iv returns to
        // level one.
        mSecondLine.setVisibility((2 == selectedLevel) ? View.VISIBLE : View.GONE);
        mBackIv.setVisibility((2 == selectedLevel) ? View.VISIBLE : View.GONE);
        // Returning to level one clears the second-level highlight so that no stale row stays
        // marked.
        if (1 == selectedLevel) {
            mSecondPosition = -1;
            updateSecondAdapter(mFirstPosition);
        }
    }

    //重新计算购物车列表和总积分
    public void editPriceChange(boolean needNotifyDataSetChanged) {
        // Does nothing until the tree has loaded.
        if (mServiceTypeList != null) {
            mTotalScore = 0;
            if (mAllScoreList != null && mAllScoreList.size() > 0) {
                // First pass: keeps only custom entries (dataType 1), adding each score once, and
                // drops every regular item.
                Iterator<ScoreItem> it = mAllScoreList.iterator();
                while (it.hasNext()) {
                    ScoreItem itemV2 = it.next();
                    if (1 != itemV2.dataType) {
                        it.remove();
                    } else {
                        mTotalScore += itemV2.score;
                    }
                }
            }


            // 收集已选数量的服务项
            for (int i = 0; i < mServiceTypeList.size(); i++) {
                ScoreTypeInfo fItem = mServiceTypeList.get(i);
                if (fItem.childItems != null && fItem.childItems.size() > 0) {
                    for (int j = 0; j < fItem.childItems.size(); j++) {
                        ScoreTypeInfo sItem = fItem.childItems.get(j);
                        if (sItem.scoreItems != null && sItem.scoreItems.size() > 0) {
                            for (ScoreItem itemV2 : sItem.scoreItems) {
                                if (itemV2.useCount > 0) {
                                    mAllScoreList.add(itemV2);
                                    mTotalScore += NumberOperUtils.mul(itemV2.score, itemV2.useCount);
                                }
                            }
                        }
                    }
                }
            }
            updateTotalPriceTv();
            // Callers pass false when no count in the third list changed, such as after the custom
            // dialog.
            if (needNotifyDataSetChanged && mThirdAdapter != null) {
                mThirdAdapter.notifyDataSetChanged();
            }

            if (mAdjustScoreWindow != null && mAdjustScoreWindow.isShowing()) {
                mAdjustScoreWindow.updateAdapter();
            }
            //将购物车内的服务项排序
            Collections.sort(mAllScoreList);
        }
    }

    /**
     * 清空购物车的业务
     */
    @Override
    public void clear() {
        // Runs through AdjustScoreWindow's clear listener; it zeroes the running total and redraws
        // the third list and the totals bar.
        if (mThirdAdapter != null) {
            mThirdAdapter.notifyDataSetChanged();
        }
        mTotalScore = 0;
        //清空价格
        updateTotalPriceTv();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns an id and a "first,second,third" position string; only strings
        // with exactly three parts are used.
        if (RESULT_OK == resultCode && 1000 == requestCode) {
            String selectedId = data.getStringExtra("extra_data1");
            String position = data.getStringExtra("extra_data2");
            if (!TextUtils.isEmpty(selectedId) && !TextUtils.isEmpty(position)) {
                String[] positionArr = position.split(",");
                if (positionArr.length == 3) {
                    // Given "2,0,5", this switches to level two, selects category 2 and its child
                    // 0, loads that child's items and scrolls the third list to row 5.
                    // Integer.valueOf throws on a part that is not a number.
                    updateThreeLvParams(2);
                    mFirstPosition = Integer.valueOf(positionArr[0]);
                    mSecondPosition = Integer.valueOf(positionArr[1]);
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
        if (OrderRequestSetting.QUERY_SCORE_LIST == request.getActionId()) {
            // Restoring choices needs the tree, so it happens here and not in initDatas.
            mServiceTypeList = (ArrayList<ScoreTypeInfo>) response.getResultData();
            if (mServiceTypeList != null && mServiceTypeList.size() > 0) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    mUserScoreItems = bundle.getParcelableArrayList("extra_data1");
                    List<ScoreItem> scoreItemsV2s = new ArrayList<>();
                    // An extra_data1 list is used as earlier choices only when it holds exactly
                    // one entry.
                    if (mUserScoreItems != null && mUserScoreItems.size() == 1) {
                        for (UserScoreItem userScoreItem : mUserScoreItems) {
                            if (userScoreItem.scoreItems != null) {
                                scoreItemsV2s.addAll(userScoreItem.scoreItems);
                            }
                        }
                    }
                    // A non-empty extra_data2 item list takes the place of the extra_data1
                    // choices.
                    mUserScoreItem = bundle.getParcelable("extra_data2");
                    if (mUserScoreItem != null && mUserScoreItem.scoreItems != null && mUserScoreItem.scoreItems.size() > 0) {
                        scoreItemsV2s = mUserScoreItem.scoreItems;
                    }


                    if (scoreItemsV2s != null) {
                        for (int i = 0; i < mServiceTypeList.size(); i++) {
                            ScoreTypeInfo fItem = mServiceTypeList.get(i);
                            if (fItem.childItems != null && fItem.childItems.size() > 0) {
                                for (int j = 0; j < fItem.childItems.size(); j++) {
                                    ScoreTypeInfo sItem = fItem.childItems.get(j);
                                    if (sItem.scoreItems != null && sItem.scoreItems.size() > 0) {
                                        for (ScoreItem itemV2 : sItem.scoreItems) {
                                            // Regular choices are matched to tree items by
                                            // serviceScoreId; the tree's own object gets the old
                                            // count and goes into the cart, so later edits act on
                                            // the objects the lists show.
                                            for (ScoreItem oldItem : scoreItemsV2s) {
                                                if (1 != oldItem.dataType) {
                                                    if (itemV2.serviceScoreId.equals(oldItem.serviceScoreId)) {
                                                        itemV2.useCount = oldItem.useCount;
                                                        mAllScoreList.add(itemV2);
                                                        mTotalScore += NumberOperUtils.mul(itemV2.score, itemV2.useCount);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Custom entries have no tree item, so they are added to the cart as they
                        // were passed in.
                        Iterator<ScoreItem> it = scoreItemsV2s.iterator();
                        while (it.hasNext()) {
                            ScoreItem itemV2 = it.next();
                            if (1 == itemV2.dataType) {
                                mAllScoreList.add(itemV2);
                                mTotalScore += itemV2.score;
                            }
                        }
                    }
                    updateTotalPriceTv();
                }
                // Shows every category with row 0 highlighted and its children below it; with
                // mSecondPosition at -1 no child is highlighted yet.
                updateFirstAdapter();
                updateSecondAdapter(0);
                mFirstLevelLv.setSelection(0);
            } else {
                // An empty or missing tree shows the empty view instead of the lists.
                findViewById(R.id.normal_empty).setVisibility(View.VISIBLE);
            }
        }
    }
}

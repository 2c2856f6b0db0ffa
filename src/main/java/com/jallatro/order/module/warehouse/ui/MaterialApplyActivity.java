/*
 * Shows the goods a store holds for either asset use or material application, chosen by the
 * "callUrl" extra, and lets the user pick quantities and submit them as one order. Listing is
 * paged and can be filtered by material name or code from the search box, or by a category
 * returned from MaterialCategoryActivity. Two lists are shared state: mAllMaterielData backs the
 * on-screen adapter, and mChoosedList is the basket; entries are matched between them by sgRelId
 * and their chooseNums are copied across after every change. initViews checks the type code,
 * initDatas fires the first page request, and every network reply lands in onProcessSuccessResult
 * or onProcessFailResult.
 */
package com.jallatro.order.module.warehouse.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.MaterialApplyAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterielInfo;
import com.jallatro.order.module.warehouse.view.ApplyListInputWindow;
import com.jallatro.order.module.warehouse.view.BottomMaterialWindow;
import com.jallatro.order.module.warehouse.view.InputCountWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/order/warehouse/activity/material_apply", name = "物料申请，资产领用")
public class MaterialApplyActivity extends BaseActivity {

    public static final String APPLY_TYPE = "applyType";
    public static final String APPLY_TYPE_NAME = "applyTypeName";

    /**
     * One of the two type codes accepted from the "callUrl" extra; any other value makes initViews
     * show a message and finish the activity.
     */
    public static final String APPLY_ASSET = "APPLY_ASSET"; //资产领用
    public static final String APPLY_MATERIEL = "APPLY_MATERIEL"; //物料申领

    /**
     * Decides which list and apply actions are called and which "service" value goes into each
     * request; it is the raw "callUrl" extra.
     */
    private String mTypeCode = ""; //资产or物料

    /**
     * Taken from the "data" extra and sent as storeId with every list request.
     */
    private String mStoreId = "";

    private TextView mTitleTv;
    private Button mBtnBack;
    private Button mBtnRight;

    private LinearLayout mLlCategory; //点击选择类型父布局
    private TextView mTvCategory; //搜索类型 物料名称or编码
    private ImageView mIvRow; //搜索类型的三角箭头图标
    private EditText mEtSearchName; //搜索框

    private ConstraintLayout mClBottm;
    private ImageView mIvShop;
    private TextView mTvNum;
    private TextView mTvTotal;
    private TextView mTvBtnSubmit;

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private View emptyView;
    private NoScrollListView mListView;
    private MaterialApplyAdapter mAdapter;

    /**
     * Page number of the next list request, starting at 1. Every new search, category result or
     * pull-down sets it back to 1, and it only advances after a reply that holds at least one
     * item.
     */
    private int mPageNo = 1;

    /**
     * The adapter holds this same list object, so it is cleared or appended to in place and then
     * the adapter is notified. Chosen counts are copied in from mChoosedList by sgRelId after each
     * page arrives.
     */
    private ArrayList<MaterielInfo> mAllMaterielData = new ArrayList<>(); //获取的所有可用物料 选了赋值
    /**
     * Basket of chosen items keyed by sgRelId; setBottomView removes any entry whose chooseNums is
     * 0, so after it runs every entry has a non-zero count.
     */
    private ArrayList<MaterielInfo> mChoosedList = new ArrayList<>(); //已选列表
    private String mSearchGoodsName = ""; //根据物料名称搜索
    private String mSearchGoodsCode = ""; //根据物料编码搜索
    /**
     * Set only from the category screen's result and sent as goodsTypeId; empty means no category
     * filter.
     */
    private String mSearchGoodsTypeId = ""; //物料分类搜索

    private BottomMaterialWindow mBottomMaterialWindow;

    /**
     * Both come back from the category screen and are handed to MaterialCategoryActivity.start on
     * its next opening; they stay 0 until the first result and become -1 if the result lacks the
     * extra.
     */
    private int mUpTypeId; //upTypeId
    private int mTypeLevel; //typeLevel


    @Override
    protected int bindLayoutId() {
        return R.layout.material_apply_activity;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {

        // ADJUST_PAN pans the window over the keyboard instead of resizing the layout, so the
        // bottom bar keeps its size while the search box is typed in.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mTitleTv = (TextView) findViewById(R.id.title);
        mBtnBack = (Button) findViewById(R.id.LButton);
        mBtnRight = (Button) findViewById(R.id.RButton);


        mLlCategory = (LinearLayout) findViewById(R.id.ll_category);
        mTvCategory = (TextView) findViewById(R.id.tv_category);
        mIvRow = (ImageView) findViewById(R.id.iv_row);
        mEtSearchName = (EditText) findViewById(R.id.et_search_name);

        mClBottm = (ConstraintLayout) findViewById(R.id.bottom_cl);
        mIvShop = (ImageView) findViewById(R.id.shop_iv);
        mTvNum = (TextView) findViewById(R.id.num_tv);
        mTvTotal = (TextView) findViewById(R.id.total_tv);
        mTvBtnSubmit = (TextView) findViewById(R.id.submit_tv);
        // Placeholder total shown until setBottomView first recomputes it.
        mTvTotal.setText("0.0000" + findString(R.string.unit_yuan));

        mPullToRefreshScrollView = ((PullToRefreshScrollView) findViewById(R.id.refreshScrollView));
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setPullLoadEnabled(true);

        ScrollView scrollView = mPullToRefreshScrollView.getRefreshableView();
        scrollView.setVerticalScrollBarEnabled(false);

        LayoutInflater inflate = LayoutInflater.from(this);
        // The header layout lives inside the pull-to-refresh scroll view, and the empty-state view
        // is looked up inside it.
        View contentLayout = inflate.inflate(R.layout.material_apply_header, scrollView, false);
        scrollView.addView(contentLayout);

        emptyView = contentLayout.findViewById(R.id.normal_empty);

        mListView = (NoScrollListView) findViewById(R.id.list_view);

        // The title comes from "name", the store id from "data" and the type code from "callUrl".
        String title = getIntent().getStringExtra("name");
        mStoreId = getIntent().getStringExtra("data");
        mTypeCode = getIntent().getStringExtra("callUrl");
        mTitleTv.setText(title);

        if (!APPLY_ASSET.equals(mTypeCode) && !APPLY_MATERIEL.equals(mTypeCode)) {
            show(R.string.cannt_use_module);
            finish();
            return;
        }

        // Only material mode shows the right button, which opens the category filter screen; asset
        // mode has no category filter.
        if (APPLY_ASSET.equals(mTypeCode)) {
            //资产领用
            mBtnRight.setVisibility(View.GONE);
        } else if(APPLY_MATERIEL.equals(mTypeCode)) {
            //物料申领
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setText(R.string.device_filter);
        }
        // Builds the loading dialog once; showLoadingDialog and dismissLoadingDialog later show
        // and hide it.
        createLoadingDialog(true, R.string.loading);
        // The adapter is given mAllMaterielData itself, so later clear, addAll and
        // notifyDataSetChanged calls on that list are what the screen shows.
        mAdapter = new MaterialApplyAdapter(this, mAllMaterielData, R.layout.material_apply_view_item);
        mListView.setAdapter(mAdapter);


    }

    @Override
    protected void initEvents() {
        //物料分类
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current title is passed on together with the last category values so the
                // category screen opens in the same state.
                String title = mTitleTv.getText().toString().trim();
                MaterialCategoryActivity.start(MaterialApplyActivity.this, title, mUpTypeId, mTypeLevel, mSearchGoodsTypeId);
            }
        });

        //物料名称，物料编码
        mLlCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View contentView = LayoutInflater.from(MaterialApplyActivity.this).inflate(R.layout.material_search_category_window_layout, null);
                // A fresh popup is built on each tap, sized from dimension resources, listing the
                // two search modes: by name or by code.
                final PopupWindow popupWindow = new PopupWindow(contentView, findDimension(R.dimen.x218), findDimension(R.dimen.x222));

                TextView nameTv = (TextView) contentView.findViewById(R.id.name_tv);
                TextView codeTv = (TextView) contentView.findViewById(R.id.code_tv);

                nameTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a mode only changes the label and hint; the search terms
                        // themselves are read from the label when the search key is pressed.
                        mTvCategory.setText(R.string.category_name);
                        mEtSearchName.setHint(R.string.input_material_name);
                        popupWindow.dismiss();
                    }
                });

                codeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTvCategory.setText(R.string.category_code);
                        mEtSearchName.setHint(R.string.input_material_code);
                        popupWindow.dismiss();
                    }
                });

                // The background drawable together with setOutsideTouchable lets a tap outside
                // close the popup, and setFocusable lets it take touches first.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);

                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(mLlCategory, findDimension(R.dimen.x_20), findDimension(R.dimen.x_24));
                }
            }
        });

        /**搜索键盘确定*/
        mEtSearchName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. The mode is found by comparing the
                // label text with the two string resources; if it matches neither, both old search
                // terms stay as they were.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (findString(R.string.category_name).equals(mTvCategory.getText().toString().trim())) {
                        mSearchGoodsName = mEtSearchName.getText().toString().trim();
                        mSearchGoodsCode = "";
                    } else if(findString(R.string.category_code).equals(mTvCategory.getText().toString().trim())){
                        mSearchGoodsCode = mEtSearchName.getText().toString().trim();
                        mSearchGoodsName = "";
                    }

                    // The list is emptied and the page reset before the request, so the reply
                    // replaces the old results instead of being appended to them.
                    mAllMaterielData.clear();
                    mAdapter.notifyDataSetChanged();
                    mPageNo = 1;
                    requestApplyList();
                    return true;
                }

                return false;
            }
        });

        //输入框内容为空
        mEtSearchName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box drops both name and code terms and reloads from page 1. It also
                // fires when onActivityResult clears the box, which is how a new category filter
                // gets loaded.
                if (TextUtils.isEmpty(editable.toString())) {
                    mSearchGoodsCode = "";
                    mSearchGoodsName = "";
                    mAllMaterielData.clear();
                    mAdapter.notifyDataSetChanged();
                    mPageNo = 1;
                    requestApplyList();
                }
            }
        });


        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts at page 1 without the loading dialog; the list is not cleared
                // here but in the success handler, which clears it when mPageNo is 1.
                mPageNo = 1;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for page mPageNo, which the last non-empty reply already advanced,
                // and shows the loading dialog.
                requestApplyList();
            }
        });


        mAdapter.setOnMaterialChoosedListener(new MaterialApplyAdapter.OnMaterialChoosedListener() {
            @Override
            public void onMaterialChoosed(MaterielInfo item) {
                // Keeps one basket entry per sgRelId: an item already present only has its count
                // updated, and a new one is appended. Either way setBottomView then drops
                // zero-count entries and redraws the badge and total.
                if (mChoosedList.size() == 0) {
                    mChoosedList.add(item);
                } else {
                    boolean isContain = false;
                    for (int i = 0; i < mChoosedList.size(); i++) {
                        MaterielInfo materielInfo = mChoosedList.get(i);
                        if (materielInfo.sgRelId == item.sgRelId) {
                            isContain = true;
                            materielInfo.chooseNums = item.chooseNums;
                        }
                    }
                    if (!isContain) {
                        mChoosedList.add(item);
                    }
                }
                setBottomView(mChoosedList);
            }

            @Override
            public void popupInputCount(final MaterielInfo item) {
                final InputCountWindow inputCountWindow = new InputCountWindow(MaterialApplyActivity.this, item);
                inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                    @Override
                    public void onConfirmEdit(double num) {
                        // Typed amounts are capped at stock; for example with storeCount 10,
                        // typing 12 shows the stock tip and sets the count to 10, while typing 7
                        // sets 7.
                        if (num > item.storeCount) {
                            Toast.makeText(MaterialApplyActivity.this, R.string.order_cannot_exceed_reserve_tip, Toast.LENGTH_SHORT).show();
                            item.chooseNums = item.storeCount;
                        } else {
                            item.chooseNums = num;
                        }
                        mAdapter.notifyDataSetChanged();

                        // A zero count removes the item from the basket; the loop after it copies
                        // the new count to any basket entry with the same sgRelId.
                        if (item.chooseNums == 0) {
                            mChoosedList.remove(item);
                        }

                        for (MaterielInfo materielInfo : mChoosedList) {
                            if (materielInfo.sgRelId == item.sgRelId) {
                                materielInfo.chooseNums = item.chooseNums;
                            }
                        }

                        setBottomView(mChoosedList);
                    }
                });

                inputCountWindow.showBottom();
            }
        });


        mIvShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing chosen only a tip is shown and no window opens.
                if (mChoosedList == null || mChoosedList.size() == 0) {
                    Toast.makeText(MaterialApplyActivity.this, findString(R.string.materiel_apply_need_choose), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Zero-count entries are dropped before the window is built, so it only lists
                // items with a quantity.
                Iterator<MaterielInfo> materielIterator = mChoosedList.iterator();
                while (materielIterator.hasNext()) {
                    MaterielInfo materielInfo = materielIterator.next();
                    if (materielInfo.chooseNums == 0) {
                        materielIterator.remove();
                    }
                }

                // The window is given mChoosedList itself, so removals made here show up after
                // notifyAdapter.
                mBottomMaterialWindow = new BottomMaterialWindow(MaterialApplyActivity.this, mChoosedList, true);
                mBottomMaterialWindow.setOnDelegateClickListener(new BottomMaterialWindow.OnDelegateClickListener() {

                    @Override //减号
                    public void ivReduceClick(MaterielInfo item) {
                        // Minus takes 1 off but never goes below zero: 2.5 becomes 1.5, while 0.8
                        // or 1 becomes 0 and the item leaves the basket. When the basket empties
                        // the window closes.
                        if (item.chooseNums <= 1) {
                            item.chooseNums = 0;
                        } else {
                            item.chooseNums = item.chooseNums - 1;
                        }

                        if (item.chooseNums == 0) {
                            mChoosedList.remove(item);
                        }
                        mBottomMaterialWindow.notifyAdapter();

                        if (mChoosedList.size() == 0) {
                            mBottomMaterialWindow.dismiss();
                        }

                        // handleCount copies the new count into both lists by sgRelId and
                        // refreshes the main list, so the item row and the basket agree.
                        handleCount(item); //id取出来改就行

                        setBottomView(mChoosedList);
                    }

                    @Override //加号
                    public void ivAddClick(MaterielInfo item) {
                        // Plus adds 1 while that stays within stock. Otherwise the count is raised
                        // to storeCount when it is below it, or the stock tip is shown when it is
                        // already there; for example with storeCount 5, 4.5 becomes 5, and at 5
                        // the tip appears.
                        if ((item.chooseNums + 1) <= item.storeCount) {
                            item.chooseNums = item.chooseNums + 1;
                        } else {
                            if (item.chooseNums < item.storeCount) {
                                item.chooseNums = item.storeCount;
                            } else {
                                Toast.makeText(MaterialApplyActivity.this, R.string.order_cannot_exceed_reserve_tip, Toast.LENGTH_SHORT).show();
                            }
                        }

                        mBottomMaterialWindow.notifyAdapter();

                        handleCount(item);

                        setBottomView(mChoosedList);
                    }

                    @Override //中间
                    public void tvCountClick(final MaterielInfo item) {
                        // Same stock cap as the list's own count input, with the basket window
                        // refreshed and closed once the basket is empty.
                        final InputCountWindow inputCountWindow = new InputCountWindow(MaterialApplyActivity.this, item);
                        inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                            @Override
                            public void onConfirmEdit(double num) {
                                if (num > item.storeCount) {
                                    Toast.makeText(MaterialApplyActivity.this, R.string.order_cannot_exceed_reserve_tip, Toast.LENGTH_SHORT).show();
                                    item.chooseNums = item.storeCount;
                                } else {
                                    item.chooseNums = num;
                                }
                                mBottomMaterialWindow.notifyAdapter();

                                if (item.chooseNums == 0) {
                                    mChoosedList.remove(item);
                                }

                                if (mChoosedList.size() == 0) {
                                    mBottomMaterialWindow.dismiss();
                                }

                                handleCount(item);

                                setBottomView(mChoosedList);
                            }
                        });

                        inputCountWindow.showBottom();

                    }

                    @Override //清空
                    public void clearClick() {
                        // Asks before clearing; the dialog cannot be cancelled by touching outside
                        // it or pressing back.
                        new JallatroAlertDialog.Builder(MaterialApplyActivity.this)
                                .content(R.string.clear_select_material)
                                .lbtn(R.string.cancel)
                                .rbtn(R.string.ok)
                                .listener(new OnDailogListener() {
                                    @Override
                                    public void onPositiveButton() {
                                        // Counts are zeroed first and copied into the matching
                                        // mAllMaterielData entries before the basket is cleared;
                                        // clearing first would leave nothing to match, and the
                                        // list rows would keep their old counts.
                                        Iterator<MaterielInfo> materielIterator = mChoosedList.iterator();
                                        while (materielIterator.hasNext()) {
                                            MaterielInfo materielInfo = materielIterator.next();
                                            materielInfo.chooseNums = 0;
                                        }

                                        for (MaterielInfo materielInfo : mAllMaterielData) {
                                            for (MaterielInfo info : mChoosedList) {
                                                if (materielInfo.sgRelId == info.sgRelId) {
                                                    materielInfo.chooseNums = info.chooseNums;
                                                }
                                            }
                                        }

                                        mChoosedList.clear();

                                        mAdapter.notifyDataSetChanged();
                                        setBottomView(mChoosedList);
                                        mBottomMaterialWindow.dismiss();
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }

                                }).isCancelable(false).build().show();
                    }

                    @Override //申领
                    public void submitClick() {
                        submit();
                    }
                });

                // The window is filled through its own setBottomView right after showing, since
                // the activity's setBottomView only updates it while it is already showing.
                if (!mBottomMaterialWindow.isShowing()) {
                    mBottomMaterialWindow.showAtBottom();
                    mBottomMaterialWindow.setBottomView(mChoosedList);
                }
            }
        });

        // The bottom bar's submit button and the basket window's apply button both lead to submit.
        mTvBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }

    /**
     * Copies item's count to every entry with the same sgRelId in the basket and in the displayed
     * list, then redraws the list; the item may be a separate object from the list row.
     */
    private void handleCount(MaterielInfo item) {
        for (MaterielInfo materielInfo1 : mChoosedList) {
            if (materielInfo1.sgRelId == item.sgRelId) {
                materielInfo1.chooseNums = item.chooseNums;
            }
        }

        for (MaterielInfo materielInfo : mAllMaterielData) {
            if (materielInfo.sgRelId == item.sgRelId) {
                materielInfo.chooseNums = item.chooseNums;
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * With a non-empty basket this opens the input window for a description, and confirming it
     * sends the order; otherwise only a tip is shown.
     */
    private void submit() {
        if (mChoosedList != null && mChoosedList.size() > 0) {
            ApplyListInputWindow dialog = new ApplyListInputWindow(MaterialApplyActivity.this, mTypeCode, mChoosedList, true);
            dialog.setOnDailogListener(new ApplyListInputWindow.OnDailogListener() {
                @Override
                public void onPositiveButton(String description) {
                    createGoodsUserOrder(description);
                }

                @Override
                public void onNegativeButton() {

                }
            });
            dialog.showMiddle();
        } else {
            show(R.string.materiel_apply_need_choose);
        }
    }

    /**
     * Changes the list it is given by removing zero-count entries; every caller here passes
     * mChoosedList. It then updates the basket window if that is showing, the count badge and the
     * total.
     */
    private void setBottomView(@NonNull List<MaterielInfo> list) {

        Iterator<MaterielInfo> materielIterator = list.iterator();
        while (materielIterator.hasNext()) {
            MaterielInfo materielInfo = materielIterator.next();
            if (materielInfo.chooseNums == 0) {
                materielIterator.remove();
            }
        }

        if (mBottomMaterialWindow != null && mBottomMaterialWindow.isShowing()) {
            mBottomMaterialWindow.setBottomView(list);
        }

        // The badge counts distinct basket entries, not their quantities: entries with 3 and 1.5
        // show "2".
        if (mChoosedList.size() == 0) {
            mTvNum.setVisibility(View.INVISIBLE);
        } else {
            mTvNum.setVisibility(View.VISIBLE);
            mTvNum.setText("" + mChoosedList.size());
        }

        // Each line adds chooseNums times price divided by 100; for example 3 of price 250 plus 2
        // of price 100 gives 7.5 + 2 = 9.5 before DecimalUtil formats it and the yuan unit is
        // added.
        double totalMoney = 0;
        for (MaterielInfo materielInfo : mChoosedList) {
            totalMoney += materielInfo.chooseNums * materielInfo.price / 100;
        }

        mTvTotal.setText(DecimalUtil.formatMoney(totalMoney) + findString(R.string.unit_yuan));
    }


    @Override
    protected void initDatas() {
        // First load of page 1 once the views and events are set up.
        requestApplyList();
    }


    /**
     * Same as request but with the loading dialog shown; the result handlers dismiss it.
     */
    private void requestApplyList() {
        showLoadingDialog();

        request();
    }

    /**
     * Builds one JSON object with the user, store, search terms, category and page, and sends it
     * as a string under the "requestJson" key of the parameter map. Brand and model are always
     * sent empty.
     */
    private void request() {
        JSONObject requestJson = new JSONObject();
        try {
            HashMap<String, String> reqMap = new HashMap<>();
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("goodsName", mSearchGoodsName);
            requestJson.put("goodsCode", mSearchGoodsCode);
            requestJson.put("pageNo", mPageNo);
            requestJson.put("code", "getGoodsListNEW");
            requestJson.put("storeId", mStoreId);
            requestJson.put("goodsBrand", "");
            requestJson.put("goodsModel", "");
            requestJson.put("goodsTypeId", mSearchGoodsTypeId);
            // Asset mode uses the asset list action and service "4"; material mode uses the
            // material list action and service "0".
            if (mTypeCode.equals(APPLY_ASSET)) {
                requestJson.put("service", "4");
                reqMap.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.ASSET_LIST, reqMap);
            } else {
                requestJson.put("service", "0");
                reqMap.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIEL_LIST, reqMap);
            }

        } catch (JSONException e) {
            // A JSON error only prints the stack trace; no request is sent and the loading dialog
            // stays up.
            e.printStackTrace();
        }
    }

    /**
     * Sends the basket as one use order. The storeId is read from the first basket entry, so the
     * basket must not be empty; submit checks that before this runs. Each order item carries the
     * entry's sgRelId and its chosen count as preCount.
     */
    private void createGoodsUserOrder(String goDesc) {

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", "createGoodsUseOrder");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("sysId", "4");
            requestJson.put("goDesc", goDesc);
            requestJson.put("storeId", mChoosedList.get(0).storeId);

            // sgRelId // 库存关系id
            //　preCount　//　申请数量

            JSONArray orderItems = new JSONArray();
            for (MaterielInfo materielInfo : mChoosedList) {
                JSONObject goldBean = new JSONObject();
                goldBean.put("sgRelId", materielInfo.sgRelId);
                goldBean.put("preCount", materielInfo.chooseNums);
                orderItems.put(goldBean);
            }

            requestJson.put("orderItems", orderItems);

            HashMap<String, String> requestData = new HashMap<>();
            // The dialog is shown before the action is chosen so it covers both the asset and the
            // material submission.
            showLoadingDialog();
            if (mTypeCode.equals(APPLY_ASSET)) {
                requestJson.put("service", "4");
                requestData.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.ASSET_APPLY, requestData);
            } else {
                requestJson.put("service", "0");
                requestData.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MATERIEL_APPLY, requestData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both refresh indicators are stopped whichever gesture, or none, started the request.
        dismissLoadingDialog();

        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();

        // Any result code other than 0 only shows the server's description; the list and basket
        // are left as they were.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == WarehouseSetting.MATERIEL_LIST || request.getActionId() == WarehouseSetting.ASSET_LIST) {

                if (response.getResultData() != null) {
                    ArrayList<MaterielInfo> tmp = (ArrayList<MaterielInfo>) response.getResultData();
                    // An empty page leaves mPageNo and the list unchanged, so the next pull-up
                    // asks for the same page again.
                    if (tmp != null && tmp.size() > 0) {

                        // Page 1 replies replace the list; this is where a pull-down's refresh
                        // clears the old rows.
                        if (mPageNo == 1) {
                            mAllMaterielData.clear();
                        }

                        mPageNo++;
                        mAllMaterielData.addAll(tmp);

                        // Fresh items carry no chosen count, so counts are copied in from the
                        // basket by sgRelId to keep earlier choices visible after reloading or
                        // paging.
                        for (MaterielInfo materielInfo : mAllMaterielData) {
                            for (MaterielInfo choosed : mChoosedList) {
                                if (materielInfo.sgRelId == choosed.sgRelId) {
                                    materielInfo.chooseNums = choosed.chooseNums;
                                }
                            }
                        }

                    }

                    mAdapter.notifyDataSetChanged();
                }

                // mPageNo is still 1 with an empty list only when no page has arrived since the
                // last reset. The empty view is then shown and both pulls are turned off, until a
                // search, cleared box or category result loads a non-empty page again.
                if (mAllMaterielData.size() <= 0 && mPageNo == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setPullLoadEnabled(false);
                    mPullToRefreshScrollView.setPullRefreshEnabled(false);
                } else {
                    emptyView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setPullLoadEnabled(true);
                    mPullToRefreshScrollView.setPullRefreshEnabled(true);
                }
            } else if (request.getActionId() == WarehouseSetting.MATERIEL_APPLY || request.getActionId() == WarehouseSetting.ASSET_APPLY) {
                // A successful order shows the server's message and closes the screen.
                show(response.getResultDesc());
                finish();
            }
        } else {
          show(response.getResultDesc());
        }
    }



    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        dismissLoadingDialog();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();

        // On failure only the list actions update the empty state, using the same rule as on
        // success; a failed order leaves the screen open.
        if (request.getActionId() == WarehouseSetting.MATERIEL_LIST || request.getActionId() == WarehouseSetting.ASSET_LIST) {
            if (mAllMaterielData.size() <= 0 && mPageNo == 1) {
                emptyView.setVisibility(View.VISIBLE);
                mPullToRefreshScrollView.setPullLoadEnabled(false);  //没有更多数据 false
                mPullToRefreshScrollView.setPullRefreshEnabled(false);
            } else {
                emptyView.setVisibility(View.GONE);
                mPullToRefreshScrollView.setPullLoadEnabled(true);
                mPullToRefreshScrollView.setPullRefreshEnabled(true);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the category screen's result: the category filter and its level values are
        // stored, and the name or code search and the list are reset.
        if (requestCode == MaterialCategoryActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            mSearchGoodsTypeId = data.getStringExtra("goodsTypeId");
            mUpTypeId = data.getIntExtra("upTypeId", -1);
            mTypeLevel = data.getIntExtra("typeLevel", -1);

            mPageNo = 1;
            mSearchGoodsCode = "";
            mSearchGoodsName = "";
            mAllMaterielData.clear();
            mAdapter.notifyDataSetChanged();
            // Clearing the box fires the text watcher's empty-text branch, which issues the page 1
            // request with the new goodsTypeId, so no request is made here directly.
            mEtSearchName.setText("");
            mEtSearchName.clearFocus();
        }
    }
}

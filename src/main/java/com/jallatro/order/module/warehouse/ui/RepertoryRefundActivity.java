/*
 * Shows a paged list of materials the current user can hand back, lets the user set return
 * quantities in the list or in a bottom cart window, and submits the chosen items as one order.
 * The mode string from the launching intent decides the right button's label and history target,
 * the list action, and the submit action with its service code. mAllMaterielData feeds the list
 * adapter, and mChoosedList holds the picked items. Adapter callbacks and cart-window callbacks
 * both change chooseNums on those items, then call setBottomView, which drops zero-count items and
 * recomputes the badge and total. Network replies reach onProcessSuccessResult and
 * onProcessFailResult. These match on action id to either merge a page into the list or close the
 * screen after a submit. initEvents and initDatas depend on the adapter and on mType, which
 * initViews sets.
 */
package com.jallatro.order.module.warehouse.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.Postcard;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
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
import com.jallatro.order.module.warehouse.adapter.RepertoryRefundAdapter;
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

/**
 * @Describe 库存管理-- 退库、资产归还
 */
@Route(name = "退库、资产归还",
       path = "/order/warehouse/activity/repertory_refund")
public class RepertoryRefundActivity extends BaseActivity {

    /**
     * Mode values compared with the extra_menu_callurl extra in initViews; each one picks its own
     * list action, submit action and service code, and any other value makes initViews show a
     * message and finish.
     */
    public static final String REFUND_BROKEN = "REFUND_BROKEN";

    public static final String REFUND_ASSET = "REFUND_ASSET";//资产归还

    public static final String REFUND_NORMAL = "REFUND_NORMAL";//退料

    private Button mBackBtn, mRightBtn;
    private TextView mTitleTv;

    private ConstraintLayout mBottmCl;

    private ImageView mShopIv;//购物车
    private TextView mNumTv, mTotalTv, mBtnSubmitTv;//toolbar 数量  合计  提交按钮

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private NoScrollListView mListView;
    private View emptyView;
    private RepertoryRefundAdapter mAdapter;
    private BottomMaterialWindow mBottomMaterialWindow;

    /**
     * Given to the adapter at construction; cleared when a page-1 reply arrives and extended by
     * every later non-empty page, each change followed by notifyDataSetChanged.
     */
    private ArrayList<MaterielInfo> mAllMaterielData = new ArrayList<>();//  解析出来的列表数据
    /**
     * Filled from the adapter's selection callback and changed by the cart window; setBottomView
     * removes entries whose chooseNums is 0, and createGoodsUserOrder turns each remaining entry
     * into one order item.
     */
    private ArrayList<MaterielInfo> mChoosedList = new ArrayList<>();//选择的物资集合

    private String mType;//REFUND_BROKEN,REFUND_ASSET,REFUND_NORMAL
    /**
     * Next page to request; starts at 1, is reset to 1 by pull-down, and is raised only when a
     * reply contains rows, so a page-1 reply is what clears the old list.
     */
    private int mPageNo = 1;

    @Override
    protected int bindLayoutId() {
        return R.layout.repertory_refund_activity;
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Pan mode keeps the layout size fixed while the keyboard of the quantity and reason
        // windows is open.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mTitleTv = (TextView) findViewById(R.id.title);
        mBackBtn = (Button) findViewById(R.id.LButton);
        mRightBtn = (Button) findViewById(R.id.RButton);
        mBottmCl = (ConstraintLayout) findViewById(R.id.bottom_cl);

        mShopIv = (ImageView) findViewById(R.id.shop_iv);
        mNumTv = (TextView) findViewById(R.id.num_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        // Placeholder total shown until setBottomView first formats a real sum.
        mTotalTv.setText("0.0000" + findString(R.string.unit_yuan));
        mBtnSubmitTv = (TextView) findViewById(R.id.submit_tv);

        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.refreshScrollView);
        // Both pulls start enabled; the reply handlers turn them off when nothing has loaded and
        // back on once rows exist.
        mPullToRefreshScrollView.setPullRefreshEnabled(true);
        mPullToRefreshScrollView.setPullLoadEnabled(true);
        ScrollView mScrollView = mPullToRefreshScrollView.getRefreshableView();
        // The header is inflated without attaching and then added by hand, because the scroll view
        // is created inside the pull-to-refresh view; once it is attached, the activity-level
        // findViewById below can reach list_view inside it.
        View contentLayout = LayoutInflater.from(this).inflate(R.layout.repertory_refund_header, mScrollView, false);
        mScrollView.addView(contentLayout);
        emptyView = contentLayout.findViewById(R.id.normal_empty);
        mListView = (NoScrollListView) findViewById(R.id.list_view);

        // Title and mode both come from the menu extras; mType stays null when there are no
        // extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTitleTv.setText(bundle.getString("extra_menu_name"));
            mType = bundle.getString("extra_menu_callurl");
        }
        mRightBtn.setVisibility(View.VISIBLE);
        // The mode picks the right-button label; an unrecognised mode shows a message and finishes
        // the screen.
        if (mType.equals(REFUND_ASSET)) {
            mRightBtn.setText(R.string.apply_history_refund_asset);
        } else if (mType.equals(REFUND_BROKEN) || mType.equals(REFUND_NORMAL)) {
            mRightBtn.setText(R.string.apply_history_refund);
        } else {
            show(R.string.cannt_use_module);
            finish();
        }

        createLoadingDialog(true, R.string.loading);
        // The adapter reports picks and quantity-entry requests back through the listener set in
        // initEvents.
        mAdapter = new RepertoryRefundAdapter(RepertoryRefundActivity.this, mAllMaterielData, R.layout.repertory_refund_view_item);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the history screen with extra_menu_callurl "0" and an extra_data3 code
                // chosen by mode; with an unknown mode, no extra_data3 is added.
                Postcard postcard = ARouter.getInstance()
                        .build("/order/apply/activity/apply_history")
                        .withString("extra_menu_callurl", "0");
                if (mType.equals(REFUND_NORMAL)) {
                    postcard.withString("extra_data3", "GD_HCTK");
                } else if (mType.equals(REFUND_BROKEN)) {
                    postcard.withString("extra_data3", "GD_CCPTK");
                } else if (mType.equals(REFUND_ASSET)) {
                    postcard.withString("extra_data3", "GD_ZCGH");
                }

                postcard.navigation(RepertoryRefundActivity.this);

            }
        });


        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down restarts at page 1 and calls request directly, so no loading dialog is
                // shown, unlike the initial load and pull-up, which go through requestRefundList.
                mPageNo = 1;
                request(mType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up keeps mPageNo, which the last non-empty reply already advanced, so this
                // fetches the following page.
                requestRefundList(mType);
            }
        });

        mAdapter.setOnMaterialChoosedListener(new RepertoryRefundAdapter.OnMaterialChoosedListener() {
            @Override
            public void onMaterialChoosed(ArrayList<MaterielInfo> choosedList) {
                // Copies the adapter's selection into the field instead of keeping the adapter's
                // list object; setBottomView then drops any zero-count entries.
                mChoosedList.clear();
                mChoosedList.addAll(choosedList);
                setBottomView(mChoosedList);
            }

            @Override
            public void popupInputCount(MaterielInfo materielInfo) {
                InputCountWindow inputCountWindow = new InputCountWindow(RepertoryRefundActivity.this, materielInfo);
                inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                    @Override
                    public void onConfirmEdit(double tempCount) {
                        // Clamps the typed amount to useCount. Example: with useCount 5, typing 7
                        // shows a toast and sets 5, typing 3 sets 3, and typing 0 removes the item
                        // from the picks.
                        if (tempCount > materielInfo.useCount) {
                            Toast.makeText(RepertoryRefundActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            materielInfo.chooseNums = materielInfo.useCount;
                        } else {
                            materielInfo.chooseNums = tempCount;
                        }
                        mAdapter.notifyDataSetChanged();
                        if (materielInfo.chooseNums == 0) {
                            mChoosedList.remove(materielInfo);
                        }
                        setBottomView(mChoosedList);
                    }
                });
                inputCountWindow.showBottom();
            }
        });
        mShopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is opened only when at least one item is picked.
                if (mChoosedList == null || mChoosedList.size() == 0) {
                    Toast.makeText(RepertoryRefundActivity.this, findString(R.string.materiel_apply_need_choose), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Drops zero-count items before the window is built, so it never lists an item
                // with nothing to return.
                Iterator<MaterielInfo> iterator = mChoosedList.iterator();
                while (iterator.hasNext()) {
                    MaterielInfo materielInfo = iterator.next();
                    if (materielInfo.chooseNums == 0) {
                        iterator.remove();
                    }
                }

                // A new window is created on each tap, and its callbacks below change the same
                // MaterielInfo objects held in mChoosedList.
                mBottomMaterialWindow = new BottomMaterialWindow(RepertoryRefundActivity.this, mChoosedList, false);
                mBottomMaterialWindow.setOnDelegateClickListener(new BottomMaterialWindow.OnDelegateClickListener() {
                    @Override
                    public void ivReduceClick(MaterielInfo item) {
                        // Steps down by 1 but never below 0. Example: 3 becomes 2, while 1 or 0.5
                        // becomes 0. An item at 0 leaves the picks, and the window closes once no
                        // picks remain.
                        if (item.chooseNums <= 1) {
                            item.chooseNums = 0;
                        } else {
                            item.chooseNums -= 1;
                        }

                        if (item.chooseNums == 0) {
                            mAdapter.notifyDataSetChanged();
                            mChoosedList.remove(item);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        mBottomMaterialWindow.notifyAdapter();
                        if (mChoosedList.size() == 0) {
                            mBottomMaterialWindow.dismiss();
                        }
                        setBottomView(mChoosedList);
                    }

                    @Override
                    public void ivAddClick(MaterielInfo item) {
                        // Steps up by 1, capped at useCount. Example: with useCount 4.5, a count
                        // of 2 becomes 3, 4 jumps to 4.5, and 4.5 shows a toast and stays
                        // unchanged.
                        if (item.chooseNums + 1 > item.useCount) {
                            if (item.chooseNums < item.useCount) {
                                item.chooseNums = item.useCount;
                            } else {
                                Toast.makeText(RepertoryRefundActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            item.chooseNums += 1;
                        }

                        mAdapter.notifyDataSetChanged();
                        mBottomMaterialWindow.notifyAdapter();
                        setBottomView(mChoosedList);
                    }

                    @Override
                    public void tvCountClick(MaterielInfo item) {
                        InputCountWindow inputCountWindow = new InputCountWindow(RepertoryRefundActivity.this, item);
                        inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                            @Override
                            public void onConfirmEdit(double tempCount) {
                                // Same clamp to useCount as the list's quantity entry, but this
                                // one also refreshes the cart window and closes it when the last
                                // pick drops to 0.
                                if (tempCount > item.useCount) {
                                    Toast.makeText(RepertoryRefundActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                                    item.chooseNums = item.useCount;
                                } else {
                                    item.chooseNums = tempCount;
                                }

                                mAdapter.notifyDataSetChanged();
                                mBottomMaterialWindow.notifyAdapter();
                                if (item.chooseNums == 0) {
                                    mChoosedList.remove(item);
                                }
                                if (mChoosedList.size() == 0) {
                                    mBottomMaterialWindow.dismiss();
                                }
                                setBottomView(mChoosedList);

                            }
                        });
                        inputCountWindow.showBottom();
                    }

                    @Override
                    public void clearClick() {
                        new JallatroAlertDialog.Builder(RepertoryRefundActivity.this)
                                .content(R.string.clear_select_material)
                                .lbtn(R.string.cancel_text)
                                .rbtn(R.string.ok)
                                .listener(new OnDailogListener() {
                                    @Override
                                    public void onPositiveButton() {
                                        // Sets chooseNums to 0 on every picked item before
                                        // emptying the list, then refreshes the list rows, badge,
                                        // total and window.
                                        Iterator<MaterielInfo> iterator = mChoosedList.iterator();
                                        while (iterator.hasNext()) {
                                            iterator.next().chooseNums = 0;
                                        }
                                        mChoosedList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        setBottomView(mChoosedList);
                                        mBottomMaterialWindow.dismiss();
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }
                                })
                                .isCancelable(false)
                                .build()
                                .show();

                    }

                    @Override
                    public void submitClick() {
                        submit();
                    }
                });

                // The window's own totals are filled right after it appears, from the list that
                // was just pruned.
                if (!mBottomMaterialWindow.isShowing()) {
                    mBottomMaterialWindow.showAtBottom();
                    mBottomMaterialWindow.setBottomView(mChoosedList);
                }

            }
        });

        mBtnSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }


    /**
     * Needs at least one pick; the input window collects a reason string, which becomes goDesc in
     * createGoodsUserOrder, while cancelling sends nothing.
     */
    private void submit() {
        if (mChoosedList != null && mChoosedList.size() > 0) {
            final ApplyListInputWindow dialog = new ApplyListInputWindow(this, mType, mChoosedList, true);
            dialog.setOnDailogListener(new ApplyListInputWindow.OnDailogListener() {
                @Override
                public void onPositiveButton(String reason) {
                    createGoodsUserOrder(reason);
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

    @Override
    protected void initDatas() {
        showLoadingDialog();
        // First load, with mPageNo still 1, so the success handler clears the list before adding
        // rows.
        requestRefundList(mType);
    }

    /**
     * Every caller passes mChoosedList, so the pruning and the badge/total work on one list. The
     * badge counts distinct items, not quantities: picks of 3 and 1 show 2. The total adds
     * chooseNums × price / 100 for each pick, so 2.5 × 1200 / 100 gives 30, which is then
     * formatted by DecimalUtil.formatMoney.
     */
    private void setBottomView(@NonNull List<MaterielInfo> choosedList) {
        Iterator<MaterielInfo> iterator = choosedList.iterator();
        while (iterator.hasNext()) {
            MaterielInfo materielInfo = iterator.next();
            if (materielInfo.chooseNums == 0) {
                iterator.remove();
            }

        }
        if (mBottomMaterialWindow != null && mBottomMaterialWindow.isShowing()) {
            mBottomMaterialWindow.setBottomView(choosedList);
        }

        if (mChoosedList.size() == 0) {
            mNumTv.setVisibility(View.INVISIBLE);
        } else {
            mNumTv.setVisibility(View.VISIBLE);
            mNumTv.setText(mChoosedList.size() + "");
        }

        double totalMoney = 0;
        for (MaterielInfo materielInfo : mChoosedList) {
            totalMoney += (double) materielInfo.chooseNums * (double) materielInfo.price / 100;
        }
        mTotalTv.setText(DecimalUtil.formatMoney(totalMoney) + findString(R.string.unit_yuan));
    }


    /**
     * Loading-dialog wrapper around request, used by the initial load and by pull-up.
     */
    private void requestRefundList(String type) {
        showLoadingDialog();
        request(type);
    }

    /**
     * Builds the list query from the user's organ id, user id, a fixed code and mPageNo. It adds a
     * service value and an action id chosen by mode, then sends the JSON as a string under the
     * single map key "requestJson". REFUND_NORMAL and REFUND_BROKEN send the same service value
     * but different action ids. An unrecognised mode sends nothing.
     */
    private void request(String type) {
        JSONObject requestJson = new JSONObject();
        try {
            HashMap<String, String> reqMap = new HashMap<String, String>();
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("code", "getGoodsListByUserNEW");
            requestJson.put("pageNo", mPageNo);

            if (type.equals(REFUND_NORMAL)) {//退料
                requestJson.put("service", "0");//退料
                reqMap.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.NORMAL_LIST, reqMap);
                return;
            }

            if (type.equals(REFUND_BROKEN)) {
                requestJson.put("service", "0");
                reqMap.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.BROKEN_LIST, reqMap);
                return;
            }

            if (type.equals(REFUND_ASSET)) {
                requestJson.put("service", "4");//资产归还
                reqMap.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_ASSET_LIST, reqMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends one orderItems entry per pick, carrying its sgRelId and ugRelId and chooseNums as
     * preCount. orderId is sent as an empty string, and the service code and action id depend on
     * mode.
     */
    private void createGoodsUserOrder(String goDesc) {//提交
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", "createGoodsUseOrder");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("sysId", "4");
            requestJson.put("orderId", "");
            requestJson.put("goDesc", goDesc);

            JSONArray orderItems = new JSONArray();
            for (MaterielInfo item : mChoosedList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sgRelId", item.sgRelId);
                jsonObject.put("ugRelId", item.ugRelId);
                jsonObject.put("preCount", item.chooseNums);

                orderItems.put(jsonObject);
            }
            requestJson.put("orderItems", orderItems);
            HashMap<String, String> requestData = new HashMap<String, String>();
            // The dialog is shown before the mode checks, so it is up for whichever action gets
            // dispatched.
            showLoadingDialog();
            if (mType.equals(REFUND_NORMAL)) {
                requestJson.put("service", "10");
                requestData.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_NORMAL, requestData);
                return;
            }
            if (mType.equals(REFUND_BROKEN)) {
                requestJson.put("service", "11");
                requestData.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_BROKEN, requestData);
                return;
            }

            if (mType.equals(REFUND_ASSET)) {
                requestJson.put("service", "5");
                requestData.put("requestJson", requestJson.toString());
                processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_ASSET, requestData);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both pull states are completed whichever one started the request, and this also runs for
        // submit replies.
        dismissLoadingDialog();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        // Result code 0 takes the success branch; any other code only shows the reply's
        // description, leaving the list and page as they are.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == WarehouseSetting.REFUND_ASSET_LIST || request.getActionId() == WarehouseSetting.NORMAL_LIST || request.getActionId() == WarehouseSetting.BROKEN_LIST) {
                // A page-1 reply replaces the list rather than appending, which is how pull-down
                // refresh discards the old rows.
                if (mPageNo == 1) {
                    mAllMaterielData.clear();
                    mAdapter.notifyDataSetChanged();
                }
                if (response.getResultData() != null) {
                    ArrayList<MaterielInfo> tmp = (ArrayList<MaterielInfo>) response.getResultData();
                    // The page number rises only when rows arrive. Example: pages 1 and 2 return
                    // rows, so mPageNo becomes 3; an empty page 3 leaves it at 3, and the next
                    // pull-up asks for page 3 again.
                    if (tmp != null && tmp.size() > 0) {
                        mPageNo++;
                        mAllMaterielData.addAll(tmp);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The list layout is kept once any rows exist or any page has loaded; otherwise
                // the empty view shows, both pulls are turned off and the bottom bar is hidden.
                if (mAllMaterielData.size() > 0 || mPageNo > 1) {
                    emptyView.setVisibility(View.GONE);
                    mPullToRefreshScrollView.setPullLoadEnabled(true);
                    mPullToRefreshScrollView.setPullRefreshEnabled(true);
                    mBottmCl.setVisibility(View.VISIBLE);
                } else {//返回为空 显示空布局
                    emptyView.setVisibility(View.VISIBLE);
                    mPullToRefreshScrollView.setPullLoadEnabled(false);
                    mPullToRefreshScrollView.setPullRefreshEnabled(false);
                    mBottmCl.setVisibility(View.GONE);
                }
            } else if (request.getActionId() == WarehouseSetting.REFUND_NORMAL || request.getActionId() == WarehouseSetting.REFUND_BROKEN || request.getActionId() == WarehouseSetting.REFUND_ASSET) {
                // After a successful submit, the server's message is shown and the screen closes.
                show(response.getResultDesc());
                finish();
            }
        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // The base class handles the failure first. After that, list requests get the same
        // list-or-empty layout rule as on success, while a failed submit only clears the dialog
        // and refresh states.
        super.onProcessFailResult(request, response);
        dismissLoadingDialog();
        mPullToRefreshScrollView.onPullUpRefreshComplete();
        mPullToRefreshScrollView.onPullDownRefreshComplete();
        if (request.getActionId() == WarehouseSetting.REFUND_ASSET_LIST || request.getActionId() == WarehouseSetting.NORMAL_LIST || request.getActionId() == WarehouseSetting.BROKEN_LIST) {
            if (mAllMaterielData.size() > 0 || mPageNo > 1) {
                //有数据显示列表
                emptyView.setVisibility(View.GONE);
                mPullToRefreshScrollView.setPullLoadEnabled(true);
                mPullToRefreshScrollView.setPullRefreshEnabled(true);
                mBottmCl.setVisibility(View.VISIBLE);
            } else {//显示空布局
                emptyView.setVisibility(View.VISIBLE);
                mPullToRefreshScrollView.setPullLoadEnabled(false);
                mPullToRefreshScrollView.setPullRefreshEnabled(false);
                mBottmCl.setVisibility(View.GONE);
            }

        }
    }
}

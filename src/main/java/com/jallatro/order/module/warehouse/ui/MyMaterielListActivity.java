/*
 * Shows the current user's own materiel in a paged pull-to-refresh list, lets the user pick a
 * quantity for each row, and submits the picked items as a refund or scrap order. Row taps and
 * count edits feed mChoosedList. setBottomView removes zero-count entries from it and sums the
 * rest into the bottom bar, and the shop icon opens a bottom window that edits the same list.
 * Submitting opens a RefundAndScrapWindow, whose store picker sends a store-list request.
 * Successful replies are dispatched by action id in onProcessSuccessResult, and a successful
 * submit zeroes the selection and reloads from page 1.
 */
package com.jallatro.order.module.warehouse.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.utils.DecimalUtil;
import com.jallatro.order.module.warehouse.action.WarehouseSetting;
import com.jallatro.order.module.warehouse.adapter.MyMaterialAdapter;
import com.jallatro.order.module.warehouse.logic.WarehouseProcessor;
import com.jallatro.order.module.warehouse.model.MaterielInfo;
import com.jallatro.order.module.warehouse.model.StoreInfo;
import com.jallatro.order.module.warehouse.view.BottomStoreWindow;
import com.jallatro.order.module.warehouse.view.InputCountWindow;
import com.jallatro.order.module.warehouse.view.MyMaterialBottomWindow;
import com.jallatro.order.module.warehouse.view.RefundAndScrapWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 个人物料列表
 */
@Route(path = "/order/warehouse/activity/my_materiel", name = "我的物料")
public class MyMaterielListActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private MyMaterialAdapter mAdapter;
    private TextView mTotalTv;
    private TextView mNumTv;
    private TextView mRefundTv;
    private TextView mScrapTv;
    private View mEmptyView;
    private ConstraintLayout mBottomCl;
    private ImageView mShopIv;


    /**
     * Backing list given to the adapter in initViews. It is cleared or appended in place, and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<MaterielInfo> mMaterielDatas = new ArrayList<>();
    /**
     * Current selection, holding at most one entry per ugRelId because onMaterialChoosed updates
     * an existing entry instead of adding a duplicate. setBottomView drops entries whose
     * chooseNums is 0.
     */
    private ArrayList<MaterielInfo> mChoosedList = new ArrayList<>();
    /**
     * Null until the shop icon is first tapped, and rebuilt on every tap. setBottomView refreshes
     * it only while it is showing.
     */
    private MyMaterialBottomWindow mBottomMaterialWindow;
    /**
     * Next page to request. It starts at 1, is reset to 1 by a pull-down or a successful submit,
     * and advances only when a MINE_MATERIEL reply brings a non-empty page.
     */
    private int mPageNo = 1;

    /**
     * Kept in a field so the STORE_LIST reply can read its type and current store, and can hand
     * the picked store back to it.
     */
    private RefundAndScrapWindow mRefundAndScrapWindow;

    /**
     * Submit types passed to RefundAndScrapWindow; submit compares against them to choose the
     * service value and the action id.
     */
    public static final String TYPE_REFUND = "type_refund";
    public static final String TYPE_SCRAP = "type_scrap";


    @Override
    protected int bindLayoutId() {
        // 绑定布局id
        return R.layout.my_material_list_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // ADJUST_PAN makes the soft keyboard pan the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.apply_my_materiel);
        createLoadingDialog(true, R.string.loading);

        mEmptyView = findViewById(R.id.normal_empty);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        // Placeholder shown before anything is picked; setBottomView later replaces it with
        // DecimalUtil.formatMoney output plus the unit.
        mTotalTv.setText("0.0000" + findString(R.string.unit_yuan));
        mBottomCl = (ConstraintLayout) findViewById(R.id.bottom_cl);
        mShopIv = (ImageView) findViewById(R.id.shop_iv);
        mNumTv = (TextView) findViewById(R.id.num_tv);

        mRefundTv = (TextView) findViewById(R.id.refund_tv);
        mScrapTv = (TextView) findViewById(R.id.scrap_tv);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setPullRefreshEnabled(true);
        // Both pull directions start enabled; a reply or failure that leaves the list empty on
        // page 1 disables both together.
        mPullToRefreshListView.setPullLoadEnabled(true);

        // 配置listview的样式
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setDivider(findDrawable(R.color.common_bg));
        mListView.setDividerHeight(findDimension(R.dimen.x20));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setCacheColorHint(findColor(R.color.transparent));

        mAdapter = new MyMaterialAdapter(this, mMaterielDatas, R.layout.apply_materiel_mine_list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initEvents() {
        // LButton is the only view using this activity as its click listener, so onClick simply
        // finishes.
        findViewById(R.id.LButton).setOnClickListener(this);// 点击事件
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1 and calls request() directly, so no loading dialog
                // appears; the reply for page 1 clears the old rows before adding new ones.
                mPageNo = 1;
                request();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for mPageNo, which already points one past the last page that
                // returned rows, and shows the loading dialog.
                requestMyMaterial();
            }
        });


        mAdapter.setOnMaterialChoosedListener(new MyMaterialAdapter.OnMaterialChoosedListener() {
            @Override
            public void onMaterialChoosed(MaterielInfo materielInfo) {
                // Merge by ugRelId. For example, if the selection holds ugRelId 7 with count 2 and
                // a tap reports ugRelId 7 with count 3, the held entry becomes 3 and nothing is
                // added.
                if (mChoosedList.size() == 0) {
                    mChoosedList.add(materielInfo);
                } else {
                    boolean hasContains = false;
                    for (int i = 0; i < mChoosedList.size(); i++) {
                        MaterielInfo info = mChoosedList.get(i);
                        if (info.ugRelId == materielInfo.ugRelId) {
                            hasContains = true;
                            info.chooseNums = materielInfo.chooseNums;
                        }
                    }
                    if (!hasContains) {
                        mChoosedList.add(materielInfo);
                    }
                }
                // Besides redrawing the badge and total, this also removes any entry whose count
                // has dropped to 0.
                setBottomView(mChoosedList);
            }

            @Override
            public void popupInputCount(final MaterielInfo materielInfo) {
                InputCountWindow inputCountWindow = new InputCountWindow(MyMaterielListActivity.this, materielInfo);
                inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                    @Override
                    public void onConfirmEdit(double count) {
                        // A typed count above useCount is clamped to it with a toast. For example,
                        // useCount 5 and an input of 8 leave chooseNums at 5.
                        if (count > materielInfo.useCount) {
                            Toast.makeText(MyMaterielListActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            materielInfo.chooseNums = materielInfo.useCount;
                        } else {
                            materielInfo.chooseNums = count;
                        }
                        mAdapter.notifyDataSetChanged();

                        // A zero count takes the item out of the selection; any other count goes
                        // through the same merge path as a row tap.
                        if (materielInfo.chooseNums == 0) {
                            mChoosedList.remove(materielInfo);
                            setBottomView(mChoosedList);
                        } else {
                            // merged into the selection by ugRelId, as a tap on the row is
                            onMaterialChoosed(materielInfo);
                        }
                    }
                });
                inputCountWindow.showBottom();
            }
        });

        mShopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing picked, the window is never built and only a toast shows.
                if (mChoosedList == null || mChoosedList.size() == 0) {
                    Toast.makeText(MyMaterielListActivity.this, findString(R.string.materiel_apply_need_choose), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Zero-count entries are removed before the window is built, so it never lists
                // them.
                for (Iterator<MaterielInfo> iterator = mChoosedList.iterator(); iterator.hasNext(); ) {
                    MaterielInfo materielInfo = iterator.next();
                    if (materielInfo.chooseNums == 0) {
                        iterator.remove();
                    }
                }


                // A new window and listener are created on each tap, replacing the field that
                // setBottomView checks.
                mBottomMaterialWindow = new MyMaterialBottomWindow(MyMaterielListActivity.this, mChoosedList, false);
                mBottomMaterialWindow.setOnDelegateClickListener(new MyMaterialBottomWindow.OnDelegateClickListener() {
                    @Override
                    public void ivReduceClick(MaterielInfo item) {
                        // Decrement by 1, but any count of 1 or less (for example 0.5) drops
                        // straight to 0 instead of going negative; 3.5 becomes 2.5.
                        if (item.chooseNums <= 1) {
                            item.chooseNums = 0;
                        } else {
                            item.chooseNums -= 1.0;
                        }
                        // An item that reaches 0 leaves the selection, and the window closes once
                        // the selection is empty.
                        if (item.chooseNums == 0) {
                            mChoosedList.remove(item);

                        }
                        mAdapter.notifyDataSetChanged();
                        mBottomMaterialWindow.notifyAdapter();
                        if (mChoosedList.size() == 0) {
                            mBottomMaterialWindow.dismiss();
                        }
                        setBottomView(mChoosedList);
                    }

                    @Override
                    public void ivAddClick(MaterielInfo item) {
                        // Increment by 1 without passing useCount. For example, with useCount 4.5
                        // and count 4 the step lands on 4.5; at 4.5 a further tap only shows the
                        // toast.
                        if (item.chooseNums + 1 > item.useCount) {
                            if (item.chooseNums < item.useCount) {
                                item.chooseNums = item.useCount;
                            } else {
                                Toast.makeText(MyMaterielListActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            item.chooseNums += 1.0;
                        }
                        mAdapter.notifyDataSetChanged();
                        mBottomMaterialWindow.notifyAdapter();
                        setBottomView(mChoosedList);
                    }

                    @Override
                    public void tvCountClick(final MaterielInfo item) {
                        // Same clamp as the list's input popup, but this path also refreshes the
                        // window and closes it when the selection empties.
                        InputCountWindow inputCountWindow = new InputCountWindow(MyMaterielListActivity.this, item);
                        inputCountWindow.setOnConfirmEditListener(new InputCountWindow.OnConfirmEditListener() {
                            @Override
                            public void onConfirmEdit(double count) {
                                if (count > item.useCount) {
                                    Toast.makeText(MyMaterielListActivity.this, R.string.can_not_over_use_count, Toast.LENGTH_SHORT).show();
                                    item.chooseNums = item.useCount;
                                } else {
                                    item.chooseNums = count;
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
                        // Clearing needs confirmation, and the dialog cannot be dismissed by
                        // tapping outside or pressing back.
                        new JallatroAlertDialog.Builder(MyMaterielListActivity.this)
                                .content(R.string.clear_select_material)
                                .lbtn(R.string.cancel_text)
                                .rbtn(R.string.ok)
                                .listener(new OnDailogListener() {
                                    @Override
                                    public void onNegativeButton() {

                                    }

                                    @Override
                                    public void onPositiveButton() {
                                        // Counts are zeroed before the list is cleared, because
                                        // clearing alone would leave chooseNums set on those
                                        // objects.
                                        for (MaterielInfo materielInfo : mChoosedList) {
                                            materielInfo.chooseNums = 0;
                                        }
                                        mChoosedList.clear();
                                        mAdapter.notifyDataSetChanged();
                                        setBottomView(mChoosedList);
                                        mBottomMaterialWindow.dismiss();
                                    }
                                })
                                .isCancelable(false)
                                .build()
                                .show();


                    }

                    /**
                     * 退料
                     */
                    @Override
                    public void refundClick() {
                        // The window's refund and scrap buttons take the same submit path as the
                        // bottom-bar buttons.
                        submit(TYPE_REFUND);

                    }

                    /**
                     * 报废
                     */
                    @Override
                    public void scrapClick() {
                        submit(TYPE_SCRAP);
                    }
                });
                // The window's contents are set right after it is shown, because setBottomView in
                // the activity only updates it while it is showing.
                if (!mBottomMaterialWindow.isShowing()) {
                    mBottomMaterialWindow.showAtBottom();
                    mBottomMaterialWindow.setBottomView(mChoosedList);
                }
            }
        });

        // Bottom-bar shortcuts; submit itself rejects an empty selection.
        mRefundTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(TYPE_REFUND);
            }
        });

        mScrapTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(TYPE_SCRAP);
            }
        });
    }

    /**
     * The parameter shadows the field. Pruning uses the argument, while the badge and total read
     * this.mChoosedList; every caller passes the field, so both refer to the same list.
     */
    private void setBottomView(@NonNull List<MaterielInfo> mChoosedList) {

        for (Iterator<MaterielInfo> iterator = mChoosedList.iterator(); iterator.hasNext(); ) {
            MaterielInfo materielInfo = iterator.next();
            if (materielInfo.chooseNums == 0) {
                iterator.remove();
            }
        }

        // An open bottom window is refreshed in step with the badge and total.
        if (mBottomMaterialWindow != null && mBottomMaterialWindow.isShowing()) {

            mBottomMaterialWindow.setBottomView(mChoosedList);

        }
        // INVISIBLE rather than GONE, so the badge keeps its layout space while hidden.
        if (this.mChoosedList.size() == 0) {
            mNumTv.setVisibility(View.INVISIBLE);
        } else {
            mNumTv.setVisibility(View.VISIBLE);
            mNumTv.setText(this.mChoosedList.size() + "");
        }


        // Each line adds chooseNums times price divided by 100. For example, count 3 and price 250
        // add 7.5, which is then formatted with DecimalUtil.formatMoney.
        double totalMoney = 0.0;
        for (MaterielInfo materielInfo : this.mChoosedList) {
            totalMoney += materielInfo.chooseNums * materielInfo.price / 100;
        }
        mTotalTv.setText(DecimalUtil.formatMoney(totalMoney) + findString(R.string.unit_yuan));
    }

    @Override
    protected void initDatas() {
        // The first load requests page 1 with the loading dialog shown.
        requestMyMaterial();
    }

    private void submit(final String type) {
        // Empty selection shows a message and opens no window.
        if (mChoosedList == null || mChoosedList.size() <= 0) {
            show(R.string.materiel_apply_need_choose);
            return;
        }

        // The window receives the type and the selection; its callbacks either build the order or
        // ask for the store list.
        mRefundAndScrapWindow = new RefundAndScrapWindow(this, type, mChoosedList);
        mRefundAndScrapWindow.setOnWindowListener(new RefundAndScrapWindow.OnWindowListener() {
            @Override
            public void onPositiveButton(String goDesc, StoreInfo storeInfo) {
                // Each selected item becomes one orderItems entry with sgRelId, ugRelId and
                // chooseNums sent as preCount; the other fields come from user preferences and the
                // window.
                JSONObject requestJson = null;
                try {
                    showLoadingDialog();
                    requestJson = new JSONObject();
                    requestJson.put("code", "createGoodsUseOrder");
                    requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                    requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
                    requestJson.put("sysId", "4");
                    requestJson.put("goDesc", goDesc);
                    // storeInfo is read without a null check, so the window is expected to supply
                    // a chosen store here.
                    requestJson.put("storeId", storeInfo.storeId);

                    JSONArray orderItems = new JSONArray();
                    for (MaterielInfo item : mChoosedList) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("sgRelId", item.sgRelId);
                        itemJson.put("ugRelId", item.ugRelId);
                        itemJson.put("preCount", item.chooseNums);
                        orderItems.put(itemJson);
                    }

                    HashMap<String, String> requestData = new HashMap<>();
                    requestJson.put("orderItems", orderItems);

                    // TYPE_REFUND maps to service 5 with REFUND_ASSET, and TYPE_SCRAP maps to
                    // service 11 with REFUND_BROKEN; a type matching neither sends nothing.
                    if (type == TYPE_REFUND) {
                        requestJson.put("service", "5");
                        requestData.put("requestJson", requestJson.toString());
                        processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_ASSET, requestData);
                    } else if (type == TYPE_SCRAP) {
                        requestJson.put("service", "11");
                        requestData.put("requestJson", requestJson.toString());
                        processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.REFUND_BROKEN, requestData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeButton() {

            }

            @Override
            public void clickChooseStore() {
                // The store list is fetched with the window's type, which decides the storeType;
                // the reply arrives in the STORE_LIST branch.
                requestStoresList(type);
            }
        });

        mRefundAndScrapWindow.showMiddle();

    }

    private void requestStoresList(String type) {
        showLoadingDialog();
        JSONObject requestJson = new JSONObject();
        try {
            HashMap<String, String> reqMap = new HashMap<>();
            requestJson.put("code", "getStoreList");
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            // A refund asks for storeType 0, and any other type asks for 2.
            if (type.equals(TYPE_REFUND)) {
                requestJson.put("storeType", "0");
            } else {
                requestJson.put("storeType", "2");
            }
            reqMap.put("requestJson", requestJson.toString());
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.STORE_LIST, reqMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from request() only by showing the loading dialog first, which pull-down skips.
     */
    private void requestMyMaterial() {
        showLoadingDialog();
        request();
    }

    private void request() {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", "getGoodsListByUserNEW");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("userId", UserInfoPreferences.getInstance().getUserId());
            // pageNo is sent as a string, not a JSON number.
            requestJson.put("pageNo", Integer.toString(mPageNo));
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("requestJson", requestJson.toString());
            processNetAction(WarehouseProcessor.getInstance(), WarehouseSetting.MINE_MATERIEL, requestData);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both refresh indicators are completed on every reply, whichever action it was for, so no
        // spinner stays visible.
        dismissLoadingDialog();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.onPullDownRefreshComplete();

        // Only result code 0 is handled by action; any other code just shows the server's
        // description.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == WarehouseSetting.MINE_MATERIEL) {
                if (response.getResultData() != null) {
                    ArrayList<MaterielInfo> tmp = (ArrayList<MaterielInfo>) response.getResultData();
                    // An empty page leaves mPageNo and the rows unchanged, so the next pull-up
                    // asks for the same page again.
                    if (tmp != null && tmp.size() > 0) {
                        if (mPageNo == 1) {
                            mMaterielDatas.clear();
                        }
                        mMaterielDatas.addAll(tmp);
                        mPageNo++;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The empty state appears only when there are no rows and no page has loaded yet;
                // pulling is then disabled in both directions.
                if (mMaterielDatas.size() <= 0 && mPageNo == 1) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mPullToRefreshListView.setPullLoadEnabled(false);
                    mPullToRefreshListView.setPullRefreshEnabled(false);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mPullToRefreshListView.setPullLoadEnabled(true);
                    mPullToRefreshListView.setPullRefreshEnabled(true);
                }
            } else if (request.getActionId() == WarehouseSetting.STORE_LIST) {

                final ArrayList<StoreInfo> storeList = (ArrayList<StoreInfo>) response.getResultData();

                // The store already held by the refund window is pre-checked by matching storeId.
                if (storeList != null && storeList.size() > 0) {
                    final String type = mRefundAndScrapWindow.getType();
                    StoreInfo choosedStoreInfo = mRefundAndScrapWindow.getChoosedStoreInfo();
                    if (choosedStoreInfo != null) {
                        for (StoreInfo storeInfo : storeList) {
                            if (storeInfo.storeId.equals(choosedStoreInfo.storeId)) {
                                storeInfo.isCheck = true;
                            }
                        }
                    }

                    // A new picker is built for each reply. Tapping a row checks it, passes the
                    // store to the refund window and closes the picker.
                    final BottomStoreWindow window = new BottomStoreWindow(this, storeList, type);
                    window.getAdapter().setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            StoreInfo storeInfo = storeList.get(position);
                            storeInfo.isCheck = true;
                            window.getAdapter().notifyDataSetChanged();
                            if (mRefundAndScrapWindow != null) {
                                mRefundAndScrapWindow.setChoosedStoreInfo(storeInfo);
                            }
                            window.dismiss();
                        }
                    });
                    if (!window.isShowing()) {
                        window.showBottom();
                    }
                } else {
                    Toast.makeText(this, R.string.store_list_empty, Toast.LENGTH_SHORT).show();
                }

            } else if (request.getActionId() == WarehouseSetting.REFUND_BROKEN || request.getActionId() == WarehouseSetting.REFUND_ASSET) {
                // After a successful refund or scrap, the list is cleared immediately and reloaded
                // from page 1; the selection's counts are zeroed and it is emptied so the badge
                // and total reset.
                show(response.getResultDesc());

                mPageNo = 1;
                mMaterielDatas.clear();
                mAdapter.notifyDataSetChanged();
                requestMyMaterial();

                for (MaterielInfo item : mChoosedList) {
                    item.chooseNums = 0;
                }
                mChoosedList.clear();
                setBottomView(mChoosedList);
            }
        } else {
            show(response.getResultDesc());
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // After the base class handles the failure, the same cleanup and empty-state rule as a
        // successful list reply are applied, whichever action failed.
        super.onProcessFailResult(request, response);
        dismissLoadingDialog();
        mPullToRefreshListView.onPullUpRefreshComplete();
        mPullToRefreshListView.onPullDownRefreshComplete();
        if (mMaterielDatas.size() <= 0 && mPageNo == 1) {
            mEmptyView.setVisibility(View.VISIBLE);
            mPullToRefreshListView.setPullLoadEnabled(false);
            mPullToRefreshListView.setPullRefreshEnabled(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mPullToRefreshListView.setPullLoadEnabled(true);
            mPullToRefreshListView.setPullRefreshEnabled(true);
        }
    }
}

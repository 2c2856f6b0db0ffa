/*
 * Lets the user pick how to pay for the order held in CommonPreferences, then carries the chosen
 * method through to completion. On start it fetches the method list and the fee total in parallel,
 * preselects the first method and stores it as the submit button's tag. Submit first asks whether
 * the order is already paid, then routes by payMethodCode. CACHE opens the cash page and WEIXIN
 * the QR page. MERGE looks up the customer's house, may ask for one, collects a signature, uploads
 * it and posts the pay request. Each success path opens OrderPaidResultActivity with a code that
 * selects its message, then finishes this page.
 */
package com.jallatro.order.module.order.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.NumberOperUtils;
import com.framework.template.model.value.AttrValueM;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.action.CommonRequestSetting;
import com.jallatro.base.common.logic.FileHttpProcessor;
import com.jallatro.base.common.ui.SignatureViewActivity;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.adapter.OrderPayMethodAdapter;
import com.jallatro.order.module.order.logic.OrderProcessorV2;
import com.jallatro.order.module.order.model.OrderPayMethodInfo;
import com.jallatro.order.module.order.view.window.SelectHouseWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderPayMethodActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These codes serve both as startActivityForResult request codes and as the extra_data1 value
     * that OrderPaidResultActivity reads to choose its message.
     */
    public static final int QR_RECEIPT_REQUEST_CODE = 1000;
    public static final int CASH_RECEIPT_REQUEST_CODE = 2000;
    public static final int MERGE_RECEIPT_REQUEST_CODE = 3000;

    private TextView mTotalPriceTv;
    private ListView mListView;
    private Button mSubmitBtn;

    private OrderPayMethodAdapter mOrderPayMethodAdapter;
    /**
     * This is set only at submit time, from the button tag, and goIntoPayActivity reads it after
     * the paid-status check.
     */
    private OrderPayMethodInfo mSelectedPayMethod;

    private SelectHouseWindow mSelectHouseWindow;
    /**
     * It is filled by the house lookup or by the SelectHouseWindow callback, and it is sent with
     * the merge pay request.
     */
    private String mHouseId;
    /**
     * This holds the last signature path returned, which is passed back into the signature page on
     * the next visit.
     */
    private String mSignaturePath;

    @Override
    protected int bindLayoutId() {
        return R.layout.order_pay_method_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.order_to_be_paid_title);
        mTotalPriceTv = (TextView) findViewById(R.id.total_price_tv);
        mListView = (ListView) findViewById(R.id.methods_lv);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        // One dialog serves every request on this page. Later steps change its message and whether
        // it can be cancelled, rather than creating a new one.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.pay_detail_tv).setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas() {
        // The dialog is dismissed only when the method list returns, because the fee-total reply
        // never touches it.
        showLoadingDialog();

        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        requestData.put("payBzCode", "APP");
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PAY_METHOD_LIST,
                requestData);

        HashMap<String, String> requestData2 = new HashMap<>();
        requestData2.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData2.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());

        // The two requests are independent, so their replies may arrive in either order.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_PAY_DETAIL_LIST,
                requestData2);

    }

    @Override
    public void onClick(View v) {
        if (R.id.LButton == v.getId()) {
            finish();
        } else if (R.id.pay_detail_tv == v.getId()) {
            // The tag is the AttrValueM stored when the fee total arrived, so this link does
            // nothing until then.
            if (mTotalPriceTv.getTag() != null) {
                Intent in = new Intent(this, OrderPayDetailActivity.class);
                in.putExtra("extra_data1", OrderPayDetailActivity.LOOK_DETAIL_TYPE);
                in.putExtra("extra_data2", (AttrValueM) mTotalPriceTv.getTag());
                startActivity(in);
            }
        } else if (R.id.submit_btn == v.getId()) {
            // The tag is set by updateSubmitBtn, so a tap before any method has been selected does
            // nothing.
            if (!isDoubleRequest()) {
                if (v.getTag() != null) {
                    mSelectedPayMethod = (OrderPayMethodInfo) v.getTag();

                    setLoadingDialogMessage(R.string.loading);
                    setLoadingDialogCanelable(false);
                    showLoadingDialog();

                    HashMap<String, String> requestData = new HashMap<>();
                    requestData.put("organId", CommonPreferences.getInstance()
                            .getOrderCommunityId());
                    requestData
                            .put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
                    // Payment does not start directly. The pay status is checked first, and unless
                    // the order is already paid, both the success and the failure reply lead on to
                    // goIntoPayActivity.
                    processNetAction(OrderProcessorV2.getInstance(),
                            OrderRequestSetting.QUERY_ORDER_PAY_STATUS, requestData);

                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderPayMethodInfo info = mOrderPayMethodAdapter.getItem(position);

        // Selection is keyed by payMethodCode, and the button tag is updated so that the next
        // submit uses this item.
        mOrderPayMethodAdapter.setSelectedId(info.payMethodCode);
        updateSubmitBtn(info);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Activity.RESULT_OK == resultCode) {
            // The request code is passed on so that the result page shows the message for the
            // method used.
            if ((QR_RECEIPT_REQUEST_CODE == requestCode)
                    || (CASH_RECEIPT_REQUEST_CODE == requestCode)) {
                goIntoPaidSuccessPage(requestCode);
            } else if (3333 == requestCode) {
                // result of the signature page
                mSignaturePath = data
                        .getStringExtra("extra_data1");
                if (!TextUtils.isEmpty(mSignaturePath)) {
                    // An empty path means no signature came back, so nothing is uploaded and the
                    // flow stops here.
                    uploadSignaturePic(mSignaturePath);
                }
            }
        }
    }

    private void uploadSignaturePic(String path) {
        setLoadingDialogMessage(R.string.submiting);
        setLoadingDialogCanelable(false);
        showLoadingDialog();
        // The reply comes back as ONE_IMG_UPLOAD in onProcessSuccessResult, carrying the uploaded
        // path that the pay request needs.
        processNetAction(FileHttpProcessor.getInstance(), CommonRequestSetting.ONE_IMG_UPLOAD,
                path);
    }

    private void updateSubmitBtn(OrderPayMethodInfo info) {
        mSubmitBtn.setTag(info);
        // The label is built from the method name, so a name X gives 使用X.
        mSubmitBtn.setText(String.format("使用%s", info.name));
        mSubmitBtn.setVisibility(View.VISIBLE);
    }

    private void goIntoPaidSuccessPage(int code) {
        Intent in = new Intent(this, OrderPaidResultActivity.class);
        in.putExtra("extra_data1", code);
        startActivity(in);

        // Finishing here takes the method page off the back stack once the payment has succeeded.
        finish();
    }

    private void goIntoPayActivity() {
        // A code matched by none of these branches opens nothing, though the dialog is still
        // dismissed below.
        if ("CACHE".equals(mSelectedPayMethod.payMethodCode)) {
            Intent in = new Intent(this, OrderCashPayActivity.class);
            startActivityForResult(in, CASH_RECEIPT_REQUEST_CODE);
        } else if ("MERGE".equals(mSelectedPayMethod.payMethodCode)) {
            showLoadingDialog();
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
            processNetAction(OrderProcessorV2.getInstance(),
                    OrderRequestSetting.QUERY_ORDER_CUST_HOUSE, requestData);
        } else if ("WEIXIN".equals(mSelectedPayMethod.payMethodCode)) {
            Intent in = new Intent(this, OrderQRPayActivity.class);
            startActivityForResult(in, QR_RECEIPT_REQUEST_CODE);
        }
        // Runs for every branch except MERGE, whose dialog stays up until the house lookup returns.
        if (!"MERGE".equals(mSelectedPayMethod.payMethodCode)) {
            dismissLoadingDialog();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // 加载支付方式列表
        if (OrderRequestSetting.QUERY_PAY_METHOD_LIST == request.getActionId()) {
            dismissLoadingDialog();

            // On an error the server description is shown, and no adapter or button tag is set.
            if (response.getResultCode() != 0) {
                show(response.getResultDesc());
            } else {
                if (response.getResultData() != null) {
                    List<OrderPayMethodInfo> methodInfos = (List<OrderPayMethodInfo>) response.getResultData();

                    mOrderPayMethodAdapter = new OrderPayMethodAdapter(this, methodInfos);

                    // 第一个为默认选中项目
                    if (methodInfos.size() > 0) {
                        OrderPayMethodInfo firstOne = methodInfos.get(0);
                        mOrderPayMethodAdapter.setSelectedId(firstOne.payMethodCode);
                        updateSubmitBtn(firstOne);
                    }

                    // An empty list still gets an adapter, but no button tag is set, so submit
                    // does nothing.
                    mListView.setAdapter(mOrderPayMethodAdapter);
                }
            }

        }
        // 获取总价格
        else if (OrderRequestSetting.QUERY_PAY_DETAIL_LIST == request.getActionId()) {
            if (response.getResultCode() != 0) {
                show(response.getResultDesc());
            } else {
                if (response.getResultData() != null) {
                    AttrValueM responseData = (AttrValueM) response.getResultData();
                    // Dividing by 100.0 turns a totalFee of 1250 into the formatted 12.5. The
                    // whole AttrValueM is kept as the view's tag for the detail page.
                    mTotalPriceTv.setText(NumberOperUtils.formatDoubleNumber(responseData.totalFee / 100.0));
                    mTotalPriceTv.setTag(responseData);
                }
            }

        } else if (CommonRequestSetting.ONE_IMG_UPLOAD == request.getActionId()) {
            if (response.getResultCode() != 0) {
                dismissLoadingDialog();
                show(response.getResultDesc());
            } else {
                if (response.getResultData() != null) {
                    // This is the uploaded file's path, and it becomes the sign field.
                    String path = (String) response.getResultData();

                    HashMap<String, String> requestData = new HashMap<>();
                    requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
                    requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
                    requestData.put("payMethod", "2");
                    requestData.put("trackId", CommonPreferences.getInstance().getOrderTrackId());
                    requestData.put("sign", path);
                    requestData.put("houseId", mHouseId);
                    // The dialog stays up through this request and is dismissed when
                    // MERGE_OR_CASH_PAY returns.
                    processNetAction(OrderProcessorV2.getInstance(),
                            OrderRequestSetting.MERGE_OR_CASH_PAY, new JSONObject(requestData).toString());
                } else {
                    // With no path returned, the dialog is closed without any message.
                    dismissLoadingDialog();
                }

            }
        } else if (OrderRequestSetting.MERGE_OR_CASH_PAY == request.getActionId()) {
            dismissLoadingDialog();

            // The description is shown whatever the code. Only code 0 goes on to the result page
            // with the merge message.
            show(response.getResultDesc());
            if (response.getResultCode() == 0) {
                goIntoPaidSuccessPage(MERGE_RECEIPT_REQUEST_CODE);
            }
        }

        else if (OrderRequestSetting.QUERY_ORDER_PAY_STATUS == request.getActionId()) {
            // The result data is unboxed as a boolean. A true value skips payment and opens the
            // result page with QR_RECEIPT_REQUEST_CODE.
            if ((response.getResultData() != null) && ((boolean) response.getResultData())) {
                goIntoPaidSuccessPage(QR_RECEIPT_REQUEST_CODE);
                dismissLoadingDialog();
            } else {
                // When the result is null or false, the dialog is left open and goIntoPayActivity
                // decides whether to close it.
                goIntoPayActivity();
            }
        } else if (OrderRequestSetting.QUERY_ORDER_CUST_HOUSE == request.getActionId()) {
            dismissLoadingDialog();
            if (response.getResultCode() != 0) {
                show(response.getResultDesc());
            } else {
                Map<String, String> responseData = (Map<String, String>) response.getResultData();
                if (responseData != null) {
                    // If the map is missing, mHouseId keeps whatever value it held before.
                    mHouseId = responseData.get("houseId");
                }

                // An empty or "0" house id counts as no house, so the user picks one from
                // SelectHouseWindow before signing.
                if (TextUtils.isEmpty(mHouseId) || "0".equals(mHouseId)) {
                    // The window is built once and then reused. Its callback stores the chosen id
                    // and opens the signature page.
                    if (mSelectHouseWindow == null) {
                        mSelectHouseWindow = new SelectHouseWindow(OrderPayMethodActivity.this,
                                new SelectHouseWindow.SelectedHouseCallBack() {

                                    @Override
                                    public void houseCallBack(String houseId) {
                                        mHouseId = houseId;

                                        gotoSignatureActivity();
                                    }
                                });
                    }
                    mSelectHouseWindow.showWindow();

                } else {
                    gotoSignatureActivity();
                }
            }
        }

    }

    private void gotoSignatureActivity() {
        // mSignaturePath is null on the first visit and holds the last returned path after that.
        SignatureViewActivity.navigation(OrderPayMethodActivity.this,
                findString(R.string.sign), mSignaturePath,
                findString(R.string.order_signature_tip), true);
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // A failed status check is treated like an unpaid order and still goes on to payment.
        // Every other failure is handled by BaseActivity.
        if (OrderRequestSetting.QUERY_ORDER_PAY_STATUS == request.getActionId()) {
            goIntoPayActivity();
        } else
            super.onProcessFailResult(request, response);
    }

}

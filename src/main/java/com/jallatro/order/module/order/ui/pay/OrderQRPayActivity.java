/*
 * Shows a payment QR code for the current order and waits until the order is paid. initDatas asks
 * the server to create the code, using the community and order ids stored in CommonPreferences. On
 * success the Base64 image is decoded and shown, and polling starts. Each poll is a delayed
 * message 0 on mHandler that sends a status query, and every reply other than a confirmed payment
 * schedules the next one. onStop removes a waiting poll and onRestart resends it; a confirmed
 * payment returns RESULT_OK to the caller.
 */
package com.jallatro.order.module.order.ui.pay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.config.FusionConfig;
import com.jallatro.base.db.CommonPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.order.action.OrderRequestSetting;
import com.jallatro.order.module.order.logic.OrderProcessorV2;

import java.util.HashMap;

public class OrderQRPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mQrcodeIv;
    private ImageView mRefreshIv;
    private TextView mTipTv;
    /**
     * Delay between status polls, in milliseconds: 5*1000 = 5000, one query every five seconds.
     */
    private final int INTERVAL_TIME = 5*1000; // 5秒

    @Override
    protected int bindLayoutId() {
        return R.layout.order_pay_qrcode_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findViewById(R.id.title)).setText(R.string.order_pay_qrcode_title);
        mQrcodeIv = findViewById(R.id.qrcode_iv);
        mRefreshIv = findViewById(R.id.refresh_iv);
        mTipTv = findViewById(R.id.tip_tv);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mRefreshIv.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        createLoadingDialog(true, R.string.loading);
        showLoadingDialog();
        // 创建二维码
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
        requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
        requestData.put("appId", FusionConfig.WX_APPID);
        // The reply comes back to onProcessSuccessResult or onProcessFailResult under
        // CREATE_PAY_QRCODE; the refresh button runs this same method again to ask for a new code.
        processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.CREATE_PAY_QRCODE, requestData);
    }

    private void requestOrderPayStatus() {
        //查询支付状态
        if(null != mHandler){
            // Message 0 is the one onStop checks and removes, and the query is sent only after the
            // full delay, not at once.
            mHandler.sendEmptyMessageDelayed(0, INTERVAL_TIME);
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()){
            finish();
        } else if(R.id.refresh_iv == v.getId()){
            // Refresh goes through the same loading dialog and create request as the first load.
            initDatas();
        }
    }

    /**
     * True when onStop found a poll waiting, so onRestart knows to resume it; no poll is sent
     * while the activity is stopped.
     */
    private boolean mPollPending;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPollPending) {
            mPollPending = false;
            // The resumed poll waits the whole interval again, not just the time that was left at
            // the stop.
            requestOrderPayStatus();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mHandler) {
            // Read before the removal, because after removeMessages hasMessages(0) would be false.
            mPollPending = mHandler.hasMessages(0);
            mHandler.removeMessages(0);
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // A reply without result code 0 and non-null data schedules another poll, as does a false
        // result; only true ends polling.
        if(OrderRequestSetting.QUERY_ORDER_PAY_STATUS == request.getActionId()){
            // 查询支付状态成功
            if(response.getResultCode() == 0 && response.getResultData() != null) {
                boolean isSuccess = (boolean) response.getResultData();
                if(isSuccess){
                    show(R.string.order_pay_cash_btn);
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    requestOrderPayStatus();
                }
            } else {
                requestOrderPayStatus();
            }
        }else if(OrderRequestSetting.CREATE_PAY_QRCODE == request.getActionId()){
            // 创建二维码
            dismissLoadingDialog();
            if(response.getResultCode() != 0){
                show(response.getResultDesc());
                updateStatusUI(false);
            } else {
                String qrcode = (String) response.getResultData();
                // An empty code keeps the refresh button visible with the error tip and starts no
                // polling.
                if(TextUtils.isEmpty(qrcode)){
                    updateStatusUI(false);
                } else {
                    Bitmap bitmap = null;
                    try {
                        // The image arrives as Base64 text; if decoding throws, the error state is
                        // shown and the return skips polling.
                        byte[] bitmapArray = Base64.decode(qrcode, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                    } catch (Exception e){
                        e.printStackTrace();
                        updateStatusUI(false);
                        return;
                    }
                    updateStatusUI(true);
                    mQrcodeIv.setImageBitmap(bitmap);
                    // 开始轮询
                    requestOrderPayStatus();
                }
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        // A failed status query is retried after the same interval, so polling keeps going through
        // network errors.
        if(OrderRequestSetting.QUERY_ORDER_PAY_STATUS == request.getActionId()){
            // 查询支付状态失败
            requestOrderPayStatus();
        }else if(OrderRequestSetting.CREATE_PAY_QRCODE == request.getActionId()){
            // 创建二维码失败
            super.onProcessFailResult(request, response);
            // After the base class handles the failure, the refresh button is shown so the user
            // can try again.
            updateStatusUI(false);
        } else {
            super.onProcessFailResult(request, response);
        }
    }

    private void updateStatusUI(boolean isSuccess){
        // Success hides the refresh button and shows the scan tip; failure shows it with the error
        // tip.
        mRefreshIv.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        mTipTv.setText(isSuccess ? R.string.order_pay_qrcode_tip : R.string.order_pay_qrcode_error_tip);
    }

    /**
     * Tied to the main looper, so handleMessage runs on the UI thread; it ignores msg.what and
     * sends one status query per message, with the same ids as the create request but without the
     * appId.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            HashMap<String, String> requestData = new HashMap<>();
            requestData.put("organId", CommonPreferences.getInstance().getOrderCommunityId());
            requestData.put("serviceOrderId", CommonPreferences.getInstance().getOrderId());
            processNetAction(OrderProcessorV2.getInstance(), OrderRequestSetting.QUERY_ORDER_PAY_STATUS, requestData);
        }
    };

}

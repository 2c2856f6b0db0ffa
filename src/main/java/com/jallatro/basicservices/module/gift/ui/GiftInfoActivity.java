/*
 * Shows the prize won for a scanned gift code. The code arrives as the intent extra "result_code"
 * and is posted through ScanGiftProcessor during initViews. On success, fields from the parsed
 * GiftInfo fill four text views; without a code, the screen closes at once.
 */
package com.jallatro.basicservices.module.gift.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.gift.action.ScanGiftSetting;
import com.jallatro.basicservices.module.gift.logic.ScanGiftProcessor;
import com.jallatro.basicservices.module.gift.model.GiftInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Description  礼品信息
 */
@Route(name = "领奖查询", path = "/basicservices/gift/activity/gift_info")
public class GiftInfoActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int bindLayoutId() {
        return R.layout.gift_info_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.title);
        // The back button is wired here because initEvents is left empty.
        findViewById(R.id.LButton).setOnClickListener(this);

        titleTv.setText(R.string.gift_result);
        String qrcode = getIntent().getStringExtra("result_code");
        // An empty or missing code finishes the activity, and the return skips the request.
        if (TextUtils.isEmpty(qrcode)){
            finish();
            return;
        }

        // The lookup starts during view setup, with no user action needed.
        getGiftInfoByCode(qrcode);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initDatas() {

    }

    @Override
    public void onProcessSuccessResult(IRequest req, IResponse resp) {
        if (req.getActionId() == ScanGiftSetting.GET_GIFT_INFO){
            // Code 0 with no GiftInfo data shows neither details nor an error.
            if (resp.getResultCode() == 0){
                Object obj = resp.getResultData();
                if (obj != null && obj instanceof GiftInfo){
                    GiftInfo info = (GiftInfo) obj;

                    TextView gTv = (TextView) findViewById(R.id.gift);
                    TextView gTvTime = (TextView) findViewById(R.id.gift_time);
                    TextView gTvAct = (TextView) findViewById(R.id.gift_act);
                    TextView gTvSt = (TextView) findViewById(R.id.gift_status);

                    // Each label comes from a format string resource with its placeholder filled
                    // by one GiftInfo field, for example prizeName into R.string.gift.
                    gTv.setText(String.format(findString(R.string.gift),info.prizeName));
                    gTvTime.setText(String.format(findString(R.string.gift_time),info.winTime));
                    gTvAct.setText(String.format(findString(R.string.gift_act), info.lotteryTitle));
                    // The status view shows the remark text as it is, with no format string.
                    gTvSt.setText(info.remark);

                }
            }else{
                show(R.string.get_gift_info_fail);
            }
        }
    }

    private void getGiftInfoByCode(String qrcode){
        Map<String,String> param = new HashMap<>();
        // The scanned code is sent as the form field "qrcode".
        param.put("qrcode",qrcode);
        processNetAction(ScanGiftProcessor.getInstance(),ScanGiftSetting.GET_GIFT_INFO,param);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.LButton){
            finish();
        }
    }
}

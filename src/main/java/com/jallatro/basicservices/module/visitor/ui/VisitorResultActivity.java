/*
 * Shows the pass produced by a visitor application: visit date, validity, a pass QR image, how
 * many times each door may be used, a list of door names and, for doors of type 3, a separate door
 * QR image. initDatas reads a list of VisitorInfo from the launching intent and shows only its
 * first entry. That entry is also kept in info for the share action. The share button asks for
 * confirmation; requestSendSms then posts that entry's share code and record id, and
 * onProcessSuccessResult shows the server's message.
 */
package com.jallatro.basicservices.module.visitor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.image.ImageLoaderUtil;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.basicservices.R;
import com.jallatro.basicservices.module.visitor.action.VisitorSetting;
import com.jallatro.basicservices.module.visitor.logic.VisitorProcessor;
import com.jallatro.basicservices.module.visitor.model.DoorInfo;
import com.jallatro.basicservices.module.visitor.model.VisitorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 访客申请结果
 */
public class VisitorResultActivity extends BaseActivity implements View.OnClickListener {
    
    /** 二维码 **/
    ImageView mCode; 
    /** 门禁二维码 **/
    ImageView mDoorQcode; 
    
    /** 通行多少次文字 **/
    TextView mNumTip;
    
    /** 门禁列表 **/
    NoScrollListView mListView;
    
    /**
     * Holds the door QR image and is made visible only when a door of type 3 is found.
     */
    private LinearLayout mDoorQcodeLL;
    
    /** 分享按钮 **/
    Button mSharePp;
    
    /** 访客信息列表 **/
    private ArrayList<VisitorInfo> infoList;
    
    /** 当前访客信息 **/
    private VisitorInfo info;

    @Override
    protected int bindLayoutId() {
        return R.layout.visitor_result_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.visitor_result_title);
        mCode = (ImageView) findViewById(R.id.code);
        mDoorQcode = (ImageView) findViewById(R.id.qcode);
        mNumTip = (TextView) findViewById(R.id.num);
        mListView = (NoScrollListView) findViewById(R.id.list_view);
        mDoorQcodeLL = (LinearLayout) findViewById(R.id.qcode_layout);
        mSharePp = (Button) findViewById(R.id.share_popup);
        
        // The result is set to OK as soon as the views are built, so the calling screen gets OK
        // however this screen is left.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.share_popup).setOnClickListener(this);
        mListView.setCacheColorHint(findColor(R.color.transparent));
        mListView.setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void initDatas() {
        // The extra stored under extra_data1 must be a non-empty list; only index 0 is displayed.
        infoList = (ArrayList<VisitorInfo>) getIntent().getExtras().get("extra_data1");
        info = infoList.get(0);
        ((TextView) findViewById(R.id.date)).setText("来访日期 : " + info.createTime);
        ((TextView) findViewById(R.id.effect)).setText("有效期限 : " + info.effectiveStr);
        ImageLoaderUtil.load(this, mCode, info.qcodeUrl, R.drawable.service_icon_default);
        mNumTip.setText("每个门禁可访问 : " + info.allowableNum + " 次");
        SpannableString span = new SpannableString(mNumTip.getText());
        // The text before the count is 10 characters long (seven characters, a space, a colon and
        // a space), so the span starts at 10. With allowableNum "5" it covers characters 10 to 11
        // and enlarges only the number.
        span.setSpan(new AbsoluteSizeSpan(findDimension(R.dimen.x32)), 10, info.allowableNum.length() + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNumTip.setText(span);
        ArrayList<DoorInfo> visitorDoors = (ArrayList<DoorInfo>) info.visitorDoors;
        // When there is at least one door, each door of type 3 loads its QR URL into the single
        // door image, so if several qualify, the last one's load is issued last.
        if (visitorDoors != null&&visitorDoors.size()>0) {//门禁有权限
            for (int i = 0 ; i < visitorDoors.size(); i++) {
                String doorType = visitorDoors.get(i).doorType;
                if ("3".equals(doorType)) {
                    ImageLoaderUtil.load(this, mDoorQcode, visitorDoors.get(i).qrCodeUrl, R.drawable.service_icon_default);
                    mDoorQcodeLL.setVisibility(View.VISIBLE);
                }
            }
        }else {//门禁无权限
            // With no doors, the door list and the per-door count are both hidden.
            findViewById(R.id.door_list).setVisibility(View.GONE);
            mNumTip.setVisibility(View.GONE);
        }
        
        // Rows show only door names, taken from the entry's door list.
        DoorNameAdapter mAdapter = new DoorNameAdapter(this, info.visitorDoors, R.layout.view_item_door_qcode);
        
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        } else if (i == R.id.share_popup) {
            // The dialog is built non-cancelable so it closes through its buttons; only the
            // positive one calls requestSendSms.
            new JallatroAlertDialog.Builder(this)
                    .content("是否发送短信将通行证分享给访客")
                    .lbtn(R.string.cancel)
                    .rbtn(R.string.ok)
                    .listener(new OnDailogListener() {

                        @Override
                        public void onPositiveButton() {
                            requestSendSms();
                        }

                        @Override
                        public void onNegativeButton() {

                        }

                    })
                    .isCancelable(false)
                    .build()
                    .show();
        }
    }

    /**
     * Sends the share code, the visit record id (sid as text, under the key vistLogid) and the job
     * community id as organId; the reply comes back to onProcessSuccessResult under
     * SEND_VISTCUST_SMS.
     */
    private void requestSendSms() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("shareCode", info.shareCode);
        params.put("vistLogid",String.valueOf(info.sid));
        params.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        processNetAction(VisitorProcessor.getInstance(), VisitorSetting.SEND_VISTCUST_SMS, params);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // This screen only requests the SMS action, so only that action's result description is
        // shown.
        if (request.getActionId() == VisitorSetting.SEND_VISTCUST_SMS) {
            show(response.getResultDesc());
        }
    }
    
    /**
     * 门名称适配器
     */
    private class DoorNameAdapter extends CommonAdapter<DoorInfo> {

        /**
         * This is the same list passed to the super constructor; convert reads each door name from
         * it by position instead of from item.
         */
        private List<DoorInfo> mList = null;

        public DoorNameAdapter(Context context, List<DoorInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
            this.mList = mDatas;
        }

        @Override
        public void convert(ViewHolder helper, DoorInfo item, int position) {
            TextView doorName = helper.getView(R.id.door_name);
            doorName.setText(mList.get(position).doorName);
            
        }
        
    };
}

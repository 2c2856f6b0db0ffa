/*
 * Shows the detail of one meeting-room booking and lets the user act on it. initViews reads the
 * booking (OrderInfo) and a caller-supplied mode from the launching intent's extras. initBottomBtn
 * then uses them to pick which action buttons appear. initDatas relies on mOrderInfo already being
 * set: it fetches the booking detail, then chains a second request for its attachments, and the
 * loading dialog stays up until that second request ends. Claiming swaps the buttons in place,
 * while cancelling or a successful pass/reject closes the page with RESULT_OK so the caller can
 * react. A failed detail request hides the content and shows the empty view.
 */
package com.jallatro.order.module.apply.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.form.model.FileInfo;
import com.framework.lib.net.ResponseListener;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.net.simple.RequestBuilder;
import com.framework.lib.util.FileUtils;
import com.framework.view.dialog.listener.OnDailogListener;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.order.R;
import com.jallatro.order.module.apply.action.ApplyRequestSetting;
import com.jallatro.order.module.apply.adapter.MeetingServerAdapter;
import com.jallatro.order.module.apply.logic.ApplyProcessor;
import com.jallatro.order.module.apply.model.MeetingDetailInfo;
import com.jallatro.order.module.apply.model.MeetingFileInfo;
import com.jallatro.order.module.apply.model.OrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：会议室预定详情页
 */
public class ApplyMeetingDetailActivity extends BaseActivity {

    private Button mBackBtn;
    //  获取布局中的控件对象
    private Button mRightBtn;
    private TextView mNumTv;
    private TextView mOrderTimeTv;
    private TextView mNameTv;
    private TextView mUseTimeTv;
    private TextView mThemeTv;
    private TextView mPeopleTv;
    private TextView mUserTv;
    private TextView mPhoneTv;
    private TextView mLeaderTv;
    private TextView mReasonTv;
    private TextView mEvaluateTv;
    private TextView mEquipmentTv;
    private TextView mRemarkTv;
    private FileFormView mFileFormView;
    private ImageView mDivideView;
    private RecyclerView mRecyclerView;
    private TextView mSubtotalTv;
    private TextView mPlaceTv;
    private TextView mServerTv;
    private TextView mTotalTv;

    /**
     * Booking passed in by the caller. Its orderId keys every request here, and in mode 5 its
     * assignee decides between claim and pass/reject. requestClaim overwrites assignee locally
     * after a successful claim.
     */
    private OrderInfo mOrderInfo;
    /**
     * Caller-supplied mode read from the int extra. initBottomBtn reacts only to 3, 4, 5 and 6. An
     * absent extra reads as 0, which leaves the buttons as the layout defines them.
     */
    private int mFromType;
    private Button mCacelClaimBtn;
    private LinearLayout mPassProcessLl;
    private Button mPassBtn;
    private Button mNoPassBtn;
    private NestedScrollView mScrollView;
    private View mEmptyView;

    /**
     * initBottomBtn stores one of these values as the tag of mCacelClaimBtn. The click handler
     * compares the tag with them to choose between claiming and the cancel confirmation.
     */
    public static final int CLAIM_TAG = 0;
    public static final int CANCEL_TAG = 1;


    @Override
    protected int bindLayoutId() {
        return R.layout.apply_meeting_detail_activity;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mBackBtn = (Button) findViewById(R.id.LButton);
        TextView titleTv = (TextView) findViewById(R.id.title);
        mRightBtn = (Button) findViewById(R.id.RButton);
        mNumTv = (TextView) findViewById(R.id.num_tv);
        mOrderTimeTv = (TextView) findViewById(R.id.order_time_tv);
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mUseTimeTv = (TextView) findViewById(R.id.use_time_tv);
        mThemeTv = (TextView) findViewById(R.id.theme_tv);
        mPeopleTv = (TextView) findViewById(R.id.people_tv);
        mUserTv = (TextView) findViewById(R.id.user_tv);
        mPhoneTv = (TextView) findViewById(R.id.phone_tv);
        mLeaderTv = (TextView) findViewById(R.id.leader_tv);
        mReasonTv = (TextView) findViewById(R.id.reason_tv);
        mEvaluateTv = (TextView) findViewById(R.id.eveluate_tv);
        mEquipmentTv = (TextView) findViewById(R.id.equipment_tv);
        mRemarkTv = (TextView) findViewById(R.id.remark_tv);
        mFileFormView = (FileFormView) findViewById(R.id.file_form_view);
        mDivideView = (ImageView) findViewById(R.id.divide_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSubtotalTv = (TextView) findViewById(R.id.subtotal_tv);
        mPlaceTv = (TextView) findViewById(R.id.place_tv);
        mServerTv = (TextView) findViewById(R.id.server_tv);
        mTotalTv = (TextView) findViewById(R.id.total_tv);
        mCacelClaimBtn = (Button) findViewById(R.id.cancel_claim_btn);
        mPassProcessLl = (LinearLayout) findViewById(R.id.pass_process_ll);
        mPassBtn = (Button) findViewById(R.id.pass_btn);
        mNoPassBtn = (Button) findViewById(R.id.no_pass_btn);
        mScrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        mEmptyView = findViewById(R.id.empty_view);


        // 设置页面标题
        titleTv.setText("会议室预定");
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setText("流程信息");
        // The dialog is created once here with the loading text. requestClaim and requestCancel
        // later change its message before showing it again.
        createLoadingDialog(true, R.string.loading);
        // 获取跳转该页面的意图传递的页面传参数据
        Bundle bundle = getIntent().getExtras();
        // getExtras() is used without a null check, so the page has to be started with extras: the
        // OrderInfo as a Serializable under extra_data1 and the mode as an int under extra_data2.
        mOrderInfo = (OrderInfo) bundle.getSerializable("extra_data1");
        mFromType = bundle.getInt("extra_data2");
        // The buttons depend only on the passed-in mode and assignee, so they are configured here
        // rather than after the detail request.
        initBottomBtn();
    }

    @Override
    protected void initEvents() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens ApplyTrackDetailActivity with the orderId converted to a string, which that page
        // sends as serviceOrderId.
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 流程跟踪详情
                ApplyTrackDetailActivity.start(ApplyMeetingDetailActivity.this, String.valueOf(mOrderInfo.orderId));
            }
        });

        // 撤销或认领
        mCacelClaimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isDoubleRequest() reports true, the tap is ignored and neither claim nor
                // cancel starts.
                if (isDoubleRequest()) {
                    return;
                }
                // initBottomBtn sets the tag only together with making this button visible:
                // CLAIM_TAG for an unclaimed mode-5 order, CANCEL_TAG for mode 3.
                int tag = (int) mCacelClaimBtn.getTag();
                if (tag == CLAIM_TAG) {
                    requestClaim();
                } else if (tag == CANCEL_TAG) {
                    // 撤销流程
                    new JallatroAlertDialog.Builder(ApplyMeetingDetailActivity.this)
                            .content(R.string.cancel_process_or_not)
                            .lbtn(R.string.cancel)
                            .rbtn(R.string.ok)
                            .listener(new OnDailogListener() {
                                @Override
                                public void onPositiveButton() {
                                    // Only the positive button starts requestCancel; the negative
                                    // callback is empty.
                                    requestCancel();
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
        });

        // 通过
        mPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pass and reject open the same HandlePassActivity for a result and differ only in
                // the boolean flag (true here, false for reject). Its RESULT_OK is handled in
                // onActivityResult.
                HandlePassActivity.startForResult(ApplyMeetingDetailActivity.this, mOrderInfo.orderId + "", true);

            }
        });

        // 驳回
        mNoPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HandlePassActivity.startForResult(ApplyMeetingDetailActivity.this, mOrderInfo.orderId + "", false);
            }
        });
    }

    @Override
    protected void initDatas() {
        // 会议室申请详情查询
        Map<String, String> params = new HashMap<>();
        // The detail lookup is scoped by the user's community id from UserInfoPreferences and
        // keyed by the order id, sent as serviceFlowId.
        params.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
        params.put("serviceFlowId", String.valueOf(mOrderInfo.orderId));
        // On success the dialog stays visible and is dismissed only when the chained attachment
        // request in requestFile finishes. The error paths below dismiss it directly.
        showLoadingDialog();
        RequestBuilder.factory(this).processor(ApplyProcessor.class)
                .action(ApplyRequestSetting.MEETING_DETAIL_INFO).data(params)
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        // Success means a result code of 0 with non-null data. Anything else,
                        // including code 0 without data, is treated like a failure and shows the
                        // empty view.
                        if (response.getResultCode() == 0 && response.getResultData() != null) {
                            MeetingDetailInfo meetingDetailInfo = (MeetingDetailInfo) response.getResultData();
                            MeetingDetailInfo.BaseInfoinfo baseInfo = meetingDetailInfo.baseInfo;
                            List<MeetingDetailInfo.OtherServeListinfo> otherServeList = meetingDetailInfo.otherServeList;
                            // Each text is copied straight from baseInfo, except the row in
                            // mEvaluateTv, which takes the value of isNeedElevator() instead of a
                            // raw field.
                            mNumTv.setText(baseInfo.orderId);
                            mOrderTimeTv.setText(baseInfo.orderBookingTime);
                            mNameTv.setText(baseInfo.resourceName);
                            mUseTimeTv.setText(baseInfo.resourceTime);
                            mThemeTv.setText(baseInfo.title);
                            mPeopleTv.setText(baseInfo.meetingPersonCount);
                            mUserTv.setText(baseInfo.bookPersonName);
                            mPhoneTv.setText(baseInfo.bookContactTel);
                            mLeaderTv.setText(baseInfo.meetingLeader);
                            mReasonTv.setText(baseInfo.meetingReason);
                            mEvaluateTv.setText(baseInfo.isNeedElevator());
                            mEquipmentTv.setText(baseInfo.meetingResources);
                            mRemarkTv.setText(baseInfo.remark);

                            // A null or empty service list hides the divider, leaves the
                            // RecyclerView without an adapter and shows a fixed zero subtotal.
                            // Otherwise the list feeds MeetingServerAdapter and the subtotal comes
                            // from getServiceCostTotal().
                            if (otherServeList == null || otherServeList.size() <= 0) {
                                // 没有增值费
                                mDivideView.setVisibility(View.GONE);
                                mSubtotalTv.setText("小计：¥0.00");
                            } else {
                                mDivideView.setVisibility(View.VISIBLE);
                                MeetingServerAdapter adapter = new MeetingServerAdapter(otherServeList);
                                mRecyclerView.setAdapter(adapter);
                                mSubtotalTv.setText("小计：¥" + meetingDetailInfo.getServiceCostTotal());
                            }
                            // These three amounts are set in both branches above. The service
                            // amount comes from the same getServiceCostTotal() call as the
                            // non-empty subtotal.
                            mPlaceTv.setText("¥" + meetingDetailInfo.getPlaceCostTotal());
                            mServerTv.setText("¥" + meetingDetailInfo.getServiceCostTotal());
                            mTotalTv.setText("¥" + meetingDetailInfo.getTotal());
                            // Attachments are fetched only after the detail succeeds, because
                            // their refType and refId come from baseInfo.
                            requestFile(baseInfo.refType, baseInfo.refId);
                        } else {
                            dismissLoadingDialog();
                            show(response.getResultDesc());
                            showEmptyView();
                        }

                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        // A failed request is handled the same way as a non-zero result: dismiss
                        // the dialog, show the description and switch to the empty view.
                        dismissLoadingDialog();
                        show(response.getResultDesc());
                        showEmptyView();
                    }
                }).startNet();

    }

    /**
     * Builds a body of the form {"refList":[{"refType":...,"refId":...}]} with a single entry and
     * sends it as a string. Only the first resultList entry of the response is read, matching that
     * single ref.
     */
    private void requestFile(String refType, String refId) {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("refType", refType);
            jo.put("refId", refId);
            jsonArray.put(jo);
            jsonObject.put("refList", jsonArray);
        } catch (JSONException e) {
            // A JSONException here is only printed, and the request still goes out with whatever
            // was built so far.
            e.printStackTrace();
        }
        RequestBuilder.factory(this).processor(ApplyProcessor.class)
                .action(ApplyRequestSetting.MEETING_MULTI_FILE).data(jsonObject.toString())
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        // This callback ends the loading sequence started in initDatas, so it
                        // dismisses the dialog on every outcome, even when no files come back.
                        dismissLoadingDialog();
                        if (response.getResultCode() == 0 && response.getResultData() != null) {
                            MeetingFileInfo meetingFileInfo = (MeetingFileInfo) response.getResultData();
                            if (meetingFileInfo.resultList != null && meetingFileInfo.resultList.size() > 0) {
                                List<MeetingFileInfo.ResultListinfo.FileListinfo> fileList = meetingFileInfo.resultList.get(0).fileList;
                                // With no files, the FileFormView is left untouched.
                                if (fileList != null && fileList.size() > 0) {
                                    ArrayList<FileInfo> list = new ArrayList<>();
                                    for (MeetingFileInfo.ResultListinfo.FileListinfo fileListinfo : fileList) {
                                        FileInfo fileInfo = new FileInfo();
                                        fileInfo.name = fileListinfo.fileName;
                                        // The attachment type is derived from the file URL. It
                                        // sets the icon type (showType) and decides which
                                        // identifier goes into path.
                                        fileInfo.logicType = FileUtils.getAttachType(fileListinfo.fileUrl);
                                        fileInfo.size = fileListinfo.fileSize;
                                        fileInfo.showType = fileInfo.logicType; // 显示图标的类型
                                        // Pictures are referenced by fileId and every other type
                                        // by reqFileUrl, so FileFormView receives a different kind
                                        // of path depending on logicType.
                                        if ("picture".equals(fileInfo.logicType)) {// 图片
                                            fileInfo.path = fileListinfo.fileId;
                                        } else {
                                            fileInfo.path = fileListinfo.reqFileUrl;
                                        }
                                        list.add(fileInfo);
                                    }
                                    mFileFormView.coverFileList(list);
                                }
                            }
                        }
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        // A failed attachment request only closes the dialog; the detail already
                        // filled in stays visible, without files.
                        dismissLoadingDialog();
                    }
                }).startNet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This only reacts to HandlePassActivity.REQUEST_CODE with RESULT_OK, which is the result of the
        // pass/reject screen. The page then closes and passes RESULT_OK back to its own caller.
        if (requestCode == HandlePassActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // 处理成功
            setResult(RESULT_OK,getIntent());
            finish();
        }
    }

    /**
     * Left empty: every request started in this class supplies its own ResponseListener, and
     * results are handled there.
     */
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {

    }

    /**
     * Chooses the bottom actions from mFromType. Mode 5 shows claim when the order has no assignee
     * (null or empty) and pass/reject once it has one. Mode 3 shows cancel, and modes 4 and 6 hide
     * both. Any other value leaves the layout's visibility unchanged.
     */
    private void initBottomBtn() {
        if (mFromType == 5) {// 未认领显示认领按钮，已经认领就显示通过和驳回
            if (TextUtils.isEmpty(mOrderInfo.assignee)) {
                mPassProcessLl.setVisibility(View.GONE);
                mCacelClaimBtn.setVisibility(View.VISIBLE);
                mCacelClaimBtn.setText(R.string.oa_claim_task);
                mCacelClaimBtn.setTag(CLAIM_TAG);
            } else {
                mPassProcessLl.setVisibility(View.VISIBLE);
                mCacelClaimBtn.setVisibility(View.GONE);
            }
        } else if (mFromType == 6) {// 不显示任何按钮
            mPassProcessLl.setVisibility(View.GONE);
            mCacelClaimBtn.setVisibility(View.GONE);
        } else if (mFromType == 3) {// 显示撤销按钮
            mPassProcessLl.setVisibility(View.GONE);
            mCacelClaimBtn.setVisibility(View.VISIBLE);
            mCacelClaimBtn.setText(R.string.oa_claim_cancel);
            mCacelClaimBtn.setTag(CANCEL_TAG);
        } else if (mFromType == 4) {// 不显示按钮
            mPassProcessLl.setVisibility(View.GONE);
            mCacelClaimBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 认领
     */
    private void requestClaim() {
        // Reuses the dialog created in initViews, this time with a submitting message.
        setLoadingDialogMessage(R.string.submiting);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        // orderId is an int here, converted with Integer.toString and sent as serviceOrderId.
        requestData.put("serviceOrderId", Integer.toString(mOrderInfo.orderId));
        RequestBuilder.factory(this).processor(ApplyProcessor.class)
                .action(ApplyRequestSetting.OA_CLAIM_TASK).data(requestData)
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        // The server's description is shown whether or not the claim succeeded.
                        show(response.getResultDesc());
                        if (response.getResultCode() == 0) {// 认领成功
                            // On success, the assignee is set locally to the current user id and
                            // the buttons switch to pass/reject without reloading the detail. This
                            // matches the state initBottomBtn produces for an assigned mode-5
                            // order.
                            mOrderInfo.assignee = UserInfoPreferences.getInstance().getUserId();
                            mCacelClaimBtn.setVisibility(View.GONE);
                            mPassProcessLl.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        show(response.getResultDesc());

                    }
                }).startNet();
    }

    /**
     * 取消申请
     */
    private void requestCancel() {
        // Follows the same submit pattern as requestClaim, but targets OA_ORDER_DELETE with an
        // extra action field.
        setLoadingDialogMessage(R.string.submiting);
        showLoadingDialog();
        HashMap<String, String> requestData = new HashMap<>();
        requestData.put("serviceOrderId", Integer.toString(mOrderInfo.orderId));
        requestData.put("action", "-1");// -1 ：撤销
        RequestBuilder.factory(this).processor(ApplyProcessor.class)
                .action(ApplyRequestSetting.OA_ORDER_DELETE).data(requestData)
                .listener(new ResponseListener() {
                    @Override
                    public void onProcessSuccessResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        show(response.getResultDesc());
                        if (response.getResultCode() == 0) {// 处理成功
                            // On success the page closes with RESULT_OK and the launching intent,
                            // the same result that onActivityResult returns after pass/reject.
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    }

                    @Override
                    public void onProcessFailResult(IRequest request, IResponse response) {
                        dismissLoadingDialog();
                        show(response.getResultDesc());
                    }
                }).startNet();
    }


    /**
     * Replaces the scrolling content with the empty view; nothing in this class makes the content
     * visible again.
     */
    private void showEmptyView() {
        mScrollView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows one patrol spot's base details followed by a paged list of its patrol history, starting
 * from either a spot code or a device MAC. initDatas takes the identifier from the QR-scan result
 * or from the start() extras and requests the base info. The success handler then stores the spot
 * id and organization id from that reply and immediately chains the first history request. Later
 * pages come from pull-up loading, each appending to mHistoryDatas. The header button needs those
 * stored ids to open the report list, and tapping a history row opens the patrol template for that
 * spot instance.
 */
package com.jallatro.order.module.patrol.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.framework.form.view.InputFormView;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshScrollView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.patrol.action.PatrolRequestSetting;
import com.jallatro.order.module.patrol.adapter.PatrolHistoryAdapter;
import com.jallatro.order.module.patrol.logic.PatrolProcessor;
import com.jallatro.order.module.patrol.model.PatrolInspectCriteriaInfo;
import com.jallatro.order.module.patrol.model.PatrolSpotItem;
import com.jallatro.order.module.patrol.model.ScanPatrolHistoryInfo;
import com.jallatro.order.module.patrol.model.ScanPatrolSpotDetail;
import com.jallatro.order.module.patrol.view.ShowRequestDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 扫描巡更点详情页
 */
@Route(path = "/order/patrol/activity/scan_spot_report_detail", name = "扫描巡更点详情")
public class ScanSpotDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The four form rows below are filled from the base-info reply in onProcessSuccessResult.
     */
    private InputFormView mSpotNameIfv; //巡更点名称
    private InputFormView mSpotPositionIfv;//巡更点位置
    private InputFormView mSpotCodeIfv;//巡更点编号
    private InputFormView mSpotOrganIfv;//巡更点所属园区
    /**
     * Its two tags, the criteria list under the default key and the standard picture under
     * R.id.patrol_request, are read back when it is clicked.
     */
    private TextView mRequestTv;     //巡更要求

    private PullToRefreshScrollView mPullToRefreshSc;
    private ListView mHistoryLv; //巡更历史列表

    /**
     * Created only once initDatas has a non-empty code, and shared with the adapter, so appending
     * to it and notifying is enough to refresh the list.
     */
    private ArrayList<ScanPatrolHistoryInfo> mHistoryDatas;
    private PatrolHistoryAdapter mPatrolHistoryAdapter;

    /**
     * Next history page to request; it starts at 1 and advances only after a non-empty page
     * arrives.
     */
    private int mPageNo = 1;

    //跳转到此页面，type为0时data是巡更点编号，否则是设备mac
    public static void start(Context context, String data,int type) {
        // The path matches this class's @Route, and type travels as extra_data2 so initDatas can
        // choose between the spotCode and macId request keys.
        ARouter.getInstance()
                .build("/order/patrol/activity/scan_spot_report_detail")
                .withString("extra_data1", data)
                .withInt("extra_data2",type).navigation(context);
    }



    @Override
    protected int bindLayoutId() {
        return R.layout.patrol_scan_spot_detail_activity;
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.patrol_spot_detail);
        Button rBtn = (Button) findViewById(R.id.RButton);
        rBtn.setText(R.string.patrol_report_history_title);
        rBtn.setVisibility(View.VISIBLE);
        rBtn.setOnClickListener(this);

        mSpotNameIfv = (InputFormView) findViewById(R.id.spot_name_ifv);
        mSpotPositionIfv = (InputFormView) findViewById(R.id.spot_position_ifv);
        mSpotCodeIfv = (InputFormView) findViewById(R.id.spot_code_ifv);
        mSpotOrganIfv = (InputFormView) findViewById(R.id.spot_organ_ifv);
        mRequestTv = (TextView) findViewById(R.id.patrol_request);

        mPullToRefreshSc = (PullToRefreshScrollView) findViewById(R.id.refresh_sc);
        //把内容布局移到可刷新的ScrollView中
        final View llView = findViewById(R.id.content_ll);
        // The layout declares the content directly inside the refresh wrapper, so it is moved into
        // the inner ScrollView to scroll and pull. It must be removed first, because Android
        // refuses to add a view that still has a parent.
        mPullToRefreshSc.removeView(llView);
        final ScrollView scrollView= mPullToRefreshSc.getRefreshableView();
        scrollView.addView(llView);

        mHistoryLv = (ListView) llView.findViewById(R.id.list);
        mHistoryLv.setBackgroundResource(R.color.white);

        // Only pull-up loading of further history pages is enabled, which is why
        // onPullDownToRefresh is empty.
        mPullToRefreshSc.setPullRefreshEnabled(false);
        mPullToRefreshSc.setPullLoadEnabled(true);

        findViewById(R.id.empty_img).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.emptytxt)).setText(R.string.data_null2);

        // The dialog shown here stays up across the base-info request and the chained history
        // request, and is dismissed only by the history reply or by an error.
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mRequestTv.setOnClickListener(this);

        mHistoryLv.setOnItemClickListener(this);

        mPullToRefreshSc.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestPatrolHistory();
            }
        });
    }

    @Override
    protected void initDatas() {
        final Bundle data = getIntent().getExtras();
        if(data != null) {
            String code = null;
            int type = 0;
            // A QR-scan return takes precedence, and type stays 0, so the scanned text is always
            // sent as a spot code.
            if(data.containsKey("result_data")) {//扫二维码返回
                code = data.getString("result_data");
            }else if(data.containsKey("extra_data1")) {
                code = data.getString("extra_data1");
                type = data.getInt("extra_data2");
            }

            // With no code, no request is made and mHistoryDatas stays null.
            if(!TextUtils.isEmpty(code)) {
                mHistoryDatas = new ArrayList<>();
                showLoadingDialog();

                HashMap<String, String> requestData = new HashMap<>();
                // Type 0 sends the value as spotCode, and any other type sends it as macId. For
                // example, the NFC path in SearchPatrolDetailActivity passes 1, so the NFC result
                // is looked up as a MAC.
                if (type == 0){
                    requestData.put("spotCode", code);
                }else {
                    requestData.put("macId", code);
                }
                // The organization comes from the logged-in user's job community, not from the
                // scanned value.
                requestData.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
                processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.GET_PATROL_SPOT_BASE_INFO, requestData);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.LButton == v.getId()) {
            finish();
        }else if(R.id.RButton == v.getId()) {//巡更记录
            // The button does nothing until the base-info reply has filled mSpotId and mOrganId.
            if(!TextUtils.isEmpty(mSpotId) && !TextUtils.isEmpty(mOrganId)) {
                final Bundle data = new Bundle();
                data.putString("extra_data1", mSpotId);
                data.putString("extra_data2", mOrganId);
                startActivity(ScanSpotReportListActivity.class, data);
            }
        }else if(R.id.patrol_request == v.getId()) {//巡更要求
            // Both tags are set together when the base info loads.
            final ArrayList<PatrolInspectCriteriaInfo> inspectCriterias = (ArrayList<PatrolInspectCriteriaInfo>) v.getTag();
            final String standardPic = (String) v.getTag(R.id.patrol_request);
            new ShowRequestDialog(this, inspectCriterias, standardPic, getString(R.string.ok), true).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Asking the parent for its adapter keeps position aligned with whatever adapter the
        // ListView actually holds.
        final ScanPatrolHistoryInfo info = (ScanPatrolHistoryInfo) parent.getAdapter().getItem(position);
        if(info != null) {
            final Bundle data = new Bundle();
            // Only spotInstId is copied into the spot item, and the remaining extras are passed
            // through as fixed values.
            final PatrolSpotItem spotItem = new PatrolSpotItem();
            spotItem.spotInstId = info.spotInstId;
            data.putSerializable("extra_data1", spotItem);
            data.putString("extra_data2", info.organId);
            data.putBoolean("extra_data3", false);
            data.putInt("extra_data4", 2);
            startActivity(PatrolTemplateActivity.class, data);
        }
    }

    private String mSpotId; //巡更点id
    private String mOrganId; //巡更点所属的组织id
    /**
     * Each call sends the current mPageNo with a fixed page length of 20. The counter is not
     * advanced here, so a failed or empty reply leaves the next pull-up asking for the same page.
     */
    private void requestPatrolHistory() {
        final HashMap<String, String> requestData = new HashMap<>();
        requestData.put("spotId", mSpotId);
        requestData.put("organId", mOrganId);
        requestData.put("pageNo", Integer.toString(mPageNo));
        requestData.put("pageLength", "20");
        processNetAction(PatrolProcessor.getInstance(), PatrolRequestSetting.GET_PATROL_SPOT_HISTORY_LIST, requestData);
    }

    private void updateAdapter() {
        if(mPatrolHistoryAdapter == null) {
            mPatrolHistoryAdapter = new PatrolHistoryAdapter(this, mHistoryDatas);
            mHistoryLv.setAdapter(mPatrolHistoryAdapter);
        }else {
            mPatrolHistoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // A result code of 0 means success. Any other code dismisses the dialog and shows the
        // server's description, whichever action was requested.
        if(response.getResultCode() == 0) {
            if(PatrolRequestSetting.GET_PATROL_SPOT_BASE_INFO == request.getActionId()) {
                final ScanPatrolSpotDetail info = (ScanPatrolSpotDetail) response.getResultData();
                if(info != null) {
                    mSpotNameIfv.updateContentTvTxtValue(info.spotName, null);
                    mSpotPositionIfv.updateContentTvTxtValue(info.positionName, null);
                    mSpotCodeIfv.updateContentTvTxtValue(info.spotCode, null);
                    mSpotOrganIfv.updateContentTvTxtValue(info.organName, null);
                    mRequestTv.setTag(info.inspectCriteriasArr);
                    mRequestTv.setTag(R.id.patrol_request, info.standardPic);
                    mSpotId = info.spotId;
                    mOrganId = info.organId;

                    // History is requested only after the base info arrives, because the query
                    // needs the spot id and organization id that reply supplies.
                    requestPatrolHistory();
                } else {
                    // With no info there is no follow-up request, so the dialog has to be closed
                    // here.
                    dismissLoadingDialog();
                }
            }else if(PatrolRequestSetting.GET_PATROL_SPOT_HISTORY_LIST == request.getActionId()) {
                dismissLoadingDialog();
                final ArrayList<ScanPatrolHistoryInfo> tmp = (ArrayList<ScanPatrolHistoryInfo>) response.getResultData();
                // For example, with mPageNo at 1, a reply of 20 items is appended and mPageNo
                // becomes 2. An empty reply adds nothing and keeps mPageNo at 1.
                if(tmp != null && tmp.size() > 0) {
                    mHistoryDatas.addAll(tmp);
                    mPageNo ++;
                }
                updateAdapter();
            }
        }else {
            dismissLoadingDialog();
            show(response.getResultDesc());
        }
        // This runs for every history reply, successful or not, to stop the pull-up indicator. The
        // empty view is attached only after the first reply, because a ListView with no adapter
        // shows its empty view, which would otherwise flash the placeholder before any data loads.
        if(PatrolRequestSetting.GET_PATROL_SPOT_HISTORY_LIST == request.getActionId()) {
            mPullToRefreshSc.onPullUpRefreshComplete();
            if(mHistoryLv.getEmptyView() == null) {
                mHistoryLv.setEmptyView(findViewById(R.id.list_empty));
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        // As on success, the pull-up indicator is stopped and the empty view attached, but only
        // for the history action.
        if(PatrolRequestSetting.GET_PATROL_SPOT_HISTORY_LIST == request.getActionId()) {
            mPullToRefreshSc.onPullUpRefreshComplete();
            if(mHistoryLv.getEmptyView() == null) {
                mHistoryLv.setEmptyView(findViewById(R.id.list_empty));
            }
        }
    }
}

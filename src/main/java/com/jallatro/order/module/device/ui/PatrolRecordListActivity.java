/*
 * Lists the history records of one device for one record type, ten per page, with pull-down to
 * reload and pull-up to load more. initDatas reads the device code and type from the extras, sets
 * the title for the three known types and starts a refresh instead of calling getReuqest directly.
 * getReuqest sends getEquipmentHisDtInst as the PATROL_RECORD_LIST action. The success handler
 * merges each page into mPatrolRecordData, and both result handlers end the refresh animations.
 * Tapping a row opens DeviceModelActivity for that record.
 */
package com.jallatro.order.module.device.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.order.R;
import com.jallatro.order.module.device.action.DeviceSetting;
import com.jallatro.order.module.device.logic.DeviceProcessor;
import com.jallatro.order.module.device.model.PatrolReportRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PatrolRecordListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;

    private String mEquipmentInstCode;//设备code
    private String mType;            //巡检记录类型
    /**
     * The list and its adapter are created in initDatas only when the intent has extras.
     */
    private ArrayList<PatrolReportRecordInfo> mPatrolRecordData;
    private PatrolAdapter mPatrolAdapter;

    /**
     * 1-based number of the next page to request. It is reset by pull-down and increased after
     * each non-empty page.
     */
    private int mPageNo = 1;    //页码起始位置

    @Override
    protected int bindLayoutId() {
        return R.layout.common_page_with_refresh_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        // Both pull directions stay enabled for the whole life of the screen, even when no records
        // come back.
        mPullToRefreshListView.setPullLoadEnabled(true);
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setDivider(findDrawable(R.color.common_line));
        mListView.setDividerHeight(1);
        mListView.setOnItemClickListener(this);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(findColor(R.color.transparent));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1, and the success handler then replaces the
                // list.
                mPageNo = 1;
                //请求巡检记录
                getReuqest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //请求巡检记录
                getReuqest();
            }
        });
    }

    @Override
    protected void initDatas() {
        if (getIntent().getExtras() != null) {
            mEquipmentInstCode = (String) getIntent().getExtras().getString("extra_data1");
            mType = (String) getIntent().getExtras().getString("extra_data2");

            mPatrolRecordData = new ArrayList<>();
            mPatrolAdapter = new PatrolAdapter(PatrolRecordListActivity.this, mPatrolRecordData,R.layout.device_patrol_item);
            mListView.setAdapter(mPatrolAdapter);

            // The type is matched against DeviceProcessor.DeviceInfoType values. Any other type
            // leaves the title from the layout.
            if (DeviceProcessor.DeviceInfoType.XUNJIAN.getValue().equals(mType)) {
                ((TextView) findViewById(R.id.title)).setText(R.string.device_patrol_record);
            } else if (DeviceProcessor.DeviceInfoType.BAOYANG.getValue().equals(mType)) {
                ((TextView) findViewById(R.id.title)).setText(R.string.device_baoyang_record);
            } else if (DeviceProcessor.DeviceInfoType.CHAOBIAO.getValue().equals(mType)) {
                ((TextView) findViewById(R.id.title)).setText(R.string.device_chaobiao_record);
            }
        }
        // The first load goes through the widget's pull-down refresh, so the refresh header is
        // shown while page 1 loads.
        mPullToRefreshListView.doPullRefreshing(true, 50);
    }

    /**
     * 请求数据
     */
    protected void getReuqest() {

        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("code", "getEquipmentHisDtInst");
            requestJson.put("organId", UserInfoPreferences.getInstance().getJobCommunityId());
            requestJson.put("equipmentInstCode", mEquipmentInstCode); //设备编码
            // The type read from extra_data2 is sent as dtType, so the server filters the history
            // by that record kind.
            requestJson.put("dtType", mType);  //类型
            requestJson.put("pageLength", 10);
            requestJson.put("pageNo", mPageNo);
            HashMap<String, String> requestData = new HashMap<String, String>();
            requestData.put("requestJson", requestJson.toString());
            processNetAction(DeviceProcessor.getInstance(), DeviceSetting.PATROL_RECORD_LIST, requestData);

        } catch (JSONException e) {
            // When the JSON can't be built, nothing is sent, so no result callback arrives to end
            // the refresh.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // The back button is the only view registered with this listener, so any click closes the
        // screen.
        finish();

    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        if (response.getResultCode() == 0) {
            if (response.getResultData() != null) {
                // The processor's result data for this action is taken as a list of
                // PatrolReportRecordInfo.
                ArrayList<PatrolReportRecordInfo> tmp = (ArrayList<PatrolReportRecordInfo>) response.getResultData();
                // Page 1 replaces the list, even when it is empty, and later pages append. A
                // failed response leaves the list as it was.
                if (mPageNo == 1 && mPatrolRecordData != null) {
                    mPatrolRecordData.clear();
                    mPatrolAdapter.notifyDataSetChanged();
                }
                // An empty or null page leaves mPageNo as it is, so the next pull-up asks for the
                // same page again.
                if (tmp != null && tmp.size() > 0) {
                    mPageNo++;
                    mPatrolRecordData.addAll(tmp);
                    mPatrolAdapter.notifyDataSetChanged();
                }
            }
        }
        // The placeholder is attached only once the first reply, or failure, has arrived. Because
        // of this it can't show while the first page is still loading.
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        if (mListView.getEmptyView() == null) {
            mListView.setEmptyView(findViewById(R.id.normal_empty));
        }
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position is checked against the list size before reading the record.
        if (mPatrolRecordData != null && mPatrolRecordData.size()>position) {
            Bundle data = new Bundle();
            // The record id goes as a string in extra_data1, and extra_data2 tells
            // DeviceModelActivity that it was opened from this list.
            data.putString("extra_data1",Integer.toString(mPatrolRecordData.get(position).id));
            data.putString("extra_data2","from_patrol_record_list");
            startActivity(DeviceModelActivity.class,data);
        }

    }

    /**
     * Row adapter that fills each device_patrol_item with the record's date and user name.
     */
    class PatrolAdapter extends CommonAdapter<PatrolReportRecordInfo>{

        public PatrolAdapter(Context context, List<PatrolReportRecordInfo> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, PatrolReportRecordInfo item, int position) {
            String dateTime = item.dateTime;
            if(!TextUtils.isEmpty(item.dateTime)) {
                // Only the text before the first space is shown, so a value of the form date,
                // space, time shows just the date. A value with no space is shown whole.
                String[] arrays = dateTime.split(" ");
                helper.setText(R.id.time,arrays[0]);
            } else {
                helper.setText(R.id.time,"");
            }
            helper.setText(R.id.desc,item.userName);
        }
    }
}

/*
 * Shows an inspection report: its header figures, a filterable list of assessed indexes and, when
 * the score mode extra is "3", a horizontal row of rank chips that narrows that list further.
 * initDatas reads the intent extras and sends up to three requests. onProcessSuccessResult then
 * fills the header views, appends ranks to mRanks, or stores the full index list in mIndexInfos
 * and installs the IndexAdapter. Filtering happens locally: sortIndex rebuilds sortInfos from
 * mIndexInfos using the current tab (checkType) and the selected rank (mRankid), then passes it to
 * the adapter. Tab clicks are wired only after the index list arrives, and both ways back return
 * RESULT_OK.
 */
package com.jallatro.task.module.quality.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.adapter.recycler.BaseQuickAdapter;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.IndexAdapter;
import com.jallatro.task.module.quality.adapter.RankRVAdapter;
import com.jallatro.task.module.quality.model.CheckReportInfo;
import com.jallatro.task.module.quality.model.IndexInfo;
import com.jallatro.task.module.quality.model.IndexListInfo;
import com.jallatro.task.module.quality.model.RankInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {
    private String indexReportId;
    private String mTaskId;
    private TextView reportTitle;
    private TextView checker;
    private TextView createTime;
    private TextView summarize;
    private TextView project;
    private TextView indexCount;
    private TextView score;
    private TextView totalScore;
    private TextView normal;
    private TextView abnormal;
    private TextView order;
    private TextView subScore;
    private TextView subIndexNum;
    private TextView subNormalNum;
    private TextView subExceptionNum;
    private TextView recordNum;
    private TextView recordNormalNum;
    private TextView recordExceptionNum;
    private TextView normaIndexRate;
    private TextView normalStandardRate;
    private RecyclerView mRankRV;
    private ImageView moreBtn;

    private ArrayList<View> tabs;
    private NoScrollListView indexListview;

    /**
     * Full index list from the last ASSESSED_INDEX_LIST response. It is replaced whole on that
     * response and sortIndex only reads it, so every filter pass can rebuild from it.
     */
    private ArrayList<IndexInfo> mIndexInfos;
    private IndexAdapter mIndexAdapter;
    /**
     * Filtered copy of mIndexInfos handed to the adapter; each sortIndex call clears and refills
     * it when the source list is non-empty.
     */
    private ArrayList<IndexInfo> sortInfos;
    /**
     * Score mode from the intent; only "3" turns on the rank row and the rank condition in
     * sortIndex.
     */
    private String mScoreMode;
    private ArrayList<RankInfo> mRanks;
    /**
     * Selected rank id, or the empty string for no rank filter. sortIndex calls equals on it and
     * tests it against "", so it must stay non-null.
     */
    private String mRankid="";
    private RankRVAdapter mRankAdapter;
    @Override
    protected int bindLayoutId() {
        return R.layout.task_inspect_report;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.task_report_title);
        reportTitle=(TextView)findViewById(R.id.name);
        checker=(TextView)findViewById(R.id.checker);
        createTime=(TextView)findViewById(R.id.create_time);
        project=(TextView)findViewById(R.id.project);
        indexCount=(TextView)findViewById(R.id.index_count);
        normal=(TextView)findViewById(R.id.normal_index);
        score=(TextView)findViewById(R.id.score);
        totalScore=(TextView)findViewById(R.id.total_score);
        abnormal=(TextView)findViewById(R.id.abnormal_index);
        order=(TextView)findViewById(R.id.order);
        subScore=(TextView)findViewById(R.id.total_sub_score);
        subIndexNum=(TextView)findViewById(R.id.standard_count);
        subNormalNum=(TextView)findViewById(R.id.normal_standard);
        subExceptionNum=(TextView)findViewById(R.id.abnormal_standard);
        recordNum=(TextView)findViewById(R.id.record);
        recordNormalNum=(TextView)findViewById(R.id.normal_record);
        recordExceptionNum=(TextView)findViewById(R.id.abnormal_record);
        normaIndexRate=(TextView)findViewById(R.id.normal_index_rate);
        normalStandardRate=(TextView)findViewById(R.id.normal_standard_rate);


        // The rank row scrolls horizontally. The more button and the check after ranks load both
        // cast this layout manager to LinearLayoutManager to read positions, so they depend on
        // this setup.
        mRankRV = findViewById(R.id.rank_filter);
        moreBtn = findViewById(R.id.more);
        LinearLayoutManager m = new LinearLayoutManager(this);
        m.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRankRV.setLayoutManager(m);

        // A tab's position in this list is the index that updateTabs highlights and that onClick
        // passes to sortIndex for it.
        tabs=new ArrayList<View>();
        tabs.add(findViewById(R.id.all_l));
        tabs.add(findViewById(R.id.normal_l));
        tabs.add(findViewById(R.id.abnormal_l));
        summarize=(TextView)findViewById(R.id.summarize);
        indexListview=(NoScrollListView)findViewById(R.id.assess_list);
        indexListview.setDivider(findDrawable(R.color.common_bg));
        indexListview.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        moreBtn.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        indexReportId=getIntent().getStringExtra("extra_data1");
        mTaskId=getIntent().getStringExtra("extra_data2");
        mScoreMode=getIntent().getStringExtra("score_mode");
        mIndexInfos=new ArrayList<IndexInfo>();
        sortInfos=new ArrayList<IndexInfo>();
        // The detail request goes out when the second extra is present, and its body carries the
        // report id from the first extra. The index list request is gated by the first extra and
        // sends the task id.
        if (mTaskId != null) {
            requestReportDetail();
        }
        if (indexReportId != null) {
            requestAssessed();
        }
        // Ranks are requested only in score mode "3"; in other modes the rank row keeps its layout
        // visibility and mRanks stays empty.
        if("3".equals(mScoreMode)){
            requestRankData();
            mRankRV.setVisibility(View.VISIBLE);
        }
        // mRanks and its adapter are created after the rank request is issued. The
        // REPORT_RANK_DATA branch of onProcessSuccessResult appends to this list and notifies this
        // adapter, so both must exist before that response is handled.
        mRanks=new ArrayList<RankInfo>();
        mRankAdapter = new RankRVAdapter(mRanks);
        mRankAdapter.bindToRecyclerView(mRankRV);
        mRankAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clicking the selected rank clears the filter; clicking another rank unchecks the
                // old one and selects the new one. For example, with A selected, tapping B sets
                // mRankid to B's id, and tapping B again resets it to "".
                if(position<mRanks.size()){
                    RankInfo clickInfo = mRanks.get(position);
                    if(mRankid.equals(clickInfo.rankId)){
                        mRankid = "";
                        clickInfo.isChecked = false;
                    }else {
                        for (RankInfo info : mRanks) {
                            if (info.rankId.equals(mRankid)) {
                                info.isChecked = false;
                            }
                        }
                        mRankid = clickInfo.rankId;
                        clickInfo.isChecked = true;
                    }
                    // Re-filters with the current tab, so a rank change keeps the all, normal or
                    // abnormal choice.
                    sortIndex(checkType);
                    mRankAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            setResult(RESULT_OK);
            finish();
        } else if (i == R.id.all_l) {
            sortIndex(0);
        } else if (i == R.id.normal_l) {
            sortIndex(1);
        } else if (i == R.id.abnormal_l) {
            sortIndex(2);
        } else if (i == R.id.more) {
            // Scrolls to the item after the last visible one, capped at the final index. With 8
            // ranks and item 4 last visible it targets 5; with item 6 or 7 last visible it targets
            // 7.
            int position = ((LinearLayoutManager) mRankRV.getLayoutManager()).findLastVisibleItemPosition() + 1;
            if (position >= mRanks.size() - 1) {
                position = mRanks.size() - 1;
            }
            mRankRV.smoothScrollToPosition(position);
        }
    }
    private int checkType=0;//0全部，1正常，2异常
    /**
     * Highlights the tab and stores checkType even without data, so a later rank click reuses it.
     * Tab 0 keeps every index, or in mode "3" those whose rankId matches mRankid, or all when
     * mRankid is "". Tabs 1 and 2 keep indexes whose checkResult equals "1" or "2", under the same
     * rank rule. Example: mode "3", mRankid "r1", tab 2 keeps only checkResult "2" with rankId
     * "r1".
     */
    private void sortIndex(int sortType){
        updateTabs(sortType);
        checkType=sortType;
        // An empty or missing list leaves the adapter's current contents as they are.
        if(mIndexInfos!=null&&mIndexInfos.size()>0){
            sortInfos.clear();
            if(checkType==0){
              if ("3".equals(mScoreMode)){
                  for(IndexInfo info:mIndexInfos){
                      if("".equals(mRankid) ||mRankid.equals(info.rankId))
                      sortInfos.add(info);
                  }
              }else{
                  sortInfos.addAll(mIndexInfos);
              }
            }else {
                for(IndexInfo info:mIndexInfos){
                    if(info.checkResult.equals(Integer.toString(checkType))){
                        if ("3".equals(mScoreMode)){
                            if("".equals(mRankid) || mRankid.equals(info.rankId)){
                                sortInfos.add(info);
                            }
                        }else {
                            sortInfos.add(info);
                        }

                    }
                }
            }
            // Before the index list arrives the adapter is null, so filtering only fills
            // sortInfos.
            if(mIndexAdapter!=null)
                mIndexAdapter.updateData(sortInfos);
        }
    }
    private void updateTabs(int index){
        // Each tab must be a FrameLayout whose child at index 1 is the selection marker.
        // Unselected markers are INVISIBLE rather than GONE, so they keep their space and the tabs
        // don't shift.
        for (int i=0;i<tabs.size();i++){
            FrameLayout  framelayout=(FrameLayout) tabs.get(i);
            framelayout.setSelected(index==i);
            framelayout.getChildAt(1).setVisibility(index==i?View.VISIBLE:View.INVISIBLE);
        }
    }
    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Every response dismisses the loading dialog, whichever request it answers, while each of
        // the three requests from initDatas calls showLoadingDialog.
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.INSPECT_REPORT_DETAIL) {
                if (response.getResultData() != null && response.getResultData() instanceof CheckReportInfo) {
                    CheckReportInfo info = (CheckReportInfo) response.getResultData();
                    // The standard-score section is shown only for score modes "1" and "3".
                    if("1".equals(info.scoreMode)||"3".equals(info.scoreMode)){
                        findViewById(R.id.standard_ll).setVisibility(View.VISIBLE);
                    }else {
                        findViewById(R.id.standard_ll).setVisibility(View.GONE);
                    }
                    reportTitle.setText(info.reportName);
                    checker.setText(info.createByName);
                    createTime.setText(info.createDate);
                    summarize.setText(info.checkSummarize);
                    project.setText(info.communityName);
                    indexCount.setText(Integer.toString(info.indexNum));
                    score.setText(Double.toString(info.totalScore));
                    // The combined figure is main plus sub score; for example, 80.0 and 5.5
                    // display as 85.5. The score field shows the main score alone.
                    totalScore.setText(Double.toString(info.totalScore+info.subScore));
                    normal.setText(Integer.toString(info.normalNum));
                    abnormal.setText(Integer.toString(info.exceptionNum));
                    order.setText(info.orderNum);
                    subScore.setText(Double.toString(info.subScore));
                    subIndexNum.setText(Integer.toString(info.subIndexNum));
                    subNormalNum.setText(Integer.toString(info.subNormalNum));
                    subExceptionNum.setText(Integer.toString(info.subExceptionNum));
                    recordNum.setText(Integer.toString(info.recordNum));
                    recordNormalNum.setText(Integer.toString(info.recordNormalNum));
                    recordExceptionNum.setText(Integer.toString(info.recordExceptionNum));
                    normaIndexRate.setText(info.getNormaIndexRate());
                    normalStandardRate.setText(info.getNormaStandardRate());
                }
            } else if (request.getActionId() == TaskRequestSetting.REPORT_RANK_DATA) {
                if (response.getResultData() != null) {
                    // Appends to the list created in initDatas; the cast assumes the payload is an
                    // ArrayList of RankInfo.
                    mRanks.addAll((ArrayList<RankInfo>) response.getResultData());
                    mRankAdapter.notifyDataSetChanged();
                    // The more button appears when the adapter holds more items than the last
                    // visible position reports; nothing here hides it again.
                    if (mRankAdapter.getItemCount() > ((LinearLayoutManager) mRankRV.getLayoutManager()).findLastVisibleItemPosition()) {
                        moreBtn.setVisibility(View.VISIBLE);
                    }
                }
            } else if (request.getActionId() == TaskRequestSetting.ASSESSED_INDEX_LIST) {
                if (response.getResultData() != null && response.getResultData() instanceof IndexListInfo) {
                    // Tabs become clickable only once an index list arrives, so a tab can't
                    // trigger sortIndex before mIndexInfos comes from the server.
                    findViewById(R.id.all_l).setOnClickListener(this);
                    findViewById(R.id.normal_l).setOnClickListener(this);
                    findViewById(R.id.abnormal_l).setOnClickListener(this);
                    IndexListInfo listInfo = (IndexListInfo) response.getResultData();
                    mIndexInfos = listInfo.indexInfos;
                    if (mIndexInfos != null && mIndexInfos.size() > 0) {
                        // The adapter is built over the full list, not sortInfos. The all tab is
                        // highlighted without calling sortIndex, so checkType keeps its previous
                        // value. For an empty list no adapter is installed.
                        updateTabs(0);
                        mIndexAdapter = new IndexAdapter(this, mIndexInfos, true, mScoreMode);
                        indexListview.setAdapter(mIndexAdapter);
                    }
                }
            }
        } else {
            // For any request type, a non-zero result code shows the server's description and
            // changes no views.
            show(response.getResultDesc());
        }
    }

    /**
     * 巡检报告详情
     */
    private void requestReportDetail() {
        JSONObject requestData = new JSONObject();
        try {
            showLoadingDialog();
            requestData.put("indexReportId", indexReportId);
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.INSPECT_REPORT_DETAIL, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 考核指标列表  查询全部
     */
    private void requestAssessed() {
        JSONObject requestData = new JSONObject();
        try {
            showLoadingDialog();
            requestData.put("taskId", mTaskId);
            // Filter and paging fields go out as empty strings and instState is fixed at "2";
            // filtering by tab and rank is then done locally in sortIndex on what comes back.
            requestData.put("proId", "");
            requestData.put("classificId", "");
            requestData.put("pageLength", "");
            requestData.put("pageNo", "");
            requestData.put("instState", "2");
            processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.ASSESSED_INDEX_LIST, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestRankData() {
        // Built from a map so the JSONObject(Map) constructor is used; it throws no checked
        // JSONException and needs no try block.
        HashMap<String, String> requestData = new HashMap<>();
        showLoadingDialog();
        requestData.put("taskId", mTaskId);
        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.REPORT_RANK_DATA, new JSONObject(requestData));
    }
    @Override
    public void onBackPressed() {
        // Matches the back button, so the caller receives RESULT_OK whichever way the screen
        // closes.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}

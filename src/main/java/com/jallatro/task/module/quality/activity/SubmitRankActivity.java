/*
 * Lets the user pick one rank from an organisation's rank rules, then either submit it for an
 * inspection instance or, offline, hand it back to the caller. initDatas reads the extras and
 * loads the rules through a local or a network action, depending on the offline flag. The response
 * builds IndexRankAdapter and preselects the rank whose id matches the second extra. Item taps
 * move the adapter's selection, and submit reads it: offline it finishes with the rank id and name
 * as result extras; online it posts instId and rankId and finishes with RESULT_OK only on success.
 */
package com.jallatro.task.module.quality.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.adapter.IndexRankAdapter;
import com.jallatro.task.module.quality.model.RankInfo;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRankActivity extends BaseActivity implements View.OnClickListener {

    private ListView mLv;
    /**
     * Created only when a rank list response succeeds; submit does nothing while it is null or has
     * no selection.
     */
    private IndexRankAdapter mAdapter;
    private String mInstId;
    public static final int SUBMIT_RANK=2134;
    private boolean mIsOffLine;
    private String mOrganId;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_rank_submit;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mLv = findViewById(R.id.list);
        ((TextView) findViewById(R.id.title)).setText("填写评级");
        createLoadingDialog(true, R.string.loading);
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelected(position);
            }
        });
    }

    @Override
    protected void initDatas() {
        Intent intent = getIntent();
        mInstId = intent.getStringExtra("extra_data1");
        // Offline mode loads the rules locally and returns the choice to the caller instead of
        // submitting it.
        mIsOffLine=intent.getBooleanExtra("extra_data3",false);
        mOrganId=intent.getStringExtra("organ_id");
        requestRankList();
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (request.getActionId() == TaskRequestSetting.SUBMIT_CHECK_SCORE) {
            // The server's message is shown for success and failure alike; only result code 0
            // closes the screen with RESULT_OK.
            show(response.getResultDesc());
            if (response.getResultCode() == 0) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (request.getActionId() == TaskRequestSetting.QUERY_TASK_RANK_RULE || request.getActionId() == TaskRequestSetting.QUERY_TASK_RANK_RULE_LOCAL) {
            if (response.getResultCode() == 0) {
               // The cast assumes an ArrayList of RankInfo. The adapter is created even for a null
               // list; only the preselection is skipped then.
               ArrayList<RankInfo> list=(ArrayList<RankInfo>)response.getResultData();
                mAdapter=new IndexRankAdapter(this,list);
                mLv.setAdapter(mAdapter);
                String id=getIntent().getStringExtra("extra_data2");
                if(list != null && !TextUtils.isEmpty(id)){
                    // The loop doesn't stop at a match, so if several ranks share the id, the last
                    // one ends up selected.
                    for (int i=0;i<list.size();i++){
                        if(id.equals(list.get(i).rankId)){
                            mAdapter.setSelected(i);
                        }
                    }
                }
            } else {
                show(response.getResultDesc());
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.LButton) {
            finish();
        } else if (i == R.id.submit) {
            if(mIsOffLine){
                // Without a selection the tap is ignored and the screen stays open.
                if (mAdapter != null && mAdapter.getSelected() != null) {
                    Intent in=new Intent();
                    in.putExtra("extra_data1",mAdapter.getSelected().rankId);
                    in.putExtra("extra_data2",mAdapter.getSelected().rankName);
                    setResult(RESULT_OK,in);
                    finish();
                }
            }else {
                submitRankIndex();
            }
        }
    }

    private void requestRankList() {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("groupId", mOrganId);
            // groupId carries the organ id extra in both modes; only the processor call and action
            // id differ.
            if(mIsOffLine){
                processLocalAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TASK_RANK_RULE_LOCAL, requestData);
            }else {
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.QUERY_TASK_RANK_RULE, requestData);
            }
            showLoadingDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitRankIndex() {
        // With no adapter or no selection nothing is sent and no dialog is shown.
        if(mAdapter!=null && mAdapter.getSelected()!=null){
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("instId", mInstId);
                requestData.put("rankId",mAdapter.getSelected().rankId);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_CHECK_SCORE, requestData);
                showLoadingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}

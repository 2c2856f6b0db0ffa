/*
 * Lists feedback for one plan or task with pull-to-refresh paging, and opens a detail screen when
 * an item is tapped. initDatas binds an empty list to the adapter and starts a pull-down refresh,
 * which resets mPageNo to 1 and calls requestData; pull-up reuses the current mPageNo.
 * onProcessSuccessResult replaces the list for page 1, appends for later pages, and advances
 * mPageNo only when a page brings items. For two status values the right button opens
 * FeedbackSubmitActivity, and a RESULT_OK return clears the list and reloads it from the top.
 */
package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.adapter.FeedbackAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.FeedbackInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

/**
 * Paged feedback list, 10 per page, for the plan (PLAN) or task (TASK) whose id is "extra_data2".
 */
public class FeedbackListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private int mSource;
    private String mId;
    /**
     * Next page to fetch. It is 0 until the first pull-down sets it to 1, and it rises only after
     * a non-empty page is appended.
     */
    private int mPageNo;
    private ArrayList<FeedbackInfo> mFeedbackList;
    private FeedbackAdapter mAdapter;

    @Override
    protected int bindLayoutId()
    {
        return R.layout.task_feedback;
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        mSource = getIntent().getExtras().getInt("extra_data1");
        mId = getIntent().getExtras().getString("extra_data2");

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Both pull directions are enabled: pulling down reloads page 1, and pulling up loads the
        // next page.
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
        mListView.setBackgroundResource(R.color.common_bg);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setDivider(getResources().getDrawable(R.color.common_bg));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x16));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));

        ((TextView) findViewById(R.id.title)).setText(R.string.task_feedback);
        String status = getIntent().getExtras().getString("extra_data3");
        // extra_data3 must be present, because a null status would throw here. Only these two
        // values show the submit button.
        if (status.equals("T_1009") || status.equals("P_1008"))
        {
            Button rButton = (Button) findViewById(R.id.RButton);
            rButton.setText(R.string.task_feedback_submit);
            rButton.setVisibility(View.VISIBLE);
            rButton.setOnClickListener(this);
        }
    }

    @Override
    protected void initEvents()
    {
        // 定义监听器
        findViewById(R.id.LButton).setOnClickListener(this);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 加载最新数据
                mPageNo = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 加载更多数据
                requestData();
            }
        });

        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initDatas()
    {
        mFeedbackList = new ArrayList<FeedbackInfo>();
        mAdapter = new FeedbackAdapter(this, mFeedbackList);
        mListView.setAdapter(mAdapter);

        // Starts the first load from code. The refresh listener sets mPageNo to 1 before
        // requestData runs.
        mPullToRefreshListView.doPullRefreshing(true, 50);
    }

    private void requestData()
    {
        JSONObject requestData = new JSONObject();
        try
        {
            // refType is "1" for PLAN and "2" for TASK. It is left out for any other source, while
            // refId is still sent.
            if (mSource == TaskSource.PLAN)
            {
                requestData.put("refType", Integer.toString(1));
            }
            else if (mSource == TaskSource.TASK)
            {
                requestData.put("refType", Integer.toString(2));
            }
            requestData.put("refId", mId);
            requestData.put("pageNo", Integer.toString(mPageNo));
            // The page size is fixed at 10 items per request.
            requestData.put("pageLength", Integer.toString(10));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The request is sent even if building the JSON threw, carrying whatever fields were added
        // before the failure.
        processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.PLAN_TASK_FEEDBACK_LIST, requestData);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.LButton)
        {
            finish();
        }
        else if (id == R.id.RButton)
        {
            Intent intent = new Intent(this, FeedbackSubmitActivity.class);
            intent.putExtra("extra_data1", mSource);
            intent.putExtra("extra_data2", mId);
            // REFRESH_DATA is matched in onActivityResult to reload after a new submission.
            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TaskConstUtil.REFRESH_DATA && resultCode == RESULT_OK)
        {
            // Scrolls to the top and clears the list, then reattaches the adapter so the old rows
            // disappear at once. The pull-down that follows fetches page 1 again.
            mListView.setSelectionAfterHeaderView();
            mFeedbackList.clear();
            mListView.setAdapter(null);
            mListView.setAdapter(mAdapter);
            mPullToRefreshListView.doPullRefreshing(true, 50);

        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response)
    {
        dismissLoadingDialog();
        if (response.getResultCode() == 0)
        {
            if (request.getActionId() == TaskRequestSetting.PLAN_TASK_FEEDBACK_LIST)
            {
                // Both refresh indicators are closed, whichever direction started the request.
                mPullToRefreshListView.onPullDownRefreshComplete();
                mPullToRefreshListView.onPullUpRefreshComplete();
                if (response.getResultData() != null)
                {
                    ArrayList<FeedbackInfo> tmp = (ArrayList<FeedbackInfo>) response.getResultData();
                    // Example: a pull-down sets mPageNo to 1, a page of 10 replaces the list, and
                    // mPageNo becomes 2; a later pull-up appends page 2 and moves to 3. An empty
                    // page leaves mPageNo unchanged, so the next pull-up asks for the same page
                    // again.
                    if (mPageNo == 1)
                    {
                        mFeedbackList.clear();
                    }
                    if (tmp != null && tmp.size() > 0)
                    {
                        mPageNo++;
                        mFeedbackList.addAll(tmp);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                else
                {
                    // When the result data is null on page 1 and no empty view is set yet, the
                    // placeholder is installed. Otherwise a message says there is no more data.
                    if (mPageNo == 1 && mListView.getEmptyView() == null)
                    {
                        mListView.setEmptyView(findViewById(R.id.normal_empty));
                    }
                    else
                    {
                        show("没有更多数据");
                    }
                }
            }
        }
        else
        {
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
            show(response.getResultDesc());
        }
    }

    /**
     * After the base class handles the failure, both refresh indicators are stopped so the list
     * can be pulled again.
     */
    @Override
    public void onProcessFailResult(IRequest request, IResponse response)
    {
        super.onProcessFailResult(request, response);
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or beyond the list size are ignored, so only rows backed by data open a
        // detail screen.
        if (mFeedbackList != null && mFeedbackList.size() > position)
        {
            FeedbackInfo taskFeedback = mFeedbackList.get(position);
            Intent intent = new Intent(this, FeedbackDetailActivity.class);
            intent.putExtra("extra_data1", taskFeedback);
            startActivity(intent);
        }
    }
}

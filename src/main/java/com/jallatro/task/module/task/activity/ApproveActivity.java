/*
 * Shows a paged, pull-to-refresh list of approval items in one of two modes, chosen by the
 * menu-name extra: pending approvals or approval history. Both pull directions call
 * requestApproveList, which sends the current mPageNo and a history or pending action to
 * TaskProcessor. onProcessSuccessResult merges each returned page into mApproveList, which the
 * inner adapter renders. Tapping an item opens ApprovePlanActivity. In pending mode, returning
 * from that screen reloads the list from page one.
 */
package com.jallatro.task.module.task.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.lib.adapter.CommonAdapter;
import com.framework.lib.adapter.ViewHolder;
import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.refresh.PullToRefreshBase;
import com.framework.view.refresh.PullToRefreshListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.ApproveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil;

//我的审批
@Route(name = "待我审批", path = "/task/task/activity/approve_me")
public class ApproveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Next page number to request; pull-down resets it to 1, and a successful response advances it
     * only when the page had items.
     */
    private int mPageNo;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    /**
     * The same list instance is handed to ApproveAdapter, so it is only mutated in place, never
     * reassigned.
     */
    private ArrayList<ApproveInfo> mApproveList;
    private ApproveAdapter mApproveAdapter;
    /**
     * Only looked up and wired in pending mode, so it stays null in history mode.
     */
    private Button rButton;
    /**
     * True only when the menu name equals the history title; it picks the request action, how
     * items open, and whether the history button shows.
     */
    private boolean isHistory;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_approve;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String menuName = (String) getIntent().getExtras().get("extra_menu_name");
        if (!TextUtils.isEmpty(menuName)) {
            ((TextView) findViewById(R.id.title)).setText(menuName);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.task_approve_pending);
        }
        // Example: the history button's intent carries the task_approve_history string as
        // extra_menu_name, so that new instance sets isHistory to true and hides the button.
        isHistory = findString(R.string.task_approve_history).equals(menuName);
        if (!isHistory) {
            rButton = (Button) findViewById(R.id.RButton);
            rButton.setText(R.string.task_approve_history);
            rButton.setVisibility(View.VISIBLE);
            rButton.setOnClickListener(this);
        }

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Pull-down reloads from page 1 and pull-up appends the next page.
        mPullToRefreshListView.setPullRefreshEnabled(true);
        mPullToRefreshListView.setPullLoadEnabled(true);
        mListView.setBackgroundResource(R.color.common_bg);
        // The divider uses the background colour at x20 height, so items appear as separate cards
        // with a gap between them.
        mListView.setDivider(getResources().getDrawable(R.color.common_bg));
        mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.x20));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setSelector(R.drawable.listview_selector);
        mListView.setCacheColorHint(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void initEvents() {
        findViewById(R.id.LButton).setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before requesting so onProcessSuccessResult sees page 1 and clears the old
                // rows.
                mPageNo = 1;
                requestApproveList();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests with the current mPageNo, which was already advanced past the last
                // non-empty page.
                requestApproveList();
            }
        });
    }

    @Override
    protected void initDatas() {
        mApproveList = new ArrayList<>();
        // The adapter shares mApproveList, so later clear and addAll calls plus
        // notifyDataSetChanged are enough to update the rows.
        mListView.setAdapter(mApproveAdapter = new ApproveAdapter(this, mApproveList));
        // Starts the first load through the pull-down refresh path, which is the listener that
        // sets mPageNo to 1.
        mPullToRefreshListView.doPullRefreshing(true, 50L);
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Both indicators are completed because the response does not say which pull direction
        // started it.
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.MY_APPROVE_LIST
                    || request.getActionId() == TaskRequestSetting.APPROVE_HISTORY_LIST) {
                // The empty view is attached only after the first response, so the placeholder
                // does not appear while the first load is still running.
                if (mListView.getEmptyView() == null) {
                    mListView.setEmptyView(findViewById(R.id.normal_empty));
                }
                ArrayList<ApproveInfo> tmp;
                // Page 1 means a fresh load, so old rows are dropped before the new ones are
                // added.
                if (mPageNo == 1) {
                    mApproveList.clear();
                }
                tmp = (ArrayList<ApproveInfo>) response.getResultData();
                // Example: page 1 returns 15 items, which are added, and mPageNo becomes 2. If
                // page 2 then comes back empty, mPageNo stays 2 and the next pull-up asks for page
                // 2 again.
                if (tmp != null && tmp.size() > 0) {
                    mPageNo++;
                    mApproveList.addAll(tmp);
                }
                mApproveAdapter.notifyDataSetChanged();
            }
        } else {
            // A non-zero result code shows the server's message and leaves the list as it was.
            show(response.getResultDesc());
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }
    }

    @Override
    public void onProcessFailResult(IRequest request, IResponse response) {
        super.onProcessFailResult(request, response);
        mPullToRefreshListView.onPullDownRefreshComplete();
        mPullToRefreshListView.onPullUpRefreshComplete();
        // A failed request still attaches the empty view, so a first load that fails shows the
        // placeholder instead of a blank list.
        if ((request.getActionId() == TaskRequestSetting.MY_APPROVE_LIST
                || request.getActionId() == TaskRequestSetting.APPROVE_HISTORY_LIST)) {
            if (mListView.getEmptyView() == null) {
                mListView.setEmptyView(findViewById(R.id.normal_empty));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.RButton) {
            // Opens a second instance of this activity in history mode instead of switching the
            // current one.
            Intent in = new Intent(this, ApproveActivity.class);
            in.putExtra("extra_menu_name", findString(R.string.task_approve_history));
            startActivity(in);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent in = new Intent(this, ApprovePlanActivity.class);
        in.putExtra("extra_data1", mApproveList.get(position));
        if (isHistory) {
            startActivity(in); //查看审批历史记录
        } else {
            // Request code REFRESH_DATA is matched in onActivityResult. History items are opened without a
            // result, because nothing there changes the list.
            startActivityForResult(in, TaskConstUtil.REFRESH_DATA); //查看我的待审批
        }
    }

    /**
     * Only pending-mode items are started with REFRESH_DATA. The list reloads whatever resultCode
     * comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TaskConstUtil.REFRESH_DATA:
                // Scrolls back to the top before reloading, because the reload replaces every row.
                mListView.setSelectionAfterHeaderView();
                mPullToRefreshListView.doPullRefreshing(true, 50L);
                break;

            default:
                break;
        }
    }

    // 待审批或审批历史列表
    private void requestApproveList() {
        JSONObject requestData = new JSONObject();
        try {
            // Both paging values are sent as strings, with a fixed page size of 15.
            requestData.put("pageNo", Integer.toString(mPageNo));
            requestData.put("pageLength", Integer.toString(15));
            if (isHistory) {
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.APPROVE_HISTORY_LIST, requestData);
            } else {
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.MY_APPROVE_LIST, requestData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each ApproveInfo to the view_approve_plan_item layout with its title, time and
     * applicant.
     */
    class ApproveAdapter extends CommonAdapter<ApproveInfo> {

        public ApproveAdapter(Context context, List<ApproveInfo> mDatas) {
            super(context, mDatas, R.layout.view_approve_plan_item);
        }

        @Override
        public void convert(ViewHolder helper, ApproveInfo item, int position) {
            helper.setText(R.id.plan_title, item.planTitle);
            helper.setText(R.id.time, "申请时间：" + item.applyTime);
            helper.setText(R.id.name, "申请人：" + item.applyUserName);

            // exePre codes "-1" to "-4" each select a tag image. Any other non-empty value, or an
            // empty one, hides the tag.
            if (!TextUtils.isEmpty(item.exePre)) {
                ImageView tag = (ImageView) helper.getView(R.id.tag);
                // recycled item views may have been hidden before
                tag.setVisibility(View.VISIBLE);
                switch (item.exePre) {
                    case "-1":
                        tag.setImageResource(R.drawable.img_task_meiyue);
                        break;
                    case "-2":
                        tag.setImageResource(R.drawable.img_task_meijidu);
                        break;
                    case "-3":
                        tag.setImageResource(R.drawable.img_task_meibannian);
                        break;
                    case "-4":
                        tag.setImageResource(R.drawable.img_task_meinian);
                        break;
                    default:
                        tag.setVisibility(View.GONE);
                        break;
                }
            } else {
                // A recycled row may still show a tag from an earlier item, so it is hidden
                // explicitly.
                helper.getView(R.id.tag).setVisibility(View.GONE);
            }
        }
    }
}

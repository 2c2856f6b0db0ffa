/*
 * Shows one plan's approval detail and, when the approval is still pending, lets the user choose
 * pass or fail and submit it. The plan comes either as a plain plan-id string with a push flag, or
 * as an ApproveInfo from the list screen. initDatas sends GET_APPROVE_DETAIL for that planId, and
 * onProcessSuccessResult fills the text fields and the expandable task tree. The chosen opinion is
 * kept in the tag of the result view, and requestSubmit reads it from there. A successful submit
 * closes the screen. When the screen was opened from a push, leaving it goes through
 * backToTaskMenu.
 */
package com.jallatro.task.module.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.lib.util.BarUtils;
import com.framework.router.facade.annotation.Route;
import com.framework.view.scroll.NoScrollExpandableListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.ApproveDetailInfo;
import com.jallatro.task.module.task.model.ApproveInfo;
import com.jallatro.task.module.task.model.IdValueInfo;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.view.ChoiceWindow;
import com.jallatro.task.module.task.view.OnChoosedListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//计划审批（计划详情）
@Route(name = "计划审批详情", path = "/task/task/activity/approve_plan")
public class ApprovePlanActivity extends BaseActivity implements View.OnClickListener {
    private NoScrollExpandableListView mTaskListView;
    private ArrayList<TaskInfo> mTaskList;
    /**
     * result both shows the chosen opinion label and holds its value in its tag. The three post
     * labels hold their post ids in their tags.
     */
    private TextView title, creater, charger, checker, createTime, checkPost, coll, collPost,
            beginTime, endTime, applyer, applyTime, result, chargePost;
    private EditText desc;
    private ApproveInfo mInfo;
    private FileFormView mFile;
    private ChoiceWindow opinionWindow;
    /**
     * Copied from mInfo in initViews; it hides the submit controls and makes the remark read-only.
     */
    private boolean isHistory = false;
    /**
     * Set only when extra_data1 is a plain id string; it reroutes both back paths through
     * backToTaskMenu.
     */
    private boolean isPush = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_approve_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.title)).setText(R.string.task_approve_detail);
        // extra_data1 is either a plan-id string or a full ApproveInfo; the views are bound only
        // when it is present.
        Object extraData1 = getIntent().getExtras().get("extra_data1");
        if(extraData1 != null) {
            if (extraData1 instanceof String) {
                // Only planId is set on this new ApproveInfo; every other field keeps what
                // ApproveInfo's constructor gives it.
                mInfo = new ApproveInfo();
                mInfo.planId = (String) extraData1;
                isPush = getIntent().getBooleanExtra("extra_data2", false);
            } else if (extraData1 instanceof ApproveInfo) {
                mInfo = (ApproveInfo) extraData1;
            }

            isHistory = mInfo.isHistory;
            title = (TextView) findViewById(R.id.plan_name);
            creater = (TextView) findViewById(R.id.creater);
            charger = (TextView) findViewById(R.id.charger);
            checker = (TextView) findViewById(R.id.checker);
            coll = (TextView) findViewById(R.id.coll);
            chargePost = (TextView) findViewById(R.id.charge_post);
            collPost = (TextView) findViewById(R.id.coll_post);
            checkPost = (TextView) findViewById(R.id.check_post);
            createTime = (TextView) findViewById(R.id.issue_time);
            beginTime = (TextView) findViewById(R.id.begin_time);
            endTime = (TextView) findViewById(R.id.end_time);
            applyer = (TextView) findViewById(R.id.apply_name);
            applyTime = (TextView) findViewById(R.id.apply_time);
            result = (TextView) findViewById(R.id.result);
            desc = (EditText) findViewById(R.id.desc);
            mFile = (FileFormView) findViewById(R.id.file);
            // The file view gets, as its path base, the URL of the DOWNLOAD_FILE action built with
            // no request data.
            mFile.setImageRelativePath(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());

            mTaskListView = (NoScrollExpandableListView) findViewById(R.id.expandableListView);
            // History mode shows the stored remark read-only, since clearing the key listener and
            // focus blocks editing. Its applyStatus "ok" or "no" maps to a label; any other status
            // leaves result unchanged.
            if (isHistory) {
                findViewById(R.id.submit).setVisibility(View.GONE);
                findViewById(R.id.arrow).setVisibility(View.GONE);
                desc.setText(mInfo.applyRemark);
                desc.setKeyListener(null);
                desc.setFocusable(false);
                if ("ok".equals(mInfo.applyStatus)) {
                    result.setText("通过");
                } else if ("no".equals(mInfo.applyStatus)) {
                    result.setText("不通过");
                }
            } else {
                // Pending mode: tapping result opens the opinion window, and submit sends the
                // choice.
                findViewById(R.id.submit).setOnClickListener(this);
                result.setOnClickListener(this);
            }
        } else {
            // Without the extra, mInfo and the views stay null, and initEvents and initDatas skip
            // their view work.
            show("暂时不能查看此计划审批");
        }
    }

    @Override
    protected void initEvents() {
        // The ids "1" and "2" become the approvalType that requestSubmit sends.
        ArrayList<IdValueInfo> list = new ArrayList<IdValueInfo>();
        IdValueInfo opinion1 = new IdValueInfo("1", "通过");
        IdValueInfo opinion2 = new IdValueInfo("2", "不通过");
        list.add(opinion1);
        list.add(opinion2);
        opinionWindow = new ChoiceWindow(this, new OnChoosedListener() {
            @Override
            public void onChooseClick(String label, String value) {
                // Example: choosing "不通过" shows that label and stores "2" in the tag.
                result.setText(label);
                result.setTag(value);
            }
        }, "审批意见", list);
        findViewById(R.id.LButton).setOnClickListener(this);
        // views are only bound when the plan data was passed in
        if (mTaskListView != null) {
            mTaskListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning false leaves the click to ExpandableListView, so groups still
                    // expand and collapse on tap.
                    return false;
                }
            });
        }
    }

    @Override
    protected void initDatas() {
        if (mInfo != null) {
            // Loading dialog is created before the detail request; onProcessSuccessResult
            // dismisses it.
            createLoadingDialog(true, R.string.please_wait);
            requestAprroveDetail();
            mTaskList = new ArrayList<TaskInfo>();
            // The adapter reads the mTaskList field on every call, so the list can be replaced
            // later without attaching a new adapter.
            mTaskListView.setAdapter(mAdapter = new TaskListAdapter());
        }
    }


    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        dismissLoadingDialog();
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.GET_APPROVE_DETAIL) {
                if (response.getResultData() != null) {
                    ApproveDetailInfo info = (ApproveDetailInfo) response.getResultData();
                    // Submit is shown again after loading unless in history mode.
                    findViewById(R.id.submit).setVisibility(isHistory ? View.GONE : View.VISIBLE);
                    title.setText(info.planInfo.planTitle);
                    creater.setText(info.planInfo.createBy);
                    // A person name takes priority. Without one, the post name shows, and a post
                    // id, if present, makes the chargePost label visible and clickable with the id
                    // in its tag.
                    if (TextUtils.isEmpty(info.planInfo.chargePersonName)) {
                        charger.setText(info.planInfo.chargePostName);
                        if (!TextUtils.isEmpty(info.planInfo.chargePostId)) {
                            chargePost.setVisibility(View.VISIBLE);
                            chargePost.setOnClickListener(this);
                            chargePost.setTag(info.planInfo.chargePostId);
                        }
                    } else {
                        charger.setText(info.planInfo.chargePersonName);
                    }

                    // For collaborators the order is reversed: a post name takes priority over the
                    // person names.
                    if (!TextUtils.isEmpty(info.planInfo.collPostName)) {
                        coll.setText(info.planInfo.collPostName);
                        if(!TextUtils.isEmpty(info.planInfo.collPostId)){
                            collPost.setVisibility(View.VISIBLE);
                            collPost.setOnClickListener(this);
                            collPost.setTag(info.planInfo.collPostId);
                        }
                    } else {
                        coll.setText(info.planInfo.collPersonNames);
                    }

                    // Same rule as the charger: the person name first, otherwise the post name
                    // plus a clickable post label when an id exists.
                    if (TextUtils.isEmpty(info.planInfo.checkPersonName)) {
                        checker.setText(info.planInfo.checkPostName);
                        if(!TextUtils.isEmpty(info.planInfo.checkPostId)){
                            checkPost.setVisibility(View.VISIBLE);
                            checkPost.setOnClickListener(this);
                            checkPost.setTag(info.planInfo.checkPostId);
                        }
                    } else {
                        checker.setText(info.planInfo.checkPersonName);
                    }

                    createTime.setText(info.planInfo.createDate);
                    beginTime.setText(info.planInfo.beginDate);
                    endTime.setText(info.planInfo.expDate);
                    mFile.coverFileList(info.planInfo.files);
                    applyer.setText(info.approveInfo.applyUserName);
                    applyTime.setText(info.approveInfo.applyTime);

                    ((TextView) findViewById(R.id.exe_pre)).setText(TaskConstUtil.getExepre(Integer.toString(info.planInfo.exePre)));
                    ((TextView) findViewById(R.id.remind_type)).setText(TaskConstUtil.getRemindType(info.planInfo.remindType));
                    ((TextView) findViewById(R.id.remind_time)).setText(TimeUtil.min2DayHour(Integer.parseInt(info.planInfo.remindMinute)));
                    // The field is replaced outright, and the adapter picks up the new list on
                    // notify because it reads mTaskList each time.
                    mTaskList = info.taskList;
                    mAdapter.notifyDataSetChanged();
                }
            } else if (request.getActionId() == TaskRequestSetting.SUBMIT_APPROVE_RESULT) { //提交审批结果
                // After the server message is shown the screen closes, so the same approval cannot
                // be sent twice from here.
                show(response.getResultDesc());
                finish();
            }
        } else {
            // A non-zero result code shows the server's message and changes no views.
            show(response.getResultDesc());
        }
    }

    /**
     * Two-level adapter: groups are the TaskInfo entries of mTaskList, and children are each
     * entry's childList.
     */
    class TaskListAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            return mTaskList == null ? 0 : mTaskList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Out-of-range positions or a null childList give 0 here and null in getChild, instead
            // of throwing.
            return mTaskList != null && mTaskList.size() > groupPosition
                    && mTaskList.get(groupPosition).childList != null ? mTaskList
                    .get(groupPosition).childList.size() : 0;
        }

        @Override
        public TaskInfo getGroup(int groupPosition) {
            return mTaskList != null && mTaskList.size() > groupPosition ? mTaskList
                    .get(groupPosition) : null;
        }

        @Override
        public TaskInfo getChild(int groupPosition, int childPosition) {
            return mTaskList != null && mTaskList.size() > groupPosition
                    && mTaskList.get(groupPosition).childList != null
                    && mTaskList.get(groupPosition).childList.size() > childPosition ? mTaskList
                    .get(groupPosition).childList.get(childPosition) : null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions, which matches hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ApprovePlanActivity.this).inflate(R.layout.task_task_list_group, parent, false);

            }
            ((TextView) convertView.findViewById(R.id.title)).setText(getGroup(groupPosition).taskName);
            // Recycled group views are reused, so both branches set the arrow image explicitly.
            ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
            if (!isExpanded) {
                arrow.setImageResource(R.drawable.icon_open_list);
            } else {
                arrow.setImageResource(R.drawable.icon_shrink_list);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            // The holder stored in the row's tag avoids repeating findViewById for recycled child
            // rows.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ApprovePlanActivity.this).inflate(R.layout.task_task_list_child, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TaskInfo item = getChild(groupPosition, childPosition);
            holder.childTitle.setText(item.taskName);
            // bottom shows only on the last child and top only on the first. A group with one
            // child shows both.
            if (isLastChild) {
                holder.bottom.setVisibility(View.VISIBLE);
            } else {
                holder.bottom.setVisibility(View.GONE);
            }

            if (childPosition == 0) {
                holder.top.setVisibility(View.VISIBLE);
            } else {
                holder.top.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Caches a child row's title, top and bottom views.
         */
        class ViewHolder {
            TextView childTitle;
            View top, bottom;

            public ViewHolder(View convertView) {
                childTitle = (TextView) convertView.findViewById(R.id.child_title);
                top = convertView.findViewById(R.id.top);
                bottom = convertView.findViewById(R.id.bottom);
            }
        }
    }

    /**
     * Assigned in initDatas only when mInfo exists.
     */
    private TaskListAdapter mAdapter;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LButton) {
            // A screen opened from a push goes back through backToTaskMenu instead of simply
            // finishing.
            if (isPush) {
                backToTaskMenu();
            } else {
                finish();
            }
        } else if (id == R.id.result) {
            // The window opens only when it is not already showing, offset vertically by the
            // status-bar height.
            if (opinionWindow != null && !opinionWindow.isShowing()) {
                opinionWindow.showAtLocation(v, 0, 0, BarUtils.getStatusBarHeight());
            }
        } else if (id == R.id.submit) {    //提交计划审批
            requestSubmit();
        } else if (id == R.id.charge_post) {
            // Each post label carries its post id in its tag, set in onProcessSuccessResult; the
            // labels become visible and clickable only when that id is non-empty.
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String)chargePost.getTag());
            startActivity(intent);
        } else if (id == R.id.coll_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String)collPost.getTag());
            startActivity(intent);
        } else if (id == R.id.check_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String)checkPost.getTag());
            startActivity(intent);
        }
    }

    private void requestAprroveDetail() {
        // An empty planId shows the empty view and a message and sends no request.
        if(!TextUtils.isEmpty(mInfo.planId)) {
            findViewById(R.id.empty_view).setVisibility(View.GONE);

            JSONObject requestData = new JSONObject();
            try {
                requestData.put("planId", mInfo.planId);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.GET_APPROVE_DETAIL, requestData);
                // The loading dialog is shown after the request is queued; the success callback
                // dismisses it.
                showLoadingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            show("计划已被删除");
        }
    }

    private void requestSubmit() {
        // The tag stays null until an opinion is chosen, and TextUtils.isEmpty treats null as
        // empty, so submit is blocked until then.
        String approvalType = (String) result.getTag();
        if (TextUtils.isEmpty(approvalType)) {
            show("请选择审批结果");
        } else {
            JSONObject requestData = new JSONObject();
            try {
                // The request combines the approval order and plan ids from mInfo, the free-text
                // opinion, and the chosen type "1" or "2".
                requestData.put("applyOrderId", mInfo.applyOrderId);
                requestData.put("planId", mInfo.planId);
                requestData.put("approvalOpinion", desc.getText().toString());
                requestData.put("approvalType", approvalType);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.SUBMIT_APPROVE_RESULT, requestData);
                showLoadingDialog();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button in onClick, so the system back key and the title-bar back behave
        // the same.
        if(isPush) {
            backToTaskMenu();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * TaskMenuActivity is named only in the result intent passed with RESULT_OK; this method
     * finishes the screen without starting that activity.
     */
    private void backToTaskMenu() {
        Intent in = new Intent(this, TaskMenuActivity.class);
        setResult(Activity.RESULT_OK, in);
        finish();
    }
}

/*
 * Shows one task's details and offers the actions the server grants the current user on it.
 * initViews takes the task from extra_data1, initEvents wires the clicks and the track list, and
 * initDatas resets all rights before requesting the privilege codes and the detail.
 * onProcessSuccessResult sends each response to its handler: the detail fills the views, and the
 * privilege codes go to handlePrivilege, which rebuilds the action bar and sets the flags later
 * passed to child screens. A charger or checker change goes through a contact picker, a confirm
 * dialog and an edit request, and then reloads; screens opened with REFRESH_DATA also trigger a
 * reload and pass RESULT_OK up to this screen's caller.
 */
package com.jallatro.task.module.task.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.router.launcher.ARouter;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseActivity;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.db.UserInfoPreferences;
import com.jallatro.base.module.owner.model.ContactInfo;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.quality.activity.IndexListActivity;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.adapter.TrackAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.PostInfo;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TaskInfo;
import com.jallatro.task.module.task.model.TrackInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

@Route(path = "/task/task/activity/task_detail", name = "任务详情")
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * rBtn opens the feedback list and is always visible once a task exists; eBtn opens the task
     * editor and is shown only when privilege T_1002 arrives.
     */
    private Button rBtn, eBtn;
    private NoScrollListView mTrackListView;
    private String mTaskId;
    private TaskInfo mTask;
    private LinearLayout btnLayout;
    private TextView charger, chargePost, checker, collPost, checkPost;
    private FileFormView mFile;
    private TrackAdapter mTrackAdapter;
    private ArrayList<TrackInfo> mTrackList;
    /**
     * All three flags are cleared by initDatas and set only by handlePrivilege, so they reflect
     * the latest privilege response.
     */
    private boolean canEditItem, canInspect, canSubOrder;
    /**
     * Holds "T_1009" when that privilege was granted and "" otherwise; the raw string goes to
     * FeedbackListActivity as extra_data3.
     */
    private String canSubFB = "";
    /**
     * Set when a detail load finds the user is the charge person but not the creator. initDatas
     * never clears it, so a later load can use it to detect that the user has stopped being the
     * charge person.
     */
    private boolean isCharger = false;

    @Override
    protected int bindLayoutId() {
        return R.layout.task_detail;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // extra_data1 may be a bare task id or a full TaskInfo. A String becomes a TaskInfo that
        // holds only the id, and the TASK_DETAIL response fills in the rest.
        Object obj = getIntent().getExtras().get("extra_data1");
        if (obj != null) {
            if (obj instanceof String) {
                mTask = new TaskInfo();
                mTask.taskId = (String) obj;
            } else if (obj instanceof TaskInfo) {
                mTask = (TaskInfo) obj;
            }
            mTaskId = mTask.taskId;

            TextView title = (TextView) findViewById(R.id.title);
            title.setText(R.string.task_task_detail);
            btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
            rBtn = (Button) findViewById(R.id.RButton);
            eBtn = (Button) findViewById(R.id.EButton);

            charger = (TextView) findViewById(R.id.charger);
            checker = (TextView) findViewById(R.id.checker);
            chargePost = (TextView) findViewById(R.id.charge_post);
            collPost = (TextView) findViewById(R.id.coll_post);
            checkPost = (TextView) findViewById(R.id.check_post);

            mFile = (FileFormView) findViewById(R.id.file);

            rBtn.setText(R.string.task_feedback);
            eBtn.setText(R.string.task_edit);
            rBtn.setVisibility(View.VISIBLE);

            mTrackListView = (NoScrollListView) findViewById(R.id.track);
            // The file view resolves attachment paths against the URL of the DOWNLOAD_FILE request
            // setting, which is built here with no request body.
            mFile.setImageRelativePath(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());
        } else {
            // With no task the views stay unbound, and initEvents and initDatas skip their work
            // because mTask is null; only the back button is active.
            show("暂时不能查看此任务详情");
        }
    }

    @Override
    protected void initEvents() {
        // The back button is wired before the null check, so the user can still leave when no task
        // was passed.
        findViewById(R.id.LButton).setOnClickListener(this);
        if (mTask == null) {
            return;
        }
        rBtn.setOnClickListener(this);
        eBtn.setOnClickListener(this);
        // The adapter keeps a reference to mTrackList, so the TASK_TRACK handler must change this
        // same list in place rather than replace it.
        mTrackList = new ArrayList<TrackInfo>();
        mTrackAdapter = new TrackAdapter(this, mTrackList);
        mTrackListView.setAdapter(mTrackAdapter);
        mTrackListView.setFocusable(false);
    }

    @Override
    protected void initDatas() {
        // initDatas runs at start and again after any REFRESH_DATA result or a successful charger, checker
        // or post edit. Each run resets the granted rights and re-requests the privileges and the
        // detail.
        if (mTask != null) {
            // 默认无权限
            canEditItem = false;
            canSubFB = "";
            canInspect = false;
            canSubOrder = false;
            // Edit, charger and checker controls start hidden or inert; handlePrivilege and the
            // detail handler turn them back on for the current user.
            eBtn.setVisibility(View.GONE);
            charger.setOnClickListener(null);
            checker.setOnClickListener(null);
            findViewById(R.id.arrow).setVisibility(View.GONE);
            findViewById(R.id.arrow_1).setVisibility(View.GONE);
            findViewById(R.id.item_arrow).setVisibility(View.VISIBLE);
            // The task-items row is always clickable, and TaskItemActivity receives the
            // canEditItem flag in force at the time of the click.
            findViewById(R.id.task_item).setOnClickListener(this);

            createLoadingDialog(true, R.string.loading);
            // bussType "6" uses a separate privilege action. Both actions return a String[] of
            // codes and lead to the same handlePrivilege path.
            if ("6".equals(mTask.bussType)) {
                requestByAction(TaskRequestSetting.ENV_TASK_PRIVILEGE);
            } else {
                requestByAction(TaskRequestSetting.TASK_PRIVILEGE);
            }
            // The privilege and detail requests are sent one after the other, and each success
            // dismisses the loading dialog.
            requestByAction(TaskRequestSetting.TASK_DETAIL);
            showLoadingDialog();
        }
    }

    /**
     * 根据requestID发送请求
     */
    private void requestByAction(int requestActionId) {
        // TASK_TRACK identifies the task by refId with refType "2"; every other action sends only
        // taskId. If building the JSON fails, the request is not sent.
        JSONObject requestData = new JSONObject();
        try {
            if (requestActionId == TaskRequestSetting.TASK_TRACK) {
                requestData.put("refId", mTaskId);
                requestData.put("refType", "2");
            } else {
                requestData.put("taskId", mTaskId);
            }
            processNetAction(TaskProcessor.getInstance(), requestActionId, requestData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更换责任人和核查人
     */
    private void requestChangePerson(int state, String id) {
        // state is the request code of the picker result: 1000 changes the charge person and 3000
        // the check person. Any other value sends no request but still shows the loading dialog.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("taskId", mTaskId);
            if (state == 1000) {
                requestData.put("chargePersonId", id);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.EDIT_CHARGER, requestData);
            } else if (state == 3000) {
                requestData.put("checkPersonId", id);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.EDIT_CHECKER, requestData);
            }
            showLoadingDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更换责任岗位和核查岗位
     */
    private void requestChangePost(int state, String id) {
        // Same request-code convention as requestChangePerson, but it sends a post id when a post
        // was picked instead of a person.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("taskId", mTaskId);
            if (state == 1000) {
                requestData.put("chargePostId", id);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.EDIT_CHARGE_POST, requestData);
            } else if (state == 3000) {
                requestData.put("checkPostId", id);
                processNetAction(TaskProcessor.getInstance(), TaskRequestSetting.EDIT_CHECK_POST, requestData);
            }
            showLoadingDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch matches a view id to the screen it opens; ids with no branch do nothing.
        int id = v.getId();
        if (id == R.id.LButton) {
            finish();
        } else if (id == R.id.RButton) {
            Intent in = new Intent(this, FeedbackListActivity.class);
            // TASK is the mode value FeedbackListActivity receives in extra_data1.
            in.putExtra("extra_data1", TaskSource.TASK);
            in.putExtra("extra_data2", mTaskId);
            in.putExtra("extra_data3", canSubFB);
            startActivity(in);
        } else if (id == R.id.EButton) {
            Intent in = new Intent(this, IssueTaskActivity.class);
            in.putExtra("extra_data1", mTask);
            // REFRESH_DATA is the shared request code for screens after which the detail is reloaded.
            startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
        } else if (id == R.id.task_item) {
            Intent in = new Intent(this, TaskItemActivity.class);
            // The privilege flag rides on the TaskInfo itself because TaskItemActivity only
            // receives the task object.
            mTask.canEditItem = canEditItem;
            in.putExtra("extra_data1", mTask);
            startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
        } else if (id == R.id.charger) {
            ArrayList<String> ids = new ArrayList<String>();
            Intent in = new Intent(this, ContactsActivity.class);
            in.putExtra("extra_data1", "更换责任人");
            if (mTask != null) {
                // With no charge person, the task is assigned to a post, so the picker pre-selects
                // the post id under selected_post_extra; otherwise it pre-selects the person id
                // under select_contacts_extra.
                if (TextUtils.isEmpty(mTask.chargePersonId)) {
                    ids.add(mTask.chargePostId);
                    in.putExtra("selected_post_extra", ids);
                } else {
                    ids.add(mTask.chargePersonId);
                    in.putExtra("select_contacts_extra", ids);
                }
            }
            in.putExtra("model_extra", ContactsActivity.SINGLE_CHOOSE);
            // entrance_type FROM_TASK is sent for every bussType except "4" and "6".
            if (!("4".equals(mTask.bussType)) && !("6".equals(mTask.bussType))) {
                in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
            }
            // Request code 1000 marks a charger change; onActivityResult passes it on unchanged as
            // the state for requestChangePerson or requestChangePost.
            startActivityForResult(in, 1000);
        } else if (id == R.id.checker) {
            ArrayList<String> ids = new ArrayList<String>();
            Intent in = new Intent(this, ContactsActivity.class);
            in.putExtra("extra_data1", "更换核查人");
            if (mTask != null) {
                if (TextUtils.isEmpty(mTask.checkPersonId)) {
                    ids.add(mTask.checkPostId);
                    in.putExtra("selected_post_extra", ids);
                } else {
                    ids.add(mTask.checkPersonId);
                    in.putExtra("select_contacts_extra", ids);
                }
            }
            in.putExtra("model_extra", ContactsActivity.SINGLE_CHOOSE);
            if (!("4".equals(mTask.bussType)) && !("6".equals(mTask.bussType))) {
                in.putExtra("entrance_type", ContactsActivity.FROM_TASK);
            }
            // Request code 3000 marks a checker change and follows the same path as 1000.
            startActivityForResult(in, 3000);
        } else if (id == R.id.charge_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            // The tag holds the post id set by the detail handler, which makes this row clickable
            // only when that id is non-empty.
            intent.putExtra("extra_data1", (String) chargePost.getTag());
            startActivity(intent);
        } else if (id == R.id.coll_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String) collPost.getTag());
            startActivity(intent);
        } else if (id == R.id.check_post) {
            Intent intent = new Intent(this, PostPersonActivity.class);
            intent.putExtra("extra_data1", (String) checkPost.getTag());
            startActivity(intent);
        } else if (id == R.id.quality_check) {
            // The quality screen gets the inspect right and the task's scoreMode, and a result
            // from it reloads this detail.
            Intent intent = new Intent(this, IndexListActivity.class);
            intent.putExtra("extra_data1", mTaskId);
            intent.putExtra("extra_data2", canInspect);
            intent.putExtra("extra_from", mTask.communityName);
            intent.putExtra("score_mode", mTask.scoreMode);
            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 and 3000 share one branch, and requestCode alone picks the wording of the dialog
        // and the field that is changed.
        switch (requestCode) {
            case 1000:
            case 3000:
                if (RESULT_OK == resultCode && data != null) {
                    // When a result carries both extras, the contact result wins and the post
                    // extra is ignored.
                    if (data.hasExtra("select_contacts_extra")) {
                        //通讯录
                        final ContactInfo con = (ContactInfo) data.getSerializableExtra("select_contacts_extra");
                        JallatroAlertDialog dialog = new JallatroAlertDialog
                                .Builder(this)
                                .content(1000 == requestCode ? "确定更换责任人为：" + con.name : "确定更换核查人为：" + con.name)
                                .lbtn(findString(R.string.cancel))
                                .rbtn(findString(R.string.ok))
                                .isCancelable(true)
                                .listener(new OnDailogListener() {

                                    @Override
                                    public void onPositiveButton() {
                                        // RESULT_OK is set as soon as the user confirms, before
                                        // the edit response arrives, so the caller refreshes even
                                        // if the edit later fails.
                                        requestChangePerson(requestCode, con.contactID);
                                        setResult(RESULT_OK);
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }
                                })
                                .build();
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    } else if (data.hasExtra("selected_post_extra")) {
                        //岗位
                        final PostInfo postInfo = (PostInfo) data.getSerializableExtra("selected_post_extra");
                        JallatroAlertDialog dialog = new JallatroAlertDialog
                                .Builder(this)
                                .content(1000 == requestCode ? "确定更换责任人为：" + postInfo.postName : "确定更换核查人为：" + postInfo.postName)
                                .lbtn(findString(R.string.cancel))
                                .rbtn(findString(R.string.ok))
                                .isCancelable(true)
                                .listener(new OnDailogListener() {

                                    @Override
                                    public void onPositiveButton() {
                                        // Same flow as the contact case, but it sends
                                        // postInfo.postId through requestChangePost.
                                        requestChangePost(requestCode, postInfo.postId);
                                        setResult(RESULT_OK);
                                    }

                                    @Override
                                    public void onNegativeButton() {

                                    }
                                })
                                .build();
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }
                break;
            case TaskConstUtil.REFRESH_DATA:
                // Any result code from a REFRESH_DATA screen counts as a change. This screen reloads and
                // tells its own caller to refresh.
                setResult(RESULT_OK);
                initDatas();
                break;
        }
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // The loading dialog is dismissed for every response, whatever its action.
        dismissLoadingDialog();
        // A result code of 0 means success; any other code only shows the server's description.
        if (response.getResultCode() == 0) {
            if (request.getActionId() == TaskRequestSetting.TASK_DETAIL) {
                if (response.getResultData() != null) {
                    mTask = (TaskInfo) response.getResultData();
                    String userId = UserInfoPreferences.getInstance().getUserId();
                    // isCharger comes from an earlier load. For example, a first load finds the
                    // user is the charge person but not the creator, so isCharger becomes true; if
                    // a reload then shows a different chargePersonId and privacyStatus "1", the
                    // screen closes with RESULT_OK.
                    if (isCharger && !userId.equals(mTask.chargePersonId) && "1".equals(mTask.privacyStatus)) {
                        //非责任人不能查看隐私任务详情
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A charge person who did not create the task may reassign it even without
                        // privilege T_1002.
                        if (userId.equals(mTask.chargePersonId) && !userId.equals(mTask.createBy)) {
                            charger.setOnClickListener(this);
                            isCharger = true;
                            findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                        }

                        ((TextView) findViewById(R.id.task_title)).setText(mTask.taskName);
                        if (!TextUtils.isEmpty(mTask.refPlanTitles)) {
                            ((TextView) findViewById(R.id.relate_plan)).setText(mTask.refPlanTitles);
                        }
                        if (!TextUtils.isEmpty(mTask.planTitle)) {
                            ((TextView) findViewById(R.id.plan)).setText(mTask.planTitle);
                        }
                        // For charger, collaborators and checker alike, a person name takes
                        // priority. Only when it is empty is the post name shown, with a post link
                        // that appears only if a post id exists.
                        chargePost.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(mTask.chargePersonName)) {
                            charger.setText(mTask.chargePostName);
                            if (!TextUtils.isEmpty(mTask.chargePostId)) {
                                chargePost.setVisibility(View.VISIBLE);
                                chargePost.setOnClickListener(this);
                                chargePost.setTag(mTask.chargePostId);
                            }
                        } else {
                            charger.setText(mTask.chargePersonName);
                        }
                        collPost.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(mTask.collPersonNames)) {
                            ((TextView) findViewById(R.id.coll)).setText(mTask.collPostName);
                            if (!TextUtils.isEmpty(mTask.collPostId)) {
                                collPost.setVisibility(View.VISIBLE);
                                collPost.setOnClickListener(this);
                                collPost.setTag(mTask.collPostId);
                            }
                        } else {
                            ((TextView) findViewById(R.id.coll)).setText(mTask.collPersonNames);
                        }
                        checkPost.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(mTask.checkPersonName)) {
                            checker.setText(mTask.checkPostName);
                            if (!TextUtils.isEmpty(mTask.checkPostId)) {
                                checkPost.setVisibility(View.VISIBLE);
                                checkPost.setOnClickListener(this);
                                checkPost.setTag(mTask.checkPostId);
                            }
                        } else {
                            checker.setText(mTask.checkPersonName);
                        }


                        if (mTask.privacyStatus.equals("1")) {
                            ((TextView) findViewById(R.id.privacy)).setText("私密");
                        } else {
                            ((TextView) findViewById(R.id.privacy)).setText("公开");
                        }
                        ((TextView) findViewById(R.id.remark)).setText(mTask.remark);

                        // For example, totalTaskCount "5" and completeTaskCount "2" give "5个任务事项,
                        // 2个已完成", while "0" gives "无任务事项".
                        StringBuilder item = new StringBuilder();
                        if (Integer.parseInt(mTask.totalTaskCount) > 0) {
                            item.append(mTask.totalTaskCount).append("个任务事项, ").append(mTask.completeTaskCount).append("个已完成");
                        } else {
                            item.append("无任务事项");
                        }
                        ((TextView) findViewById(R.id.task_child)).setText(item.toString());
                        ((TextView) findViewById(R.id.begin_time)).setText(mTask.beginDate);
                        ((TextView) findViewById(R.id.end_time)).setText(mTask.expDate);
                        ((TextView) findViewById(R.id.priority)).setText(TaskConstUtil.getPriority(mTask.taskPriority));
                        ((TextView) findViewById(R.id.exe_pre)).setText(TaskConstUtil.getExepre(mTask.exePre));
                        ((TextView) findViewById(R.id.remind_type)).setText(TaskConstUtil.getRemindType(mTask.remindType));
                        ((TextView) findViewById(R.id.remind_time)).setText(TimeUtil.min2DayHour(Integer.parseInt(mTask.remindMinute)));

                        // The file view is given the list even when it is null or empty;
                        // visibility is set afterwards from the list's size.
                        mFile.coverFileList(mTask.files);
                        if (mTask.files != null && mTask.files.size() > 0) {
                            mFile.setVisibility(View.VISIBLE);
                        } else {
                            mFile.setVisibility(View.GONE);
                        }

                        // The quality section, which shows inspectNum, is made visible only for
                        // bussType "4".
                        if ("4".equals(mTask.bussType)) {
                            findViewById(R.id.quality_ll).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.quality_check)).setText(mTask.inspectNum);
                        }
                    }
                }

            } else if (request.getActionId() == TaskRequestSetting.EDIT_CHARGER ||
                    request.getActionId() == TaskRequestSetting.EDIT_CHECKER ||
                    request.getActionId() == TaskRequestSetting.EDIT_CHARGE_POST ||
                    request.getActionId() == TaskRequestSetting.EDIT_CHECK_POST) {
                // A successful charger, checker or post edit reloads privileges and detail before
                // the server message is shown.
                initDatas();
                show(response.getResultDesc());
            } else if (request.getActionId() == TaskRequestSetting.TASK_TRACK) {
                if (response.getResultData() != null) {
                    // Contents are swapped into mTrackList instead of assigning the new list,
                    // because the adapter holds the original reference.
                    ArrayList<TrackInfo> tmp = (ArrayList<TrackInfo>) response.getResultData();
                    mTrackList.clear();
                    mTrackList.addAll(tmp);
                    mTrackAdapter.notifyDataSetChanged();
                }
            } else if (request.getActionId() == TaskRequestSetting.TASK_PRIVILEGE ||
                    request.getActionId() == TaskRequestSetting.ENV_TASK_PRIVILEGE) {
                // The privilege response data is an array of codes such as "T_1002", and
                // handlePrivilege matches each one.
                handlePrivilege((String[]) response.getResultData());
            } else if (request.getActionId() == TaskRequestSetting.COMPLETE_TASK) {
                // Completing the task ends this screen with RESULT_OK so the caller can refresh
                // its list.
                show(response.getResultDesc());
                setResult(RESULT_OK);
                finish();
            }
        } else {
            show(response.getResultDesc());
        }
    }

    /**
     * Builds a toolbar entry as a TextView with the icon drawn above the label, and appends it to
     * btnLayout; the caller attaches the click listener.
     */
    private TextView createButton(String str, int res) {
        TextView text = new TextView(this);
        Resources r = getResources();
        // Zero width with weight 1 makes all entries share the row equally; for example, three
        // entries each take a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER;
        text.setLayoutParams(params);
        // getDimensionPixelSize already returns pixels, so the size is applied in pixel units to
        // avoid scaling it again.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                r.getDimensionPixelSize(R.dimen.x22));
        text.setTextColor(r.getColor(R.color.gray1));
        text.setGravity(Gravity.CENTER);
        Drawable drawable = r.getDrawable(res);
        // setCompoundDrawables draws a drawable only within bounds set beforehand, so the
        // intrinsic size is set here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        text.setCompoundDrawables(null, drawable, null, null);
        text.setCompoundDrawablePadding(r.getDimensionPixelSize(R.dimen.x10));
        text.setText(str);
        btnLayout.addView(text);

        return text;
    }

    /**
     * 根据权限码显示操作按钮和可编辑项
     */
    private void handlePrivilege(String[] priCode) {
        // The action bar is emptied before each rebuild, so repeated reloads do not stack
        // duplicate entries.
        btnLayout.removeAllViews();
        btnLayout.setVisibility(View.GONE);
        mTask.needOrder = false;

        // The quick-report entry is created before any code is read, so it appears for every
        // privilege set and always comes first.
        TextView order1 = createButton("快捷报障",
                R.drawable.img_task_baozhang);
        order1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the order template screen through the router by path, passing the menu
                // title string as extra_menu_name.
                ARouter.getInstance().build("/order/order/activity/order_template")
                        .withString("extra_menu_name", findString(R.string.order_input_title))
                        .navigation(TaskDetailActivity.this);
            }
        });
        // Codes are handled one at a time in array order, which sets the order of the remaining
        // buttons; codes with no case are ignored.
        for (int i = 0; i < priCode.length; i++) {
            switch (priCode[i]) {
                // T_1002 shows the edit button and makes the charger row clickable, with its
                // arrow.
                case "T_1002":
                    eBtn.setVisibility(View.VISIBLE);
                    //可以修改任务和责任人
                    charger.setOnClickListener(this);
                    findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                    break;
                // T_1016 makes only the checker row clickable, with its own arrow.
                case "T_1016":
                    //可以修改核查人
                    checker.setOnClickListener(this);
                    findViewById(R.id.arrow_1).setVisibility(View.VISIBLE);
                    break;
                case "T_1004":
                    TextView checkPlan = createButton("核查任务",
                            R.drawable.img_task_hecha);
                    checkPlan.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The check screen receives the task's expDate along with its id, and
                            // a result from it reloads this detail.
                            Intent in = new Intent(TaskDetailActivity.this, CheckPlanTaskActivity.class);
                            in.putExtra("extra_data1", TaskSource.TASK);
                            in.putExtra("extra_data2", mTaskId);
                            in.putExtra("extra_data3", mTask.expDate);
                            startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                        }
                    });
                    break;
                case "T_1005":
                    TextView finishPlan = createButton("完成任务",
                            R.drawable.img_task_wancheng);
                    finishPlan.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This button opens the feedback submit screen in complete mode and
                            // reloads this screen when it returns.
                            Intent in = new Intent(TaskDetailActivity.this, FeedbackSubmitActivity.class);
                            // COMPLETE_TASK is the mode value FeedbackSubmitActivity receives in
                            // extra_data1.
                            in.putExtra("extra_data1",
                                    TaskSource.COMPLETE_TASK);
                            in.putExtra("extra_data2", mTaskId);
                            startActivityForResult(in, TaskConstUtil.REFRESH_DATA);
                        }
                    });
                    break;

                case "T_1006":
                    TextView relatePlan = createButton("关联计划",
                            R.drawable.img_task_guanlian);
                    relatePlan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The plan search screen receives the whole current task so it can
                            // relate a plan to it.
                            Intent intent = new Intent(TaskDetailActivity.this, SearchMineActivity.class);
                            // RELATE_PLAN is the mode value SearchMineActivity receives, with the current
                            // task in extra_data2.
                            intent.putExtra("extra_data1", TaskSource.RELATE_PLAN);
                            intent.putExtra("extra_data2", mTask);
                            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
                        }
                    });
                    break;
                // The cases from T_1008 to T_1015 only set flags. They take effect later, when
                // task items, feedback or quality check are opened.
                case "T_1008":
                    canEditItem = true;
                    break;
                case "T_1009":
                    canSubFB = "T_1009";
                    break;
                case "T_1013":
                    canSubOrder = true;
                    break;
                case "T_1015":
                    canInspect = true;
                    break;
                // T_1010 reveals the track header, divider and list, and only then requests the
                // track records, so the track is fetched only for users who hold this code.
                case "T_1010":
                    findViewById(R.id.tracktt).setVisibility(View.VISIBLE);
                    findViewById(R.id.line).setVisibility(View.VISIBLE);
                    mTrackListView.setVisibility(View.VISIBLE);
                    requestByAction(TaskRequestSetting.TASK_TRACK);

                    break;
            }
        }
        // The action bar is shown only after all codes are processed, when at least one entry was
        // added.
        if (btnLayout.getChildCount() > 0) {
            btnLayout.setVisibility(View.VISIBLE);
        }
    }
}

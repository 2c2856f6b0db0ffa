/*
 * Shows a plan's basic information and builds its action buttons from the permission codes the
 * server returns. The arguments set by newInstance carry the plan id, deadline and business type.
 * initDatas reads them and sends a privilege request and a base-info request through
 * TaskProcessor, and onProcessSuccessResult routes each reply by its action id. The privilege
 * reply decides which buttons fill btnLayout and whether the track list is fetched. Start,
 * complete and cancel replies set RESULT_OK and close the host activity, while an OK result from a
 * launched screen reloads everything through initDatas.
 */
package com.jallatro.task.module.task.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.lib.net.model.IRequest;
import com.framework.lib.net.model.IResponse;
import com.framework.router.facade.annotation.Route;
import com.framework.view.dialog.listener.OnDailogListener;
import com.framework.view.scroll.NoScrollListView;
import com.jallatro.base.base.BaseFragment;
import com.jallatro.base.common.view.FileFormView;
import com.jallatro.base.utils.TimeUtil;
import com.jallatro.base.view.dialog.JallatroAlertDialog;
import com.jallatro.task.R;
import com.jallatro.task.module.task.action.TaskRequestSetting;
import com.jallatro.task.module.task.activity.CheckPlanTaskActivity;
import com.jallatro.task.module.task.activity.FeedbackSubmitActivity;
import com.jallatro.task.module.task.activity.PlanDetailActivity;
import com.jallatro.task.module.task.activity.PostPersonActivity;
import com.jallatro.task.module.task.adapter.TrackAdapter;
import com.jallatro.task.module.task.logic.TaskProcessor;
import com.jallatro.task.module.task.model.PlanInfo;
import com.jallatro.task.module.task.model.TaskConstUtil;
import com.jallatro.task.module.task.model.TrackInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.jallatro.task.module.task.model.TaskConstUtil.TaskSource;

@Route(path = "/task/task/fragment/plan_basic", name = "计划基本信息")
public class PlanBasicFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Row holding the action buttons built in handlePrivilege; each createButton call appends one
     * child to it.
     */
    private LinearLayout btnLayout;
    private FileFormView mFile;
    /**
     * The three post views are made visible only when a post id is present, and their tag then
     * holds that id for onClick to pass on.
     */
    private TextView coll, charger, checker, chargePost, collPost, checkPost;// TextView--负责人；
    /**
     * Shared with mTrackAdapter, so replies refill this same list object instead of assigning a
     * new one.
     */
    private ArrayList<TrackInfo> mTrackList;// 轨迹
    /**
     * Starts from the argument and is overwritten by the base-info reply; it is passed on to the
     * check screen.
     */
    private String expDate;
    private TrackAdapter mTrackAdapter;// 轨迹
    private NoScrollListView mTrackListView;// 轨迹
    /**
     * Set in initDatas; requestByAction puts it into every request body.
     */
    private String mPlanId;// 计划id

    /**
     * 该fragment负责获取计划数据并显示
     */
    public static PlanBasicFragment newInstance(String planId, String expDate, String bussType) {
        // The keys extra_data1 to extra_data3 must match the ones initDatas reads back.
        PlanBasicFragment fragment = new PlanBasicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_data1", planId);
        bundle.putString("extra_data2", expDate);
        bundle.putString("extra_data3", bussType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int bindLayoutId() {
        // The layout must contain every id looked up in initViews and in the base-info branch of
        // onProcessSuccessResult.
        return R.layout.task_plan_basic;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initViews(Bundle savedInstanceState) {
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        mFile = (FileFormView) findViewById(R.id.file);
        charger = (TextView) findViewById(R.id.charger);
        checker = (TextView) findViewById(R.id.checker);
        coll = (TextView) findViewById(R.id.coll);
        chargePost = (TextView) findViewById(R.id.charge_post);
        collPost = (TextView) findViewById(R.id.coll_post);
        checkPost = (TextView) findViewById(R.id.check_post);
        // 轨迹
        mTrackList = new ArrayList<TrackInfo>();
        mTrackListView = (NoScrollListView) findViewById(R.id.track);
        // The adapter keeps a reference to mTrackList, which is why the track reply clears and
        // refills it.
        mTrackAdapter = new TrackAdapter(getActivity(), mTrackList);
        mTrackListView.setAdapter(mTrackAdapter);
        mTrackListView.setFocusable(false);
        // Gives the file view the URL of the DOWNLOAD_FILE action, built with no request body,
        // before any file list arrives with the base info.
        mFile.setImageRelativePath(new TaskRequestSetting(TaskRequestSetting.DOWNLOAD_FILE, null).getUrl());

    }

    @Override
    protected void initEvents() {
    }

    @Override
    protected void initDatas() {
        // The dialog is created here and shown only after both requests are sent; the first reply
        // that reaches onProcessSuccessResult dismisses it.
        createLoadingDialog(true, R.string.loading);
        mPlanId = getArguments().getString("extra_data1");
        expDate = getArguments().getString("extra_data2");
        // 业务类型为 "6" 时请求环境计划权限
        if ("6".equals(getArguments().getString("extra_data3"))) {
            requestByAction(TaskRequestSetting.ENV_PLAN_PRIVILEGE);
        } else {
            requestByAction(TaskRequestSetting.PLAN_PRIVILEGE);
        }
        // Sent after the privilege request, but each reply is handled on its own by action id, so
        // no arrival order is assumed.
        requestByAction(TaskRequestSetting.PLAN_BASE_INFO);
        showLoadingDialog();
    }

    @Override
    protected void visibleToRefreshData() {
    }

    /**
     * Returns the new view so the caller can attach its click listener.
     */
    private TextView createButton(String text, int img) {
        TextView textView = new TextView(getActivity());
        Resources res = getResources();
        // Zero width with weight 1.0 shares the row equally, so with three buttons each gets a
        // third of the width.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ((LinearLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        textView.setLayoutParams(lp);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.x22));
        textView.setTextColor(res.getColor(R.color.gray1));
        textView.setGravity(Gravity.CENTER);

        Drawable d = res.getDrawable(img);
        // setCompoundDrawables draws a drawable at its bounds, so without this the icon would have
        // zero size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        textView.setCompoundDrawables(null, d, null, null);

        textView.setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.x10));
        textView.setText(text);
        btnLayout.addView(textView);
        return textView;
    }

    @Override
    public void onProcessSuccessResult(IRequest request, IResponse response) {
        // Runs for every reply, including the first of the two initial replies while the other is
        // still pending.
        dismissLoadingDialog();
        // A result code of 0 is treated as success; any other code only shows the server's
        // description.
        if (response.getResultCode() == 0) {
            // 计划基本信息页面赋值操作
            if (request.getActionId() == TaskRequestSetting.PLAN_BASE_INFO) {
                if (response.getResultData() != null) {
                    PlanInfo tmp = (PlanInfo) response.getResultData();
                    // 计划标题
                    ((TextView) findViewById(R.id.plan_name)).setText(tmp.planTitle);
                    // 负责人
                    if (TextUtils.isEmpty(tmp.chargePersonName)) {
                        // With no person name, the post name is shown instead, and the post link
                        // is exposed only if a post id exists.
                        charger.setText(tmp.chargePostName);
                        if (!TextUtils.isEmpty(tmp.chargePostId)) {
                            chargePost.setVisibility(View.VISIBLE);
                            chargePost.setOnClickListener(this);
                            chargePost.setTag(tmp.chargePostId);
                        }
                    } else charger.setText(tmp.chargePersonName);
                    // 协助人
                    if (!TextUtils.isEmpty(tmp.collPostName)) {
                        coll.setText(tmp.collPostName);
                        if (!TextUtils.isEmpty(tmp.collPostId)) {
                            collPost.setVisibility(View.VISIBLE);
                            collPost.setOnClickListener(this);
                            collPost.setTag(tmp.collPostId);
                        }
                    } else coll.setText(tmp.collPersonNames);
                    // 核查人
                    if (TextUtils.isEmpty(tmp.checkPersonName)) {
                        checker.setText(tmp.checkPostName);
                        if (!TextUtils.isEmpty(tmp.checkPostId)) {
                            checkPost.setVisibility(View.VISIBLE);
                            checkPost.setOnClickListener(this);
                            checkPost.setTag(tmp.checkPostId);
                        }
                    } else checker.setText(tmp.checkPersonName);
                    // 创建日期
                    ((TextView) findViewById(R.id.create_time)).setText(tmp.createDate);
                    // 开始日期
                    ((TextView) findViewById(R.id.begin_time)).setText(tmp.beginDate);
                    // 截止日期
                    ((TextView) findViewById(R.id.end_time)).setText(tmp.expDate);
                    // Keeps the server's deadline so the check screen gets this value rather than
                    // the one from the arguments.
                    expDate = tmp.expDate;
                    // tmp.completeTaskCount 完成率
                    ((TextView) findViewById(R.id.finish_rate)).setText(tmp.getStatisticRate(tmp.completeTaskCount));
                    // 执行周期
                    ((TextView) findViewById(R.id.exe_pre)).setText(TaskConstUtil.getExepre(Integer.toString(tmp.exePre)));
                    ((TextView) findViewById(R.id.remind_type)).setText(TaskConstUtil.getRemindType(tmp.remindType));
                    ((TextView) findViewById(R.id.remind_time)).setText(TimeUtil.min2DayHour(Integer.parseInt(tmp.remindMinute)));
                    // A privacy status of "1" shows as private; any other value shows as public.
                    if (tmp.privacyStatus.equals("1")) {
                        ((TextView) findViewById(R.id.privated)).setText("私密");
                    } else {
                        ((TextView) findViewById(R.id.privated)).setText("公开");
                    }
                    // Hands the plan's attached files to the file view.
                    mFile.coverFileList(tmp.files);
                }
            } else if (request.getActionId() == TaskRequestSetting.PLAN_TRACK) {// 计划轨迹
                if (response.getResultData() != null) {
                    ArrayList<TrackInfo> tmp = (ArrayList<TrackInfo>) response.getResultData();
                    // Replaces the current list rather than appending to it.
                    mTrackList.clear();
                    mTrackList.addAll(tmp);
                    mTrackAdapter.notifyDataSetChanged();
                }
            } else if (request.getActionId() == TaskRequestSetting.PLAN_PRIVILEGE
                    || request.getActionId() == TaskRequestSetting.ENV_PLAN_PRIVILEGE) {// 计划权限
                // The reply is an array of privilege codes, each of which may add a button or
                // reveal a section.
                handlePrivilege((String[]) response.getResultData());
            }
            // This chain is separate from the one above. Each of these three actions shows the
            // server message and finishes the host with RESULT_OK, so the activity that launched
            // it receives an OK result.
            if (request.getActionId() == TaskRequestSetting.STARTUP_PLAN) {
                show(response.getResultDesc());
                Activity at = getActivity();
                at.setResult(Activity.RESULT_OK);
                at.finish();
            } else if (request.getActionId() == TaskRequestSetting.COMPLETE_PLAN) {
                show(response.getResultDesc());
                Activity at = getActivity();
                at.setResult(Activity.RESULT_OK);
                at.finish();
            } else if (request.getActionId() == TaskRequestSetting.CANCEL_PLAN) {
                show(response.getResultDesc());
                Activity at = getActivity();
                at.setResult(Activity.RESULT_OK);
                at.finish();
            }
        } else {
            // On failure only the message is shown, and the current views and buttons stay as they
            // were.
            show(response.getResultDesc());
        }
    }

    /**
     * The track request names the plan by refId with refType "1", while every other action uses
     * planId. If put throws, the exception is printed and no request is sent.
     */
    private void requestByAction(int actionId) {
        JSONObject object = new JSONObject();
        try {
            if (actionId == TaskRequestSetting.PLAN_TRACK) {
                object.put("refId", mPlanId);
                object.put("refType", "1");
            } else {
                object.put("planId", mPlanId);
            }
            // Replies come back through onProcessSuccessResult with this actionId, which is how
            // the branches there tell them apart.
            processNetAction(TaskProcessor.getInstance(), actionId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REFRESH_DATA is the request code both launched screens use, so either one's OK result
        // leads here.
        if (requestCode == TaskConstUtil.REFRESH_DATA && resultCode == Activity.RESULT_OK) {
            Activity at = getActivity();
            // Passes OK on to the host's caller without finishing the host, so the change is
            // reported when the user leaves.
            at.setResult(Activity.RESULT_OK);

            // Reruns the full load: the loading dialog appears again, both requests are resent,
            // and handlePrivilege rebuilds the buttons.
            initDatas();
        }
    }

    // 根据权限动态的加载操作按钮：启动计划、取消计划、核查计划等
    private void handlePrivilege(String[] priCode) {
        // Clears old buttons and hides the row first, because initDatas runs again after a REFRESH_DATA
        // result and a second privilege reply would otherwise add duplicate buttons. The row
        // becomes visible again below only if some code added a button.
        btnLayout.removeAllViews();
        btnLayout.setVisibility(View.GONE);

        // Buttons appear left to right in the order their codes arrive in the array.
        for (int i = 0; i < priCode.length; i++) {
            switch (priCode[i]) {
                // This code adds no button; it only tells the host, which must be a
                // PlanDetailActivity for the cast to work.
                case "P_1008":
                    ((PlanDetailActivity) getActivity()).setCanSubFB("P_1008");
                    break;
                case "P_1004":
                    TextView cancle = createButton("取消计划", R.drawable.img_task_cancel);
                    cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(getActivity()).content("是否确定取消计划").lbtn(findString(R.string.cancel))
                                    .rbtn(findString(R.string.ok)).isCancelable(false);
                            builder.listener(new OnDailogListener() {
                                @Override
                                public void onPositiveButton() {
                                    // Cancel is sent only after confirmation; the dialog is not
                                    // cancelable and its negative button does nothing.
                                    requestByAction(TaskRequestSetting.CANCEL_PLAN);
                                }

                                @Override
                                public void onNegativeButton() {

                                }
                            }).build().show();
                        }
                    });
                    break;
                case "P_1005":
                    TextView start = createButton("启动计划", R.drawable.img_task_start);
                    start.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JallatroAlertDialog.Builder builder = new JallatroAlertDialog.Builder(getActivity()).content("是否确定启动计划").lbtn(findString(R.string.cancel)).rbtn(findString(R.string.ok))
                                    .isCancelable(false);
                            builder.listener(new OnDailogListener() {
                                @Override
                                public void onPositiveButton() {
                                    // Start is sent only after the same kind of confirmation; the
                                    // STARTUP_PLAN reply then closes the host.
                                    requestByAction(TaskRequestSetting.STARTUP_PLAN);
                                }

                                @Override
                                public void onNegativeButton() {

                                }
                            }).build().show();
                        }
                    });
                    break;
                case "P_1009":
                    // Reveals the track title and list and fetches the track, so without this code
                    // the track is never requested.
                    findViewById(R.id.tracktt).setVisibility(View.VISIBLE);
                    mTrackListView.setVisibility(View.VISIBLE);
                    // 轨迹
                    requestByAction(TaskRequestSetting.PLAN_TRACK);
                    break;
                case "P_1010":
                    // Completing opens the feedback screen instead of sending a request from here.
                    TextView wc = createButton(findString(R.string.task_complete_plan), R.drawable.img_task_wancheng);
                    wc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), FeedbackSubmitActivity.class);
                            // Passes COMPLETE_PLAN and the plan id as the feedback screen's first two
                            // extras.
                            intent.putExtra("extra_data1", TaskSource.COMPLETE_PLAN);
                            intent.putExtra("extra_data2", mPlanId);
                            // Request code REFRESH_DATA is shared with the check-plan screen. Any OK
                            // result from either one triggers the same reload in onActivityResult.
                            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
                        }
                    });
                    break;
                case "P_1011":
                    TextView cheake_c = createButton("核查计划", R.drawable.img_task_hecha);
                    cheake_c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), CheckPlanTaskActivity.class);
                            // Passes PLAN, the plan id and the deadline as the check screen's
                            // extras.
                            intent.putExtra("extra_data1", TaskSource.PLAN);
                            intent.putExtra("extra_data2", mPlanId);
                            // Holds the deadline from the base-info reply if it has arrived,
                            // otherwise the value from the arguments.
                            intent.putExtra("extra_data3", expDate);
                            startActivityForResult(intent, TaskConstUtil.REFRESH_DATA);
                        }
                    });
                    break;
                case "P_1001":
                case "P_1002":
                case "P_1003":
                case "P_1006":
                case "P_1007":
                case "P_1012":
                // These listed codes and any unknown code add nothing to the screen.
                default:
                    break;
            }
        }
        // The row is shown only if some code added a button; P_1008 and P_1009 add none.
        if (btnLayout.getChildCount() > 0) btnLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and only the three post views register this listener, each after
        // its tag is set.
        int id = v.getId();
        if (id == R.id.charge_post) {
            Intent intent1 = new Intent(getActivity(), PostPersonActivity.class);
            // The tag holds the post id stored in the base-info branch; the other two branches do
            // the same for their own posts.
            intent1.putExtra("extra_data1", (String) chargePost.getTag());
            startActivity(intent1);
        } else if (id == R.id.coll_post) {
            Intent intent2 = new Intent(getActivity(), PostPersonActivity.class);
            intent2.putExtra("extra_data1", (String) collPost.getTag());
            startActivity(intent2);
        } else if (id == R.id.check_post) {
            Intent intent3 = new Intent(getActivity(), PostPersonActivity.class);
            intent3.putExtra("extra_data1", (String) checkPost.getTag());
            startActivity(intent3);
        }
    }
}
